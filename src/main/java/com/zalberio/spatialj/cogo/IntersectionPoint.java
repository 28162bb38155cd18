/*
 * Records where a coordinate lies on one or two indexed vectors, as a vertex index plus a distance
 * for each of two slots. Slot 1 holds the position on the vector whose VectorSegment reports ID 1,
 * and slot 2 holds the other vector. The constructors that take segments fill both slots through
 * locateOnSegment or locateOnSegments. A null segment leaves every index and distance at zero.
 * switchRef swaps the two slots, and equals compares the point and both indices but not the
 * distances.
 */
package com.zalberio.spatialj.cogo;

/*
* the position of intersection point
*
* */
public class IntersectionPoint implements java.io.Serializable {

    /** Creates new IntersectionPoint */
    public IntersectionPoint(Coordinate crd) {
        // setIntPt stores a new Coordinate() in place of null, so getIntPt returns a non-null
        // point once construction ends.
        setIntPt(crd);
        setIndex1(0);
        setIndex2(0);
        setDist1(0.0);
        setDist2(0.0);
    }

    public IntersectionPoint(Coordinate crd, int i1, double d1, int i2, double d2) {
        setIntPt(crd);
        setIndex1(i1);
        setIndex2(i2);
        setDist1(d1);
        setDist2(d2);
    }

    /**
     * The copy keeps the same Coordinate reference as ip, so clone() and the original share one
     * point object; a null ip gives a default point with zeroed slots.
     */
    public IntersectionPoint(IntersectionPoint ip) {
        if (ip == null) {
            setIntPt(null);
            setIndex1(0);
            setIndex2(0);
            setDist1(0.0);
            setDist2(0.0);
        } else {
            setIntPt(ip.getIntPt());
            setIndex1(ip.getIndex1());
            setIndex2(ip.getIndex2());
            setDist1(ip.getDist1());
            setDist2(ip.getDist2());
        }
    }

    public IntersectionPoint(Coordinate crd, VectorSegment vs1, VectorSegment vs2) {
        if (vs1 == null || vs2 == null) {
            setIntPt(crd);
            setIndex1(0);
            setIndex2(0);
            setDist1(0.0);
            setDist2(0.0);
        } else {
            setIntPt(crd);
            locateOnSegments(vs1, vs2);
        }
    }

    public IntersectionPoint(Coordinate crd, VectorSegment vs) {
        if (vs == null) {
            setIntPt(crd);
            setIndex1(0);
            setIndex2(0);
            setDist1(0.0);
            setDist2(0.0);
        } else {
            setIntPt(crd);
            locateOnSegment(vs);
        }
    }

    public final void setIntPt(Coordinate crd) {
        intPt = (crd == null) ? new Coordinate() : crd;
    }

    public final void setIndex1(int i1) {
        index1 = i1;
    }

    public final void setIndex2(int i2) {
        index2 = i2;
    }

    public final void setDist1(double d1) {
        dist1 = d1;
    }

    public final void setDist2(double d2) {
        dist2 = d2;
    }

    /**
     * A point equal to the segment's end vertex is located at the next vertex with distance 0.
     * Example: segment index 3, point equal to toPt gives index 4 and distance 0. A point equal to
     * the start vertex gives index 3 and distance 0. Any other point gives index 3 and its
     * distance from fromPt.
     */
    private final void locateOnSegment(VectorSegment vs) {
        int index = 0;
        double dist = 0.0;
        // toPt is tested before fromPt, so for a one-point segment (from equal to to) the point is
        // placed at index + 1.
        if (getIntPt().equals(vs.getToPt())) {
            index = vs.getIndex() + 1;
            dist = 0.0;
        } else if (getIntPt().equals(vs.getFromPt())) {
            index = vs.getIndex();
            dist = 0.0;
        } else {
            index = vs.getIndex();
            dist = CogoDistance.dist(getIntPt(), vs.getFromPt());
        }

        // Only vector ID 1 fills slot 1; any other ID fills slot 2, and the unused slot is reset
        // to zero.
        if (vs.getVectID() == 1) {
            setIndex1(index);
            setDist1(dist);
            setIndex2(0);
            setDist2(0.0);
        } else {
            setIndex1(0);
            setDist1(0.0);
            setIndex2(index);
            setDist2(dist);
        }
    }

