// Stands in for the App Distribution SDK's public update status.
package com.google.firebase.appdistribution;

/**
 * This stub has three states only; the SDK's enum also has failure and cancel states.
 */
public enum UpdateStatus {
  PENDING,
  DOWNLOADING,
  DOWNLOADED
}
