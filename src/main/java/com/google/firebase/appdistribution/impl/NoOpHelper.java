/*
 * Exposes a static method that does nothing; the class holds no state.
 */
package com.google.firebase.appdistribution.impl;

@SuppressWarnings("UnusedVariable")
public abstract class NoOpHelper {
  public static void noOp() {}
}
