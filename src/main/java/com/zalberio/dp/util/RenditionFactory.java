package com.zalberio.dp.util;

import com.zalberio.graphics.Rendition;
import com.zalberio.graphics.RenditionImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates renditions from style clauses, as the catalog's SYMBOL column and the rendition
 * columns hold them, e.g. "Pen (1,2,0) Brush (2,16777215,16777215)" or "Symbol (35,0,12)".
 */
public class RenditionFactory
{
  // property names of each clause, by number of arguments
  private static final String[] PEN = {"width", "pattern", "color"};
  private static final String[] BRUSH = {"pattern", "forecolor", "backcolor"};
  private static final String[] SYMBOL = {"shape", "color", "size"};
  private static final String[] FONT_SYMBOL = {"shape", "color", "size", "fontname", "fontstyle", "rotation"};
  private static final String[] BITMAP_SYMBOL = {"file", "color", "size", "customstyle"};
  private static final String[] FONT = {"name", "style", "size", "forecolor", "backcolor"};

  private RenditionFactory()
  {
  }

  /**
   * Parses the clauses Pen (or Line), Brush, Symbol and Font. A Symbol whose first argument is
   * quoted names a bitmap; one with six arguments is a font symbol.
   */
  public static Rendition createFromMapBasic(String style) throws Exception
  {
    RenditionImpl rendition = new RenditionImpl();
    int pos = 0;
    int len = style.length();
    while (true)
    {
      while (pos < len && Character.isWhitespace(style.charAt(pos))) pos++;
      if (pos >= len)
      {
        break;
      }
      int open = style.indexOf('(', pos);
      if (open == -1)
      {
        throw new Exception("Invalid style clause: " + style.substring(pos));
      }
      String clause = style.substring(pos, open).trim().toLowerCase();
      List args = new ArrayList();
      boolean quotedFirst = false;
      pos = open + 1;
      // read the arguments up to the closing parenthesis
      while (true)
      {
        while (pos < len && Character.isWhitespace(style.charAt(pos))) pos++;
        if (pos >= len)
        {
          throw new Exception("Unclosed style clause: " + style);
        }
        String arg;
        if (style.charAt(pos) == '"')
        {
          int end = style.indexOf('"', pos + 1);
          if (end == -1)
          {
            throw new Exception("Unclosed string in style: " + style);
          }
          arg = style.substring(pos + 1, end);
          quotedFirst = quotedFirst || args.isEmpty();
          pos = end + 1;
        }
        else
        {
          int end = pos;
          while (end < len && style.charAt(end) != ',' && style.charAt(end) != ')') end++;
          arg = style.substring(pos, end).trim();
          pos = end;
        }
        args.add(arg);
        while (pos < len && Character.isWhitespace(style.charAt(pos))) pos++;
        if (pos < len && style.charAt(pos) == ',')
        {
          pos++;
        }
        else if (pos < len && style.charAt(pos) == ')')
        {
          pos++;
          break;
        }
        else
        {
          throw new Exception("Invalid style clause: " + style);
        }
      }
      String[] names;
      if (clause.equals("pen") || clause.equals("line"))
      {
        clause = "pen";
        names = PEN;
      }
      else if (clause.equals("brush"))
      {
        names = BRUSH;
      }
      else if (clause.equals("symbol"))
      {
        names = quotedFirst ? BITMAP_SYMBOL : (args.size() == FONT_SYMBOL.length ? FONT_SYMBOL : SYMBOL);
      }
      else if (clause.equals("font"))
      {
        names = FONT;
      }
      else
      {
        throw new Exception("Unknown style clause: " + clause);
      }
      // brush and font may leave out their background color
      int min = (names == BRUSH || names == FONT) ? names.length - 1 : names.length;
      if (args.size() < min || args.size() > names.length)
      {
        throw new Exception("Wrong number of values in style clause: " + clause);
      }
      for (int i = 0; i < args.size(); i++)
      {
        rendition.setValue(clause, names[i], (String)args.get(i));
      }
    }
    return rendition;
  }
}
