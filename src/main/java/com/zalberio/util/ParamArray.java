package com.zalberio.util;

import java.util.Arrays;
import java.util.Vector;

/**
 * An ordered array of string values, held as one value of a ParamList.
 */
public class ParamArray
{
    private String[] m_values;

    /**
     * Creates an array holding a copy of the given strings.
     */
    public ParamArray(String[] values)
    {
        m_values = values.clone();
    }

    /**
     * Returns a new Vector holding the strings in order.
     */
    public Vector cloneVector()
    {
        return new Vector(Arrays.asList(m_values));
    }

    public boolean equals(Object o)
    {
        return (o instanceof ParamArray) && Arrays.equals(m_values, ((ParamArray) o).m_values);
    }

    public int hashCode()
    {
        return Arrays.hashCode(m_values);
    }

    public String toString()
    {
        return Arrays.asList(m_values).toString();
    }
}
