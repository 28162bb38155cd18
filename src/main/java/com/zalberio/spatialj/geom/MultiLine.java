/*
 * Marker subtype of MultiCurveBase that declares no additional methods.
 */
package com.zalberio.spatialj.geom;

public interface MultiLine extends MultiCurveBase {
}
