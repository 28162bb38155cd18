/*
 * Marker subtype of Segment for straight lines; it adds no methods.
 */
package com.zalberio.spatialj.geom;

public interface Line extends Segment {
}
