/*
 * Marker subtype of MultiCurve that declares no additional methods.
 */
package com.zalberio.spatialj.geom;

public interface MultiCurveBase extends MultiCurve {
}
