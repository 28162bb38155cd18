package com.zalberio.dp.nwgrid;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.util.dj;
import com.zalberio.dp.util.grid.Inflection;
import com.zalberio.dp.util.grid.InflectionTable;
import com.zalberio.dp.util.grid.db;
import com.zalberio.dp.util.grid.dd;
import com.zalberio.rf.grid.Grid;
import com.zalberio.rf.grid.GridException;
import com.zalberio.rf.grid.GridRaster;
import com.zalberio.rf.grid.Persistent;
import com.zalberio.util.DoublePoint;

import java.io.IOException;

/**
 * Class to contain methods for manipulating the information on
 * space occupied by a given NW Grid and methods
 * for reading color information from said grid
 */
public class NWGridTable extends db
{
    /**
     * Variable to contain the java representation of the NW grid
     */
    Grid grid;

    /**
     * Number of columns in the grid
     */
    int columns;

    /**
     * Number of rows in the grid
     */
    int rows;

    /**
     * -1 matches no block, so the first row request always reads from the grid.
     */
    private int cachedBlock = -1;
    private int spareBlock = -1;
    /**
     * With one row per read, each block is one row. rowsInBuffer is this value, capped by the
     * number of visible rows.
     */
    private int rowsPerRead = 1;
    private int rowsInBuffer;
    private int unusedOffset = 0;
    private int maxCacheBytes = 512 * 1024;
    private byte[] byteCells;
    private int[] shortCells;
    private float[] floatCells;

    NWGridDescription description;

    private boolean dirty = false;
    private int inflectionCount;

	/**
     * Standard Opaque Alpha Value
     */
    private static final int ALPHA_OPAQUE = 0xff000000;

    private static final boolean DEBUG = false;

    /**
     * NWGridTable constructor
     * pre-condition: sets the NW grid object to reference the nwgridname
     * @param nwgridname  String
     * @throws Exception
     *
     */
    public NWGridTable( String nwgridname ) throws Exception
    {
        // -1 width and height request every column and row.
        this(0,0,-1,-1, nwgridname);
    }

    /**
     * NWGridTable constructor
     * post-condition: sets the NW grid object to reference the nwgridname
     * and sets the initial request rectangle to the data covered by the grid
     * @param left int
     * @param top int
     * @param width int
     * @param height int
     * @param nwgridname String
     */
    public NWGridTable( int left, int top, int width, int height, String nwgridname ) throws Exception
    {

        // create grid using dj
        // if this fails, an exception is thrown
        grid = dj.getNWGrid();
        ((Persistent)grid).open(null, nwgridname);

        // get the information of interest from the grid and put it in
        // a NWGridDescription class object 
        description = new NWGridDescription( grid );
        // colorizeFloats indexes the inflection table with this count, so it must stay in step
        // with the table.
        inflectionCount = description.getNumberOfInflections();
        columns = description.getNumberOfColumns();
        rows = description.getNumberOfRows();

        // set the maximum request rectangle
        requestRect(left,top,width,height);
    }

    /**
     * getOnlyCoordSys
     * doesn't construct a full NWGridTable since this is potentially
     * a costly process
     * @param nwgridname String
     * @return CoordSys
     */
    public static CoordSys getOnlyCoordSys(String nwgridname)
      throws Exception
    {
      // Only the description is built. The grid is closed before the coordsys is returned.
      Grid grid = dj.getNWGrid();

      ((Persistent)grid).open(null, nwgridname);

      dd grid_dds;
      try
      {
        grid_dds = new NWGridDescription(grid);
      }
      finally
      {
        ((Persistent)grid).close();
      }

      return grid_dds.getCoordSys();
    }

    /**
     * getOnlyInflectionTable
     * doesn't construct a full NWGridTable since this is potentially
     * a costly process
     * @param nwgridname String
     * @return InflectionTable
     */
    public static InflectionTable getOnlyInflectionTable(String nwgridname)
      throws Exception
    {
       Grid grid = dj.getNWGrid();

       ((Persistent)grid).open(null, nwgridname);
       dd grid_dds;
       try
       {
         grid_dds = new NWGridDescription(grid);
       }
       finally
       {
         ((Persistent)grid).close();
       }

       return grid_dds.getInflectionTable();
    }

