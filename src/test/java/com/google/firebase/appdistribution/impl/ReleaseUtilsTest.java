/*
 * Converts an internal release to the public release type and compares the result by value with
 * one built directly. The build version string becomes the integer version code, and the download
 * URL does not affect the result's equality. A null release converts to null.
 */
package com.google.firebase.appdistribution.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.appdistribution.AppDistributionRelease;
import com.google.firebase.appdistribution.BinaryType;
import org.junit.Test;

public class ReleaseUtilsTest {
  private static AppDistributionReleaseInternal internal(String buildVersion) {
    return new AutoValue_AppDistributionReleaseInternal.Builder().setDisplayVersion("1.2")
        .setBuildVersion(buildVersion).setReleaseNotes("notes").setBinaryType(BinaryType.AAB)
        .setDownloadUrl("http://127.0.0.1/app.aab").build();
  }

  @Test
  public void convertsAnInternalReleaseToThePublicOne() {
    AppDistributionRelease release = ReleaseUtils.convertToAppDistributionRelease(internal("42"));
    assertEquals(AppDistributionReleaseImpl.builder().setDisplayVersion("1.2").setVersionCode(42)
        .setReleaseNotes("notes").setBinaryType(BinaryType.AAB).build(), release);

    assertNull(ReleaseUtils.convertToAppDistributionRelease(null));
    // The build version 1.2 is not a whole number, so the version code falls back to 0.
    assertEquals(0, ReleaseUtils.convertToAppDistributionRelease(internal("1.2")).getVersionCode());
  }
}
