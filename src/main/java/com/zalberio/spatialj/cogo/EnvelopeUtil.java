/*
 * Builds bounding boxes for points, arrays, lists, circles and arcs, and intersects two boxes.
 * Every getMBR overload returns null on null, empty or invalid input. Array and list input starts
 * from a flipped Envelope that is then extended by each point. Each clipMBR overload turns both
 * operands into envelopes with getMBR and passes them to clipMBR(Envelope, Envelope). That method
 * returns null when either envelope is null or SpatialRelations.overlap finds they do not overlap.
 * The getMin, getMax and getCentre helpers combine the matching parts of two envelopes.
 */
package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.List;

public class EnvelopeUtil implements Serializable {
	
	private EnvelopeUtil() {
	}
	
	public static final Envelope getMBR(Coordinate llCrdIn, Coordinate urCrdIn) {
		if (llCrdIn == null || urCrdIn == null) {
			return null;
		}
		
		return new Envelope(llCrdIn, urCrdIn);
	}
	
	public final static Envelope getMBR(Coordinate crdIn) {
		if (crdIn == null) {
			return null;
		}
		
		return new Envelope(crdIn);
	}
	
	/**
	 * Null elements are skipped by Envelope.extend; if every element is null, the result stays in
	 * the flipped state.
	 */
	public final static Envelope getMBR(Coordinate[] crdsIn) {
		if (crdsIn == null || crdsIn.length < 1) {
			return null;
		}
		
		Envelope theMbr = new Envelope();
		theMbr.flipEnvelope();
		
		theMbr.extend(crdsIn);
		
		return theMbr;
	}
	
	public final static Envelope getMBR(List crdList) {
		if (crdList == null || crdList.size() < 1) {
			return null;
		}
		
		Envelope theMbr = new Envelope();
		theMbr.flipEnvelope();
		
		theMbr.extend(crdList);
		
		return theMbr;
	}
	
	/**
	 * The point envelope at the centre is enlarged by the radius on each side.
	 */
	public final static Envelope getMBR(Circle theCircle) {
		if (theCircle == null || !theCircle.isValid()) {
			return null;
		}
		
		Envelope theMbr = getMBR(theCircle.getCentre());
		theMbr.enlarge2D(theCircle.getRadius());
		
		return theMbr;
	}
	
	/**
	 * Starts from the box of the two end points and adds each circle extreme (top, left, bottom,
	 * right) that the arc sweeps past.
	 */
	public final static Envelope getMBR(Arc theArc) {
		if (theArc == null || !theArc.isValid()) {
			return (Envelope)null;
		}
		
		double sa, ea;
		// The walk below runs anticlockwise, so a clockwise arc is taken from its end to its start.
		boolean cw = theArc.isClockwise();
		//set the range to 0 to 360
		for (sa = cw ? theArc.getEndAngle() : theArc.getStartAngle(); sa < 0.0; sa += 360.0);
		// With the loop above it, brings the angle into [0, 360), e.g. -30 becomes 330 and 400
		// becomes 40.
		for (; sa >= 360.0; sa -= 360.0);
		for (ea = cw ? theArc.getStartAngle() : theArc.getEndAngle(); ea < 0.0; ea += 360.0);
		for (; ea >= 360.0; ea -= 360.0);
		
		int sq, eq;
		// Below, a boundary angle belongs to the lower quadrant, so 0 and 90 count as 1, 180 as 2
		// and 270 as 3.
		sq = eq = 1;
		
		//sq and eq are the quadrants that the start and end angles are in
		//quadrants are like
		// 2 | 1
		// --+--
		// 3 | 4
		if (sa <= 90.0) {
			sq = 1;
		}
		else if (sa <= 180.0) {
			sq = 2;
		}
		else if (sa <= 270.0) {
			sq = 3;
		}
		else {
			sq = 4;
		}
		
		if (ea <= 90.0) {
			eq = 1;
		}
		else if (ea <= 180.0) {
			eq = 2;
		}
		else if (ea <= 270.0) {
			eq = 3;
		}
		else {
			eq = 4;
		}
		
		//first we can deal with an arc that starts and ends in the same
		//quadrant and that arc starts at a bigger angle than it ends
		if (sq == eq && sa >= ea) {
			//just a full circle then
			return getMBR((Circle)theArc);
		}
		else {
			// The end points come from CogoGeometry.projectPt on the raw angles. When both angles
			// share a quadrant and sa < ea, the loop below does not run and the box is just these
			// two points.
			Envelope theMbr = getMBR(CogoGeometry.projectPt(theArc.getCentre(), theArc.getRadius(), theArc.getStartAngle()), CogoGeometry.projectPt(theArc.getCentre(), theArc.getRadius(), theArc.getEndAngle()));
			// Walks quadrants 1→2→3→4→1 from sq up to, but not including, eq. Leaving 1 passes 90°
			// (top), leaving 2 passes 180° (left), leaving 3 passes 270° (bottom) and leaving 4
			// passes 0° (right). E.g. sa 45 and ea 200 give sq 1 and eq 3, so only the top and
			// left extremes are set.
			for (int i = sq; i != eq; i = (i % 4) + 1) {
				if (i == 1) {
					theMbr.getUR().setY(((Circle)theArc).centre.getY() + theArc.getRadius());
				}
				else if (i == 2) {
					theMbr.getLL().setX(((Circle)theArc).centre.getX() - theArc.getRadius());
				}
				else if (i == 3) {
					theMbr.getLL().setY(((Circle)theArc).centre.getY() - theArc.getRadius());
				}
				else {
					theMbr.getUR().setX(((Circle)theArc).centre.getX() + theArc.getRadius());
				}
			}
			
			return theMbr;
		}
	}
	
