/*
 * Holds one segment of an indexed vector: its start and end coordinates, its vertex index, the ID
 * of the vector it belongs to, a next-index value and a bounding envelope. IntersectionPoint reads
 * the index, the ID and both end points to place a point on the vector. Any change to the end
 * points recomputes the envelope so it stays their MBR.
 */
package com.zalberio.spatialj.cogo;

public class VectorSegment implements java.io.Serializable {

    public VectorSegment(Coordinate crd1, Coordinate crd2, int i, int id) {
        // nextIndex defaults to -1 when it is not given.
        setIntrSet(crd1, crd2, i, id, -1);
    }

    public VectorSegment(Coordinate crd1, Coordinate crd2, int i, int id, int nextid) {
        setIntrSet(crd1, crd2, i, id, nextid);
    }

    /**
     * A single coordinate gives a one-point segment, with the start and end both set to the same
     * object.
     */
    public VectorSegment(Coordinate crd, int i, int id) {
        setIntrSet(crd, crd, i, id, -1);
    }

    public VectorSegment(Coordinate crd, int i, int id, int nextid) {
        setIntrSet(crd, crd, i, id, nextid);
    }

    public VectorSegment(VectorSegment vs) {
        // The copy shares the end-point Coordinate objects of vs.
        setIntrSet(vs.getFromPt(), vs.getToPt(), vs.getIndex(), vs.getVectID(), vs.getNextIndex());
    }

    public final void setIntrSet(Coordinate crd1, Coordinate crd2, int i, int id, int nextid) {
        setVectPts(crd1, crd2);
        setIndex(i);
        setVectID(id);
        setNextIndex(nextid);
        setEnvelope();
    }

    public final void setVectPts(Coordinate crd1, Coordinate crd2) {
        fromPt = crd1;
        toPt = crd2;
        // The envelope is rebuilt here, so callers that move the end points through this setter
        // keep it in step.
        setEnvelope();
    }

    public final void setIndex(int i) {
        index = i;
    }

    public final void setVectID(int id) {
        vectID = id;
    }

    public final void setNextIndex(int id) {
        nextIndex = id;
    }

    public final void setEnvelope() {
        envelope = EnvelopeUtil.getMBR(getFromPt(), getToPt());
    }

    public final Coordinate getFromPt() {
        return fromPt;
    }

    public final Coordinate getToPt() {
        return toPt;
    }

    public final int getIndex() {
        return index;
    }

    public final int getVectID() {
        return vectID;
    }

    public final int getNextIndex() {
        return nextIndex;
    }

    public final Envelope getEnvelope() {
        return envelope;
    }

    /**
     * This overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is VectorSegment. It requires the same vector ID, index and end points;
     * nextIndex is not compared.
     */
    public final boolean equals(VectorSegment seg) {
        if (getVectID() == seg.getVectID() && getIndex() == seg.getIndex() && getFromPt().equals(seg.getFromPt()) && getToPt().equals(seg.getToPt())) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        return new String(new StringBuffer().append("Vector[").append(getVectID()).append(" - ").append(getIndex()).append("]").append(" - from:").append(getFromPt().toString()).append(" - to:").append(getToPt().toString()).append(" - next:").append(getNextIndex()).toString());

    }

    public Object clone() {
        return new VectorSegment(this);
    }

    public void finalize() throws Throwable {
        fromPt = null;
        toPt = null;
        envelope = null;
        super.finalize();
    }
    private Coordinate fromPt;
    private Coordinate toPt;
    private int index;
    private int vectID;
    private int nextIndex;
    private Envelope envelope;
}
