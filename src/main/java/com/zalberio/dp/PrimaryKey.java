package com.zalberio.dp;

/**
 * The key values that identify a feature. The values are copied, so a key keeps them when the
 * attributes it was made from are refilled for the next row.
 */
public class PrimaryKey
{
  private Attribute[] m_attributes;

  public PrimaryKey(Attribute[] attributes)
  {
    m_attributes = new Attribute[attributes.length];
    for (int i = 0; i < attributes.length; i++)
    {
      m_attributes[i] = (attributes[i] == null) ? null : new Attribute(attributes[i]);
    }
  }

  public Attribute getAttribute(int index)
  {
    return m_attributes[index];
  }

  /**
   * Keys are equal when they hold equal values in the same order.
   */
  public boolean equals(Object o)
  {
    return (o instanceof PrimaryKey) && java.util.Arrays.equals(m_attributes, ((PrimaryKey)o).m_attributes);
  }

  public int hashCode()
  {
    return java.util.Arrays.hashCode(m_attributes);
  }
}
