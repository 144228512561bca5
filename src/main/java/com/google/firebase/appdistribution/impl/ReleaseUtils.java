/*
 * Converts an internal release record into the public AppDistributionRelease and maps a null input
 * to null.
 */
package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.AppDistributionRelease;

class ReleaseUtils {
  private ReleaseUtils() {
  }

  static AppDistributionRelease convertToAppDistributionRelease(
      AppDistributionReleaseInternal newRelease) {
    if (newRelease == null) {
      return null;
    }
    // Falls back to version code 0 when the build version is not a base-10 long: "42" gives 42,
    // while "1.2" or null throws NumberFormatException and leaves 0.
    long versionCode = 0;
    try {
      versionCode = Long.parseLong(newRelease.getBuildVersion());
    } catch (NumberFormatException ignored) {
    }
    return AppDistributionReleaseImpl.builder()
        .setVersionCode(versionCode)
        .setDisplayVersion(newRelease.getDisplayVersion())
        .setReleaseNotes(newRelease.getReleaseNotes())
        .setBinaryType(newRelease.getBinaryType())
        .build();
  }
}
