/*
 * Holds mutable package-private state for assembling a geometry: three flags, integer settings,
 * one point object and two lists, all ready after construction.
 */
package com.zalberio.spatialj.soa.sdo;

import com.zalberio.spatialj.geom.sdo.PointType;
import com.zalberio.spatialj.soa.ObjectList;

class SdoGeometryBuilder {

    boolean closed = false;
    boolean valid = false;
    boolean empty = false;
    int position;
    int dimensions;
    int mode;
    int srid;
    int step;
    PointType geometry;
    ObjectList startBuffer, endBuffer;

    /**
     * Position and srid keep Java's default zero; each instance gets its own two lists and point.
     */
    public SdoGeometryBuilder() {
        dimensions = 2;
        mode = 0;
        step = 1;
        startBuffer = new ObjectList();
        endBuffer = new ObjectList();
        geometry = new PointType();
    }
}
