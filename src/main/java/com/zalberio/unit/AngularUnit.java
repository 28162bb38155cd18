package com.zalberio.unit;

/**
 * A unit of angle. Converting a linear unit to an angle gives the angle that distance subtends
 * at the centre of the earth, taken as a sphere of radius EARTH_RADIUS meters; for example,
 * degree.convert(1, Unit.kilometer) is about 0.009 degrees.
 */
public class AngularUnit extends Unit
{
    /**
     * The radius of the earth sphere in meters (the WGS 84 semi-major axis).
     */
    public static final double EARTH_RADIUS = 6378137.0;

    public static final AngularUnit degree = new AngularUnit("degree", "degree", 1.0);

    protected AngularUnit(String name, String abbreviation, double size)
    {
        super(name, abbreviation, size);
    }

    /**
     * Converts a value in unit, angular or linear, to this unit.
     */
    public double convert(double value, Unit unit)
    {
        if (unit instanceof AngularUnit)
            return value * unit.getSize() / getSize();
        double radians = value * unit.getSize() / EARTH_RADIUS;
        return Math.toDegrees(radians) / getSize();
    }
}