    /**
     * The grid stays open for the table's lifetime and is closed here.
     */
    protected void finalize() throws IOException
   {
      a();
   }

   // Closes the grid; errors while closing are ignored.
   protected void a()
   {
      // Close errors are swallowed so finalize never throws.
      try
      {
         ((Persistent)grid).close();
      }
      catch(Exception e)
      {
      }
   }

    /**
     * Reads the grid row starting at the given column and row into the
     * cell buffer, if it is not already cached, and converts it to ARGB values.
     * @param rowcol int   starting column
     * @param rowstart int starting row
     * @param rgbs int[]
     */
    protected void a( int rowcol,int rowstart, int[] rgbs ) throws Exception
    {
        // Rows are counted from the top of the request rectangle set by requestRect. Example: with
        // top 3 and 4 rows per buffer, row 10 gives relative row 7, which is block 1 at offset 3.
        int relativeRow = rowstart - super.h;
   
     
        int startingBlock   = relativeRow/rowsInBuffer;
        int startingOffset = relativeRow%rowsInBuffer;

         long offset    = 0;
         long newOffset = 0;

         // The grid is read again only when the block changes. Repeated requests within one block
         // reuse the buffer.
         if( startingBlock          != cachedBlock       )
         {
            // Each read fills rowsInBuffer rows of the clipped width from requestRect. Only the
            // array matching the cell type was allocated.
            try
            {
                
                // check NW grid cell type and read grid cell values
                // into the appropriate array
                // Assumes matrix dimension of cols x rows

                if( ((GridRaster)grid).isCellTypeByte() )
                {
                    ((GridRaster)grid).getBytes(byteCells,super.k, rowcol, rowstart, super.k, rowsInBuffer);                                                          
                }
                else if( ((GridRaster)grid).isCellTypeShort() )
                {
                    ((GridRaster)grid).getUShorts(shortCells, super.k, rowcol, rowstart, super.k, rowsInBuffer);
                }
                else if( ((GridRaster)grid).isCellTypeFloat() ||
                         ((GridRaster)grid).isCellTypeFloatAsShort() )
                {
                    ((GridRaster)grid).getFloats(floatCells, super.k, rowcol, rowstart, super.k, rowsInBuffer);
                }

                
                cachedBlock     = startingBlock;
            }
            catch( Exception e )
            {
               // A failed read leaves no block cached, so the block is read again on the next
               // request.
               cachedBlock = -1;
               throw e;
            }

         }

       
         // call colorization routine based on type of
         // NW grid cell values
         if( ((GridRaster)grid).isCellTypeByte() ) 
         {
             // startingOffset times the row width selects the row inside the buffer.
             colorizeBytes(byteCells,startingOffset * super.k,rgbs);	
         }
         else if( ((GridRaster)grid).isCellTypeShort() )
         {
             colorizeInts( shortCells, startingOffset * super.k, rgbs );	   
         }
         else if( ((GridRaster)grid).isCellTypeFloat() ||
                  ((GridRaster)grid).isCellTypeFloatAsShort() )
         {
             colorizeFloats( floatCells, startingOffset * super.k, rgbs );	   
         }
         

    }
   
    /**
     * Returns the attribute for the grid cell at the
     * given point. Returns an attribute equal to "null"
     * if the provided point is not in the data for the
     * grid. Returns null if there is some other error.
     * @param gridPoint DoublePoint
     * @return Attribute
     */
    public Attribute getCellValue(DoublePoint gridPoint)
    {
     // Float grids are read directly at the point. Byte and short grids are mapped to a cell
     // first.
     Attribute returnAttribute = null;
     try
     {
        if( ((GridRaster)grid).isCellTypeFloat() ||
            ((GridRaster)grid).isCellTypeFloatAsShort() )        
        {
        	float floatCellValue = ((GridRaster)grid).getFloatAtPoint(gridPoint);
        	// Values at or below -1e37 are no data and become the "null" attribute.
        	if (floatCellValue <= (-1.0E+37f))
        	{
        		returnAttribute = new Attribute("null");
        	}
        	else
        	{
        		returnAttribute = new Attribute(floatCellValue);
        	}	
        }
        else
        {
            // Byte and Short cell types are looked up by grid cell
            CoordTransform ct = new CoordTransform(getBasicCoordSys(),getCoordSys());
            DoublePoint ptToBeUsed = new DoublePoint();
            ct.forward(gridPoint,ptToBeUsed);
            // The cast truncates toward zero, so x of -0.5 lands in column 0 rather than outside
            // the grid.
            return getCellValue((int)ptToBeUsed.x, (int)ptToBeUsed.y);
        }
     }
     catch (GridException e)
     {
        
     }
      
     return returnAttribute;
    }

