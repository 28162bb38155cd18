/*
 * Marker subtype of RingSurface that declares no additional methods.
 */
package com.zalberio.spatialj.geom;

public interface Polygon extends RingSurface {
}
