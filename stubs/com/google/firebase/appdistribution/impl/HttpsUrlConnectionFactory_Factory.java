// Stands in for the Dagger-generated factory of the SDK's HttpsUrlConnectionFactory.
package com.google.firebase.appdistribution.impl;

import dagger.internal.Factory;

final class HttpsUrlConnectionFactory_Factory {
  static Factory<HttpsUrlConnectionFactory> create() {
    return HttpsUrlConnectionFactory::new;
  }
}
