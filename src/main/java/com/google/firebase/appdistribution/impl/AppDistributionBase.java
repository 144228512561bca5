/*
 * Empty abstract type; subclasses inherit no fields or behavior from it.
 */
package com.google.firebase.appdistribution.impl;

public abstract class AppDistributionBase {}
