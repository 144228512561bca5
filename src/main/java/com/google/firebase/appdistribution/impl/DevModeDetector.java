package com.google.firebase.appdistribution.impl;

import java.lang.reflect.Method;

/**
 * Detects if developer mode is enabled.
 */
class DevModeDetector {

  /**
   * android.os.SystemProperties is not public API, so it is reached through reflection.
   */
  @SuppressWarnings("PrivateApi")
  private static String getSystemProperty(String propertyName) {
    String systemPropertyValue;
    try {
      Class<?> systemPropertiesClassForReflection = Class.forName("android.os.SystemProperties");
      Method getMethod =
          systemPropertiesClassForReflection.getDeclaredMethod("get", new Class<?>[] {String.class});
      systemPropertyValue = (String) getMethod.invoke(null, propertyName);
    } catch (Exception e) {
      // Any reflection failure (class absent, for example off-device, or access denied) is treated
      // as the property being unset.
      return null;
    }

    return systemPropertyValue;
  }

  /**
   * Returns whether or not developer mode is enabled.
   *
   * @return Whether or not developer mode is enabled
   */
  boolean isDevModeEnabled() {
    // Boolean.valueOf is true only for "true", ignoring case; a null, empty or other value means
    // developer mode is off.
    return Boolean.valueOf(getSystemProperty("debug.firebase.appdistro.devmode"));
  }
}
