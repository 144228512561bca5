// Stands in for the App Distribution SDK's public exception type.
package com.google.firebase.appdistribution;

import com.google.firebase.FirebaseException;

public class FirebaseAppDistributionException extends FirebaseException {
  public enum Status {
    UNKNOWN
  }

  /**
   * Status and release are dropped here, while the SDK's exception keeps them for getErrorCode()
   * and getRelease().
   */
  public FirebaseAppDistributionException(
      String message, Status status, AppDistributionRelease release, Throwable cause) {
    super(message, cause);
  }
}