    /**
     * Returns null for cells out of bounds, and for class values with no matching inflection.
     */
    public Attribute getCellValue(int xCoord, int yCoord) throws GridException
    {
        Attribute nwGridCellValue = null;

        // Check to see that inputs are within bounds
        if ((xCoord < 0) || (xCoord >= columns))
        {
        	return null;
        }
        if ((yCoord < 0) || (yCoord >= rows))
        {
        	return null;
        }
        
        // Handle float and floatAsShort
        if( ((GridRaster)grid).isCellTypeFloat() ||
            ((GridRaster)grid).isCellTypeFloatAsShort() )        
        {
        	float[] floatValues = new float[1];
        	((GridRaster)grid).getFloats(floatValues, 1, xCoord, yCoord, 1, 1);
        	// Attribute is set to "null" for cell values at or
        	// below -1E+37.
        	if (floatValues[0] <= (-1.0E+37f))
        	{
        		nwGridCellValue = new Attribute("null");
        	}
        	else
        	{
        		nwGridCellValue = new Attribute(floatValues[0]);
        	}	
        }
        // Handle Byte and Short cell types
        else if ((((GridRaster)grid).isCellTypeByte())
        		|| (((GridRaster)grid).isCellTypeShort()))
        {
        	// Class Short type cell value to be unsigned
            // short, so a 1 x 1 integer array is used here.
            int[] shortValues = new int[1];
            // Both arrays start at 0 and only one is filled. The test below therefore reads the
            // value of the cell's actual type.
            byte[] byteValues = new byte[1];
            if( ((GridRaster)grid).isCellTypeShort() )        
            {
               ((GridRaster)grid).getUShorts(shortValues,1,xCoord,yCoord, 1, 1);
            }
            // Handle Byte cell types
            else
            {
               ((GridRaster)grid).getBytes(byteValues,1,xCoord,yCoord,1,1);	
            }
        	
        	// Check to see if a 0x00 is returned.  This signifies that
        	// "null" should be returned to the cell attribute.
            if ((shortValues[0] != 0) || (byteValues[0] != 0))
        	{
        		// Class values are matched against inflections in table order, and the first match
        		// wins.
        		InflectionTable it = description.getInflectionTable();
        		
        		// Variable to contain the classifyValue
        		String classifyValue = "";
        		for (
        			int table = 0;
        			table < it.getNumberOfInflections();
        			table++
        			)
            {
            	Inflection ifp = it.getAt(table);
                if( ((GridRaster)grid).isCellTypeShort() )
                {
                   if (shortValues[0] == (int)ifp.getValue())
                   {
                	classifyValue = ifp.getName();
                	nwGridCellValue  = new Attribute(classifyValue);
                    break;
                   }

                }
                else
                {
                   // Both sides are narrowed to signed bytes. An inflection of 200 becomes -56 and
                   // matches a raw cell byte of 0xC8.
                   if (byteValues[0] == (byte)((int)ifp.getValue()))
                   {
                	classifyValue = ifp.getName();
                 	nwGridCellValue  = new Attribute(classifyValue);
                	break;
                   }
                }
            }	
        	}
            else
            {
            	// Set nwGridCellValue cell value to be 
            	// "null".
            	nwGridCellValue = new Attribute("null");
            }
        }
        return nwGridCellValue;
    }

