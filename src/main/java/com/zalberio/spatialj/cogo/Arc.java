package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.ArrayList;

/**
<p>Defines a valid circlular arc using three points.
<p>The three defining points of the arc are the mid point, start point, and end point of the arc. The
defining points MUST NOT be co-linear (if so, the arc is not created).
<p>If invalid data is entered (e.g. coincident points) the circular arc is not created and <b>radius</b>
is set to zero.  It is recommended that <b>isValid</b> is checked when a new arc is created to detect
is the arc had been validly created.
<p>Arc is serializable and cloneable. The clone method does not call
super.clone() but instead explicitly creates and returns the object.
*/
public class Arc extends Circle implements Serializable {
    private Coordinate startPoint;
    private Coordinate midPoint;
    private Coordinate endPoint;
    private double startAngle;
    private double endAngle;

    /**
    Create an Arc object
    @param start Coordinate
    @param middle Coordinate
    @param end Coordinate
     */
    public Arc(Coordinate start, Coordinate middle, Coordinate end) {
        // The superclass derives centre and radius from the three points. Points and angles are
        // only set when that succeeds; otherwise they stay null and zero. computeAngles reads the
        // stored points, so it must follow the assignments.
        super(start, middle, end);
        if (super.isValid()) {
            startPoint = new Coordinate(start);
            midPoint = new Coordinate(middle);
            endPoint = new Coordinate(end);
            computeAngles();
        }
    }

    /**
    Create an Arc object
    @param centre Coordinate
    @param startPt Coordinate
    @param endPt Coordinate
    @param radius double
    @param isLeft boolean
    */
    public Arc(Coordinate centre, Coordinate startPt, Coordinate endPt, double radius, boolean isLeft) {
        // The radius is taken as a magnitude. setEndpoints then fits the given points onto that
        // circle and sets the radius to zero if it cannot.
        super(centre, radius);
        if (super.isValid()) {
            setEndpoints(startPt, endPt, isLeft);
            computeAngles();
        }
    }

    /**
    Create an Arc object
     * @param arc Arc
     */
    public Arc(Arc arc) {
        // Copies the points so the new arc does not share them with the source. A valid source
        // always has them set, because every failing path zeroes the radius.
        super(arc);
        if (super.isValid()) {
            startPoint = new Coordinate(arc.getStartPoint());
            midPoint = new Coordinate(arc.getMidPoint());
            endPoint = new Coordinate(arc.getEndPoint());
            computeAngles();
        }
    }

    /**
     * Return the start point of the circular arc.
     * @return Coordinate
     */
    public final Coordinate getStartPoint() {
        return startPoint;
    }

    /**
     * Return the middle point of the circular arc.
     * @return Coordinate
     */
    public final Coordinate getMidPoint() {
        return midPoint;
    }

    /**
     * Return the end point of the circular arc.
     * @return Coordinate
     */
    public final Coordinate getEndPoint() {
        return endPoint;
    }

    /**
     * Return the start angle measured as a degree bearing.
     * @return double
     */
    public final double getStartAngle() {
        return startAngle;
    }

    /**
     * Return the end angle measured as a degree bearing.
     * @return double
     */
    public final double getEndAngle() {
        return endAngle;
    }

    /**
     * Return the Envelope of the Circular Arc
     * @return Envelope
     */
    public final Envelope getEnvelopeArc() {
        return EnvelopeUtil.getMBR(this);
    }

    /**
     * Return the point on the arc at the mid angle, or null if the arc is invalid.
     * @return Coordinate
     */
    public final Coordinate getCentralPoint() {
        Coordinate centralPt = null;
        Coordinate center = null;
        if (!isValid()) return null;
        center = this.getCentre();
        // Uses the bearing from getMidAngle, not the stored midPoint, so the result follows
        // startAngle and endAngle.
        centralPt = CogoGeometry.projectPt(center, this.getRadius(), getMidAngle());
        return centralPt;
    }

    private final void computeAngles() {
        if (super.isValid()) {
            double area;
            // Cross product of the vectors from the mid point to the start and to the end. Its
            // sign gives the turn direction, and it is near zero when the points are co-linear.
            area = (this.getStartPoint().DX(this.getMidPoint()) * this.getEndPoint().DY(this.getMidPoint()))
                    - (this.getStartPoint().DY(this.getMidPoint()) * this.getEndPoint().DX(this.getMidPoint()));
            // Either sign stores the same bearings. Only the co-linear case within plus or minus
            // 1e-16 leaves both angles at zero.
            if (area > 1e-16) {
                startAngle = Angles.getAngleDeg(this.getCentre(), this.getStartPoint());
                endAngle = Angles.getAngleDeg(this.getCentre(), this.getEndPoint());
            } else if (area < -1e-16) {
                startAngle = Angles.getAngleDeg(this.getCentre(), this.getStartPoint());
                endAngle = Angles.getAngleDeg(this.getCentre(), this.getEndPoint());
            } else {
                startAngle = 0;
                endAngle = 0;
            }
        }
    }

