/*
 * Holds the stored fields behind AppDistributionReleaseImpl's abstract getters and gives it value
 * semantics: equals and hashCode cover all four properties, and the nested Builder collects
 * values, rejects null for the non-null ones as they are set, and checks in build() that every
 * required one was supplied. Only build() calls the private constructor, so instances always have
 * a non-null display version and binary type.
 */
package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.BinaryType;

@SuppressWarnings("deprecation")
final class AutoValue_AppDistributionReleaseImpl extends AppDistributionReleaseImpl {

  private final String displayVersion;
  private final long versionCode;
  private final String releaseNotes;
  private final BinaryType binaryType;

  private AutoValue_AppDistributionReleaseImpl(
      String displayVersion,
      long versionCode,
      String releaseNotes,
      BinaryType binaryType) {
    this.displayVersion = displayVersion;
    this.versionCode = versionCode;
    this.releaseNotes = releaseNotes;
    this.binaryType = binaryType;
  }

  @Override
  public String getDisplayVersion() {
    return displayVersion;
  }

  @Override
  public long getVersionCode() {
    return versionCode;
  }

  @Override
  public String getReleaseNotes() {
    return releaseNotes;
  }

  @Override
  public BinaryType getBinaryType() {
    return binaryType;
  }

  @Override
  public String toString() {
    return "AppDistributionReleaseImpl{"
        + "displayVersion=" + displayVersion + ", "
        + "versionCode=" + versionCode + ", "
        + "releaseNotes=" + releaseNotes + ", "
        + "binaryType=" + binaryType
        + "}";
  }

  /**
   * Accepts any AppDistributionReleaseImpl and reads the other side through its getters, so
   * equality holds across implementations with the same values; release notes is the only field
   * the builder allows to be null, hence the only null-safe comparison.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AppDistributionReleaseImpl) {
      AppDistributionReleaseImpl that = (AppDistributionReleaseImpl) o;
      return this.displayVersion.equals(that.getDisplayVersion())
          && this.versionCode == that.getVersionCode()
          && (this.releaseNotes == null ? that.getReleaseNotes() == null : this.releaseNotes.equals(that.getReleaseNotes()))
          && this.binaryType.equals(that.getBinaryType());
    }
    return false;
  }

  /**
   * Mixes the fields in the same order as equals, using the multiplier 1000003, so equal objects
   * hash alike; null release notes contribute 0.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= displayVersion.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit version code into an int the way Long.hashCode does: 5 gives 5, while
    // 4294967297 (high word 1, low word 1) gives 0.
    h$ ^= (int) ((versionCode >>> 32) ^ versionCode);
    h$ *= 1000003;
    h$ ^= (releaseNotes == null) ? 0 : releaseNotes.hashCode();
    h$ *= 1000003;
    h$ ^= binaryType.hashCode();
    return h$;
  }

  static final class Builder extends AppDistributionReleaseImpl.Builder {
    private String displayVersion;
    /**
     * Boxed so that null marks a version code that was never set, which a primitive long could not
     * distinguish from 0.
     */
    private Long versionCode;
    private String releaseNotes;
    private BinaryType binaryType;
    Builder() {
    }
    @Override
    AppDistributionReleaseImpl.Builder setDisplayVersion(String displayVersion) {
      if (displayVersion == null) {
        throw new NullPointerException("Null displayVersion");
      }
      this.displayVersion = displayVersion;
      return this;
    }
    @Override
    AppDistributionReleaseImpl.Builder setVersionCode(long versionCode) {
      this.versionCode = versionCode;
      return this;
    }
    @Override
    AppDistributionReleaseImpl.Builder setReleaseNotes(String releaseNotes) {
      this.releaseNotes = releaseNotes;
      return this;
    }
    @Override
    AppDistributionReleaseImpl.Builder setBinaryType(BinaryType binaryType) {
      if (binaryType == null) {
        throw new NullPointerException("Null binaryType");
      }
      this.binaryType = binaryType;
      return this;
    }
    @Override
    AppDistributionReleaseImpl build() {
      // Collects the name of each unset required property, so a builder given only displayVersion
      // fails with "Missing required properties: versionCode binaryType".
      String missing = "";
      if (this.displayVersion == null) {
        missing += " displayVersion";
      }
      if (this.versionCode == null) {
        missing += " versionCode";
      }
      if (this.binaryType == null) {
        missing += " binaryType";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AppDistributionReleaseImpl(
          this.displayVersion,
          this.versionCode,
          this.releaseNotes,
          this.binaryType);
    }
  }

}
