// Stands in for the App Distribution SDK's public entry interface; none of its calls are used here.
package com.google.firebase.appdistribution;

public interface FirebaseAppDistribution {}
