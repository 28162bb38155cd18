package com.zalberio.dp.util.grid;

import java.util.Vector;

/**
 * The colour legend of a grid: its inflections in ascending value order.
 */
public class InflectionTable
{
  private Vector m_inflections;

  /**
   * InflectionTable constructor
   * @param size int expected number of inflections
   */
  public InflectionTable( int size )
  {
    m_inflections = new Vector(size);
  }

  /**
   * Inserts the inflection after those of a lower or equal value.
   * @param inflection Inflection
   */
  public void insertInflection( Inflection inflection )
  {
    int at = m_inflections.size();
    while (at > 0 && getAt(at - 1).getValue() > inflection.getValue())
      at--;
    m_inflections.insertElementAt(inflection, at);
  }

  public int getNumberOfInflections()
  {
    return m_inflections.size();
  }

  public Inflection getAt( int index )
  {
    return (Inflection)m_inflections.elementAt(index);
  }
}
