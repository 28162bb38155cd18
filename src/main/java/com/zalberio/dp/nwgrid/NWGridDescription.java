package com.zalberio.dp.nwgrid;

import com.zalberio.coordsys.AffineTransform;
import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.util.grid.Inflection;
import com.zalberio.dp.util.grid.InflectionTable;
import com.zalberio.dp.util.grid.dd;
import com.zalberio.rf.grid.Grid;
import com.zalberio.rf.grid.GridColorClassification;
import com.zalberio.rf.grid.GridColorPoint;
import com.zalberio.rf.grid.GridRaster;

import java.awt.Color;
import java.util.Vector;

/**
 * Reads extent, size, color inflections and coordinate systems from an open grid. It never closes
 * the grid.
 */
public class NWGridDescription extends dd
{
  private String description;
  private int unusedIndex;
  private int unusedValue;
  private int classCount;
  private Color nullColor;
  private boolean usesDefaultTable = false;
  
  /**
   * NWGridDescription constructor
   * @param grid Grid
   * @throws Exception
   */
  public NWGridDescription( Grid grid ) throws Exception
  {
    // These are static fields, so every new description resets them for all instances.
    dd.a=false;
    dd.b =0;
    dd.c=0;
    dd.f=-2E37F;


    description = ((GridRaster)grid).getDescription();
    // Extent, columns and rows are read before the affine setup below, which uses them.
    super.i = ((GridRaster)grid).getExtent();
    super.m= ((GridRaster)grid).getCols();
    super.l = ((GridRaster)grid).getRows();



    Vector vgcc = null;
    try
    {
       // Classified grids yield classifications and the others color points. The casts below
       // assume this matches the cell type.
       if (grid.isClassified())
          vgcc = grid.getGridColorClassifications();
       else
          vgcc = grid.getGridColorPoints();
    }
    catch (Exception ex)
    {
      // If the color list cannot be read, a fixed three-step ramp is used instead.
      usesDefaultTable = true;
    }

    if (!usesDefaultTable)
    {
       // An empty list gives an empty inflection table, which colorizeFloats cannot index.
       classCount = vgcc.size();

       super.m_inflectionTable = new InflectionTable(classCount);

       int i=0;
       for( i=0;i<classCount;i++ )
       {
          if( ((GridRaster)grid).isCellTypeByte() )
          {
            GridColorClassification gcc = (GridColorClassification)vgcc.elementAt(i);
            // add to the table the elements iterated over
            super.m_inflectionTable.insertInflection(
               new Inflection(gcc.getValue(),gcc.getColor(),gcc.getText())
            );
          }
          else if( ((GridRaster)grid).isCellTypeShort() )
          {
            GridColorClassification gcc = (GridColorClassification)vgcc.elementAt(i);
            // add to the table the elements iterated over
            super.m_inflectionTable.insertInflection(
               new Inflection(gcc.getValue(),gcc.getColor(),gcc.getText())
            );
          }
          else if( ((GridRaster)grid).isCellTypeFloat() ||
                   ((GridRaster)grid).isCellTypeFloatAsShort() )
          {
            GridColorPoint gcp = (GridColorPoint)vgcc.elementAt(i);
            super.m_inflectionTable.insertInflection(
               new Inflection(gcp.getValue(),gcp.getColor(),null)
            );
          }
       }
    }
    else
    { 
       // Default ramp: 0 blue, 250 red, 500 white.
       super.m_inflectionTable = new InflectionTable(3);
       super.m_inflectionTable.insertInflection(new Inflection(0.0,java.awt.Color.blue,null));
       super.m_inflectionTable.insertInflection(new Inflection(250.0,java.awt.Color.red,null));
       super.m_inflectionTable.insertInflection(new Inflection(500.0,java.awt.Color.white,null));
    }

    nullColor = null;

    try
    {
       // Parses the grid's MapBasic coordsys string.
       super.k = com.zalberio.coordsys.CoordSys.createFromMapBasic( ((GridRaster)grid).getCoordSys() );
       
       // Create an affine transformation which maps from MapInfo coordinates
       // to pixel coordinates; i.e. flipped in Y direction.
       //
       // Three points on either side of the transformation are required.
       double[] mapXYtable = new double[6];

       // First point: top left of image
       mapXYtable[0] = super.i.xmin;
       // The top edge maps to image row 0, so Y is flipped.
       mapXYtable[1] = super.i.ymax;

       // Second point: bottom left of image
       mapXYtable[2] = super.i.xmin;
       mapXYtable[3] = super.i.ymin;

       // Third point: top right of image
       mapXYtable[4] = super.i.xmax;
       mapXYtable[5] = super.i.ymax;

       double[] imageXYtable = new double[6];

       // MapInfo top left corresponding to image (0,0)
       imageXYtable[0] = 0;
       imageXYtable[1] = 0;

       // MapInfo bottom left corresponding to image (0,rows)
       imageXYtable[2] = 0;
       // Example: an extent with y from 0 to 1000 and 500 rows maps ymin to row 500, so each row
       // spans 2 map units.
       imageXYtable[3] = super.l;

       // MapInfo top right corresponding to image (columns,0)
       imageXYtable[4] = super.m;
       imageXYtable[5] = 0;

       // Three point pairs fix the affine mapping. They are the top left, bottom left and top
       // right corners.
       AffineTransform nonFlipFT = new AffineTransform(mapXYtable,imageXYtable,3);

       super.j =new CoordSys(  super.k, nonFlipFT, 4);
    }
    catch (Exception ex)
    {
      // Any failure, including parsing the coordsys string, leaves the affine coordsys null.
      super.j = null;
    }

    // a was set false at the top of this constructor, so dump runs only if it changes in between.
    if( a )
       dump(grid);
  }


  /**
   * isHillshade 
   * @return boolean always false
   */
  public boolean isHillshade()
  {
    return false;
  }

  /**
   * getNumberOfInflections
   * @return int
   */
  public int getNumberOfInflections()
  {
    return super.m_inflectionTable.getNumberOfInflections();
  }

  /**
    * Prints the description and the cell type of the grid.
    * @param grid Grid
    */
  public void dump(Grid grid)
  {
   super.dump();
   
   if( ((GridRaster)grid).isCellTypeByte() )
            System.out.println("Cell type is Byte");
   else if( ((GridRaster)grid).isCellTypeShort() )
            System.out.println("Cell type is Short");
   else if( ((GridRaster)grid).isCellTypeFloat() )
            System.out.println("Cell type is Float");
   else if( ((GridRaster)grid).isCellTypeFloatAsShort() )
            System.out.println("Cell type is FloatAsShort");

   if( grid.isClassified() )
            System.out.println("table is classified");
   System.out.println("coordsys string is "+((GridRaster)grid).getCoordSys());
   
  }

}
