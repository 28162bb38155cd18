package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 *
 * Matrix grid cell used for spatial sorting of arcs 
 *
 */
public class GridCell implements Serializable {
    
    /**
     * The endpoints are stored as the given references.
     */
    private Coordinate startPt;
    private Coordinate endPt;
    /**
     * Next cell in the chain sharing one grid slot. CoordGrid.add sets it when pushing a new head.
     */
    private GridCell    link;
    private int       refIndex;
    
    /**
     * Construct an empty cell
     *
     */
    public GridCell() {
        // The default cell has no endpoints, so isValid() is false, and it carries NULL_INDEX as
        // its refIndex.
        this(null, null, CogoConstants.NULL_INDEX);
    }
    
    
    /**
     * Construct the cell
     *
     * @param startPt   the starting point.
     * @param endPt     the ending  point.
     * @param refIndex the original element index.
     *
     */
    public GridCell(Coordinate startPt, Coordinate endPt, int refIndex) {
      ////
      //// Set properties
      setLink(null);
      setStartPt(startPt);
      setEndPt(endPt);
      setRefIndex(refIndex);
    }
    
   
    /**
     * Set cell link.
     *
     * @param cell   the cell link.
     *
     * @return          nothing [void]
     */
    public final void setLink(GridCell cell) {
      link = cell;
    }
       
    
    /**
     * Set starting point.
     *
     * @param coord   the Starting point.
     *
     * @return        nothing [void]
     */
    public final void setStartPt(Coordinate coord) {
      this.startPt = coord;
    }


    /**
     * Set ending point.
     *
     * @param coord   the ending  point.
     *
     * @return        nothing [void]
     */
    public final void setEndPt(Coordinate coord) {
      this.endPt = coord;
    }    
    

    /**
     * Set ending point ref index.
     *
     * @param index the ending point index.
     *
     * @return        nothing [void]
     */
    public final void setRefIndex(int index) {
      this.refIndex = index;
    }       
   
    
    /**
     * Get cell link.
     *
     * @param none.
     *
     * @retuen cell link. [GridCell]
     */    
    public final GridCell getLink() {
        return(link);
    }
    
    
    /**
     * Get starting point.
     *
     * @param none.
     *
     * @return starting point. [Coordinate]
     */
    public final Coordinate getStartPt() {
      return(startPt);
    }
    

    /**
     * Return ending point.
     *
     * @param none.
     *
     * @return ending point. [Coordinate]
     */
    public final Coordinate getEndPt() {
      return(endPt);
    }
    

    /**
     * Return ending point ref index.
     *
     * @param none.
     *
     * @return ending point index. [int]
     */
    public final int getRefIndex() {
      return(refIndex);
    }
    
    
    /**
     * Check cell validity.
     *
     * @param none.
     *
     * @return  valid or invalid cell. [boolean]
     */
    public final boolean isValid() {
        // Valid means both endpoints are set. The refIndex is not checked.
        return (getStartPt() != null && getEndPt() != null);
    }  
    
    
    /**
     * Return a string representation of a cell.
     *
     * @param                          none.
     *
     * @return string representation.  [string]
     */
    public String toString() {
        GridCell currentCell;
        StringBuffer sbuff = new StringBuffer();
        
        // An invalid head cell prints only its ref and does not walk its chain.
        if (!isValid()) {
            return(new String("Cell: - ref[" + getRefIndex() + "] - invalid"));
        }    
        
        currentCell = getLink();
        sbuff.append(new String("Cell: - ref[" + getRefIndex() + "] -" 
                                   + " Start: " + getStartPt().toString() +
                                   " - End:" + getEndPt().toString()));
                                 
        // Linked cells are printed without a validity check, so each needs both endpoints set.
        // Cells built by CoordGrid.add(Coordinate, Coordinate, int) always have them.
        while (currentCell != null) {
           sbuff.append(new String("\n"
                                   + "------>CellLink: - ref[" + currentCell.getRefIndex() + "] -"
                                   + " Start:" + currentCell.getStartPt().toString()                                   
                                   + " End:" + currentCell.getEndPt().toString())); 
            currentCell = currentCell.getLink();                     
        }
        return(sbuff.toString());     
    }
    
   
   /**
    * This method will be called when this object is 
    * garbage collected and should free allocated memory.
    */  
    public void finalize() throws Throwable {
        ////
        //// Kill all 
        startPt = endPt = null;
        // Dropping the link releases only this cell's reference to the rest of the chain.
        link = null;
        ////
        //// Finalize heredited
        super.finalize();
    }

} //GridCell
