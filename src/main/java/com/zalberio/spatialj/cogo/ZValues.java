package com.zalberio.spatialj.cogo;

/** provides methods for manipulating z and related values
 ***/
public class ZValues implements java.io.Serializable {

    /** Utility class, not instantiable.
     */
    private ZValues() {
    }

    /** returns default z value (0 or not set depending on OrdinateConverter)
     ***/
    public final static double getZ() {
        // Default z for ordinate 3 as given by OrdinateConverter; it may itself be an unset value.
        return OrdinateConverter.getOrdDefault(3);
    }

    /** returns the input z or the default z (0 or not set depending on OrdinateConverter) if the input is not valid
     ***/
    public final static double getZ(double inZ) {
        // Unset input is replaced by the default, which may still be unset.
        return (isUnset(inZ) ? getZ() : inZ);
    }

    /**
     * Calculates the Z value of a point lying dz above
     * or below the given point.
     *
     * @param from basic point
     * @param dz Z difference, replaced by the default z when unset
     *
     * @return double Z value
     */
    public final static double getZ(Coordinate from, double dz) {
        double z = getZ();
        if (from != null) {
            double diff = getZ(dz);
            // Needs both a set difference (after defaulting) and a set z on from; otherwise the
            // default is returned.
            if (!isUnset(diff) && !isUnset(from)) {
                z = from.getZ() + diff;
            }
        }
        return z;
    }

    /**
     * Returns the average Z value of two points, or the Z value
     * of the one point whose Z is set.
     *
     * @param p1 first point
     * @param p2 second point
     * @return double a valid Z value
     */
    public final static double getZ(Coordinate p1, Coordinate p2) {
        double z = getZ();
        if (p1 != null && p2 != null) {
            if (isUnset(p1) && isUnset(p2)) {
                z = getZ();
            } else if (!isUnset(p1) && isUnset(p2)) {
                z = p1.getZ();
            } else if (isUnset(p1) && !isUnset(p2)) {
                z = p2.getZ();
            } else {
                z = 0.5 * (p1.getZ() + p2.getZ());
            }
        }
        // Runs the result through getZ(double), so an unset z becomes the default.
        return getZ(z);
    }

    /**
     * Estimates the expected elevation by distance with its two
     * neighbour elevation values.
     *
     * @param p point whose Z is estimated
     * @param p1 first neighbour
     * @param p2 second neighbour
     *
     * @return double a valid Z value
     */
    public static final double getZ(Coordinate p, Coordinate p1, Coordinate p2) {
        double z = getZ();
        double diffZ = 0.0;
        double dist1 = 0.0,
            dist2 = 0.0;
        if (p != null) {
            // Order matters: the coincidence tests (tolerance 1e-10) run before interpolation, so
            // the divisor dist2 below is never 0 when p coincides with p1 and p2.
            if ((p1 == null) && (p2 == null)) {
                z = getZ();
            } else if ((p1 == null) && (p2 != null)) {
                z = p2.getZ();
            } else if ((p1 != null) && (p2 == null)) {
                z = p1.getZ();
            } else if (CogoCongruence.equals(p, p1, 1e-10)) {
                z = p1.getZ();
            } else if (CogoCongruence.equals(p, p2, 1e-10)) {
                z = p2.getZ();
            } else if (isUnset(p1) && isUnset(p2)) {
                z = getZ();
            } else if (!isUnset(p1) && isUnset(p2)) {
                z = p1.getZ();
            } else if (isUnset(p1) && !isUnset(p2)) {
                z = p2.getZ();
            } else {
                // Linear interpolation along the path p1 -> p -> p2. Example: z 10 and 20 with
                // distances 3 and 1 give 10 + 3*10/4 = 17.5.
                diffZ = p2.getZ() - p1.getZ();
                dist1 = CogoDistance.dist(p1, p);
                dist2 = dist1 + CogoDistance.dist(p, p2);
                z = p1.getZ() + dist1 * diffZ / dist2;
            }
        }
        return getZ(z);
    }

