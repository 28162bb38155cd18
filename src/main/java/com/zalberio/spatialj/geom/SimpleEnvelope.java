/*
 * Stores a two-dimensional axis-aligned bounding box as four doubles and grows it in place as
 * points and boxes are added. A box counts as empty when any bound is NaN or a minimum exceeds its
 * maximum. The no-argument constructor starts in that state, and each expand method overwrites all
 * four bounds on its first real input instead of merging with the placeholder values. The
 * containment and overlap tests report false whenever either side is empty. Ordinates past Y are
 * not stored, so getMinOrd and getMaxOrd return NaN for them.
 */
package com.zalberio.spatialj.geom;

import java.io.Serializable;

public class SimpleEnvelope implements Envelope, Cloneable, Serializable {

    /*
     * --------------------------------------------------------------------- *
     * Class Members *
     * ---------------------------------------------------------------------
     */

    private double minX, minY;

    /**
     * These bounds and the minimums are inclusive; no constructor checks that a minimum is at most
     * its maximum, so a reversed box simply reads as empty.
     */
    private double maxX, maxY;

    /*
     * --------------------------------------------------------------------- *
     * Public Member Functions *
     * ---------------------------------------------------------------------
     */

    public SimpleEnvelope() {
        // A minimum above the maximum makes isEmpty true, so the first expand replaces these
        // values rather than merging with them.
        minX = minY = Double.MAX_VALUE;
        maxX = maxY = Double.MIN_VALUE;
    }

    /**
     * Builds a zero-width, zero-height box at the point; Z is ignored, and a NaN coordinate leaves
     * the box empty.
     */
    public SimpleEnvelope(Point p) {
        minX = maxX = p.getX();
        minY = maxY = p.getY();
    }

    public SimpleEnvelope(MutablePoint coord) {
        minX = maxX = coord.getX();
        minY = maxY = coord.getY();
    }

    /**
     * Takes the corners as given without ordering them, so swapped corners give an empty box.
     */
    public SimpleEnvelope(MutablePoint lowerLeft, MutablePoint upperRight) {
        minX = lowerLeft.getX();
        minY = lowerLeft.getY();
        maxX = upperRight.getX();
        maxY = upperRight.getY();
    }