    /**
     * colorizeInts
     * @param vals int[]
     * @param blockOffset int
     * @param rgbs int[]
     */
    private void colorizeInts( int[] vals, int blockOffset, int[] rgbs )
    {
        InflectionTable it = description.getInflectionTable();

        // Buffer length divided by rows per buffer is one row's width. rgbs must hold at least
        // that many entries.
        int realBlockSize = vals.length/rowsInBuffer;

        // A 0 cell gets the null color, or 0 (fully transparent) when there is none.
        for( int i=0;i<realBlockSize;i++ )
        {
            // by convention, cells which have a value of 0
            // get the null color
            if (vals[i+blockOffset] != 0)
            {

                // compare against each inflection value
                for (
                        int table = 0;
                        table < it.getNumberOfInflections();
                        table++)
                {
                    Inflection ifp = it.getAt(table);
                    // A value with no matching inflection leaves rgbs[i] unchanged.
                    if (vals[i+blockOffset] == ifp.getValue())
                    {
                        rgbs[i] = argb(ifp.getRed(),
                            ifp.getGreen(), ifp.getBlue());

                        break;
                    }
                }
            }
            else // color transparent
            {
                if (description.getNullColor() == null)
                  rgbs[i] = 0;
                else
                  rgbs[i] = description.getNullColor().getRGB();
            }
        }
    }

    /**
     * colorizeBytes
     * Set colors based on byte values.
     * Similar to colorizeInts.
     * @param vals byte[]
     * @param blockOffset int
     * @param rgbs int[]
     */
    private void colorizeBytes( byte[] vals, int blockOffset, int[] rgbs )
    {
        InflectionTable it = description.getInflectionTable();

        // Same layout as colorizeInts: one row's width per call.
        int realBlockSize = vals.length/rowsInBuffer;

        for( int i=0;i<realBlockSize;i++ )
        {
            // by convention, cells which have a value of 0
            // get the null color
            if (vals[i+blockOffset] != 0)
            {

                // compare against each inflection value
                for (
                        int table = 0;
                        table < it.getNumberOfInflections();
                        table++)
                {
                    Inflection ifp = it.getAt(table);
                    if (vals[i+blockOffset] ==
                    		(byte)((int)ifp.getValue()))
                    {
                        rgbs[i] = argb(ifp.getRed(),
                            ifp.getGreen(), ifp.getBlue());

                        break;
                    }
                }
            }
            else // color transparent
            {
                if (description.getNullColor() == null)
                  rgbs[i] = 0;
                else
                  rgbs[i] = description.getNullColor().getRGB();
            }
        }
    }

    /**
     * Needs at least one inflection. The range tests treat inflection values as ascending by
     * index. Values at or below -1e37 get the null color, values at or beyond the ends get the end
     * colors, and values in between are blended.
     */
    private void colorizeFloats( float[] vals, int blockOffset, int[] rgbs )
    {
      int realBlockSize = vals.length/rowsInBuffer;

      for( int i=0;i<realBlockSize;i++ )
      {
         // by convention, cells with a value at or below -1e37
         // are null
           if (vals[i+blockOffset] <= (-1.0E+37f))
           {
        	 // set to null color, if any
             if (description.getNullColor() == null)
               rgbs[i] = 0;
             else
               rgbs[i] = description.getNullColor().getRGB();
           }
           else if (vals[i+blockOffset] <= description.m_inflectionTable.getAt(0).getValue())
           {
             // color less than or equal to the first inflection value
             // as the color of the first inflection color
             // getValue returns doubles
             rgbs[i] = argb( description.m_inflectionTable.getAt(0).getRed(),
                             description.m_inflectionTable.getAt(0).getGreen(),
                             description.m_inflectionTable.getAt(0).getBlue() );

           }
           else if (vals[i+blockOffset] >= description.m_inflectionTable.getAt(inflectionCount-1).getValue())
           {
             // color greater than or equal to the last inflection value
             // as the color of the last inflection color
             // getValue returns doubles
             rgbs[i] = argb( description.m_inflectionTable.getAt(inflectionCount-1).getRed(),
                             description.m_inflectionTable.getAt(inflectionCount-1).getGreen(),
                             description.m_inflectionTable.getAt(inflectionCount-1).getBlue() );
           }
           else
           {

          // Example with inflections 0 blue and 250 red: a value of 125 gives factor 0.5, so red
          // is 127, green 0 and blue 127.
          Inflection ifp1 = null;
          Inflection ifp2 = null;
          for( int j=0; j<(inflectionCount-1); j++ )
          {

              ifp1 = description.m_inflectionTable.getAt(j);
              ifp2 = description.m_inflectionTable.getAt(j+1);

              // test where value lies
              if( vals[i+blockOffset] > ifp1.getValue() &&
                  vals[i+blockOffset] <= ifp2.getValue() )
              {
                double scale = ifp2.getValue() - ifp1.getValue();
                // factor lies in (0, 1] because the value is above ifp1 and at or below ifp2.
                double factor = ((vals[i+blockOffset] - ifp1.getValue())/scale);
                rgbs[i] = argb( interpolate( ifp1.getRed(),ifp2.getRed(),factor ),
                                interpolate( ifp1.getGreen(),ifp2.getGreen(),factor ),
                                interpolate( ifp1.getBlue(),ifp2.getBlue(),factor ) );

                break;
              }
           }
        }
      }
    }

