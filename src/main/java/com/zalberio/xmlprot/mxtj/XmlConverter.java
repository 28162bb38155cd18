package com.zalberio.xmlprot.mxtj;

import com.zalberio.graphics.Rendition;
import com.zalberio.graphics.RenditionImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes objects as XML strings.
 */
public class XmlConverter
{
  private XmlConverter()
  {
  }

  /**
   * Writes a rendition as &lt;rendition&gt; with one element per clause, whose attributes are
   * the clause's properties, e.g.
   * &lt;rendition&gt;&lt;pen width="1" pattern="2" color="0"/&gt;&lt;/rendition&gt;.
   * A rendition that is no RenditionImpl is written with its properties unknown, as the default.
   */
  public static String toXmlStringAsRendition(Rendition rendition)
  {
    StringBuffer sb = new StringBuffer("<rendition>");
    if (rendition instanceof RenditionImpl)
    {
      RenditionImpl r = (RenditionImpl)rendition;
      // clauses in the order their first property was set
      List clauses = new ArrayList();
      for (Iterator it = r.getPropertyNames(); it.hasNext();)
      {
        String name = (String)it.next();
        String clause = name.substring(0, name.indexOf('.'));
        if (!clauses.contains(clause))
        {
          clauses.add(clause);
        }
      }
      for (int i = 0; i < clauses.size(); i++)
      {
        String clause = (String)clauses.get(i);
        sb.append('<').append(clause);
        for (Iterator it = r.getPropertyNames(); it.hasNext();)
        {
          String name = (String)it.next();
          if (name.startsWith(clause + "."))
          {
            String prop = name.substring(clause.length() + 1);
            sb.append(' ').append(prop).append("=\"").append(escape(r.getValue(clause, prop))).append('"');
          }
        }
        sb.append("/>");
      }
    }
    sb.append("</rendition>");
    return sb.toString();
  }

  private static String escape(String s)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
