/*
 * Keeps an axis-aligned 2D bounding box as two mutable Coordinate corners, ll and ur. Every
 * constructor, directly or by delegation, first calls initEnvelope, which sets the corners to
 * -1.0e100 and 1.0e100. It then sets the corners from any given points through setEnvelope. The
 * extend methods grow the box by passing points or corners to setMinSet on ll and setMaxSet on ur.
 * The extendOf methods call flipEnvelope first, so the old bounds are replaced by an inverted box
 * before extending.
 */
package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.List;
import java.util.ListIterator;

public class Envelope implements Serializable {
	
	private Coordinate ll;
	private Coordinate ur;
	
	public Envelope() {
		initEnvelope();
	}
	
	/**
	 * A null source leaves the default ±1.0e100 box; otherwise the values are copied into this
	 * envelope's own corners, so the copy and clone share no Coordinate with the source.
	 */
	public Envelope(Envelope objectIn) {
		if (objectIn == null) {
			initEnvelope();
		}
		else {
			initEnvelope();
			setEnvelope(objectIn.getLL(), objectIn.getUR());
		}
	}
	
	public Envelope(Coordinate ll, Coordinate ur) {
		initEnvelope();
		setEnvelope(ll, ur);
	}
	
	public Envelope(Coordinate crd) {
		this(crd, crd);
	}
	
	public Envelope(double llX, double llY, double urX, double urY) {
		initEnvelope();
		setEnvelope(llX, llY, urX, urY);
	}
	
	public Envelope(double crdX, double crdY) {
		this(crdX, crdY, crdX, crdY);
	}
	
	/**
	 * Fresh Coordinate objects are made here, so references handed out earlier by getLL or getUR
	 * no longer belong to this envelope.
	 */
	public final void initEnvelope() {
		this.ll = new Coordinate();
		this.ur = new Coordinate();
		getLL().setCoordinates(-1.0e100, -1.0e100);
		getUR().setCoordinates(1.0e100, 1.0e100);
	}
	
	/**
	 * If either point is null the call returns at once and the corners keep their previous values.
	 */
	public final void setEnvelope(Coordinate ll, Coordinate ur) {
		if (ll == null || ur == null) {
			return;
		}
		
		if (ll != null && ur == null) {
			getLL().setCoordinates(ll.getX(), ll.getY());
			getUR().setCoordinates(ll.getX(), ll.getY());
		}
		else if (ll == null && ur != null) {
			getLL().setCoordinates(ur.getX(), ur.getY());
			getUR().setCoordinates(ur.getX(), ur.getY());
		}
		else {
			getLL().setCoordinates(ll.getMinX(ur), ll.getMinY(ur));
			getUR().setCoordinates(ll.getMaxX(ur), ll.getMaxY(ur));
		}
	}
	
	/**
	 * Orders each axis, e.g. (5, 1, 2, 4) gives ll (2, 1) and ur (5, 4).
	 */
	public final void setEnvelope(double llX, double llY, double urX, double urY) {
		getLL().setCoordinates(Math.min(llX, urX), Math.min(llY, urY));
		getUR().setCoordinates(Math.max(llX, urX), Math.max(llY, urY));
	}
	
	/**
	 * Inverts the default box (ll at 1.0e100, ur at -1.0e100) as the starting state for extendOf
	 * and EnvelopeUtil.getMBR.
	 */
	public final void flipEnvelope() {
		getLL().setCoordinates(1.0e100, 1.0e100);
		getUR().setCoordinates(-1.0e100, -1.0e100);
	}
	
	public final Coordinate getCentre() {
		return CogoGeometry.getMiddlePt(getLL(), getUR());
	}
	
	/**
	 * Returns the live corner, not a copy; changing it changes this envelope, as
	 * EnvelopeUtil.getMBR(Arc) does.
	 */
	public final Coordinate getLL() {
		return this.ll;
	}
	
	public final Coordinate getUR() {
		return this.ur;
	}
	
	/**
	 * ll is offset by the negated value and ur by the value itself.
	 */
	public final void enlarge2D(double offSetValue) {
		getLL().offset2D(-offSetValue);
		getUR().offset2D(offSetValue);
	}
	
	public final void enlarge2D(double offSetValueLL, double offSetValueUR) {
		getLL().offset2D(-offSetValueLL);
		getUR().offset2D(offSetValueUR);
	}
	
	public final void enlarge3D(double offSetValueX, double offSetValueY) {
		getLL().offset3D(-offSetValueX, -offSetValueY);
		getUR().offset3D(offSetValueX, offSetValueY);
	}
	
	public final void enlarge3D(double offSetValueX, double offSetValueY, double offSetValueZ) {
		getLL().offset3D(-offSetValueX, -offSetValueY, -offSetValueZ);
		getUR().offset3D(offSetValueX, offSetValueY, offSetValueZ);
	}
	
	public final void extend(Envelope theMbr) {
		if (theMbr != null) {
			getLL().setMinSet(theMbr.getLL());
			getUR().setMaxSet(theMbr.getUR());
		}
	}
	
	public final void extend(Coordinate theCrd) {
		getLL().setMinSet(theCrd);
		getUR().setMaxSet(theCrd);
	}
	
	public final void extend(Coordinate[] theCrds) {
		if (theCrds == null || theCrds.length <= 0) {
			return;
		}
		
		for (int i = 0; i < theCrds.length; i++) {
			if (theCrds[i] != null) {
				extend(theCrds[i]);
			}
		}
	}
	
	/**
	 * Elements are cast to Coordinate, so any other type throws ClassCastException; null elements
	 * are passed on, unlike in the array overload, which skips them.
	 */
	public final void extend(List theCrds) {
		if (theCrds == null) {
			return;
		}
		
		ListIterator crdIter = theCrds.listIterator();
		while (crdIter.hasNext()) {
			extend((Coordinate)crdIter.next());
		}
	}
	
	public final void extendOf(Coordinate theCrd) {
		flipEnvelope();
		extend(theCrd);
	}
	
	public final void extendOf(Coordinate[] theCrds) {
		flipEnvelope();
		extend(theCrds);
	}
	
	public final void extendOf(List theCrds) {
		flipEnvelope();
		extend(theCrds);
	}
	
	/**
	 * Equal when both corners are equal by Coordinate.equals.
	 */
	public boolean equals(Object objectIn) {
		if (objectIn == null || !(objectIn instanceof Envelope)) {
			return false;
		}
		else {
			Envelope obj = (Envelope)objectIn;
			if (this.getLL().equals(obj.getLL()) && this.getUR().equals(obj.getUR())) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * Corners are null only after finalize clears them.
	 */
	public String toString() {
		if (getLL() == null || getUR() == null) {
			return new String("Invalid Envelope\n");
		}
		else {
			return new String("LL:" + getLL().toString() + " <> UR:" + getUR().toString());
		}
	}
	
	public Object clone() {
		return new Envelope(this);
	}
	
	public void finalize()
	throws Throwable {
		this.ur = null;
		this.ll = null;
		super.finalize();
	}
}