	/**
	 * Null if either envelope is null, else the point CogoGeometry.getMinPt picks from the two
	 * lower-left corners. getMinUR, getMaxLL and getMaxUR follow the same pattern with the other
	 * corner or with getMaxPt.
	 */
	public final static Coordinate getMinLL(Envelope source, Envelope target) {
		if (source == null || target == null) {
			return null;
		}
		
		if (source != null && target == null) {
			return source.getLL();
		}
		else if (source == null && target != null) {
			return target.getLL();
		}
		
		return CogoGeometry.getMinPt(source.getLL(), target.getLL());
	}
	
	public final static Coordinate getMinUR(Envelope source, Envelope target) {
		if (source == null || target == null) {
			return null;
		}
		
		if (source != null && target == null) {
			return source.getUR();
		}
		else if (source == null && target != null) {
			return target.getUR();
		}
		
		return CogoGeometry.getMinPt(source.getUR(), target.getUR());
	}
	
	public final static Coordinate getMaxLL(Envelope source, Envelope target) {
		if (source == null || target == null) {
			return null;
		}
		
		if (source != null && target == null) {
			return source.getLL();
		}
		else if (source == null && target != null) {
			return target.getLL();
		}
		
		return CogoGeometry.getMaxPt(source.getLL(), target.getLL());
	}
	
	public final static Coordinate getMaxUR(Envelope source, Envelope target) {
		if (source == null || target == null) {
			return null;
		}
		
		if (source != null && target == null) {
			return source.getUR();
		}
		else if (source == null && target != null) {
			return target.getUR();
		}
		
		return CogoGeometry.getMaxPt(source.getUR(), target.getUR());
	}
	
	/**
	 * Null if either envelope is null, else the midpoint of the two envelope centres.
	 */
	public final static Coordinate getCentre(Envelope source, Envelope target) {
		if (source == null || target == null) {
			return null;
		}
		
		if (source != null && target == null) {
			return target.getCentre();
		}
		else if (source == null && target != null) {
			return source.getCentre();
		}
		
		return CogoGeometry.getMiddlePt(source.getCentre(), target.getCentre());
	}
	
	public final static Envelope clipMBR(Coordinate[] s1, Coordinate[] s2) {
		return clipMBR(EnvelopeUtil.getMBR(s1), EnvelopeUtil.getMBR(s2));
	}
	
