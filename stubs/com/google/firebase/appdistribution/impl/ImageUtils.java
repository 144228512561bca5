// Stands in for the App Distribution SDK's image utilities: only the image size value type (its
// AutoValue subclass is given).
package com.google.firebase.appdistribution.impl;

import com.google.auto.value.AutoValue;

final class ImageUtils {
  @AutoValue
  abstract static class ImageSize {
    abstract int width();

    abstract int height();
  }
}
