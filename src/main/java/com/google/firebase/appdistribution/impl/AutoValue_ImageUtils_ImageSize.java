/*
 * Immutable width-and-height value whose equals compares both ints against any
 * ImageUtils.ImageSize through its accessors, so it matches other implementations of that type
 * too.
 */
package com.google.firebase.appdistribution.impl;

final class AutoValue_ImageUtils_ImageSize extends ImageUtils.ImageSize {

  private final int width;

  private final int height;

  AutoValue_ImageUtils_ImageSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  int width() {
    return width;
  }

  @Override
  int height() {
    return height;
  }

  @Override
  public String toString() {
    return "ImageSize{"
        + "width=" + width + ", "
        + "height=" + height
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ImageUtils.ImageSize) {
      ImageUtils.ImageSize that = (ImageUtils.ImageSize) o;
      return (this.width == that.width())
           && (this.height == that.height());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Start at 1, multiply by 1000003, XOR width, multiply again, XOR height; the second multiply
    // makes field order count, so width 2 with height 5 hashes differently from width 5 with
    // height 2.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= width;
    h$ *= 1000003;
    h$ ^= height;
    return h$;
  }

}
