package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 * Provides methods for angular measurement calculation.
 */
public class Angles implements Serializable {
    /**
     * Static helpers only; the private constructor prevents instances.
     */
    private Angles() {
    }

    /**
     * Convert angular measurements from degrees to radians.
     * @param degrees double
     * @return double
     */
    public static final double DegToRad(double degrees) {
        return degrees * CogoConstants.DEG_RAD; // PI/180
    }

    /**
     * Convert angular measurements from radians to degrees.
     * @param radians double
     * @return double
     */
    public static final double RadToDeg(double radians) {
        return radians * CogoConstants.RAD_DEG; // 180/PI
    }

    /**
     * Makes the angle a modulus of the value.
     * @param value double
     * @param modulus double
     * @return double
     */
    public static final double AMOD(double value, double modulus) {
        // The cast truncates toward zero, so the result keeps the sign of value. AMOD(725, 360) is
        // 5, while AMOD(-30, 360) is -30.
        return value - modulus * (long) (value / modulus);
    }

    /**
     * Method to ensure a positive angle between <i>0</i> degrees and <i>period</i> degrees.
     * <p>If the angle is negative (anti-clockwise measurement) the equivalent positive
     * measurement (clockwise) is returned. E.g. <i>-45.0</i> degrees becomes <i>315.0</i> degrees.
     * @param angle double The angle to be corrected
     * @param period double The period for the angles <i>0</i> degrees up to 360 degrees or <i>0</i> radians up to <i>2PI</i> radians.
     * @return double The corrected (i.e. always positive) angle
     */
    public static final double APOS(double angle, double period) {
        // Adds one period only, so input is expected in (-period, period). -45 becomes 315, but
        // -400 becomes -40.
        if (angle < 0) return (angle + period);
        return angle;
    }

    /**
     * Return the angle in degrees (0-360) between the two input points.
     * <p>The angle is always a positive measurement and is measure in a clockwise direction.
     * <p>E.g. With the X-axis to the east with ascending Y values and descending X values to the south
     * a vector pointing SSW measures approximately 200 degrees.
     * <p>To measure angles in radians apply DegToRad to the returned value.
     * @param origin Coordinate Origin
     * @param point Coordinate Destination
     * @return double The angle between the vector Origin-Destination and the X-axis
     * <br><b>Units:</b> Degrees (0-360)
     */
    public static final double getAngleDeg(Coordinate origin, Coordinate point) {
        // Null input returns 0, which is also a real bearing, so callers cannot tell the two
        // apart.
        double result = 0.0;
        if (origin != null && point != null) {
            result = Math.atan2(point.DY(origin), point.DX(origin));
            // atan2 lies in (-PI, PI]. Adding PI moves it into (0, 2PI], and AMOD then maps
            // exactly 360 to 0, giving [0, 360).
            result += Math.PI;
            result = RadToDeg(result);
            result = AMOD(result, 360);
        }
        return result;
    }


    /**
     * Return the angle in radians between the two input points.
     * <p>The angle is always a positive measurement and is measure in a clockwise direction.
     * <p>E.g. With the X-axis to the east with ascending Y values and descending X values to the south
     * a vector pointing SSW measures approximately 200 degrees.
     * @param origin Coordinate Origin
     * @param point Coordinate Destination
     * @return double The angle between the vector Origin-Destination and the X-axis
     * <br><b>Units:</b> Radians (0 - 2PI)
     */
    public static final double getAngleRad(Coordinate origin, Coordinate point) {
        return DegToRad(getAngleDeg(origin, point));
    }

