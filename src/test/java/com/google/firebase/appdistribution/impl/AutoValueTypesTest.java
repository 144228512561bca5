/*
 * Checks the generated AutoValue classes behind release, progress, image-size and error-detail
 * types. It covers value equality and hashing, copying through toBuilder, and the null checks and
 * required-property checks their builders and constructors apply. Each value is built fresh, so
 * equality here always compares distinct objects.
 */
package com.google.firebase.appdistribution.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.appdistribution.BinaryType;
import com.google.firebase.appdistribution.UpdateStatus;
import java.util.Arrays;
import org.junit.Test;

public class AutoValueTypesTest {
  @Test
  public void valueTypesKeepAndCompareTheirValues() {
    AppDistributionReleaseInternal release = new AutoValue_AppDistributionReleaseInternal.Builder()
        .setDisplayVersion("2.0").setBuildVersion("7").setBinaryType(BinaryType.APK)
        .setApkHash("abc").build();
    // toBuilder copies every property into a new builder, so changing the hash leaves the original
    // release as it was.
    AppDistributionReleaseInternal changed = release.toBuilder().setApkHash("def").build();
    assertEquals("abc", release.getApkHash());
    assertEquals("def", changed.getApkHash());
    // Setting the hash back gives a release equal to the original with the same hash code, so
    // equality depends on the values alone.
    assertEquals(release, changed.toBuilder().setApkHash("abc").build());
    assertEquals(release.hashCode(), changed.toBuilder().setApkHash("abc").build().hashCode());
    assertNotEquals(release, changed);

    UpdateProgressImpl progress = new AutoValue_UpdateProgressImpl.Builder().setApkBytesDownloaded(5)
        .setApkFileTotalBytes(10).setUpdateStatus(UpdateStatus.DOWNLOADING).build();
    assertEquals(5, progress.getApkBytesDownloaded());
    assertEquals(UpdateStatus.DOWNLOADING, progress.getUpdateStatus());
    // The same numbers in swapped fields are not equal, so each property is compared separately.
    assertNotEquals(progress, new AutoValue_UpdateProgressImpl.Builder().setApkBytesDownloaded(10)
        .setApkFileTotalBytes(5).setUpdateStatus(UpdateStatus.DOWNLOADING).build());

    assertEquals(new AutoValue_ImageUtils_ImageSize(3, 4), new AutoValue_ImageUtils_ImageSize(3, 4));
    assertNotEquals(new AutoValue_ImageUtils_ImageSize(3, 4), new AutoValue_ImageUtils_ImageSize(4, 3));

    TesterApiDisabledErrorDetails.HelpLink link =
        new AutoValue_TesterApiDisabledErrorDetails_HelpLink("Enable the API", "http://127.0.0.1/enable");
    assertEquals(new AutoValue_TesterApiDisabledErrorDetails(Arrays.asList(link)),
        new AutoValue_TesterApiDisabledErrorDetails(Arrays.asList(
            new AutoValue_TesterApiDisabledErrorDetails_HelpLink("Enable the API", "http://127.0.0.1/enable"))));
  }

  @Test
  public void buildersAndConstructorsRejectMissingRequiredValues() {
    IllegalStateException missing = assertThrows(IllegalStateException.class,
        () -> AppDistributionReleaseImpl.builder().setDisplayVersion("1.0").build());
    // The message names both required properties that were not set. Release notes are optional and
    // stay null when unset.
    assertEquals("Missing required properties: versionCode binaryType", missing.getMessage());
    assertEquals(null, AppDistributionReleaseImpl.builder().setDisplayVersion("1.0").setVersionCode(0)
        .setBinaryType(BinaryType.APK).build().getReleaseNotes());
    // A non-nullable property's setter throws at once on null.
    assertThrows(NullPointerException.class,
        () -> new AutoValue_AppDistributionReleaseInternal.Builder().setBuildVersion(null));
    assertThrows(IllegalStateException.class,
        () -> new AutoValue_UpdateProgressImpl.Builder().setApkFileTotalBytes(1).build());
    assertThrows(NullPointerException.class,
        () -> new AutoValue_TesterApiDisabledErrorDetails_HelpLink("Enable the API", null));
  }
}