    public SimpleEnvelope(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * Copies only the X and Y bounds of any Envelope implementation.
     */
    public SimpleEnvelope(Envelope env) {
        minX = env.getMinX();
        minY = env.getMinY();
        maxX = env.getMaxX();
        maxY = env.getMaxY();
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    /**
     * Only ordinates 0 (X) and 1 (Y) exist; any other index gives NaN.
     */
    public double getMinOrd(int iOrd) {
        double dRet = Double.NaN;
        switch (iOrd) {
        case 0:
            dRet = minX;
            break;
        case 1:
            dRet = minY;
            break;
        default:
            dRet = Double.NaN;
            break;
        }
        return dRet;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getMaxOrd(int iOrd) {
        double dRet = Double.NaN;
        switch (iOrd) {
        case 0:
            dRet = maxX;
            break;
        case 1:
            dRet = maxY;
            break;
        default:
            dRet = Double.NaN;
            break;
        }
        return dRet;
    }

    /**
     * Returns a new two-dimensional CoordPoint on each call; the overload below reuses a point the
     * caller passes in.
     */
    public MutablePoint getLowerLeft() {
        return new CoordPoint(minX, minY);
    }

    /**
     * A null target is ignored.
     */
    public void getLowerLeft(MutablePoint lowerLeftPoint) {
        if (lowerLeftPoint != null) {
            lowerLeftPoint.setCoord(minX, minY);
        }
    }

    public MutablePoint getUpperRight() {
        return new CoordPoint(maxX, maxY);
    }

    public void getUpperRight(MutablePoint upperRightPoint) {
        if (upperRightPoint != null) {
            upperRightPoint.setCoord(maxX, maxY);
        }
    }

    /**
     * Not guarded by isEmpty: on a freshly built box this is Double.MIN_VALUE minus
     * Double.MAX_VALUE, a large negative number.
     */
    public double getWidth() {
        return maxX - minX;
    }

    public double getHeight() {
        return maxY - minY;
    }

    /**
     * The NaN checks are needed because any comparison with NaN is false, so a NaN bound would
     * never trip the min-above-max test below.
     */
    public boolean isEmpty() {
        boolean isEmpty = false;
        if ((Double.isNaN(minX))
                || (Double.isNaN(minY))
                || (Double.isNaN(maxX))
                || (Double.isNaN(maxY))) {
            isEmpty = true;
        }
        if ((minX > maxX) || (minY > maxY)) {
            isEmpty = true;
        }

        return isEmpty;
    }

    /**
     * Bounds are inclusive, so a point on an edge or a corner counts; an empty point or an empty
     * box gives false.
     */
    public boolean contains(Point p) {
        boolean isContained = false;

        if ((p == null) || (p.isEmpty())) {
            isContained = false;
        } else if (this.isEmpty()) {
            isContained = false;
        } else if ((p.getX() >= minX) && (p.getX() <= maxX)
                && (p.getY() >= minY) && (p.getY() <= maxY)) {
            isContained = true;
        } else {
            isContained = false;
        }
        return isContained;
    }

    /**
     * Tests X and Y only; NaN in either gives false.
     */
    public boolean contains(MutablePoint coord) {
        boolean isContained = false;

        if ((coord == null) || (Double.isNaN(coord.getX()))
                || (Double.isNaN(coord.getY()))) {
            isContained = false;
        } else if (this.isEmpty()) {
            isContained = false;
        } else if ((coord.getX() >= minX) && (coord.getX() <= maxX)
                && (coord.getY() >= minY) && (coord.getY() <= maxY)) {
            isContained = true;
        } else {
            isContained = false;
        }
        return isContained;
    }

    public boolean contains(double x, double y) {
        boolean isContained = false;
        if ((Double.isNaN(x)) || (Double.isNaN(y))) {
            isContained = false;
        } else if (this.isEmpty()) {
            isContained = false;
        } else if ((x >= minX) && (x <= maxX) && (y >= minY) && (y <= maxY)) {
            isContained = true;
        } else {
            isContained = false;
        }
        return isContained;
    }

    /**
     * Uses strict comparisons on all four sides, so a box that shares an edge with this one, or is
     * equal to it, is not contained. Example: (0,0,10,10) contains (1,1,9,9) but not (0,1,9,9).
     */
    public boolean contains(Envelope env) {
        boolean isContained = false;

        if ((env == null) || (env.isEmpty())) {
            isContained = false;
        } else if (this.isEmpty()) {
            isContained = false;
        } else if ((minX < env.getMinX()) && (minY < env.getMinY())
                && (maxX > env.getMaxX()) && (maxY > env.getMaxY())) {
            isContained = true;
        } else {
            isContained = false;
        }
        return isContained;
    }

    /**
     * Inclusive on every side, so boxes that only touch at an edge or a corner overlap. Example:
     * (0,0,1,1) and (1,1,2,2) overlap at the corner (1,1).
     */
    public boolean overlap(Envelope env) {
        boolean isOverlapping = false;
        if ((env == null) || (env.isEmpty())) {
            isOverlapping = false;
        } else if (this.isEmpty()) {
            isOverlapping = false;
        } else if ((minX <= env.getMaxX()) && (minY <= env.getMaxY())
                && (env.getMinX() <= maxX) && (env.getMinY() <= maxY)) {
            isOverlapping = true;
        } else {
            isOverlapping = false;
        }
        return isOverlapping;
    }

    /**
     * Changes this box and returns it. Ignored input leaves it untouched; on an empty box the
     * point becomes a zero-size box; otherwise each bound moves out only if the point lies beyond
     * it. Example: (0,0,2,2) expanded by (3,-1) becomes (0,-1,3,2).
     */
    public Envelope expand(Point p) {
        Envelope env = null;
        if ((p == null) || (p.isEmpty()) || (Double.isNaN(p.getX()))
                || (Double.isNaN(p.getY()))) {
            env = this;
        } else if (this.isEmpty()) {
            maxX = minX = p.getX();
            maxY = minY = p.getY();
            env = this;
        } else {
            double x = p.getX();
            double y = p.getY();

            minX = (x >= minX) ? minX : x;
            minY = (y >= minY) ? minY : y;
            maxX = (x <= maxX) ? maxX : x;
            maxY = (y <= maxY) ? maxY : y;
            env = this;
        }
        return env;
    }

    /**
     * Same rule as the Point overload, but here a NaN in X or Y is the only test that makes the
     * input ignored.
     */
    public Envelope expand(MutablePoint coord) {
        Envelope env = null;
        if ((coord == null) || (Double.isNaN(coord.getX()))
                || (Double.isNaN(coord.getY()))) {
            env = this;
        } else if (this.isEmpty()) {
            maxX = minX = coord.getX();
            maxY = minY = coord.getY();
            env = this;
        } else {
            double x = coord.getX();
            double y = coord.getY();

            minX = (x >= minX) ? minX : x;
            minY = (y >= minY) ? minY : y;
            maxX = (x <= maxX) ? maxX : x;
            maxY = (y <= maxY) ? maxY : y;
            env = this;
        }
        return env;
    }

    public Envelope expand(double x, double y) {
        Envelope env = null;
        if ((Double.isNaN(x)) || (Double.isNaN(y))) {
            env = this;
        } else if (this.isEmpty()) {
            maxX = minX = x;
            maxY = minY = y;
            env = this;
        } else {
            minX = (x >= minX) ? minX : x;
            minY = (y >= minY) ? minY : y;
            maxX = (x <= maxX) ? maxX : x;
            maxY = (y <= maxY) ? maxY : y;
            env = this;
        }
        return env;
    }

    /**
     * An empty argument, or one with a NaN bound, changes nothing; into an empty box the
     * argument's bounds are copied whole.
     */
    public Envelope expand(Envelope env) {
        Envelope outEnv = null;
        if ((env == null) || (env.isEmpty())
                || (Double.isNaN(env.getMinX()))
                || (Double.isNaN(env.getMinY()))
                || (Double.isNaN(env.getMaxX()))
                || (Double.isNaN(env.getMaxY()))) {
            outEnv = this;
        } else if (this.isEmpty()) {
            minX = env.getMinX();
            minY = env.getMinY();
            maxX = env.getMaxX();
            maxY = env.getMaxY();

            outEnv = this;
        } else {
            // These locals shadow the fields, so the merge below must write through this to reach
            // them.
            double minX = env.getMinX();
            double minY = env.getMinY();
            double maxX = env.getMaxX();
            double maxY = env.getMaxY();

            // Keeps the smaller minimums and the larger maximums: (0,0,2,2) merged with (1,-1,5,1)
            // gives (0,-1,5,2).
            this.minX = (minX >= this.minX) ? this.minX : minX;
            this.minY = (minY >= this.minY) ? this.minY : minY;
            this.maxX = (maxX <= this.maxX) ? this.maxX : maxX;
            this.maxY = (maxY <= this.maxY) ? this.maxY : maxY;
            outEnv = this;
        }
        return outEnv;
    }

    /**
     * Copies through the Envelope constructor, so the clone's bounds change independently of this
     * box.
     */
    public Object clone() throws CloneNotSupportedException {
        SimpleEnvelope clone = new SimpleEnvelope(this);
        return clone;
    }

    public String toString() {

        // Produces text such as "Envelope: {0.0,0.0, : 2.0,2.0} ".
        String bb = "" + minX + "," + minY + "," + " : " + maxX + "," + maxY;
        bb = "Envelope: {" + bb + "} ";

        return bb;
    }

}
