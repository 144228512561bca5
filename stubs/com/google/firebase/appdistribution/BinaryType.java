// Stands in for the App Distribution SDK's public binary type of a release.
package com.google.firebase.appdistribution;

public enum BinaryType {
  APK,
  AAB
}
