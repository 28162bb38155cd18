package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Creates a circle from three points on its
 * perimeter, a center point and a perimeter point, or a center
 * point and a radius.
 * Circle is cloneable. The clone method does not call
 * super.clone() but instead explicitly creates the object.
 */
public class Circle implements Serializable {
    /**
     * Create a new Circle object from centre and radius
     * @param centre Coordinate of Centre
     * @param radius double
     */
    public Circle(Coordinate centre, double radius) {
        // If centre is null the circle falls back to a default Coordinate with zero radius, which
        // isValid reports as invalid. The other constructors use the same fallback.
        setCentre(centre);
        if (getCentre() == null) {
            setCentre(new Coordinate());
            setRadius(0);
        } else {
            this.setRadius(radius);
        }
    }

    /**
    Creates a Circle object from a centre point and a perimeter point.
    @param centre Coordinate
    @param edgePoint Coordinate
    */
    public Circle(Coordinate centre, Coordinate edgePoint) {
        setCentre(centre);
        if (getCentre() == null) {
            setCentre(new Coordinate());
            setRadius(0);
        } else {
            this.setRadius(CogoDistance.dist(getCentre(), edgePoint));
        }
    }

    /**
     * Create a Circle object from three 3D points on the perimeter
     * of the circle.
     * @param p1 Coordinate - poisition on Circle
     * @param p2 Coordinate - position on Circle
     * @param p3 Coordinate - position on Circle
     */
    public Circle(Coordinate p1, Coordinate p2, Coordinate p3) {
        // makeCentre returns null for missing or co-linear points, and that case becomes the
        // zero-radius fallback. The radius is measured to p1 only, because p2 and p3 lie on the
        // same circle by construction.
        setCentre(this.makeCentre(p1, p2, p3));
        if (getCentre() == null) {
            setCentre(new Coordinate());
            setRadius(0);
        } else {
            this.setRadius(CogoDistance.dist(getCentre(), p1));
        }
    }

    /**
     * Create a Circle object
     * @param circle Circle - another circle
     */
    public Circle(Circle circle) {
        // A null or invalid source leaves centre unset, so the copy becomes a zero-radius circle
        // at a default Coordinate. The source is only read again when its centre was taken. The
        // centre object is shared with the source, not copied.
        if (circle != null) {
            if (circle.isValid()) {
                setCentre(circle.getCentre());
            }
        }
        if (getCentre() == null) {
            setCentre(new Coordinate());
            setRadius(0);
        } else {
            setRadius(circle.getRadius());
        }
    }

    /**
     * Return the central point of the circle
     * @return Coordinate
     */
    public final Coordinate getCentre() {
        return centre;
    }

    /**
     * Return the radius of the circle
     * @return double
     */
    public final double getRadius() {
        return radius;
    }

    /**
     * Return the Envelope of the Circle
     * @return Envelope
     */
    public final Envelope getEnvelopeCircle() {
        return EnvelopeUtil.getMBR(this);
    }

    public final void setRadius(double radius) {
        // Radius is stored as a magnitude, e.g. -2.5 becomes 2.5, so isValid only needs a lower
        // bound.
        this.radius = Math.abs(radius);
    }

    public final void setCentre(Coordinate centre) {
        this.centre = centre;
    }

    /**
     * Compute the centre of the circle through three points, or null if the
     * points are missing or co-linear.
     */
    public final Coordinate makeCentre(Coordinate p1, Coordinate p2, Coordinate p3) {
        Coordinate centrePt = null;
        if (p1 != null) {
            if (p2 != null) {
                if (p3 != null) {
                    // Cross product of the vectors p1->p3 and p1->p2, which is twice the signed
                    // triangle area. It is near zero when the points are co-linear. The threshold
                    // is absolute and does not depend on coordinate scale.
                    double denominator = (p1.DX(p3) * p1.DY(p2)) - (p1.DX(p2) * p1.DY(p3));
                    if (Math.abs(denominator) >= 1e-16) {
                        double gamma = .5 / denominator;
                        double numl1 = p1.squareDX(p3) + p1.squareDY(p3);
                        double numl2 = p1.squareDX(p2) + p1.squareDY(p2);
                        double numerx = (p1.DY(p2) * numl1) - (p1.DY(p3) * numl2);
                        double numery = (p1.DX(p3) * numl2) - (p1.DX(p2) * numl1);
                        // Z is taken from p1 and p3 only. p2 contributes to X and Y alone.
                        centrePt = new Coordinate(p1.getX() + (gamma * numerx), p1.getY() + (gamma * numery), ZValues.getZ(p1, p3));
                    }
                }
            }
        }
        return centrePt;
    }

    /**
     * Create the vertices of a circle used to symbolise this circle.
     * @param bClockwise boolean
     * @param settings ExpansionSettings
     * @return Coordinate[]
     */
    public Coordinate[] expand(boolean bClockwise, ExpansionSettings settings) {
        java.util.List asPoint = CogoExpander.expand(this, bClockwise, settings);
        Coordinate[] a = CoordinateLists.toArrayCoord(asPoint);
        return a;
    }

    /**
     * Return the number of vertices required to symbolise this circle for the given settings.
     * @param settings  ExpansionSettings
     * @return int - the number of vertices for this circle
     */
    public int getNumPoints(ExpansionSettings settings) {
        return CogoExpander.getNumPoints(this, settings);
    }

    /**
    Return the number of vertices required to approximate several arcs disjoint form the arcs.
    @param dNumParts int  The number of disjoint arcs to create.
    @param settings ExpansionSettings
    @return int The number of vertices required to perform the expansion
    */
    public int getNumPoints(int dNumParts, ExpansionSettings settings) {
        return CogoExpander.getNumPoints(this, dNumParts, settings);
    }

    /**
     * Is this a valid circle ?
     * <p>
     * <code>-1e-16 <= radius <= 1e-16</code> -> False <p>
     * @return boolean true if circle is a valid non-zero radius circle
     */
    public boolean isValid() {
        // Every constructor fallback marks an invalid circle with a zero radius. Any radius below
        // 1e-16 counts as invalid.
        return (this.getRadius() < 1e-16) ? false : true;
    }

    public String toString() {
        // Relies on centre being non-null, which every constructor ensures.
        return new String("CIRCLE <> radius:" + this.getRadius() + " <> Centre:" + this.getCentre().toString());
    }

    /**
     * Create a clone of this as a generic Object.
     * @return Object - a clone of this Circle
     */
    public Object clone() {
        // The copy constructor does the work, so an invalid circle clones to a zero-radius circle
        // at a default Coordinate rather than at its own centre.
        return new Circle(this);
    }

    public void finalize() throws Throwable {
        centre = null;
        super.finalize();
    }

    // data members
    private double radius;

    protected Coordinate centre = null;
}
