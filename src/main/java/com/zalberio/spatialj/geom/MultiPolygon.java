/*
 * Marker subtype of SurfaceCollectionBase that declares no additional methods.
 */
package com.zalberio.spatialj.geom;

public interface MultiPolygon extends SurfaceCollectionBase {
}
