/*
 * Marker subtype of MultiSurface that declares no additional methods.
 */
package com.zalberio.spatialj.geom;

public interface SurfaceCollectionBase extends MultiSurface {
}
