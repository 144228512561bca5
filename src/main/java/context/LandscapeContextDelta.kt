package context

/** The landscape context's change under the package name the village uses. */
typealias LandscapeContextDelta = yo.lib.mp.gl.landscape.context.LandscapeContextDelta