    /**
     * Calculate the angle between centre to start vector and centre to end vector.
     * <p>A vector is created from centre to start and centre to end. The angle between these two
     * vectors is calculated reading clockwise.
     * <p>The vector calculated uses the discrete values of the coordinates <b>not</b> the tangent
     * to a trigonometric approximation of the end coordinates.
     * <p> All these angles take into account direction of path traversal. This is given by:
     * <br>if <b>startPoint, centre, endPoint</b>, direction is clockwise
     * <br>if <b>startPoint, endPoint, centre</b>, direction is clockwise
     * <br>if <b>centre, startPoint, endPoint</b>, direction is anti-clockwise
     * @param centre Coordinate Circle Centre
     * @param startPoint Coordinate Arc Start
     * @param endPoint Coordinate Arc End
     * @param workTol double Tolerance for concident points
     * @return double The subtended angle for an arc
     * <br><b>Units:</b> Degrees (0-360)
     */
    public static final double getAngleDeg(Coordinate centre, Coordinate startPoint, Coordinate endPoint, double workTol) {
        double result = 0.0;
        // If either endpoint is within the work tolerance of the centre, there is no direction, so
        // 0 is returned, the same as a zero angle.
        if (centre != null && startPoint != null && endPoint != null
                && !CogoCongruence.equals(centre, startPoint, Tolerance.getWorkTol(workTol))
                && !CogoCongruence.equals(centre, endPoint, Tolerance.getWorkTol(workTol))) {
            // atan2 of a cross product and a dot product of the two centre vectors gives the
            // signed angle between them in (-PI, PI], whatever their lengths.
            result = Math.atan2((centre.DY(endPoint) * startPoint.DX(centre)) - (startPoint.DY(centre) * centre.DX(endPoint)),
                    (startPoint.DX(centre) * centre.DX(endPoint)) + (startPoint.DY(centre) * centre.DY(endPoint)));
            result = RadToDeg(result);
            // Adding 180 shifts the range to (0, 360], so only exactly 360 needs wrapping. For
            // example, a raw 180 becomes 360 and then 0.
            result += 180.0;
            if (result >= 360.0) {
                result = AMOD(result, 360.0);
            }
        }
        return result;
    }

    /**
     * Calculate the angle between centre to start vector and centre to end vector.
     * <p>A vector is created from centre to start and centre to end. The angle between these two
     * vectors is calculated reading clockwise.
     * <p>The vector calculated uses the discrete values of the coordinates <b>not</b> the tangent
     * to a trigonometric approximation of the end coordinates.
     * <p> All these angles take into account direction of path traversal. This is given by:
     * <br>if <b>startPoint, centre, endPoint</b>, direction is clockwise
     * <br>if <b>startPoint, endPoint, centre</b>, direction is clockwise
     * <br>if <b>centre, startPoint, endPoint</b>, direction is anti-clockwise
     * @param centre Coordinate Circle Centre
     * @param startPoint Coordinate Arc Start
     * @param endPoint Coordinate Arc End
     * @param workTol double Tolerance for concident points
     * @return double The subtended angle for an arc
     * <br><b>Units:</b> Radians (0 - 2PI)
     */
    public static final double getAngleRad(Coordinate centre, Coordinate startPoint, Coordinate endPoint, double workTol) {
        return DegToRad(getAngleDeg(centre, startPoint, endPoint, workTol));
    }

    /**
     * Vector from <b>point</b> to <b>trigGuidePoint</b>.
     * <p>A vector is created from <b>point</b> to <b>trigGuidePoint</b>. This vector
     * defines a line which is perpendicular to the tangent to <b>point</b>. The returned
     * angle has no sense of direction from the vector - (i.e. not a bearing).
     * <p>The vector calculated uses the discrete values of the coordinates <b>not</b> the tangent
     * to a trigonometric approximation of the end coordinates.
     * @param point Coordinate A valid coordinate
     * @param trigGuidePoint Coordinate A valid coordinate
     * @param workTol double Tolerance to consider conincidents.
     * @return double The angle
     * <br><b>Units:</b> Degrees (0-360)
     */
    public static final double getTangentDeg(Coordinate point, Coordinate trigGuidePoint, double workTol) {
        double result = 0.0;
        // Coincident points within the tolerance define no direction, so 0 is returned.
        if (point != null && trigGuidePoint != null && !CogoCongruence.equals(point, trigGuidePoint, Tolerance.getWorkTol(workTol))) {
            result = Math.atan2(trigGuidePoint.DY(point), trigGuidePoint.DX(point));
            // After the shift the value lies in (0, 360], and wrapping exactly 360 to 0 gives [0,
            // 360).
            result = RadToDeg(result) + 180.0;
            if (result >= 360.0) {
                result = AMOD(result, 360.0);
            }
        }
        return result;
    }

