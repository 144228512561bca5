/*
 * Immutable holder for a list of help links; equals and hashCode delegate to the list, so two
 * instances match when their lists hold equal links in the same order.
 */
package com.google.firebase.appdistribution.impl;

import java.util.List;

final class AutoValue_TesterApiDisabledErrorDetails extends TesterApiDisabledErrorDetails {

  private final List<TesterApiDisabledErrorDetails.HelpLink> helpLinks;

  AutoValue_TesterApiDisabledErrorDetails(
      List<TesterApiDisabledErrorDetails.HelpLink> helpLinks) {
    if (helpLinks == null) {
      throw new NullPointerException("Null helpLinks");
    }
    // The list reference is stored as passed, with no copy, so later changes to that list show
    // through helpLinks().
    this.helpLinks = helpLinks;
  }

  @Override
  List<TesterApiDisabledErrorDetails.HelpLink> helpLinks() {
    return helpLinks;
  }

  @Override
  public String toString() {
    return "TesterApiDisabledErrorDetails{"
        + "helpLinks=" + helpLinks
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TesterApiDisabledErrorDetails) {
      TesterApiDisabledErrorDetails that = (TesterApiDisabledErrorDetails) o;
      return this.helpLinks.equals(that.helpLinks());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= helpLinks.hashCode();
    return h$;
  }

}
