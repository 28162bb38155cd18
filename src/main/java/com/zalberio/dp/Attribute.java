package com.zalberio.dp;

/**
 * One attribute value of a feature. The type codes are 1 boolean, 2 and 4 integer, 3 short,
 * 5 float, 6 double, 7 string, 8 date and 9 decimal. An attribute set from a null object keeps
 * that object's type and is null.
 */
public class Attribute
{
  private int m_type = 7;
  private Object m_value = null;

  /**
   * Creates a null string attribute.
   */
  public Attribute()
  {
  }

  public Attribute(int value)
  {
    set(value);
  }

  public Attribute(float value)
  {
    set(value);
  }

  public Attribute(String value)
  {
    set(value);
  }

  /**
   * Creates a copy of attr.
   */
  public Attribute(Attribute attr)
  {
    m_type = attr.m_type;
    m_value = attr.m_value;
  }

  public void set(boolean value)
  {
    set(Boolean.valueOf(value));
  }

  public void set(Boolean value)
  {
    m_type = 1;
    m_value = value;
  }

  public void set(short value)
  {
    m_type = 3;
    m_value = Short.valueOf(value);
  }

  public void set(int value)
  {
    set(Integer.valueOf(value));
  }

  public void set(Integer value)
  {
    m_type = 4;
    m_value = value;
  }

  public void set(float value)
  {
    m_type = 5;
    m_value = Float.valueOf(value);
  }

  public void set(double value)
  {
    set(Double.valueOf(value));
  }

  public void set(Double value)
  {
    m_type = 6;
    m_value = value;
  }

  public void set(String value)
  {
    m_type = 7;
    m_value = value;
  }

  public void set(java.util.Date value)
  {
    m_type = 8;
    m_value = value;
  }

  public int getType()
  {
    return m_type;
  }

  public boolean isNull()
  {
    return m_value == null;
  }

  /**
   * Returns the value as text, or null when the value is null. A date gives yyyy-mm-dd.
   */
  public String getString()
  {
    if (m_value == null)
    {
      return null;
    }
    if (m_value instanceof java.util.Date)
    {
      return new java.sql.Date(((java.util.Date)m_value).getTime()).toString();
    }
    return m_value.toString();
  }

  /**
   * Returns a date value, or a string value in the form yyyy-mm-dd as a date.
   */
  public java.util.Date getDate() throws ConversionException
  {
    if (m_value instanceof java.util.Date)
    {
      return (java.util.Date)m_value;
    }
    if (m_value instanceof String)
    {
      try
      {
        return java.sql.Date.valueOf(((String)m_value).trim());
      }
      catch (IllegalArgumentException ex)
      {
      }
    }
    throw new ConversionException("Attribute value <" + m_value + "> is not a date");
  }

  /**
   * Returns a number value, or a string value read as a number.
   */
  public double getDouble() throws ConversionException
  {
    if (isNumeric())
    {
      return ((Number)m_value).doubleValue();
    }
    try
    {
      return Double.parseDouble(String.valueOf(m_value).trim());
    }
    catch (NumberFormatException ex)
    {
      throw new ConversionException("Attribute value <" + m_value + "> is not a number");
    }
  }

  private boolean isNumeric()
  {
    return m_value instanceof Number;
  }

  /**
   * Null attributes are equal to each other. Numbers are compared by value whatever their type,
   * other values by type and value.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof Attribute))
    {
      return false;
    }
    Attribute a = (Attribute)o;
    if (m_value == null || a.m_value == null)
    {
      return m_value == a.m_value;
    }
    if (isNumeric() && a.isNumeric())
    {
      return ((Number)m_value).doubleValue() == ((Number)a.m_value).doubleValue();
    }
    return m_type == a.m_type && m_value.equals(a.m_value);
  }

  public int hashCode()
  {
    if (m_value == null)
    {
      return 0;
    }
    if (isNumeric())
    {
      return Double.hashCode(((Number)m_value).doubleValue());
    }
    return m_value.hashCode();
  }

  public String toString()
  {
    return m_value == null ? "null" : getString();
  }
}
