/*
 * Names database kinds by int code, from UNKNOWN at -1 up to 3, with one shared instance per code;
 * each instance holds only the code passed to its constructor.
 */
package com.zalberio.spatialj.jdbc;

public class SpatialDBType {
    public final static int UNKNOWN = -1;
    public final static int DB2     = 0;
    public final static int IUS     = 1;
    public final static int SWO     = 2;
    public final static int O8I     = 3; 

    public final static SpatialDBType unknown = new SpatialDBType(UNKNOWN);
    public final static SpatialDBType db2 = new SpatialDBType(DB2);
    public final static SpatialDBType ius = new SpatialDBType(IUS);
    public final static SpatialDBType swo = new SpatialDBType(SWO);
    public final static SpatialDBType o8i = new SpatialDBType(O8I);

    private int type = UNKNOWN;

    /**
     * Any int is accepted, and nothing ties it to the constants above.
     */
    public SpatialDBType(final int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}