	/**
	 * The single point becomes a zero-size envelope with both corners at s1.
	 */
	public final static Envelope clipMBR(Coordinate s1, Coordinate[] s2) {
		return clipMBR(EnvelopeUtil.getMBR(s1, s1), EnvelopeUtil.getMBR(s2));
	}
	
	public final static Envelope clipMBR(Circle s1, Coordinate[] s2) {
		return clipMBR(EnvelopeUtil.getMBR(s1), EnvelopeUtil.getMBR(s2));
	}
	
	public final static Envelope clipMBR(Arc s1, Coordinate[] s2) {
		return clipMBR(EnvelopeUtil.getMBR(s1), EnvelopeUtil.getMBR(s2));
	}
	
	public final static Envelope clipMBR(Coordinate s1, Coordinate s2, Coordinate[] crd2) {
		return clipMBR(EnvelopeUtil.getMBR(s1, s2), EnvelopeUtil.getMBR(crd2));
	}
	
	public final static Envelope clipMBR(Coordinate s1, Coordinate s2, Circle s3) {
		return clipMBR(EnvelopeUtil.getMBR(s1, s2), EnvelopeUtil.getMBR(s3));
	}
	
	public final static Envelope clipMBR(Coordinate s1, Coordinate s2, Arc s3) {
		return clipMBR(EnvelopeUtil.getMBR(s1, s2), EnvelopeUtil.getMBR(s3));
	}
	
	public final static Envelope clipMBR(Circle s1, Arc s2) {
		return clipMBR(EnvelopeUtil.getMBR(s1), EnvelopeUtil.getMBR(s2));
	}
	
	public final static Envelope clipMBR(Envelope mbr1, Envelope mbr2) {
		Envelope theMbr = null, mbrLft = mbr1, mbrRht = mbr2;
		Coordinate llCrd = new Coordinate(), urCrd = new Coordinate();
		
		if (mbr1 == null || mbr2 == null || !SpatialRelations.overlap(mbr1, mbr2)) {
			return (Envelope)null;
		}
		
		// Orders the boxes by lower-left x, with ties keeping mbr1 on the left. Both branches
		// below then take mbrRht's lower-left x, the larger of the two.
		if (mbr2.getLL().getX() < mbr1.getLL().getX()) {
			mbrLft = mbr2;
			mbrRht = mbr1;
		}
		
		// Each branch takes the larger lower-left y and the smaller upper-right x and y. E.g. A
		// (0,0)-(10,10) and B (5,-5)-(15,8): A is left and B is lower, so the else branch gives ll
		// (5,0) and ur (10,8).
		if (mbrLft.getLL().getY() <= mbrRht.getLL().getY()) {
			llCrd.setX(mbrRht.getLL().getX());
			llCrd.setY(mbrRht.getLL().getY());
			if (mbrLft.getUR().getY() < mbrRht.getUR().getY()) {
				urCrd.setY(mbrLft.getUR().getY());
				if (mbrRht.getUR().getX() <= mbrLft.getUR().getX()) {
					urCrd.setX(mbrRht.getUR().getX());
				}
				else {
					urCrd.setX(mbrLft.getUR().getX());
				}
			}
			else {
				urCrd.setY(mbrRht.getUR().getY());
				if (mbrLft.getUR().getX() < mbrRht.getUR().getX()) {
					urCrd.setX(mbrLft.getUR().getX());
				}
				else {
					urCrd.setX(mbrRht.getUR().getX());
				}
			}
		}
		else {
			llCrd.setX(mbrRht.getLL().getX());
			llCrd.setY(mbrLft.getLL().getY());
			if (mbrLft.getUR().getY() < mbrRht.getUR().getY()) {
				urCrd.setY(mbrLft.getUR().getY());
			}
			else {
				urCrd.setY(mbrRht.getUR().getY());
			}
			
			if (mbrLft.getUR().getX() < mbrRht.getUR().getX()) {
				urCrd.setX(mbrLft.getUR().getX());
			}
			else {
				urCrd.setX(mbrRht.getUR().getX());
			}
		}
		
		// getMBR copies the two new corners into a fresh Envelope.
		theMbr = getMBR(llCrd, urCrd);
		
		mbrLft = mbrRht = null;
		
		return theMbr;
	}
	
}