    /**
     * Calculates the expected z-value by distance with its four
     * neighbour elevation values.
     *
     * @param p point whose Z is estimated
     * @param p11 first neighbour of the first pair
     * @param p12 second neighbour of the first pair
     * @param p21 first neighbour of the second pair
     * @param p22 second neighbour of the second pair
     *
     * @return double a valid Z value
     */
    public final static double getZ(Coordinate p,
            Coordinate p11, Coordinate p12,
            Coordinate p21, Coordinate p22) {
        // Each pair is interpolated on its own, then the two results are averaged, or whichever
        // one is set is used.
        double z1 = getZ(p, p11, p12);
        double z2 = getZ(p, p21, p22);

        return getZ(z1, z2);
    }

    /**
     * Returns the average of two z-values, or the one that is set.
     *
     * @param z1 first z value
     * @param z2 second z value
     *
     * @return double a valid Z value
     */
    public final static double getZ(double z1, double z2) {
        if (isUnset(z1) && isUnset(z2)) {
            return getZ(Double.NaN);
        } else if (!isUnset(z1) && isUnset(z2)) {
            return getZ(z1);
        } else if (isUnset(z1) && !isUnset(z2)) {
            return getZ(z2);
        } else {
            // Example: 10 and 20 give 15.
            return getZ(0.5 * (z1 + z2));
        }
    }

    /** Returns the default z-value; the arc itself is not evaluated.
     **/
    public static final double getZ(Arc arc) {
        double z = getZ();

        if (arc == null || !arc.isValid()) {
        } else {
        }

        return z;
    }

    /**
     *
     * Gets the smaller of two Z values.
     */
    public final static double getMinZ(Coordinate p1, Coordinate p2) {
        double z = getZ();
        if (p1 != null && p2 != null) {
            if (isUnset(p1) && isUnset(p2)) {
                z = getZ();
            } else if (!isUnset(p1) && isUnset(p2)) {
                z = p1.getZ();
            } else if (isUnset(p1) && !isUnset(p2)) {
                z = p2.getZ();
            } else {
                z = Math.min(p1.getZ(), p2.getZ());
            }
        }
        return getZ(z);
    }

    /**
     *
     * Gets the greater of two Z values.
     */
    public final static double getMaxZ(Coordinate p1, Coordinate p2) {
        double z = getZ();
        if (p1 != null && p2 != null) {
            if (isUnset(p1) && isUnset(p2)) {
                z = getZ();
            } else if (!isUnset(p1) && isUnset(p2)) {
                z = p1.getZ();
            } else if (isUnset(p1) && !isUnset(p2)) {
                z = p2.getZ();
            } else {
                z = Math.max(p1.getZ(), p2.getZ());
            }
        }
        return getZ(z);
    }

    /**
     *
     * Returning the difference between two Z values.
     */
    public final static double DZ(Coordinate from, Coordinate to) {
        double z = getZ();
        if (from != null && to != null) {
            if (isUnset(from) && isUnset(to)) {
                z = getZ();
            } else if (!isUnset(from) && isUnset(to)) {
                z = getZ();
            } else if (isUnset(from) && !isUnset(to)) {
                z = getZ();
            } else {
                // Sign is to minus from: from z 5, to z 8 gives 3.
                z = to.getZ() - from.getZ();
            }
        }
        return getZ(z);
    }

    /**
     *
     * Returning the square of the difference between two Z-values.
     */
    public final static double squareDZ(Coordinate from, Coordinate to) {
        double sz = 0.0;
        double z = DZ(from, to);
        if (isUnset(z)) {
            sz = getZ();
        } else {
            // Example: DZ of -3 gives 9.
            sz = z * z;
        }
        return getZ(sz);
    }

    /**
     * Determines if a z, such as the z of a 2d coordinate is set or unset
     *
     * @param z double to test
     * @return true if the z is unset
     */
    public static final boolean isUnset(double z) {
        // Unset means OrdinateConverter does not accept z as a valid value for ordinate 3.
        return !OrdinateConverter.isValidOrd(z, 3);
    }

    /**
     * Determines if a Z, such as the Z of a 3d coordinate is unset
     *
     * @param pt Coordinate or null
     * @return true if the Z is unset or the point is null
     */
    public static final boolean isUnset(final Coordinate pt) {
        // A null point counts as unset, so callers may pass null.
        return (pt == null) || isUnset(pt.getZ());
    }
}
