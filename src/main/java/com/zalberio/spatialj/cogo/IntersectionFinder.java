package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Calculates <code>intersections</code> between <code>geometries</code>.
 * 
 * @see com.zalberio.spatialj.cogo.SpatialRelations
 * @see com.zalberio.spatialj.cogo.IntersectionPoint
 */


public class IntersectionFinder implements Serializable
{

/**
 * All methods are static, and the private constructor prevents instances from being created.
 */
private IntersectionFinder()
{
}

/**
 * Check if <code>Coordinate pt</code> is "touched" by the segment "a-b". 
 * If yes, return "touched" <code>intersection point</code>.
 *
 * @param	pt	a coordinate to calculate intersection
 * @param   a   a coordinate
 * @param   b   a coordinate
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return  Array of Intersection Points, or null
 */


public static final IntersectionPoint[] intersect(Coordinate pt, Coordinate a, Coordinate b,double tol)
{
	
	IntersectionPoint[] intPts = null;
	Coordinate pIn = IntersectionFinder.intersectCrd(pt, a, b,tol);
	if (pIn != null) 
	{
		intPts = new IntersectionPoint[1];
		// The result holds at most one point. null means pt does not touch the segment.
		intPts[0] = new IntersectionPoint(pIn,(new VectorSegment(a,b,0,2)));
	}
	return intPts;

}	
	
/**
 * Check if <code>Coordinate pt</code> is "touched" by the segment "a-b". 
 * If yes, return "touched" <code>pt</code> .
 *
 * @param	pt	a coordinate to calculate intersection
 * @param   a   a coordinate
 * @param   b   a coordinate
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return  <code>pt</code>, or null
 */


public static final Coordinate intersectCrd(Coordinate pt, Coordinate a, Coordinate b, double tol)
{

	if (pt==null || a== null || b==null) return null;

	if (SpatialRelations.touch(pt, a, b, tol)) return pt;

	return null;

}

/**
 * Check if <code>Coordinate pt</code> is "touched" by <code>arc</code>. 
 * If yes, return "touched" <code>intersection point</code>.
 *
 * @param	pt	a coordinate to calculate intersection
 * @param   arc an arc
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return  Array of Intersection Points, or null
 */


public static final IntersectionPoint[] intersect(Coordinate pt, Arc arc, double tol)
{
	
	IntersectionPoint[] intPts = null;
	Coordinate pIn = intersectCrd(pt, arc,tol);
	if (pIn != null) 
	{
		intPts = new IntersectionPoint[1];
		intPts[0] = new IntersectionPoint(pIn,(new VectorSegment(arc.getStartPoint(),arc.getEndPoint(),0,2)));
	}
	return intPts;

}	



/**
 * Check if <code>Coordinate pt</code> is "touched" by <code>arc</code> . 
 * If yes, return "touched" <code>pt</code> .
 *
 * @param	pt	a coordinate to calculate intersection
 * @param   arc an arc
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return  <code>pt</code>, or null
 */

public static final Coordinate intersectCrd(Coordinate pt, Arc arc, double tol)
{
		
	// An invalid arc gives null, the same as a miss.
	if (pt==null || arc==null || !(arc.isValid()) ) return null;

	if (SpatialRelations.touch(pt, arc,tol)) return pt;

	return null;

}

/**
 * Check if <code>Coordinate pt</code> is "touched" by <code>circle</code> . 
 * If yes, return "touched" <code>intersection point</code>, 
 *
 * @param	pt	a coordinate to calculate intersection
 * @param   circle a circle
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return  Array of Intersection Points, or null
 */


public static final IntersectionPoint[] intersect(Coordinate pt, Circle circle, double tol)
{
	
	IntersectionPoint[] intPts = null;
	Coordinate pIn = intersectCrd(pt, circle,tol);
	if (pIn != null) 
	{
		intPts = new IntersectionPoint[1];
		intPts[0] = new IntersectionPoint(pIn);
	}
	return intPts;

}	




/**
 * Check if <code>Coordinate pt</code> is "touched" by <code>circle</code> . 
 * If yes, return "touched" <code>pt</code>, 
 *
 * @param	pt	a coordinate to calculate intersection
 * @param   circle a circle
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return  <code>pt</code>, or null
 */

public static final Coordinate intersectCrd(Coordinate pt, Circle circle, double tol)
{
		
	if (pt==null || circle==null || !(circle.isValid()) ) return null;

	if (SpatialRelations.touch(pt, circle,tol)) return pt;

	return null;

}

/**
 * Calculates an intersection between <code>Coordinate pt</code> and <code>Coordinate[] pts</code>
 *
 * @param	pt	a coordinate to calculate intersection
 * @param   pts an array of coordinates
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return  Array of Intersection Points.
 */

public static final IntersectionPoint[] intersect(Coordinate pt, Coordinate[] pts,double tol)
{
  
 return CoordinateLists.toArrayIntr(intersectList(pt, pts,tol));

}


/**
 * Calculates an intersection between <code>pt</code> and <code>pts</code>
 *
 * @param	pt	a coordinate to calculate intersection
 * @param   pts an array of coordinates
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return  Intersection Point Coordinates 

 */


public static final Coordinate[] intersectCrd(Coordinate pt, Coordinate[] pts,double tol) 
{

 return CoordinateLists.toArrayCrdIntr(intersectList(pt, pts,tol));


}


/**
 * Calculates an intersection between <code>pt</code> and the segments of <code>pts</code>
 *
 * @param  pt	a coordinate to calculate intersection
 * @param  pts an array of coordinates
 * @param  tol is the result precision tolerance in the x and y directions	
 * @return  A collection of intersection points.
 */

public static final Collection intersectList(Coordinate pt, Coordinate[] pts,double tol)
{
  if (pt == null || pts == null || pts.length < 2) return null;

  VectorSegment vs;
  vs=null;
  
  Envelope interEnv;
  interEnv = null;
  
  
  Collection intPts;
  intPts = null;
   
  
  // No need to find the intersection if the two Envelopes don't overlap.
  interEnv = EnvelopeUtil.clipMBR(pt, pts);
  // clipMBR returning null ends with a null result, just as when no segment is touched.
  if (interEnv != null) 
   for (int i = 0 ; i < pts.length - 1 ; i++) 
   {
   if (SpatialRelations.overlap(pts[i], pts[i+1], interEnv))
	{
	Coordinate b = intersectCrd(pt,pts[i],pts[i+1],tol);
	if ( b != null) 
	 {
		// i records which segment of pts was touched.
		vs = new VectorSegment(pts[i],pts[i+1],i,2);
		// The set is made only on a hit, so no hit gives null rather than an empty collection.
		if ( intPts == null)intPts = new TreeSet(new IntersectionComparator());
		intPts.add(new IntersectionPoint(b, vs));
	  }
			
	}
  }
  return intPts;

}

/**
 * Calculates an intersection between the segment <code>a1,a2</code> and the segment <code>b1,b2</code>
 *
 * @param  a1	a first coordinate of first line
 * @param  a2	a second coordinate of first line
 * @param  b1	a first coordinate of second line
 * @param  b2	a second coordinate of second line
 * @param  tol is the result precision tolerance in the x and y directions	
 * @return  Array of intersection Points.
 */


public static final IntersectionPoint[] intersect(Coordinate a1, Coordinate a2, Coordinate b1, Coordinate b2,double tol)
{
  IntersectionPoint[] intPts = null;
  Coordinate[] pIn = IntersectionFinder.intersectCrd( a1, a2, b1, b2,tol);
 
  if (pIn != null && pIn.length > 0)
  { 
	intPts = new IntersectionPoint[pIn.length];
      for (int i=0; i < pIn.length;i++)
	{
	  intPts[i] =  new IntersectionPoint(pIn[i],(new VectorSegment(a1,a2,0,1)),(new VectorSegment(b1,b2,0,2)));
      }
  } 
  pIn = null;
  return intPts;
}





/**
 * Calculates the intersections between the segment <code>a1,a2</code> and the segment <code>b1,b2</code>.
 * End points touching the other segment are returned; if there are none, the crossing point is returned.
 *
 * @param	a1 a first coordinate of first line
 * @param	a2 a second coordinate of first line
 * @param	b1 a first coordinate of second line
 * @param	b2 a second coordinate of second line
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return  Coordinates from intersection.
 */

public static final Coordinate[] intersectCrd(Coordinate a1, Coordinate a2, Coordinate b1, Coordinate b2,double tol)
{

  // null is returned only for a null input. Otherwise the array is built from ol, which may hold
  // no points.
  if (a1==null || a2== null || b1== null || b2== null) return null;
  Set ol;
  ol = null;

// A TreeSet keeps the intersection points unique within the tolerance.

   ol = new TreeSet(new CoordinateComparator(2,tol));

// Check each end point against the other segment.
   Coordinate b =	IntersectionFinder.intersectCrd(a1, b1, b2,tol);
   Coordinate c =	IntersectionFinder.intersectCrd(a2, b1, b2,tol);
   Coordinate d =	IntersectionFinder.intersectCrd(b1, a1, a2,tol);
   Coordinate e =	IntersectionFinder.intersectCrd(b2, a1, a2,tol);
	// The comparator merges points within tol, so a shared end point found from both segments, for
	// example as b and d, is stored once.
	if (b != null) ol.add(b);
	if (c != null) ol.add(c);
	if (d != null) ol.add(d);
	if (e != null) ol.add(e);

// If no end point touches, look for a crossing point.
	if (ol != null && ol.size() < 1)
	{
		// false is passed because end points were already covered by the touch tests above, so
		// only a true crossing is sought here. Collinear overlapping segments therefore come back
		// as their touching end points only.
		Coordinate f =	IntersectionFinder.intersectCrd(a1, a2, b1, b2, false,tol);
		if (f != null) ol.add(f);
	}

	Coordinate[] coords = CoordinateLists.toArrayCoord(ol);
	return coords;
	
}

/**
 * Calculates an intersection between the segment <code>a1,a2</code> and the segment <code>b1,b2</code>.
 *
 * @param	a1 a first coordinate of first line
 * @param	a2 a second coordinate of first line
 * @param	b1 a first coordinate of second line
 * @param	b2 a second coordinate of second line
 * @param	intOnEnd if true a shared end point is returned as intersection.
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return  Array of Intersection Points, or null
 */

public static final IntersectionPoint[] intersect(Coordinate a1, Coordinate a2, Coordinate b1, Coordinate b2, boolean intOnEnd,double tol)
{
  IntersectionPoint[] intPts = null;
  Coordinate pIn = IntersectionFinder.intersectCrd( a1, a2, b1, b2, intOnEnd,tol);

  if (pIn != null)
  {
	intPts = new IntersectionPoint[1];
	intPts[0] = new IntersectionPoint(pIn,(new VectorSegment(a1,a2,0,1)),(new VectorSegment(b1,b2,0,2)));
  }
  
  pIn = null;
  return intPts;
}



/**
 * Calculates an intersection between the segment <code>a1,a2</code> and the segment <code>b1,b2</code>.
 *
 * @param	a1 a first coordinate of first line
 * @param	a2 a second coordinate of first line
 * @param	b1 a first coordinate of second line
 * @param	b2 a second coordinate of second line
 * @param	bIntOnEnd if true a shared end point is returned as intersection.
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return  Coordinate from intersection, or null
 */


public static final Coordinate intersectCrd(Coordinate a1, Coordinate a2, Coordinate b1, Coordinate b2, boolean bIntOnEnd,double tol)
{

  if (a1==null || a2== null || b1== null || b2== null) return null;

  double yb2 = 0.0;
  double yb1 = 0.0;
  double xb2 = 0.0;
  double xb1 = 0.0;
  double tor = 0.0;
  Coordinate w;
  w = null;

  boolean bEndPoint = false;
  
   // Considering the segments as defined by parametric equations, with
   // Pa = a1 + ub * ( a2 - a1 ) and Pb = b1 + ua * ( b2 - b1 )
   // check if there is an intersection point 

   xb2 = b1.DX(b2);
   yb2 = b1.DY(b2);
   yb1 = a1.DY(a2);
   xb1 = a1.DX(a2);        
  
   // tor is the cross product of the two segment directions. When its magnitude is below 1e-16 the
   // segments count as parallel and w stays null, so collinear segments never yield a point from
   // this method, even when they overlap.
   tor = xb2 * yb1 - yb2 * xb1;      

   if (Math.abs(tor) >= 1.0e-16) 
   {
   	// ub is the fraction along a1,a2, where 0 is a1 and 1 is a2. ua is the fraction along b1,b2 in
   	// the same way. The point itself is later built from a1 and ub.
   	double ub = ( xb2 * a1.DY(b1) - yb2 * a1.DX(b1) ) / tor;          
  	double ua = ( xb1 * a1.DY(b1) - yb1 * a1.DX(b1) ) / tor; 
        
        // Snap values just outside the range 0..1 back onto it
        if (ub < 0.0) ub = Math.min(ub + 1e-16, 0.0); else if (ub > 1.0) ub = Math.max(ub -1e-16, 1.0);
        if (ua < 0.0) ua = Math.min(ua + 1e-16, 0.0); else if (ua > 1.0) ua = Math.max(ua -1e-16, 1.0);

        // Both fractions must lie in 0..1, so the crossing is inside both segments. After the snap
        // above, ub = -5e-17 becomes min(5e-17, 0) = 0 and passes. ub = -0.001 stays negative, and
        // the segments are treated as missing each other.
        if (!(ub < 0.0) && !(ua < 0.0) && !(ub > 1.0) && !(ua > 1.0)) 
         {
	        // A shared end point is never computed. If a1 lies within tol of b1 or b2, w becomes
	        // a1 only when bIntOnEnd is set, and otherwise stays null. The a1 test runs before the
	        // a2 test, so when both ends are shared a1 is returned.
	        if (!CogoCongruence.equals(a1,b1,tol) && !CogoCongruence.equals(a1,b2,tol))
	        {
	        	if (!CogoCongruence.equals(a2,b1,tol) && !CogoCongruence.equals(a2,b2,tol))
	        	{
		     		double x = a1.getX() + xb1 * ub;
		     		double y = a1.getY() + yb1 * ub;
			  	     w = new Coordinate(x,y);
	        	}
	        	else if (bIntOnEnd)
	        	{
	        		// w is the caller's own a2 instance, not a copy. bEndPoint keeps the snapping
	        		// step below from touching it.
	        		w = a2;
	        		bEndPoint = true;
	        	}
	        }
	        else if (bIntOnEnd)
	        {
	        	w = a1;
	        	bEndPoint = true;
	        }
       }        

   // Without bIntOnEnd, a computed point that lies on an end of both segments is dropped. ub < 0.5
   // means the point is nearer a1, so only a1 is compared; otherwise only a2 is.
   if (w != null && !bIntOnEnd)
    {
		if(ub < 0.5)
        {
 			if (CogoCongruence.equals(w,a1,tol) && CogoCongruence.equals(w,b1,tol)) w = null;
 			else if (CogoCongruence.equals(w,a1,tol) && CogoCongruence.equals(w,b2,tol)) w = null;
        }
        else 
        {
           	if (CogoCongruence.equals(w,a2,tol) && CogoCongruence.equals(w,b1,tol)) w = null;
   			else if (CogoCongruence.equals(w,a2,tol) && CogoCongruence.equals(w,b2,tol)) w = null;
	    }      
    }	
  // A computed point within tol of an end point is replaced by that end point's own instance, so
  // callers get exact input coordinates. The end of a1,a2 is tested first, and then ua < 0.5 picks
  // b1, otherwise b2.
  if (w != null && !bEndPoint)
  {
     	if(ub < 0.5)
        {
        		if (CogoCongruence.equals(w,a1,tol)) w = a1;
		        else if(ua < 0.5 && CogoCongruence.equals(w,b1,tol)) w = b1;
				else if(ua >= 0.5 && CogoCongruence.equals(w,b2,tol)) w = b2;	
        }
	else 
	{
        	if (CogoCongruence.equals(w,a2,tol)) w = a2;
	        else 	if(ua < 0.5 && CogoCongruence.equals(w,b1,tol)) w = b1;
				else if(ua >= 0.5 && CogoCongruence.equals(w,b2,tol)) w = b2;
	}

  }
   }

  return w;

}

/**
 * Calculates the intersections between the segment <code>a1,a2</code> and the segments of <code>pts</code>.
 *
 * @param	a1 a first coordinate of the segment
 * @param	a2 a second coordinate of the segment
 * @param   pts an array of coordinates 
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return  Intersection Points.
 */

public static final IntersectionPoint[] intersect(Coordinate a1, Coordinate a2, Coordinate[] pts,double tol)
{
		
	// The segment becomes a two-point list, so it is handled as side A of intersectList(A, B).
	return CoordinateLists.toArrayIntr(intersectList(CoordinateLists.toArrayCoord(a1,a2),pts,tol));
	
}
	

/**
 * Calculates the intersections between the segment <code>p1,p2</code> and the segments of <code>B</code>.
 *
 * @param	p1	a first coordinate of the segment
 * @param   p2  a second coordinate of the segment
 * @param	B   an array of coordinates
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return  Intersection coordinates.
 */


public static final Coordinate[] intersectCrd(Coordinate p1, Coordinate p2, Coordinate[] B,double tol)
{
	
	return CoordinateLists.toArrayCrdIntr(intersectList(CoordinateLists.toArrayCoord(p1,p2),B,tol));
	
}

/**
 * Calculates the intersections between the segment <code>a1,a2</code> and <code>an arc</code>.
 *
 * @param	a1 a first coordinate of the segment
 * @param	a2 a second coordinate of the segment
 * @param   arc an arc 
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return  Intersection Points.
 */

public static final IntersectionPoint[] intersect(Coordinate a1, Coordinate a2, Arc arc, double tol)
{
	
	IntersectionPoint[] intPts = null;
	Coordinate[] pIn = intersectCrd(a1, a2, arc,tol);
	if (pIn != null && pIn.length > 0) 
	{
		intPts = new IntersectionPoint[pIn.length];
		for (int i = 0; i<pIn.length;i++)
		{
			intPts[i] = new IntersectionPoint(pIn[i],(new VectorSegment(a1,a2,0,1)),(new VectorSegment(arc.getStartPoint(),arc.getEndPoint(),0,2)));
		 }
	}
	pIn = null;
	return intPts;
}
/**
 * Calculates the intersections between the segment <code>a1,a2</code> and <code>an arc</code>.
 * The intersections with the arc's circle are kept if they touch the arc.
 *
 * @param	a1 a first coordinate of the segment
 * @param	a2 a second coordinate of the segment
 * @param   arc an arc 
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return  Intersection coordinates.
 */


public static final Coordinate[] intersectCrd(Coordinate a1, Coordinate a2, Arc arc,double tol)
{
		
	if (a1==null || a2==null || arc==null || !(arc.isValid()) ) return null;

	Coordinate c1 = null;
	Coordinate c2 = null;
	Coordinate[] intPts;
	intPts = null;
	
	
	Coordinate[] crds;
	// The arc is first intersected as its whole circle. Each of those points is then kept only
	// when it touches the arc itself.
	crds = IntersectionFinder.intersectCrd(a1, a2,(Circle)arc,tol);
	if (crds != null)
	{
		if (crds.length == 1) 
		{
			if (SpatialRelations.touch(crds[0],arc,tol)) c1 = crds[0];
		}
		else if (crds.length == 2)
		{
		 	// If the first point is off the arc, the second may still be on it, and it then
		 	// becomes c1. As a result, c2 is only ever set together with c1.
		 	if (SpatialRelations.touch(crds[0],arc,tol)) 
			{
					c1 = crds[0];
					if (SpatialRelations.touch(crds[1],arc,tol)) 
					{
					c2 = crds[1];
				// Two points within tol of each other count as one.
				if (CogoCongruence.equals(c2,c1,tol)) c2 = null;
					}
			}
			else if (SpatialRelations.touch(crds[1],arc,tol)) c1 = crds[1];	
		}
	}	
	crds = null;
	intPts = null;

	if (c1 != null && c2 != null)
	{
		intPts = new Coordinate[2];
		intPts[0] = c1;
		intPts[1] = c2;
	}else
	if (c1 != null && c2 == null)
	{
		intPts = new Coordinate[1];
		intPts[0] = c1;
	}
	else if (c1 == null && c2 != null)
	{
		intPts = new Coordinate[1];
		intPts[0] = c2;
	}
	return intPts;

}
		
/**
 * Calculates the intersections between the segment <code>a1,a2</code> and a circle.
 *
 * @param	a1 a first coordinate of the segment
 * @param	a2 a second coordinate of the segment
 * @param   circle a circle 
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return  Intersection Points.
 */



public static final IntersectionPoint[] intersect(Coordinate a1, Coordinate a2, Circle circle,double tol)
{
	IntersectionPoint[] intPts = null;
	Coordinate[] pt = IntersectionFinder.intersectCrd(a1,a2,circle,tol);
	if (pt != null && pt.length > 0) 
	{
		intPts = new IntersectionPoint[pt.length];
		for (int i = 0; i < pt.length; i++)
		{
	  	intPts[i] =  new IntersectionPoint(pt[i],(new VectorSegment(a1,a2,0,1)));
		}
    	}
	
	return intPts;

}


/**
 * Calculates the intersections between the segment <code>a1,a2</code> and a circle.
 * Points beyond the segment are only kept if they equal one of its end points.
 *
 * @param	a1 a first coordinate of the segment
 * @param	a2 a second coordinate of the segment
 * @param   c a circle 
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return  Array Intersection of Coordinates.
 */




public static final Coordinate[] intersectCrd(Coordinate a1, Coordinate a2, Circle c, double tol)
{
		
	if (a1==null || a2==null || c==null ) return null;
		
	double dx = 0.0;
        double dy = 0.0;
   	double A = 0.0;
	double B = 0.0;
	double D = 0.0;
	double tal = 0.0;
	double ii = 0.0;
	double tl = 0.0;
	
	Coordinate c1 = null;
	Coordinate c2 = null;
    	Coordinate[] intPts;
	intPts = null;
	

	// An invalid circle is not an error: the method falls through and returns null.
	if ( c.isValid()) 
	{
        	dx = a1.squareDX(a2);
	        dy = a1.squareDY(a2);
        	A = dx + dy;
		if (A >= 1.0e-16)
    			{
	        	B = a1.DX(a2) * c.getCentre().DY(a1) - a1.DY(a2) * c.getCentre().DX(a1);
	        	tal = - B / A;
        		ii = - ( a1.DX(a2)* c.getCentre().DX(a1) + a1.DY(a2) * c.getCentre().DY(a1)) / A;  

        		D = c.getRadius() * c.getRadius() - tal * tal * A;
			
        		if (D < -1.0e-16) 
				{
	                		// no intersection
				}
			else if (D < 1.0e-16)
				{
					// D within ±1e-16 counts as tangent, which gives a single point at fraction ii
					// along a1,a2.
					tl =  ii;
					c1 = new Coordinate(a1.getX() + tl * a1.DX(a2), a1.getY() + tl * a1.DY(a2));
					// A point before a1 (tl < 0) or beyond a2 (tl > 1) is kept only when it lies
					// within tol of that end. It is then replaced by the end point instance
					// itself.
					if (tl < 0.0) 
					{
						if (CogoCongruence.equals( c1,a1,tol)) c1 = a1; else c1 = null;
					}
					else if (tl > 1.0) 
					{
						if (CogoCongruence.equals( c1,a2,tol)) c1 = a2; else c1 = null;
					}
                    		}
    			else
			        {
		        	// The two crossings lie at ii - ll and ii + ll. c1 takes the larger fraction
		        	// first, and the ordering step below may swap the two.
		        	double ll = Math.sqrt(D / A);
		        	double t1 = ii - ll;
        			double t2 = ii + ll;
			        tl = t2;
        			c1 = new Coordinate(a1.getX() + tl * a1.DX(a2), a1.getY() + tl * a1.DY(a2));
				if (tl < 0.0) 
					{
						if (CogoCongruence.equals( c1,a1,tol)) c1 = a1; else c1 = null;
					}
					else if (tl > 1.0) 
					{
						if (CogoCongruence.equals( c1,a2,tol)) c1 = a2; else c1 = null;
              				}
        			tl = t1;
        			c2 = new Coordinate(a1.getX() + tl * a1.DX(a2), a1.getY() + tl * a1.DY(a2));
				if (tl < 0.0) 
					{
						if (CogoCongruence.equals( c2,a1,tol)) c2 = a1; else c2 = null;
					}
					else if (tl > 1.0) 
					{
						if (CogoCongruence.equals( c2,a2,tol)) c2 = a2; else c2 = null;
					}
				// After this step c1 is the point nearer a1. Two points within tol of each other
				// are reported once.
				if (c1 != null && c2 != null)
				{
					if (CogoCongruence.equals(c2,c1,tol))
					{
						// Both solutions give the same point.
						c2 = null;
					}
					else if (CogoDistance.dist(c1,a1) > CogoDistance.dist(c2,a1))
					{
						// Order the points by their distance from a1.
						Coordinate t = c1; c1 = c2; c2 = t;
					}
				}
           	     	}
       	 	}		
	 }
	 // null, rather than an empty array, is returned when nothing is found.
	 if (c1 != null && c2 != null)
		{
			intPts = new Coordinate[2];
			intPts[0] = c1;
			intPts[1] = c2;
		}else
		if (c1 != null && c2 == null)
		{
			intPts = new Coordinate[1];
			intPts[0] = c1;
		}
		else if (c1 == null && c2 != null)
		{
			intPts = new Coordinate[1];
			intPts[0] = c2;
		}

		
		return intPts;
	
}

/**
 * Calculates the intersections between two circles.
 *
 * @param	c1 a circle
 * @param	c2 a circle
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return  Intersection Points.
 */

public static final IntersectionPoint[] intersect(Circle c1, Circle c2, double tol)
{
	IntersectionPoint[] intPts = null;
	Coordinate[] pt = IntersectionFinder.intersectCrd(c1,c2, tol);
	if (pt != null && pt.length > 0) 
	{
		intPts = new IntersectionPoint[pt.length];
		for (int i = 0; i < pt.length; i++)
		{
	  	intPts[i] =  new IntersectionPoint(pt[i]);
		}
    }
	pt = null;

	return intPts;

}

/**
 * Calculates the intersections between two circles.
 * Touching, enclosed and concentric circles give no intersection.
 *
 * @param	c1 a circle
 * @param	c2 a circle
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return  Array Intersection Coordinates.
 */


