/*
 * Backs AppDistributionReleaseInternal with eight stored fields and value semantics: equals and
 * hashCode compare every field, toString lists them all, and the nested Builder both builds new
 * instances and, through toBuilder(), copies an existing one for modification. Display version,
 * build version and binary type are required and are checked for null in their setters and again
 * in build(); the other five fields may be null, and equals and hashCode handle that. Only build()
 * reaches the private constructor, so the three required fields are never null on an instance.
 */
package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.BinaryType;

@SuppressWarnings("deprecation")
final class AutoValue_AppDistributionReleaseInternal extends AppDistributionReleaseInternal {

  private final String displayVersion;
  private final String buildVersion;
  private final String releaseNotes;
  private final BinaryType binaryType;
  /**
   * Code hash, APK hash, artifact id and download URL, like release notes, may be null; every use
   * below checks for null before dereferencing them.
   */
  private final String codeHash;
  private final String apkHash;
  private final String iasArtifactId;
  private final String downloadUrl;

  private AutoValue_AppDistributionReleaseInternal(
      String displayVersion,
      String buildVersion,
      String releaseNotes,
      BinaryType binaryType,
      String codeHash,
      String apkHash,
      String iasArtifactId,
      String downloadUrl) {
    this.displayVersion = displayVersion;
    this.buildVersion = buildVersion;
    this.releaseNotes = releaseNotes;
    this.binaryType = binaryType;
    this.codeHash = codeHash;
    this.apkHash = apkHash;
    this.iasArtifactId = iasArtifactId;
    this.downloadUrl = downloadUrl;
  }

  @Override
  String getDisplayVersion() {
    return displayVersion;
  }

  @Override
  String getBuildVersion() {
    return buildVersion;
  }

  @Override
  String getReleaseNotes() {
    return releaseNotes;
  }

  @Override
  BinaryType getBinaryType() {
    return binaryType;
  }

  @Override
  String getCodeHash() {
    return codeHash;
  }

  @Override
  String getApkHash() {
    return apkHash;
  }

  @Override
  String getIasArtifactId() {
    return iasArtifactId;
  }

  @Override
  String getDownloadUrl() {
    return downloadUrl;
  }

  @Override
  public String toString() {
    return "AppDistributionReleaseInternal{"
        + "displayVersion=" + displayVersion + ", "
        + "buildVersion=" + buildVersion + ", "
        + "releaseNotes=" + releaseNotes + ", "
        + "binaryType=" + binaryType + ", "
        + "codeHash=" + codeHash + ", "
        + "apkHash=" + apkHash + ", "
        + "iasArtifactId=" + iasArtifactId + ", "
        + "downloadUrl=" + downloadUrl
        + "}";
  }

  /**
   * Compares against any AppDistributionReleaseInternal through its getters, so a different
   * implementation with the same values is equal; the three required fields are dereferenced
   * directly because build() guarantees them non-null, while the five optional ones use a
   * null-safe comparison in which two nulls match.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AppDistributionReleaseInternal) {
      AppDistributionReleaseInternal that = (AppDistributionReleaseInternal) o;
      return this.displayVersion.equals(that.getDisplayVersion())
          && this.buildVersion.equals(that.getBuildVersion())
          && (this.releaseNotes == null ? that.getReleaseNotes() == null : this.releaseNotes.equals(that.getReleaseNotes()))
          && this.binaryType.equals(that.getBinaryType())
          && (this.codeHash == null ? that.getCodeHash() == null : this.codeHash.equals(that.getCodeHash()))
          && (this.apkHash == null ? that.getApkHash() == null : this.apkHash.equals(that.getApkHash()))
          && (this.iasArtifactId == null ? that.getIasArtifactId() == null : this.iasArtifactId.equals(that.getIasArtifactId()))
          && (this.downloadUrl == null ? that.getDownloadUrl() == null : this.downloadUrl.equals(that.getDownloadUrl()));
    }
    return false;
  }

  /**
   * Each step multiplies by 1000003 and XORs in one field's hash, in the same order as equals,
   * with 0 for a null optional field, so objects that are equal always hash alike.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= displayVersion.hashCode();
    h$ *= 1000003;
    h$ ^= buildVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (releaseNotes == null) ? 0 : releaseNotes.hashCode();
    h$ *= 1000003;
    h$ ^= binaryType.hashCode();
    h$ *= 1000003;
    h$ ^= (codeHash == null) ? 0 : codeHash.hashCode();
    h$ *= 1000003;
    h$ ^= (apkHash == null) ? 0 : apkHash.hashCode();
    h$ *= 1000003;
    h$ ^= (iasArtifactId == null) ? 0 : iasArtifactId.hashCode();
    h$ *= 1000003;
    h$ ^= (downloadUrl == null) ? 0 : downloadUrl.hashCode();
    return h$;
  }

  /**
   * Starts a builder preloaded with this instance's values, so changing one field and calling
   * build() yields a modified copy while this object stays unchanged.
   */
  @Override
  AppDistributionReleaseInternal.Builder toBuilder() {
    return new AutoValue_AppDistributionReleaseInternal.Builder(this);
  }

