package com.zalberio.spatialj.cogo;

import java.io.Serializable;

/**
 * Grid matrix used for spatial sorting of arcs and splin.
 *
 */
public class CoordGrid implements Serializable {
    
    /**
     * The origin is the point from which column and row indexes are counted, in cell-size steps.
     */
    private double  originX;
    private double  originY; 
    private double  cellWidth;
    private double  cellHeight;
    /**
     * The count stored here is always |argument| + 1 (see setRX/setRY), not the value passed in.
     */
    private int   columnCount; 
    private int   rowCount;    
    /**
     * Indexed [row][column]. Each slot holds the head of a GridCell chain or null.
     */
    private GridCell[][] cells;
       
    /**
     * Construct a grid.
     *
     * @param originX   origin x.
     * @param originY   origin y.
     * @param cellWidth cell dx.
     * @param cellHeight  cell dy.
     * @param columnCount  number of cell-row.
     * @param rowCount  number of cell-column.
     *
     */
    public CoordGrid(double originX, double originY, 
                     double cellWidth, double cellHeight,
                     int columnCount, int rowCount) {
      ////
      //// Set properties
      setX(originX);
      setY(originY);
      setDX(cellWidth);
      setDY(cellHeight);
      // The counts must be set before initCells, which sizes the matrix from getRY()/getRX().
      setRX(columnCount);
      setRY(rowCount);
      ////
      //// Create grid matrix (pos - row/col)          
      initCells();              
    }

    
    /**
     * Initialize grid cells matrix.
     *
     * @return       nothing [void]
     */
    public final void initCells() {        
        // Any existing matrix and every chain hanging from it are discarded. The grid starts over
        // empty.
        if (cells != null) {
            cells = null;
        }         
        cells = new GridCell[getRY()][getRX()];      
    }
    

    /**
     * Set grid origin x.
     *
     * @param originX   origin x.
     *
     * @return          nothing [void]
     */
    public final void setX(double originX) {
      this.originX = originX;
    }
    

    /**
     * Set grid origin y.
     *
     * @param originY  origin y.
     *
     * @return         nothing [void]
     */
    public final void setY(double originY) {
      this.originY = originY;
    }   
    

    /**
     * Set cell horizontal sliding.
     *
     * @param cellWidth  cell dX
     *
     * @return           nothing [void]
     */
    public final void setDX(double cellWidth) {
      // A negative size is stored as its absolute value. Zero is accepted, after which the index
      // divisions divide by zero.
      this.cellWidth = Math.abs(cellWidth);
    }
  
    
    /**
     * Set cell vertical sliding.
     *
     * @param cellHeight  cell dY
     *
     * @return            nothing [void]
     */
    public final void setDY(double cellHeight) {
      this.cellHeight = Math.abs(cellHeight);
    }      
    
    
    /**
     * Set grid number of cell-row. To avoid negative
     * values remove +1pos.
     *
     * @param columnCount  number of cell-row.
     *
     * @return             nothing [void]
     */
    public final void setRX(int columnCount) {
      // Example: setRX(3) and setRX(-3) both give 4 columns, and setRX(0) gives 1.
      this.columnCount = Math.abs(columnCount) + 1;
    }
    
    
    /**
     * Set grid number of cell-column. To avoid 
     * negative values remove +1pos.
     *
     * @param rowCount   number of cell-column.
     *
     * @return           nothing [void]
     */
    public final void setRY(int rowCount) {
      // Example: setRY(5) or setRY(-5) gives 6 rows.
      this.rowCount = Math.abs(rowCount) + 1;
    }
    
    
    /**
     * Return grid starting structure x.
     *
     * @return  original x. [double]
     */
    public final double getX() {
      return(originX);
    }

    
    /**
     * Return grid origin structure y.
     *
     * @return  original y.      [double]
     */
    public final double getY() {
      return(originY);
    } 
    

    /**
     * Get grid cell horizontal sliding.
     *
     * @return  cell dx. [double]
     */
    public final double getDX() {
      return(cellWidth);
    }
    
    
    /**
     * Get grid cell vertical sliding. 
     *
     * @return  cell dy. [double]
     */
    public final double getDY() {
      return(cellHeight);
    }     
    
    
    /** 
     * Get number of cell-row that make up the grid.
     *
     * @return  number of cell-row.    [int]
     */
    public final int getRX() {
      return(columnCount);
    }
    
    
    /**
     * Get number of cell-column that make up the grid. 
     *
     * @return  number of cell-column. [int]
     */
    public final int getRY() {
      return(rowCount);
    }   
    
    
    /**
     * Get grid cell matrix.
     *
     * @return  cell matrix. [GridCell matrix]
     */
    public final GridCell[][] getMatrix() {
      return(cells);
    }
    
    
    /**
     * Get the Cell link.
     *
     * @param rowPos  ypos.
     * @param colPos  xpos.
     *
     * @return  cell link. [GridCell]
     */
    public final GridCell get(int rowPos, int colPos) {
        // An out-of-range position returns null, just as an unoccupied slot does.
        if (!isEmpty() && 
            rowPos >= 0 && rowPos < getRY() &&
            colPos >= 0 && colPos < getRX()) {            
            return(cells[rowPos][colPos]);
        } else {
            return(null);
        }                   
    }
    
    
    /**
     * Insert a cell into the grid structure.
     *
     * @param rowPos the y position.
     * @param colPos the x position.
     * @param cell   the cell link.
     *
     * @return       nothing [void]
     */
    public final void add(int rowPos, int colPos, GridCell cell) {
        // A null cell or an out-of-range position is ignored with no error.
        if (cell != null && !isEmpty() && 
            rowPos >= 0 && rowPos < getRY() &&
            colPos >= 0 && colPos < getRX()) {
            if (cells[rowPos][colPos] == null) {
                cells[rowPos][colPos] = cell;
            } else {
                // The new cell is pushed onto the head of the chain, so the most recent insert
                // comes first. Any link the cell already had is overwritten.
                cell.setLink(cells[rowPos][colPos]);
                cells[rowPos][colPos] = cell;
            }
        }                   
    }
    
    
    /**
     * Add a vertex coordinate array to grid.
     *
     * @param vertex   the lines vertex coords.
     * @param refIndex the original vertex index.
     *
     * @return       nothing [void]
     */
    public final void add(Coordinate[] vertex, int refIndex) {                
        if (cells != null &&
            vertex != null && vertex.length > 0) { 
            // A single point is inserted as a zero-length segment from the point to itself.
            if (vertex.length == 1) {
                add(vertex[0], vertex[0], refIndex);
            } else {
                // n points make n-1 segments, all tagged with the same refIndex.
                for (int i=0; i < vertex.length - 1; ++i) {
                    add(vertex[i], vertex[i+1], refIndex);
                }  
            }
        }                        
    }
    

