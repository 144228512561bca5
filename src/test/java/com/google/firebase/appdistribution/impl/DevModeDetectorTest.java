/*
 * Reads the dev-mode switch from a system property through Robolectric's property override, which
 * allows the value to be changed between calls. With the property unset the switch is off, the
 * value TRUE turns it on, and the value yes leaves it off, so only a true value counts and the
 * check happens on each call.
 */
package com.google.firebase.appdistribution.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DevModeDetectorTest {
  @Test
  public void readsTheDevModeSystemProperty() {
    DevModeDetector detector = new DevModeDetector();
    assertFalse(detector.isDevModeEnabled());
    ShadowSystemProperties.override("debug.firebase.appdistro.devmode", "TRUE");
    assertTrue(detector.isDevModeEnabled());
    ShadowSystemProperties.override("debug.firebase.appdistro.devmode", "yes");
    assertFalse(detector.isDevModeEnabled());
  }
}
