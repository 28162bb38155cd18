/*
 * A surface bounded by one exterior ring and any interior rings, each a Polyline, readable by
 * enumeration, by array or by index.
 */
package com.zalberio.spatialj.geom;

import java.util.Enumeration;

public interface RingSurface extends Surface {

    public Polyline getExteriorRing();

    public Enumeration getInteriorRings();

    public Polyline[] getInteriorRingArray();

    public int getNumRings();

    public Enumeration getRings();

    public Polyline[] getRingArray();

    public Polyline getRingAt(int iRing);
}
