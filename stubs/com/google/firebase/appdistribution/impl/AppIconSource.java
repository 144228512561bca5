// Stands in for the App Distribution SDK's app icon source; none of its calls are used here.
package com.google.firebase.appdistribution.impl;

class AppIconSource {}
