/*
 * Checks that wrapping an exception that is already the SDK's own type returns the same object,
 * while any other throwable becomes a new SDK exception with the original as its cause.
 */
package com.google.firebase.appdistribution.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.firebase.appdistribution.FirebaseAppDistributionException;
import com.google.firebase.appdistribution.FirebaseAppDistributionException.Status;
import java.util.concurrent.TimeoutException;
import org.junit.Test;

public class FirebaseAppDistributionExceptionsTest {
  @Test
  public void wrapKeepsAnSdkExceptionAndWrapsAnythingElse() {
    FirebaseAppDistributionException sdk =
        new FirebaseAppDistributionException("failed", Status.UNKNOWN, null, null);
    assertSame(sdk, FirebaseAppDistributionExceptions.wrap(sdk));

    TimeoutException timeout = new TimeoutException("timeout");
    FirebaseAppDistributionException wrapped = FirebaseAppDistributionExceptions.wrap(timeout);
    // The message joins the UNKNOWN status text, then a colon, then the cause's own message.
    assertEquals("Unknown error.: timeout", wrapped.getMessage());
    assertSame(timeout, wrapped.getCause());
  }
}
