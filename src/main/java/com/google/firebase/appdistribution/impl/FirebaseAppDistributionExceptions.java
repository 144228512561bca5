package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.FirebaseAppDistributionException;

class FirebaseAppDistributionExceptions {
    /*
    Returns the given Throwable itself if it is a FirebaseAppDistributionException,
     or a UNKNOWN FirebaseAppDistributionException containing the message of the given Throwable
    */
    static FirebaseAppDistributionException wrap(Throwable e) {
        if (e instanceof FirebaseAppDistributionException) {
            return (FirebaseAppDistributionException) e;
        }
        // For a Throwable with message "timeout" this gives "Unknown error.: timeout"; a null
        // message becomes "null".
        String message = String.format("%s: %s", "Unknown error.", e.getMessage());
        // The original Throwable is kept as the cause.
        return new FirebaseAppDistributionException(
                message, FirebaseAppDistributionException.Status.UNKNOWN, null, e);
    }
}
