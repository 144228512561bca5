// Stands in for the App Distribution SDK's public release type.
package com.google.firebase.appdistribution;

public interface AppDistributionRelease {
  String getDisplayVersion();

  long getVersionCode();

  String getReleaseNotes();

  BinaryType getBinaryType();
}
