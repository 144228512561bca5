// Stands in for the App Distribution SDK's HTTPS connection factory; no network is opened here.
package com.google.firebase.appdistribution.impl;

class HttpsUrlConnectionFactory {}
