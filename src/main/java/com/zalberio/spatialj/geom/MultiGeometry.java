/*
 * Marker subtype of GeometryCollection that declares no additional methods.
 */
package com.zalberio.spatialj.geom;

public interface MultiGeometry extends GeometryCollection {
}