    /**
     * Add a line to grid.
     *
     * @param refSp    the starting ref point.
     * @param refEp    the ending ref point.
     * @param refIndex the original vertex index.
     *
     * @return       nothing [void]
     */
    public final void add(Coordinate refSp, Coordinate refEp, int refIndex) {
        int x1, x2, y1, y2;
      
        if (cells != null && 
            refSp != null && refEp != null) {
            ////
            //// Get mr from ep
            Envelope mr = new Envelope(refSp, refEp);
            ////
            //// Get matrix position
            x1 = (int) ((mr.getLL().getX() - getX()) / getDX());
            // Index = (coordinate - origin) / cell size, truncated toward zero. With origin 0 and
            // DX 10, x = 25 gives column 2, and x = -5 also gives 0.
            x2 = (int) ((mr.getUR().getX() - getX()) / getDX());
            y1 = (int) ((mr.getLL().getY() - getY()) / getDY());
            y2 = (int) ((mr.getUR().getY() - getY()) / getDY());
            ////
            //// Insert cell into matrix
            if (x2 >= 0 && y2 >= 0) {
                // This runs only when both upper indexes are >= 0. Negative lower indexes are
                // raised to 0, so the part lying inside the grid is indexed. Indexes past the far
                // edge are dropped by add(row, col, cell). Every covered slot gets its own
                // GridCell, because one object's link field can sit in only one chain.
                for (int y = Math.max(y1, 0); y <= y2; ++y) {
                    for (int x = Math.max(x1, 0); x <= x2; ++x) {
                        add(y, x, new GridCell(refSp, refEp, refIndex));
                    }    
                }  
            }        
        }            
    }
         
    
    /**
     * Get the grid column [x position].
     *
     * @param px  x coord.
     * @param py  y coord.
     *
     * @return  column [int]
     */
    public final int getColumn(double px, double py) {
        ////
        //// Get x position into the matrix
        return((int) Math.floor((px - getX()) / getDX()));                                               
    }

                          
    /**
     * Get the grid row [y position].
     *
     * @param px  x coord.
     * @param py  y coord.
     *
     * @return  row [int]
     */
    public final int getRow(double px, double py) {
        ////
        //// Get y position into the matrix
        return((int) Math.floor((py - getY()) / getDY()));
    }

    
    /**
     * Get the grid column [x position].
     *
     * @param pcoord  coord.
     *
     * @return  column [int]
     */
    public final int getColumn(Coordinate pcoord) {
        // A null coordinate yields NULL_INDEX (-1). A non-null coordinate's index is not
        // bounds-checked, so it can fall outside the matrix.
        return(((pcoord == null) ? CogoConstants.NULL_INDEX :getColumn(pcoord.getX(), pcoord.getY())));    
    }

                          
    /**
     * Get the grid row [y position].
     *
     * @param pcoord  coord.
     *
     * @return  row [int]
     */
    public final int getRow(Coordinate pcoord) {
        return(((pcoord == null) ? CogoConstants.NULL_INDEX : getRow(pcoord.getX(), pcoord.getY())));
    }
    

    /**
     * Check if matrix is empty.
     *
     * @return  true  if grid matrix is empty.  [boolean]
     */
    public final boolean isEmpty() {
        // "Empty" means no matrix is allocated. A matrix whose slots are all null is not empty.
        return(cells == null);
    }
        
    
    /**
     * Return a string representation of an grid.
     * Format: orig[x,y]cellsize[dx, dy]size[rx,ry]
     *
     * @param               none.
     *
     * @return              grid representation. [string]
     */
    public String toString() {
        
        // The size printed is the stored counts, which include the +1 from setRX/setRY.
        return(new String("Grid - orig[" + getX() + "," + getY() + "]" + 
                          "- cell[" + getDX() + "," + getDY() + "]" +
                          "- size[" + getRX() + "," + getRY() + "]"));
    }
    
    
   /**
    * This method will be called when this object is 
    * garbage collected and should free allocated memory.
    */  
    public void finalize() throws Throwable {
        ////
        //// Kill all 
        cells = null;
        ////
        //// Finalize heredited
        super.finalize();
    }    
    
} //CoordGrid