  static final class Builder extends AppDistributionReleaseInternal.Builder {
    private String displayVersion;
    private String buildVersion;
    private String releaseNotes;
    private BinaryType binaryType;
    private String codeHash;
    private String apkHash;
    private String iasArtifactId;
    private String downloadUrl;
    Builder() {
    }
    /**
     * Copies through the getters directly, bypassing the setters' null checks; required fields
     * from a normally built source are already non-null, and build() still rejects any that are
     * not.
     */
    private Builder(AppDistributionReleaseInternal source) {
      this.displayVersion = source.getDisplayVersion();
      this.buildVersion = source.getBuildVersion();
      this.releaseNotes = source.getReleaseNotes();
      this.binaryType = source.getBinaryType();
      this.codeHash = source.getCodeHash();
      this.apkHash = source.getApkHash();
      this.iasArtifactId = source.getIasArtifactId();
      this.downloadUrl = source.getDownloadUrl();
    }
    @Override
    AppDistributionReleaseInternal.Builder setDisplayVersion(String displayVersion) {
      if (displayVersion == null) {
        throw new NullPointerException("Null displayVersion");
      }
      this.displayVersion = displayVersion;
      return this;
    }
    @Override
    AppDistributionReleaseInternal.Builder setBuildVersion(String buildVersion) {
      if (buildVersion == null) {
        throw new NullPointerException("Null buildVersion");
      }
      this.buildVersion = buildVersion;
      return this;
    }
    @Override
    AppDistributionReleaseInternal.Builder setReleaseNotes(String releaseNotes) {
      this.releaseNotes = releaseNotes;
      return this;
    }
    @Override
    AppDistributionReleaseInternal.Builder setBinaryType(BinaryType binaryType) {
      if (binaryType == null) {
        throw new NullPointerException("Null binaryType");
      }
      this.binaryType = binaryType;
      return this;
    }
    /**
     * No null check: code hash, APK hash, artifact id and download URL are optional, so passing
     * null clears a value that toBuilder() copied in.
     */
    @Override
    AppDistributionReleaseInternal.Builder setCodeHash(String codeHash) {
      this.codeHash = codeHash;
      return this;
    }
    @Override
    AppDistributionReleaseInternal.Builder setApkHash(String apkHash) {
      this.apkHash = apkHash;
      return this;
    }
    @Override
    AppDistributionReleaseInternal.Builder setIasArtifactId(String iasArtifactId) {
      this.iasArtifactId = iasArtifactId;
      return this;
    }
    @Override
    AppDistributionReleaseInternal.Builder setDownloadUrl(String downloadUrl) {
      this.downloadUrl = downloadUrl;
      return this;
    }
    /**
     * Setters may be called in any order, and any required setter called with null throws at once;
     * this method catches only required fields that were never set and lists each by name, for
     * example "Missing required properties: buildVersion binaryType" when only displayVersion was
     * given. Optional fields are passed through as they stand.
     */
    @Override
    AppDistributionReleaseInternal build() {
      String missing = "";
      if (this.displayVersion == null) {
        missing += " displayVersion";
      }
      if (this.buildVersion == null) {
        missing += " buildVersion";
      }
      if (this.binaryType == null) {
        missing += " binaryType";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AppDistributionReleaseInternal(
          this.displayVersion,
          this.buildVersion,
          this.releaseNotes,
          this.binaryType,
          this.codeHash,
          this.apkHash,
          this.iasArtifactId,
          this.downloadUrl);
    }
  }

}
