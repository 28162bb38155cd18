package com.zalberio.spatialj.cogo;

import java.io.Serializable;
import java.util.Collection;

/**
 * CoGo strings
 *
 * This class is to represent all code of the library that is dedicated respectively for:
 * 1. Intersection output string     [intersection]
 * 2. Split output string            [splits]
 * 3. Envelope/Envelope grid         [grid]
 * 4. Coordinate
 * 
 */
public class CogoStrings implements Serializable {

    /**
     * Holds only static helpers, so the private constructor blocks instances.
     */
    private CogoStrings() { 
        ////
        //// Forbid instantiation
    }
    
    /**
     * Split string representation
     *
     * @param items    the string collection.
     *
     * @return         the string representation. [String]
     */
    public final static String toStringSplit(Collection items) { 
        // The collection is first turned into a Coordinate[][] by CoordinateLists.toArraySplit,
        // then printed by the array overload.
        return (toStringSplit(CoordinateLists.toArraySplit(items, false)));
    }
        
        
    /**
     * Split string representation
     *
     * @param splits   the string splits.
     *
     * @return         the string representation. [String]
     */
    public final static String toStringSplit(Coordinate[][] splits) {
        ////
        //// Get output string
      StringBuffer sbuff = new StringBuffer();
      
      // A null array and an empty array both print as the literal "null".
      if (splits == null || splits.length < 1) {  
        sbuff.append("null");
      } else {
        // The header counts every slot, including null ones. Nulls are skipped below, but the
        // printed indexes keep their array positions, so gaps can appear.
        sbuff.append("*** Split List of " + splits.length + " ***");
        for (int i = 0; i < splits.length; ++i) {
            if (splits[i] != null) {
                sbuff.append("\n");
                sbuff.append("Split Item[" + i + "]: ");
                sbuff.append(toStringCoord(splits[i]));
            }
        }       
      }
      return(sbuff.toString());
    }
    
    
    /**
     * Intersection string representation
     *
     * @param items   intersection list.
     *
     * @return        the string representation. [String] 
     */
    public final static String toStringIntr(IntersectionPoint[] items) {
        ////
        //// Get output string
      StringBuffer sbuff = new StringBuffer();
      
      if (items == null || items.length < 1) {  
        sbuff.append("null");
      } else {
        // The count includes null slots, which the loop skips while keeping original indexes.
        sbuff.append("*** Intersection List of " + items.length + " ***");
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
                sbuff.append("\n");
                sbuff.append("List[" + i + "]: ");
                sbuff.append(items[i].toString());
            }
        }        
      }
      return(sbuff.toString());       
    }
    
    
    /**
     * Grid string representation
     *
     * @param grid     the destination grid.
     *
     * @return         the string representation. [String] 
     */
    public final static String toStringGrid(CoordGrid grid) {
        ////
        //// Get output string
      StringBuffer sbuff = new StringBuffer();
      
      if (grid == null) {  
        sbuff.append("null");        
      } else {
          // The loops rely on the matrix being allocated as [getRY()][getRX()] by initCells.
          GridCell[][] matrix = grid.getMatrix();
          sbuff.append(grid.toString());
          sbuff.append("\n");
          for (int i = 0; i < grid.getRY(); ++i) {
              for (int j = 0; j < grid.getRX(); ++j) {
                  // A non-null slot heads a linked chain, and its toString prints every cell in
                  // that chain.
                  if (matrix[i][j] != null) {
                      sbuff.append("\n");
                      sbuff.append("Pos[" + i + "][" + j + ": " + matrix[i][j].toString());
                  }
              }
          }                 
      }
      return(sbuff.toString());     
    }
    
    
    
    /**
     * Coordinate string representation
     *
     * @param items   the coordinate list.
     *
     * @return        the string representation. [String]
     */
    public final static String toStringCoord(Coordinate[] items) {
        ////
        //// Get output string
      StringBuffer sbuff = new StringBuffer();
      
      // A null list and an empty list both print as "null". Null entries are skipped without
      // renumbering.
      if (items == null || items.length < 1) {  
        sbuff.append("null");
      } else {
        sbuff.append("*** Coordinates List of " + items.length + " ***");
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
                sbuff.append("\n");
                sbuff.append("List[" + i + "]: ");
                sbuff.append(items[i].toString());
            }
        }   
      }
      return(sbuff.toString());         
    }
    
        
    /**
     * Coordinate string representation
     *
     * @param items   the string collection.
     *
     * @return        the string representation. [String] 
     */
    public final static String toStringCoord(Collection items) { 
        // The collection is converted with CoordinateLists.toArrayCoord before printing.
        return(toStringCoord(CoordinateLists.toArrayCoord(items, false)));
    }
    

    /**
     * Print a coordinate to screen.
     *
     * @param items  the coordinate list.
     *
     * @return       nothing [void]
     */
    public final static void viewCoord(Coordinate[] items) {
        ////
        //// Print to screen     
        System.out.println(toStringCoord(items));
    }
    
        
    /**
     * Print a coordinate to screen.
     *
     * @param items  the coordinate list, not zClosed.[Coordinate vect]
     *
     * @return       nothing [void]
     */
    public final static void viewCoord(Collection items) {
        ////
        //// Print to screen
        viewCoord(CoordinateLists.toArrayCoord(items, false));    
    }
    
    
    
    /**
     * Print a vertex coordinate to the screen
     * vertex[0] = x
     * vertex[1] = y 
     *
     * @param vertex the coordinate.
     * @param size   the number of coordinate-vertex points.
     *
     * @return       nothing [void]
     */
    public final static void viewCoord(double[] vertex, int size) {
        ////
        //// Print to screen
        viewCoord(CoordinateLists.toArrayCoord(vertex, size));    
    }
    

}