    /**
     * Vector from <b>point</b> to <b>trigGuidePoint</b>.
     * <p>A vector is created from <b>point</b> to <b>trigGuidePoint</b>. This vector
     * defines a line which is perpendicular to the tangent to <b>point</b>. The returned
     * angle has no sense of direction from the vector - (i.e. not a bearing).
     * <p>The vector calculated uses the discrete values of the coordinates <b>not</b> the tangent
     * to a trigonometric approximation of the end coordinates.
     * @param point Coordinate A valid coordinate
     * @param trigGuidePoint Coordinate A valid coordinate
     * @param workTol double Tolerance to consider conincidents.
     * @return double The angle
     * <br><b>Units:</b> Radians (0 - 2PI)
     */
    public static final double getTangentRad(Coordinate point, Coordinate trigGuidePoint, double workTol) {
        return DegToRad(getTangentDeg(point, trigGuidePoint, workTol));
    }

    /**
     * Returns the unit direction components of the vector between two points (2D only).
     * <br>Return array is:
     * <p><i>Element</i><b>0</b> <i>Value</i>
     * Horizontal (X) component of the vector divided by its length
     * <p><i>Element</i><b>1</b> <i>Value</i>
     * Vertical (Y) component of the vector divided by its length
     * <p>Returns null if the two points are closer than a tolerance of 1e-16.
     * @param from Coordinate From
     * @param to Coordinate To
     * @return double[] The direction components
     * <br><b>Units:</b> unit-less
     */
    public static final double[] getDir(Coordinate from, Coordinate to) {
        double[] result = null;

        if (from != null && to != null) {
            double len = CogoDistance.dist(from, to);
            // Points closer than 1e-16 give null, so callers must check before indexing the
            // result.
            if (len >= 1e-16) {
                double temp;
                result = new double[2];

                temp = (from.DX(to) / len);
                result[0] = temp;
                result[1] = from.DY(to) / len;
            }
        }
        return result;
    }

    /**
    Returns the quadrant number of the input point.
    <p>The origin of the quadrant is at (0.0, 0.0). This assumes East is positive to the right, and North
    is positive above the horizontal axis of the origin.
    <p>The information is returned as an <b>int</b> value:
    <p>+x , +y returns <b>2</b>.
    <p>+x , -y returns <b>3</b>.
    <p>-x , -y returns <b>4</b>.
    <p>-x , +y returns <b>1</b>.
    <p>The quadrant information can be used to set the angle quadrant of an arc.
    @param point Coordinate A valid coordinate
    @return int The quadrant number for this point - if null input it returns zero (0)
    */
    public static final int getQuadrant(Coordinate point)
    {
        return getQuadrant(point, new Coordinate(0.0, 0.0));
    }

    /**
     * Return the quadrant number (1 - 4) in which the given coordinate lies
     * relative to the origin, using the same numbering as getQuadrant(Coordinate).
     *
     * @param point Coordinate to classify
     * @param origin Coordinate origin of the quadrants
     * @return int the quadrant number, or zero if either input is null
     */
    public static final int getQuadrant(Coordinate point, Coordinate origin) {
        int result = 0;
        if (point != null && origin != null) {
            // Ties go to the non-negative side: a point on an axis through the origin counts as
            // greater or equal, so the origin itself is quadrant 2. The numbering runs clockwise
            // from the upper left: 1 is (-x,+y), 2 is (+x,+y), 3 is (+x,-y), 4 is (-x,-y).
            if (point.getX() >= origin.getX() && point.getY() >= origin.getY())
            {
                result = 2;
            } else if (point.getX() >= origin.getX() && point.getY() < origin.getY())
            {
                result = 3;
            } else if (point.getX() < origin.getX() && point.getY() < origin.getY())
            {
                result = 4;
            } else if (point.getX() < origin.getX() && point.getY() >= origin.getY())
            {
                result = 1;
            }
        }
        // Every comparison fails for NaN coordinates, so such a point also returns 0, like null
        // input.
        return result;
    }
}
