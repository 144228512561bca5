/*
 * Immutable snapshot of an update's progress: bytes downloaded, total APK bytes and status. The
 * constructor is private, so instances come only from the nested Builder, whose build step checks
 * that all three values were supplied; updateStatus is therefore never null, and equals and
 * hashCode use it directly.
 */
package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.UpdateStatus;

final class AutoValue_UpdateProgressImpl extends UpdateProgressImpl {

  private final long apkBytesDownloaded;

  private final long apkFileTotalBytes;

  private final UpdateStatus updateStatus;

  private AutoValue_UpdateProgressImpl(
      long apkBytesDownloaded,
      long apkFileTotalBytes,
      UpdateStatus updateStatus) {
    this.apkBytesDownloaded = apkBytesDownloaded;
    this.apkFileTotalBytes = apkFileTotalBytes;
    this.updateStatus = updateStatus;
  }

  @Override
  public long getApkBytesDownloaded() {
    return apkBytesDownloaded;
  }

  @Override
  public long getApkFileTotalBytes() {
    return apkFileTotalBytes;
  }

  @Override
  public UpdateStatus getUpdateStatus() {
    return updateStatus;
  }

  @Override
  public String toString() {
    return "UpdateProgressImpl{"
        + "apkBytesDownloaded=" + apkBytesDownloaded + ", "
        + "apkFileTotalBytes=" + apkFileTotalBytes + ", "
        + "updateStatus=" + updateStatus
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UpdateProgressImpl) {
      UpdateProgressImpl that = (UpdateProgressImpl) o;
      return this.apkBytesDownloaded == that.getApkBytesDownloaded()
          && this.apkFileTotalBytes == that.getApkFileTotalBytes()
          && this.updateStatus.equals(that.getUpdateStatus());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the long's upper 32 bits into the lower ones before the int cast; for 5,000,000,000
    // the high part is 1 and the low part 705,032,704, giving 705,032,705.
    h$ ^= (int) ((apkBytesDownloaded >>> 32) ^ apkBytesDownloaded);
    h$ *= 1000003;
    h$ ^= (int) ((apkFileTotalBytes >>> 32) ^ apkFileTotalBytes);
    h$ *= 1000003;
    h$ ^= updateStatus.hashCode();
    return h$;
  }

  static final class Builder extends UpdateProgressImpl.Builder {
    /**
     * Boxed Long, so null means not set yet while 0 stays a valid byte count.
     */
    private Long apkBytesDownloaded;
    private Long apkFileTotalBytes;
    private UpdateStatus updateStatus;
    Builder() {
    }
    @Override
    UpdateProgressImpl.Builder setApkBytesDownloaded(long apkBytesDownloaded) {
      this.apkBytesDownloaded = apkBytesDownloaded;
      return this;
    }
    @Override
    UpdateProgressImpl.Builder setApkFileTotalBytes(long apkFileTotalBytes) {
      this.apkFileTotalBytes = apkFileTotalBytes;
      return this;
    }
    @Override
    UpdateProgressImpl.Builder setUpdateStatus(UpdateStatus updateStatus) {
      // Null is rejected here, so build's null check on updateStatus only fires when this setter
      // was never called.
      if (updateStatus == null) {
        throw new NullPointerException("Null updateStatus");
      }
      this.updateStatus = updateStatus;
      return this;
    }
    @Override
    UpdateProgressImpl build() {
      // Every unset property is collected before throwing; with only the status set, the message
      // is "Missing required properties: apkBytesDownloaded apkFileTotalBytes".
      String missing = "";
      if (this.apkBytesDownloaded == null) {
        missing += " apkBytesDownloaded";
      }
      if (this.apkFileTotalBytes == null) {
        missing += " apkFileTotalBytes";
      }
      if (this.updateStatus == null) {
        missing += " updateStatus";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UpdateProgressImpl(
          this.apkBytesDownloaded,
          this.apkFileTotalBytes,
          this.updateStatus);
    }
  }

}
