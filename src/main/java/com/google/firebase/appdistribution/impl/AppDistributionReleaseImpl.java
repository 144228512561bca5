/*
 * Defines an immutable release value made of display version, version code, release notes and
 * binary type, with storage, equality and the builder supplied by AutoValue; callers get a Builder
 * from builder(), set the properties and call build().
 */
package com.google.firebase.appdistribution.impl;

import com.google.auto.value.AutoValue;
import com.google.firebase.appdistribution.AppDistributionRelease;
import com.google.firebase.appdistribution.BinaryType;

/** Implementation of {@link AppDistributionRelease}. */
@AutoValue
abstract class AppDistributionReleaseImpl implements AppDistributionRelease {

  @Override
  public abstract String getDisplayVersion();

  @Override
  public abstract long getVersionCode();

  @Override
  public abstract String getReleaseNotes();

  @Override
  public abstract BinaryType getBinaryType();

  /**
   * The returned builder's build() throws IllegalStateException unless display version, version
   * code and binary type were set; release notes may stay null.
   */
  static Builder builder() {
    return new AutoValue_AppDistributionReleaseImpl.Builder();
  }

  /** Builds {@link AppDistributionReleaseImpl} objects. */
  @AutoValue.Builder
  abstract static class Builder {
    abstract Builder setDisplayVersion(String displayVersion);

    abstract Builder setVersionCode(long versionCode);

    abstract Builder setReleaseNotes(String notes);

    abstract Builder setBinaryType(BinaryType binaryType);

    abstract AppDistributionReleaseImpl build();
  }
}