    /**
     * Returns a + (b - a) * factor, truncated toward zero. Example: a=255, b=0, factor 0.25 gives
     * 191.
     */
    private int interpolate( int a, int b, double factor )
    {
        double result = 0;

        double range = (double)b - (double)a;
        if (a == b)
          result = (double)a;
        else if( range < 0 )
        {
           // Same result as the other branch, written for a falling range: (a - b) * (1 - factor)
           // + b.
           result = ((range * -1) * (1 - factor)) + b;
        }
        else
        {
           result = (range * factor) + a;
        }

        return (int)result;
    }

    /**
     * argb
     * color argb using ALPHA_OPAQUE
     * @param r int
     * @param g int
     * @param b int
     * @return int
     */
    private int argb(int r,int g,int b)
    {
        // The parts are added, not masked, so each must be 0..255 or it spills into its neighbour.
        // Example: argb(255,0,0) is 0xFFFF0000.
        return ALPHA_OPAQUE + (r)*65536 + (g)*256 + b;
    }

    /**
     * getCoordSys
     * @return CoordSys
     */
    public CoordSys getCoordSys()
    {
        return description.getCoordSys();
    }

    /**
     * getBasicCoordSys
     * returns the basic coordsys of the grid
     * (for use with a coord transform)
     * @return CoordSys
     */
    public CoordSys getBasicCoordSys()
    {
        return description.getBasicCoordSys();
    }

    /**
     * requestRect
     * @param left int
     * @param top int
     * @param width int
     * @param height int
     */
    public void requestRect( int left, int top, int width, int height )
    {
        // A start beyond the grid is ignored, and the previous rectangle and buffers stay. A start
        // equal to the size passes and gives a width or height of 0.
        if( left > columns || top > rows)
        {
            return;
        }

        // Negative starts clamp to 0, and -1 sizes mean the full grid size before clipping.
        super.g  = left   < 0 ? 0 : left;
        super.h  = top    < 0 ? 0 : top;
        super.i = width  == -1 ? columns   : width;
        super.j = height == -1 ? rows : height;

        // Clipped to what lies right of and below the start. Example: 100 columns, left 30 and
        // width -1 give 70.
        super.k  = (super.i > (columns - super.g)) ? (columns - super.g) : super.i;
        super.l = (super.j > (rows - super.h)) ? (rows - super.h) : super.j;

        super.f   = new int[super.k];
        cachedBlock = -1;

        // Buffers are sized from the clipped width and rowsInBuffer, so they are rebuilt on every
        // accepted request.
        if( super.l < rowsPerRead ) rowsInBuffer = super.l;
        else
          rowsInBuffer = rowsPerRead;

        // allocate one of these, depending on the cell type
        if( ((GridRaster)grid).isCellTypeByte() )
          byteCells = new byte[ rowsInBuffer * super.k ];
        else if( ((GridRaster)grid).isCellTypeShort() )
          shortCells = new int[ rowsInBuffer * super.k ];
        else if( ((GridRaster)grid).isCellTypeFloat() ||
                 ((GridRaster)grid).isCellTypeFloatAsShort() )
          floatCells = new float[ rowsInBuffer * super.k ];
    }

    /**
     * getInflectionTable
     * @return InflectionTable
     */
    public InflectionTable getInflectionTable()
    {
      return description.getInflectionTable();
    }
}
