package com.zalberio.unit;

/**
 * A unit of measure: a name, the abbreviation coordinate system strings use for it, and its size
 * in the base unit of its kind (meters for linear units, degrees for angular units).
 */
public class Unit
{
    public static final Unit meter = new Unit("meter", "m", 1.0);
    public static final Unit kilometer = new Unit("kilometer", "km", 1000.0);
    public static final Unit centimeter = new Unit("centimeter", "cm", 0.01);
    public static final Unit millimeter = new Unit("millimeter", "mm", 0.001);
    public static final Unit mile = new Unit("mile", "mi", 1609.344);
    public static final Unit nauticalMile = new Unit("nautical mile", "nmi", 1852.0);
    public static final Unit foot = new Unit("foot", "ft", 0.3048);
    public static final Unit surveyFoot = new Unit("survey foot", "survey ft", 1200.0 / 3937.0);
    public static final Unit yard = new Unit("yard", "yd", 0.9144);
    public static final Unit inch = new Unit("inch", "in", 0.0254);

    private static final Unit[] linearUnits = {
        meter, kilometer, centimeter, millimeter, mile, nauticalMile, foot, surveyFoot, yard, inch
    };

    private final String m_name;
    private final String m_abbreviation;
    private final double m_size;

    protected Unit(String name, String abbreviation, double size)
    {
        m_name = name;
        m_abbreviation = abbreviation;
        m_size = size;
    }

    /**
     * Returns the full name, e.g. "mile", "meter", "foot".
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Returns the abbreviation used in coordinate system strings, e.g. "m", "mi", "ft".
     */
    public String getAbbreviation()
    {
        return m_abbreviation;
    }

    /**
     * Returns the size of one of this unit in the base unit of its kind.
     */
    public double getSize()
    {
        return m_size;
    }

    /**
     * Converts a value given in unit to this unit; both must be of the same kind.
     */
    public double convert(double value, Unit unit)
    {
        if (unit.getClass() != getClass())
            throw new IllegalArgumentException("Cannot convert " + unit.getName() + " to " + m_name);
        return value * unit.m_size / m_size;
    }

    /**
     * Returns the linear unit with the given abbreviation (as in "m", "mi", "survey ft"), or null.
     */
    public static Unit fromAbbreviation(String abbreviation)
    {
        for (int i = 0; i < linearUnits.length; i++)
            if (linearUnits[i].m_abbreviation.equals(abbreviation))
                return linearUnits[i];
        return null;
    }

    public String toString()
    {
        return m_name;
    }
}
