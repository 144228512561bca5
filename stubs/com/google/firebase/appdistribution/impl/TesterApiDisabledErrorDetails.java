// Stands in for the App Distribution SDK's "tester API disabled" error details value type (its
// AutoValue subclasses are given).
package com.google.firebase.appdistribution.impl;

import com.google.auto.value.AutoValue;
import java.util.List;

@AutoValue
abstract class TesterApiDisabledErrorDetails {
  abstract List<HelpLink> helpLinks();

  @AutoValue
  abstract static class HelpLink {
    abstract String description();

    abstract String url();
  }
}
