package com.zalberio.graphics;

import com.zalberio.util.ParamList;
import com.zalberio.xmlprot.mxtj.XmlConverter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A rendition held as style properties, each named by its clause and property, e.g. "pen.width",
 * "brush.forecolor", "symbol.shape". A rendition without properties is the default style.
 */
public class RenditionImpl implements Rendition
{
  private LinkedHashMap m_properties = new LinkedHashMap();

  public RenditionImpl()
  {
  }

  /**
   * Returns a new rendition of the default style.
   */
  public static Rendition getDefaultRendition()
  {
    return new RenditionImpl();
  }

  /**
   * Sets a property: clause is "pen", "brush", "symbol" or "font", name the property in it.
   */
  public void setValue(String clause, String name, String value)
  {
    m_properties.put(clause + "." + name, value);
  }

  public String getValue(String clause, String name)
  {
    return (String)m_properties.get(clause + "." + name);
  }

  /**
   * Returns the property names ("clause.name") in the order they were set.
   */
  public Iterator getPropertyNames()
  {
    return m_properties.keySet().iterator();
  }

  public ParamList getParamList()
  {
    ParamList pl = new ParamList();
    pl.put("rendition", XmlConverter.toXmlStringAsRendition(this));
    return pl;
  }

  /**
   * Renditions are equal when they hold the same properties.
   */
  public boolean equals(Object o)
  {
    return (o instanceof RenditionImpl) && m_properties.equals(((RenditionImpl)o).m_properties);
  }

  public int hashCode()
  {
    return m_properties.hashCode();
  }

  public String toString()
  {
    return m_properties.toString();
  }
}
