package com.zalberio.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A list of named parameters. Values are strings, ints, booleans, nested ParamLists and
 * ParamArrays. Names are case sensitive. Two lists with the same contents are equal and have the
 * same hashCode, so a list can serve as (the source of) a cache key.
 */
public class ParamList
{
    private LinkedHashMap m_values = new LinkedHashMap();

    public ParamList()
    {
    }

    public void put(String name, String value)
    {
        m_values.put(name, value);
    }

    public void put(String name, int value)
    {
        m_values.put(name, new Integer(value));
    }

    public void put(String name, boolean value)
    {
        m_values.put(name, Boolean.valueOf(value));
    }

    public void put(String name, ParamList value)
    {
        m_values.put(name, value);
    }

    public void put(String name, ParamArray value)
    {
        m_values.put(name, value);
    }

    public boolean containsKey(String name)
    {
        return m_values.containsKey(name);
    }

    /**
     * Returns the value as a string, or null when the name is missing.
     */
    public String getString(String name)
    {
        return getString(name, null);
    }

    /**
     * Returns the value as a string, or def when the name is missing or has a null value.
     */
    public String getString(String name, String def)
    {
        Object v = m_values.get(name);
        return v == null ? def : v.toString();
    }

    /**
     * Returns the value as an int, or 0 when the name is missing.
     */
    public int getInt(String name)
    {
        return getInt(name, 0);
    }

    /**
     * Returns the value as an int (a string value is parsed), or def when the name is missing.
     */
    public int getInt(String name, int def)
    {
        Object v = m_values.get(name);
        if (v == null)
            return def;
        if (v instanceof Number)
            return ((Number) v).intValue();
        return Integer.parseInt(v.toString().trim());
    }

    /**
     * Returns the value as a boolean (a string value is true when it reads "true", in any case),
     * or def when the name is missing.
     */
    public boolean getBoolean(String name, boolean def)
    {
        Object v = m_values.get(name);
        if (v == null)
            return def;
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        return Boolean.valueOf(v.toString().trim()).booleanValue();
    }

    /**
     * Returns the nested list, or null when the name is missing.
     */
    public ParamList getParamList(String name)
    {
        return getParamList(name, null);
    }

    public ParamList getParamList(String name, ParamList def)
    {
        Object v = m_values.get(name);
        return v == null ? def : (ParamList) v;
    }

    /**
     * Returns the array, or null when the name is missing.
     */
    public ParamArray getParamArray(String name)
    {
        return (ParamArray) m_values.get(name);
    }

    /**
     * Returns the string, int and boolean values as Properties (nested lists and arrays are left
     * out), e.g. the "connectparams" list handed to a JDBC driver.
     */
    public Properties toProperties()
    {
        Properties p = new Properties();
        Iterator it = m_values.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry e = (Map.Entry) it.next();
            Object v = e.getValue();
            if (v != null && !(v instanceof ParamList) && !(v instanceof ParamArray))
                p.setProperty((String) e.getKey(), v.toString());
        }
        return p;
    }

    public boolean equals(Object o)
    {
        return (o instanceof ParamList) && m_values.equals(((ParamList) o).m_values);
    }

    public int hashCode()
    {
        return m_values.hashCode();
    }

    public String toString()
    {
        return m_values.toString();
    }
}
