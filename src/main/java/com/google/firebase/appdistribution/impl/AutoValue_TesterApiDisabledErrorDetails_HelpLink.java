/*
 * Immutable description-and-url pair for one help link; both are required, and the constructor
 * checks description before url, so when both are null the exception names description.
 */
package com.google.firebase.appdistribution.impl;

final class AutoValue_TesterApiDisabledErrorDetails_HelpLink extends TesterApiDisabledErrorDetails.HelpLink {

  private final String description;

  private final String url;

  AutoValue_TesterApiDisabledErrorDetails_HelpLink(
      String description,
      String url) {
    // Because neither field can be null after construction, equals and hashCode call methods on
    // them with no null checks.
    if (description == null) {
      throw new NullPointerException("Null description");
    }
    this.description = description;
    if (url == null) {
      throw new NullPointerException("Null url");
    }
    this.url = url;
  }

  @Override
  String description() {
    return description;
  }

  @Override
  String url() {
    return url;
  }

  @Override
  public String toString() {
    return "HelpLink{"
        + "description=" + description + ", "
        + "url=" + url
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TesterApiDisabledErrorDetails.HelpLink) {
      TesterApiDisabledErrorDetails.HelpLink that = (TesterApiDisabledErrorDetails.HelpLink) o;
      return this.description.equals(that.description())
           && this.url.equals(that.url());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same mixing as the other value types: multiply by 1000003 before XOR-ing each field's hash,
    // so swapping description and url changes the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= description.hashCode();
    h$ *= 1000003;
    h$ ^= url.hashCode();
    return h$;
  }

}
