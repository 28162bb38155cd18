/*
 * Holds a point with any number of ordinates in one double array; a null array means an empty
 * point of dimension zero. Readers such as getX and getOrd return NaN for any ordinate the array
 * lacks. Every setter goes through setOrd, which grows the array and fills skipped slots with NaN.
 * The move methods shift only ordinates that exist and are not NaN, and equals compares only the
 * dimensions both points share. Constructors and clone build their own arrays, so a point never
 * shares its array with a caller.
 */
package com.zalberio.spatialj.geom;

import java.io.Serializable;

public class CoordPoint implements MutablePoint, Cloneable, Serializable {

    /**
     * Null until an ordinate is set; its length is the coordinate dimension, and NaN entries mark
     * ordinates with no value.
     */
    private double[] ordinates = null;

    public CoordPoint() {
        this.ordinates = null;
    }

    /**
     * Copies the first iDim ordinates of the source by index; a null source or a non-positive iDim
     * leaves the point empty.
     */
    public CoordPoint(MutablePoint pExistPoint, int iDim) {
        if ((pExistPoint != null) && (iDim > 0)) {
            this.ordinates = new double[iDim];
            for (int i = 0; i < iDim; i++) {
                this.ordinates[i] = pExistPoint.getOrd(i);
            }
        }
    }

    public CoordPoint(double x, double y) {
        this.ordinates = new double[2];
        this.ordinates[0] = x;
        this.ordinates[1] = y;
    }

    public CoordPoint(double x, double y, double z) {
        this.ordinates = new double[3];
        this.ordinates[0] = x;
        this.ordinates[1] = y;
        this.ordinates[2] = z;
    }

    /**
     * Clones the array so later writes to cc do not reach this point; null gives an empty point.
     */
    public CoordPoint(double[] cc) {
        if (cc != null) {
            this.ordinates = (double[]) cc.clone();
        } else {
            this.ordinates = null;
        }
    }

    /**
     * Takes its dimension from the source; a null source or one of dimension zero leaves the point
     * empty.
     */
    public CoordPoint(Point pExistPoint) {
        int iDim = 0;
        if (pExistPoint != null) {
            iDim = pExistPoint.getCoordinateDimension();
        }
        if (iDim > 0) {
            this.ordinates = new double[iDim];
            for (int i = 0; i < iDim; i++) {
                this.ordinates[i] = pExistPoint.getOrd(i);
            }
        }
    }

    /**
     * NaN when the point has no first ordinate, which includes the empty point; getY and getZ
     * follow the same rule for indexes 1 and 2.
     */
    public final double getX() {
        double dReturn = Double.NaN;
        if ((this.ordinates != null) && (this.ordinates.length >= 1)) {
            dReturn = this.ordinates[0];
        }
        return dReturn;
    }

    public final double getY() {
        double dReturn = Double.NaN;
        if ((this.ordinates != null) && (this.ordinates.length >= 2)) {
            dReturn = this.ordinates[1];
        }
        return dReturn;
    }

    public final double getZ() {
        double dReturn = Double.NaN;
        if ((this.ordinates != null) && (this.ordinates.length >= 3)) {
            dReturn = this.ordinates[2];
        }
        return dReturn;
    }

    /**
     * Any index at or past the dimension yields NaN rather than an error, so a 2D point reads its
     * third ordinate as NaN.
     */
    public double getOrd(int iOrd) {

        double dReturn = Double.NaN;

        if ((this.ordinates != null) && (iOrd < this.ordinates.length)) {
            dReturn = this.ordinates[iOrd];
        }

        return dReturn;
    }

    public final void setX(double x) {
        setOrd(x, 0);
    }

    public final void setY(double y) {
        setOrd(y, 1);
    }

    /**
     * Writing Z on a 2D point grows it to three dimensions through setOrd.
     */
    public final void setZ(double z) {
        setOrd(z, 2);
    }

    /**
     * Writes in place when the index exists; otherwise it replaces the array with one of length
     * iOrd + 1. For example, setOrd(5, 3) on (1, 2) gives (1, 2, NaN, 5).
     */
    public void setOrd(double dOrd, int iOrd) {
        if ((ordinates == null) || (iOrd >= ordinates.length)) {

            int iCurrent = 0;
            if (ordinates != null) {
                iCurrent = ordinates.length;
            }

            // grow the array; ordinates skipped over become NaN
            double[] dTemp = new double[iOrd + 1];
            for (int i = 0; i <= iOrd; i++) {
                if (i < iCurrent) {
                    dTemp[i] = ordinates[i];
                } else if (i == iOrd) {
                    dTemp[i] = dOrd;
                } else {
                    dTemp[i] = Double.NaN;
                }
            }
            ordinates = dTemp;
        } else {
            ordinates[iOrd] = dOrd;
        }
    }