    private final void setEndpoints(Coordinate startPt, Coordinate endPt, boolean isLeft) {
        Coordinate newStart = null;
        Coordinate newEnd = null;
        Coordinate newMiddle = null;
        if (startPt == null || endPt == null || !isValid()) {
            this.setRadius(0);
            return;
        }
        // Start and end are projected onto the circle at the stored radius, so the kept points lie
        // on the circle even when the inputs do not.
        newStart = CogoGeometry.projectPt(getCentre(), startPt, this.getRadius());
        newEnd = CogoGeometry.projectPt(getCentre(), endPt, this.getRadius());
        newMiddle = CogoGeometry.getMiddlePt(this.getCentre(), startPt, endPt, this.getRadius(), isLeft);
        if (newMiddle == null || newStart == null || newEnd == null) {
            this.setRadius(0);
            return;
        }
        // Only the null check matters here. The computed centre is discarded and the stored centre
        // kept.
        Coordinate center = makeCentre(newStart, newMiddle, newEnd);
        if (center == null) {
            this.setRadius(0);
            return;
        }
        // The fields are only written after every check passes, so a failure leaves them null for
        // a new arc.
        startPoint = newStart;
        midPoint = newMiddle;
        endPoint = newEnd;
    }

    /**
    The orientation of a defined <b>Arc</b>.
    <p>The three points defining an arc must not be colinear: if they are the arc is not created
    and the radius set to zero (i.e. isValid() returns false). An arc defined by three points is
    always unique.
    @return boolean <b>true</b> if the arc is clockwise, <b>false</b> if it is anti-clockwise.
    */
    public final boolean isClockwise() {
        // An invalid arc reports clockwise, and so does a near co-linear one. Only an area below
        // -1e-16 gives anticlockwise.
        if (!isValid()) return true;
        double area;
        area = (this.getStartPoint().DX(this.getMidPoint()) * this.getEndPoint().DY(this.getMidPoint()))
                - (this.getStartPoint().DY(this.getMidPoint()) * this.getEndPoint().DX(this.getMidPoint()));
        if (area < -1e-16) {
            return false;
        } else
        {
            return true;
        }
    }

    /**
    The angle subtended between the start point of an arc and the mid point of an arc.
    <p>The angle is measured in degrees.
    <p>If the arc is invalid (i.e. <b>isValid()</b> returns false) a degree value of zero is returned.
    @return double The midpoint angle measured as a bearing in degrees.
    */
    public final double getMidAngle() {
        double midAngle;
        if (!isValid()) return 0.0;
        // The plain average can land on the far side of the circle. For example, a clockwise arc
        // with start 10 and end 90 averages to 50, which lies between them, so 230 is used
        // instead.
        midAngle = (this.getEndAngle() + this.getStartAngle()) * 0.5;
        if (this.isClockwise() == true) {
            if (midAngle > this.getStartAngle() && midAngle < this.getEndAngle()) {
                midAngle = Angles.AMOD(midAngle + 180.0, 360.0);
            }
        } else if (midAngle < this.getStartAngle() && midAngle > this.getEndAngle()) {
            midAngle = Angles.AMOD(midAngle + 180.0, 360.0);
        }
        // AMOD keeps the sign of its input, so APOS lifts any negative result into the 0-360
        // range.
        midAngle = Angles.APOS(midAngle, 360.0);
        return midAngle;
    }

    /**
     * Return the cord height of the arc -
     * The cord is defined by the line between the start point and the end
     * point, the cord height is the perpendicular distance between that line
     * and the mid point of the arc.
     * @return double value for the cord height.
     */
    public final double getCordHigh() {
        if (!isValid()) return 0.0;
        Coordinate cordPt = null;
        // Point on the start-end chord, found with tolerance 1e-10. The height is its distance to
        // the point at the mid angle.
        cordPt = CogoGeometry.projectCrd(getCentre(), getStartPoint(), getEndPoint(), true, 1.0E-10);
        double len = CogoDistance.dist(getCentralPoint(), cordPt);
        return len;
    }

    /**
     * Create the vertices of an arc used to symbolise this arc.
     * @param settings ExpansionSettings
     * @return Coordinate[] array of Coordinates representing arc
     */
    public final Coordinate[] expand(ExpansionSettings settings) {
        java.util.List asPoint = CogoExpander.expand(this, settings);
        Coordinate[] a = CoordinateLists.toArrayCoord(asPoint);
        return a;
    }

    /**
     * Return the number of vertices required to symbolise this arc for the given settings.
     * @param settings ExpansionSettings
     * @return int - the number of vertices for this circle
     */
    public final int getNumPoints(ExpansionSettings settings) {
        return CogoExpander.getNumPoints(this, settings);
    }

    /**
    Return the number of vertices required to approximate several arcs disjoint form the arcs.
    @param dNumParts int  The number of disjoint arcs to create.
    @param settings ExpansionSettings
    @return int The number of vertices required to perform the expansion
     */
    public final int getNumPoints(int dNumParts, ExpansionSettings settings) {
        return CogoExpander.getNumPoints(this, dNumParts, settings);
    }

    public String toString() {
        // Invalid arcs may have null points, so validity is checked before they are printed.
        if (!isValid()) return (new String("Invalid Circular Arc\n"));
        else {
            return new String(
                    "ARC "
                            + " radius:"
                            + this.getRadius()
                            + " <> Centre:"
                            + this.getCentre().toString()
                            + "\n"
                            + "     start :"
                            + this.getStartPoint().toString()
                            + "\n"
                            + "     middle:"
                            + this.getMidPoint().toString()
                            + "\n"
                            + "     end   :"
                            + this.getEndPoint().toString());
        }
    }

    public Object clone() {
        // Through the copy constructor, an invalid arc clones with null points and a zero radius.
        return new Arc(this);
    }

    public void finalize() throws Throwable {
        startPoint = null;
        midPoint = null;
        endPoint = null;
        super.finalize();
    }
}
