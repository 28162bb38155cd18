package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.CircularArc;
import com.zalberio.spatialj.geom.CoordPoint;
import com.zalberio.spatialj.geom.MutablePoint;

/**
 * MiCircularArc is a segment with Curve behavior, defined by three points
 * lying on a circle.
 */
public class MiCircularArc extends MiCoordList
        implements CircularArc {

    /**
     * default constructor
     */
    public MiCircularArc() {
        super();
    }

    /**
     * construct from coordinate array
     * @param coords array of start, mid, and endpoints of arc
     * @param coordDimension the number of valid coordinates in each point
     * (2 or 3)
     */
    public MiCircularArc(double[] coords, int coordDimension) {
        super(coords, coordDimension);
    }

    /**
     * construct from point list
     *@param points array of point start, mid, and endpoints of arc
     * @param coordDimension the number of valid coordinates in each point
     * (2 or 3)
     */
    public MiCircularArc(MutablePoint[] points, int coordDimension) {
        super(points, coordDimension);
    }

    /**
     * construct from circular arc
     * @param circle circular arc
     * @param coordDimension the number of valid coordinates in each point
     * (2 or 3)
     */
    public MiCircularArc(CircularArc circle, int coordDimension) {
        super(circle, coordDimension);
    }

    /**
     * getSegmentType method comment.
     */
    public Class getSegmentType() {
        if (segmentTypeCache3 == null)
            segmentTypeCache3 =
                loadClass("com.zalberio.spatialj.geom.CircularArc");
        return segmentTypeCache3;
    }

    /**
     * getMidPoint returns the second point in the coordlist (start, mid, end)
     * @return the second point, or null if there are fewer than three.
     */
    public MutablePoint getMidPoint() {
        MutablePoint midPoint = null;
        int count = getNumPoints();
        if (count < 3)
            return null;
        midPoint = getPointAt(1);
        return midPoint;
    }

    /**
     * getMidPoint copies the second point in the coordlist
     * @param point receives the second point
     */
    public void getMidPoint(MutablePoint point) {
        int count = getNumPoints();
        if (point == null || count < 3)
            return;
        getPointAt(point, 1);
    }

    /**
     * getCenter method comment.
     */
    public MutablePoint getCenter() {
        MutablePoint centerPoint = null;
        MutablePoint header = null;
        MutablePoint midPoint = null;
        MutablePoint trailer = null;

        // Needs at least three points; only the first three are used.
        int count = getNumPoints();
        if (count < 3)
            return centerPoint;

        header = getPointAt(0);
        midPoint = getPointAt(1);
        trailer = getPointAt(2);

        double x1 = Double.NaN;
        double y1 = Double.NaN;
        double x2 = Double.NaN;
        double y2 = Double.NaN;
        double x3 = Double.NaN;
        double y3 = Double.NaN;

        if ((header == null) || (midPoint == null) || (trailer == null))
            return centerPoint;

        x1 = header.getX();
        y1 = header.getY();
        x2 = midPoint.getX();
        y2 = midPoint.getY();
        x3 = trailer.getX();
        y3 = trailer.getY();

        // Any NaN x or y yields a null center.
        if (
            (Double.isNaN(x1)
                || (Double.isNaN(y1))
                || (Double.isNaN(x2))
                || (Double.isNaN(y2))
                || (Double.isNaN(x3))
                || (Double.isNaN(y3))))
            return centerPoint;

        // When the first and third points coincide, the center is halfway between the points at
        // index 0 and 1, without solving.
        if (x1 == x3 && y1 == y3) {
            centerPoint = new CoordPoint((x1 + x2) / 2, (y1 + y2) / 2);
        } else {
            // Offsets from the first point. pX21/pY21 point to index 2 and pX31/pY31 to index 1.
            double pX21 = x3 - x1;
            double pY21 = y3 - y1;
            double pX31 = x2 - x1;
            double pY31 = y2 - y1;
            // det is twice the signed area of the triangle. Zero means the points are collinear,
            // and the center stays null.
            double det = (pX21 * pY31 - pX31 * pY21);

            if (det != 0) {
                // Circumcenter example: (0,0), (1,1), (2,0) give det = 2, invdet = 0.25 and center
                // (1, 0).
                double invdet = 0.5 / det;
                double pX21Sq = pX21 * pX21;
                double pX31Sq = pX31 * pX31;
                double pY21Sq = pY21 * pY21;
                double pY31Sq = pY31 * pY31;
                double pSqSum = pX21Sq + pY21Sq;
                double xCen = invdet * (pSqSum * pY31 - (pX31Sq + pY31Sq) * pY21);
                xCen += x1;
                double yCen = invdet * ((pX31Sq + pY31Sq) * pX21 - pSqSum * pX31);
                yCen += y1;
                centerPoint = new CoordPoint(xCen, yCen);
            }
        }
        return centerPoint;
    }

    /**
     * getCenterX method comment.
     */
    public double getCenterX() {
        // Each call solves the full center again, so getRadius and the angle methods compute it
        // twice.
        MutablePoint p = null;
        double result = Double.NaN;
        p = getCenter();
        if (p != null)
            result = p.getX();
        return result;
    }

    /**
     * getCenterY method comment.
     */
    public double getCenterY() {
        MutablePoint p = null;
        double result = Double.NaN;
        p = getCenter();
        if (p != null)
            result = p.getY();
        return result;
    }

    /**
     * getRadius method comment.
     */
    public double getRadius() {
        // Distance from the start point to the center, or NaN when either cannot be found.
        MutablePoint startPoint = null;
        double result = Double.NaN;
        startPoint = getStartPoint();
        if (startPoint == null)
            return result;

        double x1 = startPoint.getX();
        double y1 = startPoint.getY();
        double cX = getCenterX();
        double cY = getCenterY();

        if (
            (Double.isNaN(x1)
                || (Double.isNaN(y1))
                || (Double.isNaN(cX))
                || (Double.isNaN(cY))))
            return result;

        result =
            Math.sqrt(
                (cX - x1) * (cX - x1) + (cY - y1) * (cY - y1));

        return result;
    }

    /**
     * isClockwise method comment.
     */
    public boolean isClockwise() {

        boolean result = true;

        return result;
    }

    /**
     *
     * getStartAngle
     *
     *
     */
    public double getStartAngle() {
        MutablePoint startPoint = null;
        double result = Double.NaN;
        startPoint = getStartPoint();
        if (startPoint == null)
            return result;

        double sX = startPoint.getX();
        double sY = startPoint.getY();
        double cX = getCenterX();
        double cY = getCenterY();

        if (
            (Double.isNaN(sX)
                || (Double.isNaN(sY))
                || (Double.isNaN(cX))
                || (Double.isNaN(cY))))
            return result;

        sX -= cX;
        sY -= cY;

        // Math.atan only spans -pi/2..pi/2, so the quadrant is restored below. Offset (-1, 1)
        // gives -pi/4 + pi = 3pi/4, and (1, -1) gives -pi/4 + 2pi = 7pi/4.
        result = Math.atan((sY) / (sX));

        // if sX >= 0 and sY < 0 then fourth quad
        if ((sX >= 0) && (sY < 0)) {
            result += 2 * (Math.PI);
            // if sX < 0 then second or third quad
        } else if (sX < 0) {
            result += (Math.PI);
        }
        return result;

    }

    /**
     * getEndAngle
     * @return double
     */
    public double getEndAngle() {
        MutablePoint endPoint = null;
        double result = Double.NaN;
        endPoint = getEndPoint();
        if (endPoint == null)
            return result;

        double eX = endPoint.getX();
        double eY = endPoint.getY();
        double cX = getCenterX();
        double cY = getCenterY();

        if (
            (Double.isNaN(eX)
                || (Double.isNaN(eY))
                || (Double.isNaN(cX))
                || (Double.isNaN(cY))))
            return result;

        eX -= cX;
        eY -= cY;

        // Same quadrant handling as getStartAngle, measured at the last point.
        result = Math.atan((eY) / (eX));

        // if eX >= 0 and eY < 0 then fourth quad
        if ((eX >= 0) && (eY < 0)) {
            result += 2 * (Math.PI);
            // if eX < 0 then second or third quad
        } else if (eX < 0) {
            result += (Math.PI);
        }
        return result;

    }    

    /**
     * clone method comment.
     */
    public Object clone() throws CloneNotSupportedException {
        // Copies through the CircularArc constructor with this dimension.
        return new MiCircularArc(this, this.coordDimension);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CIRCULARARC ( ");
        buffer.append(super.toString());
        buffer.append(" )");
        return buffer.toString();
    }

	static Class segmentTypeCache3 = null;

	static  Class loadClass(String name)  
		{ 
			try 
			{
				return Class.forName(name); 
			} 
			catch (ClassNotFoundException e)
			{
				// Rethrown as an Error, so getSegmentType needs no throws clause.
				throw new NoClassDefFoundError(e.getMessage());
			}

	}
}
