// Stands in for the App Distribution SDK's update progress value type (its AutoValue subclass is
// given).
package com.google.firebase.appdistribution.impl;

import com.google.auto.value.AutoValue;
import com.google.firebase.appdistribution.UpdateStatus;

@AutoValue
abstract class UpdateProgressImpl {
  public abstract long getApkBytesDownloaded();

  public abstract long getApkFileTotalBytes();

  public abstract UpdateStatus getUpdateStatus();

  @AutoValue.Builder
  abstract static class Builder {
    abstract Builder setApkBytesDownloaded(long apkBytesDownloaded);

    abstract Builder setApkFileTotalBytes(long apkFileTotalBytes);

    abstract Builder setUpdateStatus(UpdateStatus updateStatus);

    abstract UpdateProgressImpl build();
  }
}
