/*
 * Models a polygon whose boundary is one exterior ring plus an optional array of interior rings,
 * with no orientation rule on any ring. The exterior ring decides emptiness: while it is null the
 * polygon reports zero rings, a null envelope and empty enumerations, whatever the interior array
 * holds. Ring counts, enumerations, arrays and index lookups all take their sizes from
 * getNumRings, so index 0 is always the exterior ring and index k maps to interiorRings[k-1]. The
 * constructors copy ring references into a fresh interior array, and clone goes through the
 * RingSurface copy constructor, so copies share the Polyline objects.
 */
package com.zalberio.spatialj.geom.curve;

import com.zalberio.spatialj.geom.Envelope;
import com.zalberio.spatialj.geom.Polyline;
import com.zalberio.spatialj.geom.RingSurface;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * A CurvePolygon is a polygon with no restrictions. It can have any number of curved rings, and the Rings do not need to be
 * oriented in any particular way, for example the exterior ring can be oriented clockwise and the interior ring can be oriented counterclockwise.
 *
 */
public class CurvePolygon
    extends SurfaceBase
    implements RingSurface
{
    /**
     * The ring that surrounds the Polygon and defines its outer boundary.
     */
    private Polyline exteriorRing;

    /**
     * An optional set of rings that are enclosed by the exterior ring and are regions that are excluded from the Polygon's perimeter.
     */
    private Polyline[] interiorRings;

    /**
     * Leaves both rings null, so the polygon is empty, with the inherited 2D coordinate dimension
     * and no spatial reference.
     */
    public CurvePolygon() {
        this.exteriorRing = null;
        this.interiorRings = null;
    }

    public CurvePolygon(Polyline exteriorRing, Polyline[] interiorRings, int coordinateDimension,
                        Object spatialReference) {
        super(spatialReference);

        // Interior rings are kept only when an exterior ring exists; with a null exterior the
        // interior array stays null and the polygon is empty.
        if (exteriorRing != null) {
            this.exteriorRing = exteriorRing;

            // An empty interior array is stored as null so getNumRings needs only one null and
            // length check; elements go into a new array, so later changes to the caller's array
            // do not reach this polygon, though the Polyline objects themselves are shared.
            if(interiorRings != null && interiorRings.length > 0) {
                this.interiorRings =  new Polyline[interiorRings.length];
                for(int i = 0; i < interiorRings.length; i++) {
                    this.interiorRings[i] = interiorRings[i];
                }
            }
            else {
                this.interiorRings =  null;
            }
        }
        else {
            this.exteriorRing = null;
        }

        // Values below 1 are ignored by setCoordinateDimension, leaving the 2D preset.
        setCoordinateDimension(coordinateDimension);
    }

    /**
     * Splits a flat ring list: element 0 becomes the exterior and the rest the interiors, e.g.
     * three rings give exterior rings[0] and a two-element interior array holding rings[1] and
     * rings[2].
     */
    public CurvePolygon(Polyline[] rings, int coordinateDimension, Object spatialReference) {
        super(spatialReference);

        if(rings != null && rings.length > 0) {
            this.exteriorRing = rings[0];

            if(rings.length > 1) {
                this.interiorRings = new Polyline[rings.length - 1];
                for(int i = 1; i < rings.length; i++) {
                    this.interiorRings[i-1] = rings[i];
                }
            }
            else {
                this.interiorRings = null;
            }
        }
        else {
            this.interiorRings = null;
            this.exteriorRing = null;
        }

        setCoordinateDimension(coordinateDimension);
    }

    /**
     * Copies another ring surface's dimension, spatial reference and ring references; a null
     * argument yields an empty 2D polygon with no reference.
     */
    public CurvePolygon(RingSurface ringSurface) {
        int numRings;
        Polyline[] tempArray = null;

        if(ringSurface != null) {
            setCoordinateDimension(ringSurface.getCoordinateDimension());
            setSpatialReference(ringSurface.getSpatialReference());

            numRings = ringSurface.getNumRings();

            if(numRings > 0) {
                this.exteriorRing = ringSurface.getExteriorRing();

                // The interior array is sized from the source's ring count, not from the array it
                // returns; if that array is shorter or null the remaining slots stay null, and
                // extra elements are dropped.
                if(numRings > 1) {
                    this.interiorRings = new Polyline[numRings - 1];

                    tempArray = ringSurface.getInteriorRingArray();

                    if(tempArray != null) {
                        for(int i = 0; (i < tempArray.length) && (i < this.interiorRings.length); i++) {
                            this.interiorRings[i] = tempArray[i];
                        }
                    }
                }
                else {
                    this.interiorRings = null;
                }
            }
            else {
                this.exteriorRing = null;
            }
        }
        else {
            this.exteriorRing = null;
            this.interiorRings = null;
            setCoordinateDimension(2);
        }
    }

    // RingSurface implementation
    public Polyline getExteriorRing() {
        return isEmpty() ? null : exteriorRing;
    }

    /**
     * Builds a fresh Vector on each call; with no interior rings it yields an empty enumeration.
     */
    public Enumeration getInteriorRings() {
        Vector tempVect = null;
        int numInteriors = 0;

        numInteriors = getNumRings() -1;

        if (numInteriors > 0) {
            tempVect = new Vector(numInteriors);

            for(int i = 0; i < numInteriors; i++) {
                tempVect.addElement(interiorRings[i]);
            }
        }
        else {
            tempVect = new Vector(0);
        }

        return tempVect.elements();
    }

    /**
     * Unlike getInteriorRings, returns null rather than an empty array when there are no interior
     * rings; a non-null result is a new array of shared ring references.
     */
    public Polyline[] getInteriorRingArray() {
        Polyline [] tempArray = null;
        int numInteriors = 0;

        numInteriors = getNumRings() -1;

        if(numInteriors > 0) {
            tempArray = new Polyline[numInteriors];
            for(int i = 0; i < numInteriors; i++) {
                tempArray[i] = interiorRings[i];
            }
        }

        return tempArray;
    }

    /**
     * Example: an exterior with two interior rings gives 3, an exterior alone gives 1, and a null
     * exterior gives 0 even if interiorRings is set.
     */
    public int getNumRings() {
        if (isEmpty()) {
            return 0;
        }

        return (interiorRings != null && interiorRings.length > 0) ? (interiorRings.length + 1) : 1;
    }

    /**
     * Puts the exterior ring first, then the interiors in array order, matching the indices used
     * by getRingAt.
     */
    public Enumeration getRings() {
        Vector tempVect = null;
        int numRings = 0;

        numRings = getNumRings();

        if(numRings > 0) {
            tempVect = new Vector(numRings);

            tempVect.addElement(exteriorRing);

            for(int i = 0; i < numRings - 1; i++) {
                tempVect.addElement(interiorRings[i]);
            }
        }
        else {
            tempVect = new Vector(0);
        }

        return tempVect.elements();
    }

    /**
     * Returns null for an empty polygon; otherwise a new array whose slot 0 is the exterior ring.
     */
    public Polyline[] getRingArray() {
        Polyline [] tempArray = null;
        int numRings = 0;

        numRings = getNumRings();

        if(numRings > 0) {
            tempArray = new Polyline[numRings];

            tempArray[0] = exteriorRing;

            for(int i = 1; i < numRings; i++) {
                tempArray[i] = interiorRings[i-1];
            }
        }

        return tempArray;
    }

    public Polyline getRingAt(int ringIndex) {
        Polyline ring = null;

        // Out-of-range indices, including any index on an empty polygon, return null instead of
        // throwing; e.g. with two interiors, index 2 reads interiorRings[1] and index 3 returns
        // null.
        if(ringIndex < getNumRings() && ringIndex >= 0) {
            if(ringIndex == 0) {
                ring = exteriorRing;
            }
            else {
                ring = interiorRings[ringIndex -1];
            }
        }

        return ring;
    }

    public Envelope getEnvelope() {
        // The exterior ring's envelope stands for the whole polygon; the interior rings are not
        // consulted.
        return (isEmpty() ? null : exteriorRing.getEnvelope());
    }

    public boolean isEmpty() {
        return exteriorRing == null;
    }

    // GeometryBase implementation
    public Enumeration getAllIsolatedPoints() {
        // A polygon has no isolated points, so this enumeration is always empty.
        return new Vector(0).elements();
    }

    /**
     * Concatenates the segments of the exterior ring and then of each non-null interior ring, in
     * ring order; the Vector is presized to the exterior's segment count only and grows for the
     * interiors.
     */
    public Enumeration getAllSegments() {
        Vector tempVect     = null;
        Enumeration iter    = null;
        int numInteriors = 0;

        if (!(isEmpty())) {
            tempVect = new Vector(exteriorRing.getNumSegments());

            iter = exteriorRing.getAllSegments();
            while (iter != null && iter.hasMoreElements()) {
                tempVect.addElement(iter.nextElement());
            }

            numInteriors = getNumRings() - 1;

            for(int i = 0; i < numInteriors; i++) {
                iter = (interiorRings[i] != null) ? interiorRings[i].getAllSegments() : null;
                while (iter != null && iter.hasMoreElements()) {
                    tempVect.addElement(iter.nextElement());
                }
            }
        }
        else {
            tempVect = new Vector(0);
        }

        return tempVect.elements();
    }

    // Object implementation
    public Object clone()
        throws CloneNotSupportedException
    {
        // The ring array is new, but the Polyline objects are the same ones this polygon holds.
        return new CurvePolygon(this);
    }

    /**
     * Like formatBody, but drops each ring's text before its first '(' so only the parenthesised
     * part remains; null interior rings print as null.
     */
    protected String formatBodyTrimmed() {
        StringBuffer   buf          = new StringBuffer();
        String         ringStr      = "";
        String         ptsStr       = "";

        int            numInteriors = 0;

        buf.append("( ");

        if(!(isEmpty())) {
            ringStr = exteriorRing.toString();
            ptsStr = ringStr.substring(ringStr.indexOf("("));
            buf.append(ptsStr);
        }

        // Interiors are separated by ' , ', and an empty polygon still prints '( )'.
        numInteriors = getNumRings() - 1;

        for(int i = 0; i < numInteriors; i++) {
            buf.append(" , ");

            if(interiorRings[i] != null) {
                ringStr = interiorRings[i].toString();
                ptsStr = ringStr.substring(ringStr.indexOf("("));
                buf.append(ptsStr);
            }
            else {
                buf.append("null");
            }
        }

        buf.append(")");

        return buf.toString();
    }

    /**
     * Embeds each ring's full toString output between '( ' and ')', separated by ' , '.
     */
    protected String formatBody() {
        StringBuffer   buf          = new StringBuffer();
        int            numInteriors = 0;

        buf.append("( ");

        if(!(isEmpty())) {
            buf.append(exteriorRing.toString());
        }

        numInteriors = getNumRings() - 1;

        for(int i = 0; i < numInteriors; i++) {
            buf.append(" , ");

            if(interiorRings[i] != null) {
                buf.append(interiorRings[i].toString());
            }
            else {
                buf.append("null");
            }
        }

        buf.append(")");

        return buf.toString();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        // The type name is followed directly by the body, e.g. 'CurvePolygon( )' when empty.
        buf.append("CurvePolygon");
        buf.append(formatBody());

        return buf.toString();
    }
}