    /**
     * Clears every ordinate to NaN but keeps the dimension, so getCoordinateDimension still
     * reports the old size.
     */
    public void setCoord() {
        int iDim = (ordinates == null) ? 0 : ordinates.length;
        for (int i = 0; i < iDim; i++) {
            ordinates[i] = Double.NaN;
        }
    }

    /**
     * Writes only ordinates 0 and 1, so a 3D point keeps its Z; an empty point grows to two
     * dimensions.
     */
    public void setCoord(double x, double y) {
        setOrd(x, 0);
        setOrd(y, 1);
    }

    public void setCoord(double x, double y, double z) {
        setOrd(x, 0);
        setOrd(y, 1);
        setOrd(z, 2);
    }

    /**
     * Each source ordinate is copied, growing to the source dimension (an empty point takes the
     * source's). Extra ordinates of this point keep their values.
     */
    public void setCoord(MutablePoint p) {
        if (p == null) {
            return;
        }

        int iDim = p.getCoordinateDimension();
        for (int i = 0; i < iDim; i++) {
            setOrd(p.getOrd(i), i);
        }
    }

    /**
     * Same copy rule as the MutablePoint overload, reading through the Point interface.
     */
    public void setCoord(Point p) {
        if (p == null) {
            return;
        }

        int iDim = p.getCoordinateDimension();
        for (int i = 0; i < iDim; i++) {
            setOrd(p.getOrd(i), i);
        }
    }

    /**
     * Does nothing unless there are at least two ordinates; a NaN offset or a NaN ordinate leaves
     * that ordinate unchanged, so an unset value never turns into a number.
     */
    public void move(double dx, double dy) {
        if ((ordinates == null) || (ordinates.length < 2)) {
            return;
        }

        if ((Double.isNaN(dx) != true) && (Double.isNaN(ordinates[0]) != true)) {
            ordinates[0] += dx;
        }
        if ((Double.isNaN(dy) != true) && (Double.isNaN(ordinates[1]) != true)) {
            ordinates[1] += dy;
        }
    }

    /**
     * Requires three ordinates; on a 2D point nothing moves at all, not even X and Y.
     */
    public void move(double dx, double dy, double dz) {
        if ((ordinates == null) || (ordinates.length < 3)) {
            return;
        }

        if ((Double.isNaN(dx) != true) && (Double.isNaN(ordinates[0]) != true)) {
            ordinates[0] += dx;
        }
        if ((Double.isNaN(dy) != true) && (Double.isNaN(ordinates[1]) != true)) {
            ordinates[1] += dy;
        }
        if ((Double.isNaN(dz) != true) && (Double.isNaN(ordinates[2]) != true)) {
            ordinates[2] += dz;
        }
    }

    /**
     * Shifts only the dimensions both points have: offset (1, 1, 1) moves a 2D point by (1, 1),
     * and a one-ordinate offset moves only X.
     */
    public void move(MutablePoint pOffset) {
        if ((ordinates == null) || (pOffset == null)) {
            return;
        }

        int iDim = pOffset.getCoordinateDimension();
        if (iDim > ordinates.length) {
            iDim = ordinates.length;
        }

        for (int i = 0; i < iDim; i++) {
            if ((Double.isNaN(pOffset.getOrd(i)) != true)
                    && (Double.isNaN(ordinates[i]) != true)) {
                ordinates[i] += pOffset.getOrd(i);
            }
        }
    }

    /**
     * An overload, not an override of Object.equals, so hash-based collections do not call it. A
     * null argument or an empty point counts as equal, and only shared dimensions are compared, so
     * (1, 2) equals (1, 2, 7).
     */
    public boolean equals(MutablePoint p) {
        boolean bRet = true;

        if ((p == null) || (ordinates == null)) {
            return bRet;
        }

        int iDim = p.getCoordinateDimension();
        if (iDim > ordinates.length) {
            iDim = ordinates.length;
        }

        for (int i = 0; i < iDim; i++) {
            // two NaN ordinates count as equal
            if ((!Double.isNaN(ordinates[i]) || !Double.isNaN(p.getOrd(i)))
                    && (ordinates[i] != p.getOrd(i))) {
                bRet = false;
                break;
            }
        }

        return bRet;
    }

    public int getCoordinateDimension() {
        int iDim = 0;
        if (ordinates != null) {
            iDim = ordinates.length;
        }
        return iDim;
    }

    /**
     * Builds the copy through the array constructor, which clones the ordinates so the two points
     * change independently.
     */
    public Object clone() throws CloneNotSupportedException {
        CoordPoint clone = new CoordPoint(ordinates);
        return clone;
    }

    /**
     * Prints each ordinate after a space, e.g. "CoordPoint ( 1.0 2.0 )"; an empty point prints as
     * "CoordPoint (null )".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CoordPoint (");

        if (ordinates == null) {
            sb.append("null");
        } else {
            for (int i = 0; i < ordinates.length; i++) {
                sb.append(" ");
                sb.append(ordinates[i]);
            }
        }
        sb.append(" )");
        return sb.toString();
    }
}