    /**
     * Both segments are located with the same rules as locateOnSegment before any slot is written.
     */
    private final void locateOnSegments(VectorSegment vs1, VectorSegment vs2) {
        int index1 = 0, index2 = 0;
        double dist1 = 0.0, dist2 = 0.0;
        if (getIntPt().equals(vs1.getToPt())) {
            index1 = vs1.getIndex() + 1;
            dist1 = 0.0;
        } else if (getIntPt().equals(vs1.getFromPt())) {
            index1 = vs1.getIndex();
            dist1 = 0.0;
        } else {
            index1 = vs1.getIndex();
            dist1 = CogoDistance.dist(getIntPt(), vs1.getFromPt());
        }

        if (getIntPt().equals(vs2.getToPt())) {
            index2 = vs2.getIndex() + 1;
            dist2 = 0.0;
        } else if (getIntPt().equals(vs2.getFromPt())) {
            index2 = vs2.getIndex();
            dist2 = 0.0;
        } else {
            index2 = vs2.getIndex();
            dist2 = CogoDistance.dist(getIntPt(), vs2.getFromPt());
        }

        // When both are the same segment object, or the segments belong to different vectors, each
        // result goes to the slot chosen by its own vector ID.
        if (vs1 == vs2 || vs1.getVectID() != vs2.getVectID()) {
            if (vs1.getVectID() == 1) {
                setIndex1(index1);
                setDist1(dist1);
            } else {
                setIndex2(index1);
                setDist2(dist1);
            }

            if (vs2.getVectID() == 1) {
                setIndex1(index2);
                setDist1(dist2);
            } else {
                setIndex2(index2);
                setDist2(dist2);
            }
        } else if (index1 < index2) {
            setIndex1(index1);
            setIndex2(index2);
            setDist1(dist1);
            setDist2(dist2);
        } else {
            setIndex1(index2);
            setIndex2(index1);
            setDist1(dist2);
            setDist2(dist1);
        }

    }

    public final Coordinate getIntPt() {
        return intPt;
    }

    public final int getIndex1() {
        return index1;
    }

    public final int getIndex2() {
        return index2;
    }

    public final double getDist1() {
        return dist1;
    }

    public final double getDist2() {
        return dist2;
    }

    /**
     * Swaps slot 1 and slot 2, index and distance together, so the point is described from the
     * other vector's side.
     */
    public final void switchRef() {
        int temp = getIndex1();
        double temd = getDist1();
        setIndex1(getIndex2());
        setIndex2(temp);
        setDist1(getDist2());
        setDist2(temd);
    }

    public boolean equals(Object ipt) {
        if (ipt == null || !(ipt instanceof IntersectionPoint)) {
            return false;
        } else {
            IntersectionPoint ip = (IntersectionPoint) ipt;
            // Distances are not compared, so two records at the same point and indices are equal
            // even if their distances differ.
            if (getIndex1() == ip.getIndex1() && getIndex2() == ip.getIndex2() && getIntPt().equals(ip.getIntPt())) {
                return true;
            } else {
                return false;
            }
        }
    }

    public String toString() {
        return new String(new StringBuffer().append("Intersection crd:").append(getIntPt()).append(" [").append(getIndex1()).append(" , ").append(getIndex2()).append(" ] [").append(getDist1()).append(" , ").append(getDist2()).append(" ]").toString());
    }

    public Object clone() {
        return new IntersectionPoint(this);
    }

    public void finalize() throws Throwable {
        intPt = null;
        super.finalize();
    }
    private Coordinate intPt;
    private int index1;
    private int index2;
    private double dist1;
    private double dist2;
}
