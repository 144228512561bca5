package context

/** The landscape context under the package name the village conditions use. */
typealias LandscapeContext = landscape.LandscapeContext