 /*
+-------------------------------------------------------------------+
| Two Circles intersect in 2 points if the sum of their radii is    |
| greater than the distance between the 2 centres and neither one   |
| of the circles is enclosed within the other.                      |
|                                                                   |
| Two Circles are tangent (i.e. kiss) if the sum of their radii     |
| is equal to the distance between their centres.                   |
+-------------------------------------------------------------------+
*/

public static final Coordinate[] intersectCrd(Circle c1, Circle c2, double tol)
{

	if (c1==null || c2==null || !(c1.isValid()) || !(c2.isValid()) ) return null;


	Coordinate intPt1 = null;
	Coordinate intPt2 = null;
	Coordinate[] intPts;
	intPts = null;

	double D = CogoDistance.dist(c1.getCentre(), c2.getCentre());

  	// Test for the intersection of distinct circles.

	double r1 = Math.max(c1.getRadius(), c2.getRadius());
	double r2 = Math.min(c1.getRadius(), c2.getRadius());
  
	// r1 is the larger radius and r2 the smaller. No points are produced when the centres are
	// farther apart than r1 + r2, when the smaller circle lies inside the larger, when the centres
	// coincide, or when the circles touch from outside or inside. Example with r1 = 5 and r2 = 3:
	// D = 9 and D = 1 give nothing. D = 8 and D = 2 are tangent and also give nothing.
	if ((D>r1+r2) || (D<r1 && (D+r2<r1)) || (D < Tolerance.getWorkTol(tol)) 
	|| (Math.abs(D - r1 - r2) < Tolerance.getWorkTol(tol))
	|| (Math.abs(D + r2 - r1) < Tolerance.getWorkTol(tol))) { }
	else
	{	
		// x and y are the differences of the circle centres.

		double x = c2.getCentre().getX() - c1.getCentre().getX();
		double y = c2.getCentre().getY() - c1.getCentre().getY();
		double xSq, ySq, root, yDiv, xDiv;
		root = yDiv = xDiv = 0.0;
		xSq = x * x;
		ySq = y * y;

		// Decide if to use Y or X values.
		if (Math.abs(x) < Tolerance.getWorkTol(tol))
		{
		// The centres have the same x coordinate which means the 
	  	// intersection points are on the same horizontal plane.

			yDiv = ySq + c1.getRadius() * c1.getRadius() - c2.getRadius() * c2.getRadius();
			// root is the y offset of the common chord from c1's centre, and xRoot is half the
			// chord length. Example: c1 at (0,0) with radius 5 and c2 at (0,8) with radius 5 give
			// root = (64 + 25 - 25) / 16 = 4 and xRoot = sqrt(25 - 16) = 3. The points are (3,4)
			// and (-3,4).
			root = yDiv / ( y + y );
			double xRoot = (c1.getRadius() * c1.getRadius() - root * root);
			// Avoid the square root of a negative number
			if (xRoot <= 0.0) xRoot = 0; else xRoot = Math.sqrt(xRoot);
			// A radicand that rounding pushes to zero or below is clamped to 0, and then both
			// points are the same. The arc callers drop such a duplicate with
			// CogoCongruence.equals.
			intPt1 = new Coordinate(c1.getCentre().getX() + xRoot, c1.getCentre().getY() + root);
			intPt2 = new Coordinate(c1.getCentre().getX() - xRoot, c1.getCentre().getY() + root);
		}
		else if (Math.abs(y) < Tolerance.getWorkTol(tol))
		{
		// The centres have same y coordinate. Therefore the 
	  	// intersectionpoints are on the same vertical plane.

		  xDiv = xSq + c1.getRadius() * c1.getRadius() - c2.getRadius() * c2.getRadius();					  
		  // This mirrors the horizontal case with the axes swapped: root is the x offset of the
		  // chord from c1's centre. Example: c1 at (0,0) with radius 5 and c2 at (8,0) with radius
		  // 5 give root = 4 and yRoot = 3, so the points are (4,3) and (4,-3).
		  root = xDiv / (x + x);
		  double yRoot = (c1.getRadius() * c1.getRadius() - root * root);

		  // Avoid the square root of a negative number
		  if (yRoot <= 0.0) yRoot = 0; else yRoot = Math.sqrt(yRoot);
					intPt1 = new Coordinate(c1.getCentre().getX() + root, c1.getCentre().getY() + yRoot);
					intPt2 = new Coordinate(c1.getCentre().getX() + root, c1.getCentre().getY() - yRoot);
		
		}
        else
    		{
        		// The 2 circles are neither on the same horizontal  
        		// or vertical plane.
			  
        		root = ( ( D * D + c1.getRadius() * c1.getRadius() - c2.getRadius() * c2.getRadius() ) * .5 );

        		yDiv  = c1.getRadius() * c1.getRadius() * D * D - root * root;
        		// Avoid the square root of a negative number
        		if (yDiv <= 0.0) yDiv = 0;  else  yDiv = Math.sqrt(yDiv);
			  
				yDiv = x * yDiv;
			  
			  	// Here |x| and D are both at least the work tolerance, because of the tests above,
			  	// so the divisions by D and by x are defined.
			  	double vt = ( root * y + yDiv ) / (D * D);
			  	// First point, vt is its y offset from the centre of c1.
				intPt1 = new Coordinate(c1.getCentre().getX() + ( root - y * vt ) / x, c1.getCentre().getY() + vt);

		
				vt = (root * y - yDiv) / (D * D);

				// Second point, vt is its y offset from the centre of c1.
				intPt2 = new Coordinate(c1.getCentre().getX() + ( root - y * vt ) / x, c1.getCentre().getY() + vt);
		

		} //  End intersection on same horz or vert plane flags test.

	}  // end check for distinct cirlces.
	
	if (intPt1 != null && intPt2 != null)
	{
		intPts = new Coordinate[2];
		intPts[0] = intPt1;
		intPts[1] = intPt2;
	}else
	if (intPt1 != null && intPt2 == null)
	{
		intPts = new Coordinate[1];
		intPts[0] = intPt1;
	}
	else if (intPt1 == null && intPt2 != null)
	{
		intPts = new Coordinate[1];
		intPts[0] = intPt2;
	}

	intPt1 = intPt2 = null;
	return intPts;
}

/**
 * Determine the intersection points between a circle and an arc.
 *
 * @param	c a circle
 * @param	a an arc
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return  Intersection Points, or null if there is no intersection.
 */

public static final IntersectionPoint[] intersect(Circle c, Arc a,double tol)
{
	IntersectionPoint[] intPts = null;
	Coordinate[] pt = IntersectionFinder.intersectCrd(c, a, tol);
	if (pt != null && pt.length > 0) 
	{
		intPts = new IntersectionPoint[pt.length];
		for (int i = 0; i < pt.length; i++)
		{
	  	intPts[i] =  new IntersectionPoint(pt[i],(new VectorSegment(a.getStartPoint(),a.getEndPoint(),0,2)));
		}
    	}
	pt = null;

	return intPts;

}

/**
 * Determine the intersection points between a circle and an arc.
 * The intersections of the circle with the arc's circle are kept if they touch the arc.
 *
 * @param	c a circle
 * @param	a an arc
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return  Coordinates from intersection, or null if there is no intersection.
 */


public static final Coordinate[] intersectCrd(Circle c, Arc a,double tol)
{
		
	if (c==null || a==null || !(c.isValid()) || !(a.isValid()) ) return null;

	Coordinate pa = null;
	Coordinate pb = null;
	Coordinate[] intPts;
	intPts = null;
	
	
	// Envelope prefilter: when the envelopes do not overlap, the result is null.
	if (SpatialRelations.overlap(c.getEnvelopeCircle(), a.getEnvelopeCircle()))
	{
		Coordinate[] cd;
		cd = intersectCrd(c,(Circle)a,tol);
		if (cd != null)
		{
			if (cd.length == 1) 
			{
				if (SpatialRelations.touch(cd[0],a,tol)) pa = cd[0];
			}
		 	else if (cd.length == 2)
			{
	 		 	if (SpatialRelations.touch(cd[0],a,tol)) 
				{
					pa = cd[0];
					if (SpatialRelations.touch(cd[1],a,tol)) 
					{
						pb = cd[1];
						if (CogoCongruence.equals(pb,pa,tol)) pb = null;
					}
				}
				else if (SpatialRelations.touch(cd[1],a,tol)) pa = cd[1];	
	  		}
		}
	intPts = null;

	}
	if (pa != null && pb != null)
	{
		intPts = new Coordinate[2];
		intPts[0] = pa;
		intPts[1] = pb;
	}else
	if (pa != null && pb == null)
	{
		intPts = new Coordinate[1];
		intPts[0] = pa;
	}
	else if (pa == null && pb != null)
	{
		intPts = new Coordinate[1];
		intPts[0] = pb;
	}
	return intPts;

}

/**
 * Calculates the intersections between a circle and the segments of <code>pts</code>.
 *
 *	@param	circle a circle
 *	@param	pts an array of coordinates
 *	@param	tol is the result precision tolerance in the x and y directions	
 *	@return Intersections between Circle and Coordinate[]
 */

public static final IntersectionPoint[] intersect(Circle circle, Coordinate[] pts, double tol)
{
  return CoordinateLists.toArrayIntr(intersectList(circle,pts,tol));
}

/**
 * Calculates the intersections between a circle and the segments of <code>pts</code>.
 *
 *	@param	circle a circle
 *	@param	pts an array of coordinates
 *	@param	tol is the result precision tolerance in the x and y directions	
 *	@return intersection coordinates between Circle and Coordinate[]
 */


public static final Coordinate[] intersectCrd(Circle circle, Coordinate[] pts, double tol)
{
  return CoordinateLists.toArrayCrdIntr(intersectList(circle,pts,tol));
}



/**
 * Walks through the segments of <code>pts</code>; segments whose envelopes do not
 * overlap the common envelope are skipped. The intersections of each remaining
 * segment with the circle are collected.
 *
 *	@param	circle a circle
 *	@param	pts an array of coordinates
 *	@param	tol is the result precision tolerance in the x and y directions	
 *	@return	Intersections between Circle and Coordinate[]
 */


public static final Collection intersectList(Circle circle, Coordinate[] pts, double tol)
{
  if (circle == null || !(circle.isValid()) || pts == null || pts.length < 2) return null;

  VectorSegment vs ;
  Envelope interEnv;
  vs = null;
  interEnv = null;
  Collection intPts;
  intPts = null;
    
  interEnv = EnvelopeUtil.clipMBR(circle, pts);
  if (interEnv != null)
   for (int i = 0 ; i < pts.length - 1 ; i++) 
   {
   if (SpatialRelations.overlap(pts[i], pts[i+1], interEnv))
	{
	Coordinate[] r = intersectCrd(pts[i], pts[i+1], circle,tol);
	if ( r != null && r.length > 0) 
	 {
		vs = new VectorSegment(pts[i],pts[i+1],i,2);
		if ( intPts == null)intPts = new TreeSet(new IntersectionComparator());
		for ( int j = 0 ; j < r.length; j++)
		{
			if (r[j] != null) 
			{
			intPts.add(new IntersectionPoint(r[j], vs));
			}
		}
	  }
			
	}
  }
  return intPts;

}

/**
 * Find the intersections between two arcs.
 *
 *	@param	arc1 an arc
 *	@param	arc2 an arc
 *	@param	tol is the result precision tolerance in the x and y directions	
 *	@return Intersections between the two arcs
 */


public static final IntersectionPoint[] intersect(Arc arc1, Arc arc2, double tol)
{
	IntersectionPoint[] intPts = null;
	Coordinate[] pIn = IntersectionFinder.intersectCrd(arc1, arc2,tol);
 
	if (pIn != null && pIn.length > 0)
  	{ 
		intPts = new IntersectionPoint[pIn.length];
      		for (int j=0; j < pIn.length;j++)
			{
	  			intPts[j] =  new IntersectionPoint(pIn[j],(new VectorSegment(arc1.getStartPoint(),arc1.getEndPoint(),0,1)),(new VectorSegment(arc2.getStartPoint(),arc2.getEndPoint(),0,2)));
			}
		}
		pIn = null;
 	 return intPts;
}


/**
 * Find the intersections between two arcs.
 * The intersections of their circles are kept if they touch both arcs.
 *
 *	@param	arc1 an arc
 *	@param	arc2 an arc
 *	@param	tol is the result precision tolerance in the x and y directions	
 *	@return array of Coordinates from intersection.
 *	@see SpatialRelations#overlap
 *	@see SpatialRelations#touch
 */

public static final Coordinate[] intersectCrd(Arc arc1, Arc arc2,double tol)
{
		
	if (arc1==null || arc2==null || !(arc1.isValid()) || !(arc2.isValid()) ) return null;

	Coordinate pa = null;
	Coordinate pb = null;
	Coordinate[] intPts;
	intPts = null;
	
	if (SpatialRelations.overlap(arc1.getEnvelopeCircle(), arc2.getEnvelopeCircle()))
	{
		Coordinate[] crds ;

 		crds = intersectCrd(((Circle)arc1),((Circle)arc2),tol);
	  	if (crds != null)
		{
			if (crds.length == 1) 
			{
				// A point must touch both arcs, because the circle intersection ignores the extent
				// of either arc.
				if (SpatialRelations.touch(crds[0],arc1,tol )
				&& SpatialRelations.touch(crds[0],arc2,tol)) pa = crds[0];
			}
		 	else if (crds.length == 2)
			{
	 		 	if (SpatialRelations.touch(crds[0],arc1,tol ) 
				&& SpatialRelations.touch(crds[0],arc2,tol)) 
				{
					pa = crds[0];
					if (SpatialRelations.touch(crds[1],arc1,tol ) 
					&& SpatialRelations.touch(crds[1],arc2,tol)) 
					{
						pb = crds[1];
						if (CogoCongruence.equals(pb,pa,tol)) pb = null;
					}
				}
				else if (SpatialRelations.touch(crds[1],arc1,tol ) 
				&& SpatialRelations.touch(crds[1],arc2,tol)) pa = crds[1];	
	  		}
		}
	intPts = null;

	}
	
	// pb is only set when pa is, so no pb-only case is needed.
	if (pa != null && pb != null)
	{
		intPts = new Coordinate[2];
		intPts[0] = pa;
		intPts[1] = pb;
	}else
	if (pa != null && pb == null)
	{
		intPts = new Coordinate[1];
		intPts[0] = pa;
	}
	return intPts;

	
}



/*
+-------------------------------------------------------------------+
| Determines the intersections of an arc with the segments of an    |
| array of coordinates.                                             |
+-------------------------------------------------------------------+
*/
			

public static final IntersectionPoint[] intersect(Arc arc, Coordinate[] pts,double tol)
{
  return CoordinateLists.toArrayIntr(intersectList(arc,pts,tol));
}

/**
 * Calculates the intersections between an arc and the segments of <code>pts</code>.
 *
 *	@param	arc an arc
 *	@param	pts an array of coordinates
 *	@param	tol is the result precision tolerance in the x and y directions	
 *	@return intersection Coordinate[] with arc
 */


public static final Coordinate[] intersectCrd(Arc arc, Coordinate[] pts, double tol)
{
  return CoordinateLists.toArrayCrdIntr(intersectList(arc,pts,tol));
}
/**
 * Walks through the segments of <code>pts</code>; segments whose envelopes do not
 * overlap the common envelope are skipped. The intersections of each remaining
 * segment with the arc are collected.
 *
 *	@param	arc an arc
 *	@param	pts an array of coordinates
 *	@param	tol is the result precision tolerance in the x and y directions	
 *	@return intersect collection of arc with Coordinate[]
 */


public static final Collection intersectList(Arc arc, Coordinate[] pts, double tol)
{
  if (arc == null || !(arc.isValid()) || pts == null || pts.length < 2) return null;


  VectorSegment vs ,vsa;
  vs = null;
  Envelope interEnv;
  interEnv = null;
  Collection intPts;
  intPts = null;
    
  
 interEnv = EnvelopeUtil.clipMBR(arc, pts);
  if (interEnv != null) 
  {
 	// vsa is built once from the arc's start and end points and shared by every point found.
 	vsa = new VectorSegment(arc.getStartPoint(),arc.getEndPoint(),0,1);
   	for (int i = 0 ; i < pts.length - 1 ; i++) 
  	 {
   		if (SpatialRelations.overlap(pts[i], pts[i+1], interEnv))
		{
			Coordinate[] r = intersectCrd(pts[i], pts[i+1], arc,tol);
		 	if ( r != null && r.length > 0) 
			{
				vs = new VectorSegment(pts[i],pts[i+1],i,2);
				if ( intPts == null) intPts = new TreeSet(new IntersectionComparator()); 
				for ( int j = 0 ; j < r.length; j++)
				{
					if (r[j] != null) 
					{
					  	// Here the arc's segment is stored first, while intersectList(Circle, ...)
					  	// attaches only the segment of pts.
					  	intPts.add(new IntersectionPoint(r[j],vsa ,vs));
					}
				}
			  }
		}
	 }
   }
  return intPts;

}
/**
 * Calculates the intersections between the segments of <code>A</code> and the segments of <code>B</code>.
 *
 * @param	A an array of coordinates
 * @param	B an array of coordinates
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return Intersections between Coordinate[] and Coordinate[]
 */

public static final IntersectionPoint[] intersect(Coordinate[] A, Coordinate[] B,double tol)
{
	return CoordinateLists.toArrayIntr(intersectList(A,B,tol));
}

/**
 * Calculates the intersections between the segments of <code>A</code> and the segments of <code>B</code>.
 *
 *	@param	A an array of coordinates
 *	@param	B an array of coordinates
 *	@param	tol is the result precision tolerance in the x and y directions	
 *	@return Intersection coordinates between Coordinate[] and Coordinate[]
 */


public static final Coordinate[] intersectCrd(Coordinate[] A, Coordinate[] B,double tol)
{
  return CoordinateLists.toArrayCrdIntr(intersectList(A,B,tol));

}

/**
 * Calculates the intersections between the segments of <code>A</code> and the segments of <code>B</code>.
 * Only the segments within the common envelope are compared.
 *
 *	@param	A an array of coordinates
 *	@param	B an array of coordinates
 *	@param	tol is the result precision tolerance in the x and y directions	
 *	@return intersections between Coordinate[] and Coordinate[]
 */


public static final Collection intersectList(Coordinate[] A, Coordinate[] B,double tol)
{
    
  if (A == null || B == null || A.length < 2 || B.length < 2) return null; 
  int SizeA,SizeB;
  
  SizeA = SizeB = 0;
  Envelope interEnv;
  interEnv = null;
  Collection intPts;
  intPts = null;
    
  List pv = new ArrayList();

 
  // No need to find the intersection if the two Envelopes don't overlap.
  interEnv = EnvelopeUtil.clipMBR(A, B);
  if (interEnv != null)
	{

		// Put 'A' and then 'B' into the list of vector segments 'pv'
		SizeA=CoordinateLists.toVectorList(A,1,interEnv,pv);
		// B is added only when A has at least one segment inside the common envelope, because
		// otherwise nothing could pair with it.
		if (SizeA >= 1) 
		{
				SizeB=CoordinateLists.toVectorList(B,2,interEnv,pv);
				if (SizeB >= 1) {intPts = IntersectionFinder.intersectList(pv,tol);}  
		}
	}
	pv.clear();
	pv = null;
	return intPts;

}

/**
 * Calculates the intersections between vector segments of different geometries.
 *
 * @param	pv	is the list of Vectorsegments, it is sorted by this method
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return	Intersection Points, or null if there are none
 */
  

public static final Collection intersectList(List pv, double tol)
{
  
  int SizeA,SizeB;
  
  VectorSegment e1 ,e2;
 
  SizeA = SizeB = 0;
  Collection intPts;
  intPts = null;
    
  // pv is sorted in place, so the caller's list order changes.
  if (pv!= null && !pv.isEmpty()) 
  {
		// Sort the vector segments by their minimum x
		Collections.sort(pv, new VectorComparator(3));
  
		SizeA = pv.size();	
  		// Compare all vectors with each other, e1 is pointer to vector 1 and e2 the pointer to vector 2
		Coordinate[] zc;
		Coordinate int1,int2;
		for(int i=0 ; i < SizeA ; i++)
  		{
			e1 = (VectorSegment)pv.get(i);
			for(int j=i+1 ; j < SizeA ; j++)
    			{
       			// The early exit below sets j past any list size, which ends the inner loop. It
       			// relies on pv being sorted by the lower-left x of each envelope: every later e2
       			// starts even further right, so it cannot reach e1. Sorting pv any other way would
       			// silently lose intersections.
       			e2 = (VectorSegment)pv.get(j);
	    			// Segments with the same geometry id are never compared, so crossings within A
	    			// alone or within B alone are not reported here.
	    			if(e1.getVectID() != e2.getVectID()) // Only segments of different geometries
       				{
       					// Sorted by minimum x: no later segment can reach e1
       					if (e2.getEnvelope().getLL().getX() > e1.getEnvelope().getUR().getX()) {j = 1000000000;}
						else
						{
							if (SpatialRelations.overlap(e1.getEnvelope(),e2.getEnvelope()))
							{
							    //Compare the Coordinate coordinates:
								int1 = e1.getFromPt();
								int2 = e1.getToPt();
        								zc = IntersectionFinder.intersectCrd(int1,int2,e2.getFromPt(),e2.getToPt(),tol);
        								if(zc != null && zc.length > 0) 
									{
                 					   	// The set is created only on the first hit.
                 					   	// IntersectionComparator decides the order and which
                 					   	// points count as duplicates.
                 					   	if ( intPts == null) intPts = new TreeSet(new IntersectionComparator() );
										for (int k=0;k<zc.length;k++)
										{
											if (zc[k] != null) 
												{
													intPts.add(new IntersectionPoint(zc[k],e1,e2));
												}
										}
									}
							}
        	    						
							}
				    	} 
          		}
    		}
		e1 = e2 = null;
		zc = null;
  	}

	// An empty set becomes null, so callers always see null for no intersections.
	if (intPts != null && intPts.isEmpty()) 
	{
		intPts.clear();
		intPts = null;
	}
	return intPts;

}

/**
 * Calculates the self intersections of the segments of <code>pts</code>.
 *
 *	@param	pts an array of coordinates
 *	@param	tol is the result precision tolerance in the x and y directions	
 *	@return Intersection Points
 */


public static final IntersectionPoint[] intersect (Coordinate[] pts, double tol)
{
 return CoordinateLists.toArrayIntr(selfIntersectList(pts,tol));
}

/**
 * Calculates the self intersections of the segments of <code>pts</code>.
 *
 *	@param	pts an array of coordinates
 *	@param	tol is the result precision tolerance in the x and y directions	
 *	@return Intersection coordinates
 */

public static final Coordinate[] intersectCrd (Coordinate[] pts, double tol )
{
 return CoordinateLists.toArrayCrdIntr(selfIntersectList(pts,tol));
}

/**
 * Calculates the self intersections of the segments of <code>pts</code>.
 * Neighbouring segments are only checked for touching far end points.
 *
 *	@param	pts an array of coordinates
 *	@param	tol is the result precision tolerance in the x and y directions	
 *	@return Intersection Points, or null
 */

private static final Collection selfIntersectList (Coordinate[] pts, double tol)
{
 
  if (pts == null || pts.length < 2) return null;
 
  int SizeA;
  VectorSegment e1,e2 ;
  e1 = e2 = null;
  SizeA = 0;
  List pv = new ArrayList();
  Collection intPts = null;

  
  // Put 'pts' into the list of vector segments 'pv'
  SizeA = CoordinateLists.toVectorList(pts,1,null,pv);
  
  
  if (SizeA >= 1 && pv != null && !pv.isEmpty()) 
  {
  		// Sort the vector segments by their minimum x
  		Collections.sort(pv, new VectorComparator(3));
  		// Compare all vectors with each other, e1 is pointer to vector 1 and e2 the pointer to vector 2
		SizeA = pv.size();	
		Coordinate zc;
		boolean bCross =false;
		for(int i1=0 ; i1 < SizeA ; i1++)
  		{
    			e1 = (VectorSegment)pv.get(i1);
       			for(int j1=i1+1 ; j1 < SizeA ; j1++)
       			{
       				zc = null;
       				bCross = false;
          			e2 = (VectorSegment)pv.get(j1);
          			// Sorted by minimum x: no later segment can reach e1
             			if (e2.getEnvelope().getLL().getX() > e1.getEnvelope().getUR().getX()) break;
				// Neighbouring segments always share a vertex, and that vertex is not reported.
				// Only the far end of one segment lying on the other counts, as when the line
				// folds back. Example: for pts (0,0), (2,0), (1,0), the second segment ends at
				// (1,0), which lies on the first segment, so (1,0) is reported. The last and first
				// segments also count as neighbours when they share a vertex, as in a closed ring.
				if ((e1.getIndex() == e2.getIndex() - 1)
					|| (e1.getIndex() == SizeA-1 && e2.getIndex() == 0
						&& CogoCongruence.equals(e1.getToPt(),e2.getFromPt(),tol)))
				{
					// e2 follows e1: check the far end points
					zc = IntersectionFinder.intersectCrd(e2.getToPt(),e1.getFromPt(),e1.getToPt(),tol);
					if (zc == null) zc = IntersectionFinder.intersectCrd(e1.getFromPt(),e2.getFromPt(),e2.getToPt(),tol);
					bCross = zc != null;
				}
				else if ((e1.getIndex() == e2.getIndex() + 1)
					|| (e1.getIndex() == 0 && e2.getIndex() == SizeA-1
						&& CogoCongruence.equals(e1.getFromPt(),e2.getToPt(),tol)))
				{
					// e2 precedes e1: check the far end points
					zc = IntersectionFinder.intersectCrd(e2.getFromPt(),e1.getFromPt(),e1.getToPt(),tol);
					if (zc == null) zc = IntersectionFinder.intersectCrd(e1.getToPt(),e2.getFromPt(),e2.getToPt(),tol);
					bCross = zc != null;
				}
				else if (SpatialRelations.overlap(e1.getEnvelope(),e2.getEnvelope()) 
							&& !(e1.getIndex() == 0 && e2.getIndex() == SizeA-1
								&& CogoCongruence.equals(e1.getFromPt(),e2.getToPt(),tol))
								&& !(e1.getIndex() == SizeA-1 && e2.getIndex() == 0
									&& CogoCongruence.equals(e1.getToPt(),e2.getFromPt(),tol)))
				{
						//Compare the Coordinate coordinates:
						Coordinate a1,a2,a3;
						a1	=	e1.getFromPt();
						a2	=	e2.getFromPt();
						a3	=	e1.getToPt();
        					// Non-neighbouring segments report a crossing or a shared vertex,
        					// because intOnEnd is true. Collinear segments give no crossing. For
        					// them, a shared vertex leads to testing the other end of e2 against
        					// e1 instead.
        					zc = IntersectionFinder.intersectCrd(a1,a3,a2,e2.getToPt(),true,tol);
        					if(zc != null) bCross = true; 
						else if ((CogoCongruence.equals(a1,a2,tol))
        				     			|| (CogoCongruence.equals(a3,a2,tol)))
						{
			 				  zc = IntersectionFinder.intersectCrd(e2.getToPt(),a1,a3,tol);
			 				  bCross = zc != null;
						}
						else if ((CogoCongruence.equals(a1,e2.getToPt(),tol))
        				     			|| (CogoCongruence.equals(a3,e2.getToPt(),tol)))
						{
			 				  zc = IntersectionFinder.intersectCrd(e2.getFromPt(),a1,a3,tol);
			 				  bCross = zc != null;
						}
					
	        		}
        			if(bCross && zc != null) 
				{
                 			 if ( intPts == null) intPts = new TreeSet(new IntersectionComparator());
					 intPts.add(new IntersectionPoint(zc,e1,e2));
				}
			}
    		}
	e1 = e2 = null;
	zc = null;
  }
  if (pv != null) pv.clear();

  SizeA = 0;
  return intPts;

}


/**
 * Determines the intersection between the line <code>p1,p2</code> and the segment
 * <code>p3,p4</code>.
 *
 * @param	p1 a first coordinate of the line
 * @param	p2 a second coordinate of the line
 * @param	p3 a first coordinate of the segment
 * @param	p4 a second coordinate of the segment
 * @param	cross if true the intersection must lie within <code>p3,p4</code>, 
 *		else both are handled as infinite lines
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return Intersection Points, or null if no intersection is found.
 */


public static final IntersectionPoint[] intLine(Coordinate p1, Coordinate p2, Coordinate p3, Coordinate p4, boolean cross,double tol)
{

	IntersectionPoint[] intPts = null;
	Coordinate pt = IntersectionFinder.intLineCrd(p1, p2, p3, p4,cross,tol);
	if (pt != null) 
	{
		intPts = new IntersectionPoint[1];
		intPts[0] = new IntersectionPoint(pt,(new VectorSegment(p1,p2,0,1)),(new VectorSegment(p3,p4,0,2)));
	}
	pt = null;
	return intPts;

}



/**
 * Determines the intersection between the line <code>p1,p2</code> and the segment
 * <code>p3,p4</code>.
 *
 * @param	p1 a first coordinate of the line
 * @param	p2 a second coordinate of the line
 * @param	p3 a first coordinate of the segment
 * @param	p4 a second coordinate of the segment
 * @param	cross if true the intersection must lie within <code>p3,p4</code>, 
 *		else both are handled as infinite lines
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return Coordinate of the intersection, or null if no intersection is found.
 */


public static final Coordinate intLineCrd(Coordinate p1, Coordinate p2, Coordinate p3, Coordinate p4, boolean cross, double tol)
{
	// cross limits the point to the segment p3,p4 only. The line p1,p2 is infinite in both cases.
	if(cross) return segmentIntersectCrd(p1,p2,p3,p4,tol);
	return lineIntersectCrd(p1,p2,p3,p4,tol);

}
/**
 * The segmentIntersectCrd method finds the intersection between the infinite line
 * <code>a1,a2</code> and the segment <code>b1,b2</code>.
 *
 * @param	a1	a first coordinate of the line
 * @param	a2	a second coordinate of the line
 * @param	b1	a first coordinate of the segment
 * @param	b2	a second coordinate of the segment
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return  Intersection Point.
 */

private static final Coordinate segmentIntersectCrd(Coordinate a1, Coordinate a2, Coordinate b1, Coordinate b2,double tol)
{
   
	if (a1==null || a2== null || b1== null || b2== null) return null;

	double yb2 = 0.0;
	double yb1 = 0.0;
  	double xb2 = 0.0;
	double xb1 = 0.0;
	double tor = 0.0;

	Coordinate w = null;

	xb2 = b1.DX(b2);
	yb2 = b1.DY(b2);
	yb1 = a1.DY(a2);
	xb1 = a1.DX(a2);        
  
	tor = xb2 * yb1 - yb2 * xb1;      

	if (Math.abs(tor) >= 1.0e-16) 
	{
		// ub is the fraction along b1,b2 only. The position along a1,a2 is never range-checked,
		// which is what makes that line infinite.
		double ub = ( xb1 * a1.DY(b1) - yb1 * a1.DX(b1) ) / tor;          
	
		// Snap values just outside the range 0..1 back onto it
	        if (ub < 0.0) ub = Math.min(ub + 1e-16, 0.0); else if (ub > 1.0) ub = Math.max(ub -1e-16, 1.0);

		// The intersection point must lie within the segment b1,b2.
       	 	boolean  bIntersect =  (!(ub < 0.0) && !(ub > 1.0));
      

       		if (bIntersect) 
		{
           			double x = b1.getX() + b1.DX(b2) * ub;
           			double y = b1.getY() + b1.DY(b2) * ub;
           			// Unlike the segment-segment method above, end-point snapping here copies the
           			// coordinates into w with setCoordinates. The caller's b1 or b2 is therefore
           			// not returned itself.
           			w = new Coordinate(x,y);
	
			// An intersection at an end point takes the exact end point coordinates.
			if (ub < 0.5 && CogoCongruence.equals(w,b1,tol)) w.setCoordinates(b1);
			else if (CogoCongruence.equals(w,b2,tol)) w.setCoordinates(b2);
		}        
		
	}

	return w;
}
	



/**
 * The lineIntersectCrd method finds the intersection of two infinite lines.
 *
 *
 * @param	a1	a first coordinate of the first line
 * @param	a2	a second coordinate of the first line
 * @param	b1	a first coordinate of the second line
 * @param	b2	a second coordinate of the second line
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return  Intersection Point, or null if the lines are parallel.
 */

private static final Coordinate lineIntersectCrd(Coordinate a1, Coordinate a2, Coordinate b1, Coordinate b2,double tol)
{

	if (a1==null || a2== null || b1== null || b2== null) return null;

	double yb = 0.0;
	double ya = 0.0;
  	double xb = 0.0;
	double xa = 0.0;
	double tor = 0.0;
	Coordinate w = null;

	xb = b1.DX(b2);
	yb = b1.DY(b2);
	ya = a1.DY(a2);
	xa = a1.DX(a2);        
  
	tor = xb * ya - yb * xa;      

	if (Math.abs(tor) >= 1.0e-16) 
	{
		// ua is the fraction along a1,a2 and is not range-checked, because both lines are
		// infinite. Only parallel lines, with tor below 1e-16, give null.
		double ua = (  xb * a1.DY(b1) - yb * a1.DX(b1) ) / tor;          				
		w = new Coordinate(a1.getX() + a1.DX(a2) * ua, a1.getY() + a1.DY(a2) * ua);		
	}

	return w;
}

/**
 * Return the intersection points between the line <code>a1,a2</code> and an arc.
 *
 *
 * @param	a1	a first coordinate of the line
 * @param	a2	a second coordinate of the line
 * @param	arc an arc
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return Array of Intersection Points.
 */


public static final IntersectionPoint[] intLine(Coordinate a1, Coordinate a2, Arc arc,double tol)
{

	IntersectionPoint[] intPts = null;
	Coordinate[] pIn = IntersectionFinder.intLineCrd(a1, a2, arc,tol);
	if (pIn != null && pIn.length > 0)
	{
		intPts = new IntersectionPoint[pIn.length];
		for (int j=0; j < pIn.length;j++)
		{
			intPts[j] = new IntersectionPoint(pIn[j],(new VectorSegment(a1,a2,0,1)),(new VectorSegment(arc.getStartPoint(),arc.getEndPoint(),0,2)));
		}
	}
	pIn = null;
	
	return intPts;

}



/**
 * Return the intersection points between the line <code>a1,a2</code> and an arc.
 * The intersections with the arc's circle are kept if they touch the arc.
 *
 *
 * @param	a1	a first coordinate of the line
 * @param	a2	a second coordinate of the line
 * @param	arc an arc
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return Coordinates from intersection.
 */


public static final Coordinate[] intLineCrd(Coordinate a1, Coordinate a2, Arc arc,double tol)
{

	if (a1==null || a2== null || arc== null) return null;

	Coordinate c1 = null;
	Coordinate c2 = null;
	Coordinate[] intPts = null;
	
	
	Coordinate[] crds;
	// Arc validity is checked by the circle overload, which returns null for an invalid arc.
	crds = IntersectionFinder.intLineCrd(a1, a2,(Circle)arc,tol);
	if (crds != null)
	{
		if (crds.length == 1) 
		{
			if (SpatialRelations.touch(crds[0],arc,tol)) c1 = crds[0];
		}
		else if (crds.length == 2)
		{
		 	if (SpatialRelations.touch(crds[0],arc,tol)) 
			{
					c1 = crds[0];
					if (SpatialRelations.touch(crds[1],arc,tol)) 
					{
						c2 = crds[1];
						if (CogoCongruence.equals(c2,c1,tol)) c2 = null;
					}
			}
			else if (SpatialRelations.touch(crds[1],arc,tol)) c1 = crds[1];	
	  	}
	}
	crds = null;
	intPts = null;

	if (c1 != null && c2 != null)
	{
		intPts = new Coordinate[2];
		intPts[0] = c1;
		intPts[1] = c2;
	}else
	if (c1 != null && c2 == null)
	{
		intPts = new Coordinate[1];
		intPts[0] = c1;
	}
	
	
	return intPts;

}



/**
 * Find the intersections between the line <code>a1,a2</code> and a circle.
 *
 * @param	a1	a first coordinate of the line
 * @param	a2	a second coordinate of the line
 * @param	c a circle
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return Intersection Points.
 */


public static final IntersectionPoint[] intLine(Coordinate a1, Coordinate a2, Circle c,double tol)
{
	
	IntersectionPoint[] intPts = null;
	Coordinate[] pIn = intLineCrd(a1, a2, c,tol);
	if (pIn != null && pIn.length > 0 ) 
	{
		intPts = new IntersectionPoint[pIn.length];
		for (int i=0; i < pIn.length; i++)
		{
	  		intPts[i] =  new IntersectionPoint(pIn[i],new VectorSegment(a1,a2,0,1));
		}
	}
	pIn = null;
	return intPts;
}


/**
 * Find the intersections between the line <code>a1,a2</code> and a circle. 
 *
 * @param	a1	a first coordinate of the line
 * @param	a2	a second coordinate of the line
 * @param	c a circle
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return Coordinates from intersection.
 */


public static final Coordinate[] intLineCrd(Coordinate a1, Coordinate a2, Circle c, double tol)
{
		
	if (a1==null || a2==null || c==null ) return null;

	double ax = 0.0;
	double ay = 0.0;
	double D = 0.0;
	double B = 0.0;
	double C = 0.0;
	Coordinate[] crds = null;
    	
	if (c.isValid()) 
	{
		double[] un = Angles.getDir(a1,a2);
		// A null direction from Angles.getDir leaves the result null.
		if (un != null)
		{
			ax = un[0];
			ay = un[1];

       			C = ax * a1.DY(c.getCentre()) - ay * a1.DX(c.getCentre());
       			B = ax * a1.DX(c.getCentre()) + ay * a1.DY(c.getCentre());

       			D = c.getRadius()* c.getRadius() - C * C;

		        if (D < -1.0e-16) 
			{
               			 // no intersection
            		}
			else if (D < 1.0e-16)
            		{
               			crds  = new Coordinate[1];
               			crds[0] = new Coordinate(a1.getX() + ax * B,a1.getY() + ay * B);
            		}
        		else 
            		{
    				D = Math.sqrt(D);
    				crds = new Coordinate[2];
               			crds[0] = new Coordinate(a1.getX() + ax * (B - D),a1.getY() + ay * (B - D));
               			crds[1] = new Coordinate(a1.getX() + ax * (B + D),a1.getY() + ay * (B + D));

                		// Two roots within tol of each other are reported as one point.
                		if (CogoCongruence.equals(crds[0], crds[1],tol))
				{
					crds = new Coordinate[1];
					crds[0] = new Coordinate(a1.getX()+ ax*(B - D),a1.getY() + ay * (B - D));
				}
            		}
		}
    	}

	return crds;
}

/**
 * Find the intersections between the line <code>a1,a2</code> and the segments of <code>B</code>.
 *
 *
 * @param	a1	a first coordinate of the line
 * @param	a2	a second coordinate of the line
 * @param	B array of coordinates to calculate against
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return Intersection Points.
 */


public static final IntersectionPoint[] intLine(Coordinate a1, Coordinate a2, Coordinate[] B,double tol)
{
		
	return CoordinateLists.toArrayIntr(lineIntersectList(a1,a2,B,tol));

}

/**
 * Find the intersections between the line <code>a1,a2</code> and the segments of <code>B</code>.
 *
 *
 * @param	a1	a first coordinate of the line
 * @param	a2	a second coordinate of the line
 * @param	B array of coordinates to calculate against
 * @param	tol is the result precision tolerance in the x and y directions	

 * @return Intersections coordinates.
 */


public static final Coordinate[] intLineCrd(Coordinate a1, Coordinate a2, Coordinate[] B,double tol)
{
	return CoordinateLists.toArrayCrdIntr(lineIntersectList(a1,a2,B,tol));

}

/**
 * Walks through the segments of <code>b</code>; segments whose envelopes do not
 * overlap the common envelope are skipped. The intersections of each remaining
 * segment with the line <code>a1,a2</code> are collected.
 *
 * @param	a1	a first coordinate of the line
 * @param	a2	a second coordinate of the line
 * @param	b array of coordinates to calculate against
 * @param	tol is the result precision tolerance in the x and y directions	
 * @return Intersection Points, or null
 */


private static final Collection lineIntersectList(Coordinate a1, Coordinate a2,Coordinate[] b,double tol)
{
  
	if (a1 == null || a2 == null || b == null || b.length < 2) return null; 
  
	int i = 0;

	Envelope aEnv ;
	aEnv = null;
	Collection intPts = null;
	
	// No need to find the intersection if the two Envelopes don't overlap.
	aEnv = EnvelopeUtil.clipMBR(a1,a2, b);
 
	if (aEnv != null)
  	{
	  	// The vector segment of the line a1,a2
		VectorSegment vsa1 = new VectorSegment(a1,a2,0,1);
		VectorSegment vsa = vsa1;
		for (i = 0 ; i < b.length - 1 ; i++) 
  	{
			vsa = new VectorSegment(b[i],b[i+1],i,2);
		// Only segments whose envelope overlaps the clipped envelope are tested. true is passed,
		// so the point must lie on b[i],b[i+1].
		if (SpatialRelations.overlap(vsa.getEnvelope(),aEnv))
		{
				Coordinate zc;
	        			zc = intLineCrd
					(vsa1.getFromPt(), vsa1.getToPt(),
					vsa.getFromPt(), vsa.getToPt(),true,tol);
				
	        			if(zc != null) 
				{
                    			if ( intPts == null) intPts = new TreeSet(new IntersectionComparator());
					intPts.add(new IntersectionPoint(zc,vsa1,vsa));
              		}		
	 	} 
	}
	vsa1  = vsa = null;
	}
	aEnv = null;
 return intPts;
}

public Object clone()
{
	return null;
}

public void finalize() throws Throwable
{
	super.finalize();
}

}
