/*
 * Tags a Coordinate with the id of the point set it belongs to, its index in that set and the
 * index of a matched point in another set, which is -1 by default. Equality and hashing use ids
 * and index, with equals also comparing the coordinate, and both ignore matchIndex.
 */
package com.zalberio.spatialj.cogo;

import java.io.Serializable;

public class IndexedPoint implements Serializable {
	
	/**
 * 
 * The actual point value
 * 
 */
	private Coordinate crdPt;
	
	/**
 * For identification of which set of points this point belongs to.
 * 
 */
	private int ids;
	
	/**
 * The index of the point in the set.
 * 
 */
	private int index;
	
	/**
 * The point on the other set of points on which it is closest.
 * 
 */
	private int matchIndex;
	
	public IndexedPoint(Coordinate crdPt) {
		setCrdPt(crdPt);
		setIds(0);
		setIndex(0);
		setMatchIndex(-1);
	}
	
	public IndexedPoint(Coordinate crdPt, int ids, int index, int matchIndex) {
		setCrdPt(crdPt);
		setIds(ids);
		setIndex(index);
		setMatchIndex(matchIndex);
	}
	
	/**
	 * A null source gives a null coordinate with ids 0, index 0 and matchIndex -1. Otherwise the
	 * Coordinate reference is shared, not copied, so clone is shallow.
	 */
	public IndexedPoint(IndexedPoint objectIn) {
		this((Coordinate)null);
		if (objectIn != null) {
			setCrdPt(objectIn.getCrdPt());
			setIds(objectIn.getIds());
			setIndex(objectIn.getIndex());
			setMatchIndex(objectIn.getMatchIndex());
		}
	}
	
	public final void setCrdPt(Coordinate crdPtIn) {
		this.crdPt = crdPtIn;
	}
	
	public final void setIds(int idsIn) {
		this.ids = idsIn;
	}
	
	public final void setIndex(int indexIn) {
		this.index = indexIn;
	}
	
	public final void setMatchIndex(int matchIndexIn) {
		this.matchIndex = matchIndexIn;
	}
	
	public final Coordinate getCrdPt() {
		return crdPt;
	}
	
	public final int getIds() {
		return ids;
	}
	
	public final int getIndex() {
		return index;
	}
	
	public final int getMatchIndex() {
		return matchIndex;
	}
	
	/**
	 * Zero-size envelope at the point, or null when crdPt is null.
	 */
	public final Envelope getEnvelope() {
		return EnvelopeUtil.getMBR(getCrdPt());
	}
	
	public boolean equals(Object objectIn) {
		
		if (objectIn != null) {
			if (objectIn instanceof IndexedPoint) {
				IndexedPoint obj = (IndexedPoint)objectIn;
				
				// Points without a coordinate never compare equal, not even to themselves.
				if (getCrdPt() == null || obj.getCrdPt() == null) {
					return false;
				}
				
				return (this.getIds() == obj.getIds() && this.getIndex() == obj.getIndex() && getCrdPt().equals(obj.getCrdPt()));
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Uses only fields that equals also compares, so equal points hash alike; e.g. ids 2 and index
	 * 5 give 67.
	 */
	public int hashCode() {
		return 31 * getIds() + getIndex();
	}
	
	public String toString() {
		return new String("Point crd:" + (getCrdPt() == null ? "null" : getCrdPt().toString()) + " [" + getIds() + " , " + getIndex() + " ] [" + getMatchIndex());
	}
	
	public Object clone() {
		return new IndexedPoint(this);
	}
	
	public void finalize()
	throws Throwable {
		this.crdPt = null;
		super.finalize();
	}
	
}
