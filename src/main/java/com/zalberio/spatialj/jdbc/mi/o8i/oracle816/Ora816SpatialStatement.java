package com.zalberio.spatialj.jdbc.mi.o8i.oracle816;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.oraso.OracleSRID;
import com.zalberio.spatialj.geom.SimpleEnvelope;
import com.zalberio.spatialj.jdbc.SpatialMetaData;
import com.zalberio.spatialj.jdbc.SpatialResultSet;
import com.zalberio.spatialj.jdbc.SpatialSQLException;
import com.zalberio.spatialj.jdbc.mi.SpatialDriver;
import com.zalberio.spatialj.jdbc.mi.MISpatialStatement;
import com.zalberio.spatialj.jdbc.mi.o8i.O8ISpatialConnection;
import com.zalberio.spatialj.jdbc.mi.SpatialMetaDataImpl;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Oracle spatial statement. It keeps the table coordinate system and metadata in the
 * MISpatialStatement fields, reads SRID and extents from ALL_SDO_GEOM_METADATA, and wraps every
 * native result set in an Ora816SpatialResultSet.
 */
public class Ora816SpatialStatement extends MISpatialStatement {
   // constants
   private static final String DEFAULT_SPATIAL_COLUMN = "GEOLOC";
   /**
    * Default column names, applied by initMetaData only when the metadata leaves the column null.
    */
   private static final String DEFAULT_RASTER_COLUMN = "GEOIMAGE";
  
   /** 
    * Constructor
    */
   public Ora816SpatialStatement(O8ISpatialConnection con, java.sql.Statement stmt) {
      super(con, stmt);
   }

   /*****************************************
    *  Abstracted Implementation Methods  
    *****************************************/
   // (abstract) Table Metadata Methods
   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#setCoordSys(com.zalberio.coordsys.CoordSys)
    */
   public void setCoordSys(CoordSys coordSys) throws SQLException {
	   // Get SRID from the CoordSys object
	   int srid = getCoordSysId(coordSys);

	   // Debugging
	   SpatialDriver.writeLog("MISpatialStatement:setCoordSys: CSID = " + srid);

	   // Set the coordinate system associated with the table
	   super.coordSys = coordSys;
   }

   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#getCoordSysId(com.zalberio.coordsys.CoordSys)
    */
   public int getCoordSysId(CoordSys coordSys) throws SQLException {
	   // Local decalrations
	   int srid = 0;

	   // Get the coordinate system; default to the current coordinate
	   // system if none is specified
	   if (coordSys == null) {
	      // A null argument falls back to the statement's own coordinate system, so a geometry
	      // with no spatial reference still gets the table SRID.
	      coordSys = super.coordSys;
	   }

	   // Get the SRID associated with coordinate system
	   if (coordSys != null) {
	      srid = OracleSRID.getSRIDFromCS(coordSys);
	   }
	   // Stays 0 when neither the argument nor the statement has a coordinate system, and callers
	   // pass that 0 on as the SRID.
	   return srid;
   }

   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#registerDBCoordSys(java.lang.String)
    */
   protected void registerDBCoordSys(String name) throws SQLException {
      // Nothing is registered with the database
   }

   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#getDBCoordSys()
    */
   protected CoordSys getDBCoordSys() throws SQLException {
	   // Get data
	   CoordSys coordSys = null;
	   String coordSysName = getDBCoordSysName();

	   // The database coordinate system name is only logged; no coordinate system is resolved
	   if (coordSysName != null) {
	      // Debug
	      SpatialDriver.writeLog("O8ISpatialStatement.getDBCoordSys:" + coordSysName);
	   }
	   return coordSys;
   }

   // (abstract) Metadata Methods
   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.SpatialStatement#setSpatialMetaData(com.zalberio.spatialj.jdbc.SpatialMetaData)
    */
   public void setSpatialMetaData(SpatialMetaData metaData) throws SQLException {
      // Declarations
      SpatialMetaDataImpl   mdImpl = (SpatialMetaDataImpl)metaData;

      // Get the coordinate system and validate it
      if (mdImpl.getCoordSys() == null) {
         // The check runs before any state changes, so rejected metadata leaves the current
         // metadata and coordinate system untouched.
         throw new SpatialSQLException("Missing mandatory coordinate system setting");      
      } else {
         // Set the coordinate system
         setCoordSys(mdImpl.getCoordSys());
      }

      // Update the metadata information and set a pointer to the statement-level metadata
      if (super.metaData != null) {
         // The old metadata object is detached before the field is overwritten, while a reference
         // to it still exists.
         super.metaData.detachStatement();
      }
      // A new SpatialMetaDataImpl is built from the argument rather than storing the argument
      // itself.
      super.metaData = new SpatialMetaDataImpl(mdImpl);              
      // The statement coordinate system ends up as the one held by the new metadata object,
      // replacing what setCoordSys stored above.
      super.coordSys = super.metaData.getCoordSys();
   }
    
   /* (non-Javadoc)
     * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#bindMetaData(com.zalberio.spatialj.jdbc.mi.SpatialMetaDataImpl)
     */
    protected void bindMetaData(SpatialMetaDataImpl mdImpl) throws SQLException {
      // Declarations
      String      queryString = null;
      // Declared outside both try blocks so each finally clause can close whichever result set is
      // open when a query fails.
      ResultSet   resultSet = null;

      // execute the superclass method
      super.bindMetaData(mdImpl);

      // The dimension is forced to 2 after the superclass bind, whatever the caller or superclass
      // had set.
      mdImpl.setDimension(2);

      // Look up the SRID registered for the spatial column
      queryString = new StringBuffer("select SRID from ALL_SDO_GEOM_METADATA ")
                        .append(" where owner = '").append(escapeLiteral(mdImpl.getOwnerName().toUpperCase())).append("' ")
                        .append(" and table_name = '").append(escapeLiteral(mdImpl.getTableName().toUpperCase())).append("' ")
                        .append(" and column_name = '").append(escapeLiteral(mdImpl.getSpatialColumn().toUpperCase())).append("'")
                        .toString();

      // Owner, table and column are upper-cased and quote-escaped before being embedded, to match
      // the dictionary's stored form of unquoted identifiers. Driver errors are rewrapped below
      // together with the failing query text and SQLState.
      try {
         // Perform the orginal query
         SpatialDriver.writeLog("O8I816SpatialStatement.readMetaData:" + queryString);
         // Both lookups run on the wrapped statement. Under JDBC this closes any result set the
         // statement currently has open.
         resultSet = super.statement.executeQuery(queryString);

         // Check if the query returned any vales
         if (resultSet.next()) {
            // The SRID is read before the close below, because a closed result set can no longer
            // be read.
            int srid = resultSet.getInt(1);

            // Close the result set to release the cursor
            resultSet.close();

            // Get the coordinate system information for the seleted record
            queryString = new StringBuffer("select a.wktext from mdsys.cs_srs a ")
                              .append(" where srid = ").append(srid).toString();
            SpatialDriver.writeLog("O8I816SpatialStatement.readMetaData:" + queryString);
            // This reuses the same statement and variable, so the finally block closes this second
            // result set.
            resultSet = super.statement.executeQuery(queryString);

            // Check if the query returned any vales
            if (resultSet.next()) {
               // Read the well-known text of the coordinate system; it is not used further
               resultSet.getString(1);
            } else {
               // No coordinate system information found for the spatial table
               throw new SpatialSQLException("Failed to get coordsys information of spatial table " + 
                                               mdImpl.getTableName());
            }
         } else {
            // Spatial table not found
            throw new SpatialSQLException("Failed to get coordsys information of spatial table " + 
                                            mdImpl.getTableName());
         }
      } catch (SQLException sqlExcp) {
         // THROW EXCEPTION - Invalid metadata query
         throw new SpatialSQLException("Invalid metadata query: " + queryString +
                                       ", SQLState:" + sqlExcp.getSQLState() +
                                       ", Message:" + sqlExcp.getMessage());
      } finally {
         // Clean up the result set, if necessary
         if (resultSet != null) {
            // This is also reached after the first result set was already closed above; JDBC
            // defines closing a closed ResultSet as a no-op.
            resultSet.close();
         }
      }

      // Look up the extents of the spatial column
      queryString = new StringBuffer("select sdo_lb, sdo_ub from table (select a.diminfo from ALL_SDO_GEOM_METADATA a ")
                        .append(" where owner = '").append(escapeLiteral(mdImpl.getOwnerName().toUpperCase())).append("' ")
                        .append(" and table_name = '").append(escapeLiteral(mdImpl.getTableName().toUpperCase())).append("' ")
                        .append(" and column_name = '").append(escapeLiteral(mdImpl.getSpatialColumn().toUpperCase())).append("')")
                        .toString();

      try {
         // Perform the orginal query
         SpatialDriver.writeLog("O8I816SpatialStatement.readMetaData:" + queryString);
         // The DIMINFO collection expands to one row per dimension.
         resultSet = super.statement.executeQuery(queryString);

         // Check if the query returned any vales
         if (resultSet.next()) {
            // one row per dimension: the first gives the x bounds, the second the y bounds
            double minx = resultSet.getDouble(1);
            double maxx = resultSet.getDouble(2);

            // At least two rows are required and fewer raise an error. Rows after the second are
            // never read.
            if (resultSet.next()) {
               double miny = resultSet.getDouble(1);
               double maxy = resultSet.getDouble(2);

               mdImpl.setEnvelope(new SimpleEnvelope(minx, miny, maxx, maxy));
            } else {
               // THROW EXCEPTION - No extents information found
               throw new SpatialSQLException("Failed to get extents information of spatial table " + 
                                             mdImpl.getTableName());
            }
         } else {
            // THROW EXCEPTION - No extents information found
            throw new SpatialSQLException("Failed to get extents information of spatial table " + 
                                          mdImpl.getTableName());
         }
      } catch (SQLException sqlExcp) {
         // THROW EXCEPTION - Invalid metadata query
         throw new SpatialSQLException("Invalid metadata query: " + queryString +
                                       ", SQLState:" + sqlExcp.getSQLState() +
                                       ", Message:" + sqlExcp.getMessage());
      } finally {
         // Clean up the result set, if necessary
         if (resultSet != null) {
            resultSet.close();
         }
      }
    }

    /**
     * Escapes single quotes so the value can be embedded in an SQL string literal
     */
    private static String escapeLiteral(String value) {
      // Doubling each single quote keeps the value inside the literal, so O'HARA becomes O''HARA.
      // A null value throws NullPointerException.
      return value.replace("'", "''");
    }

    /* (non-Javadoc)
     * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#unbindMetaData(com.zalberio.spatialj.jdbc.mi.SpatialMetaDataImpl)
     */
    protected void unbindMetaData(SpatialMetaDataImpl mdImpl) throws SQLException {
      // execute the superclass method
      super.unbindMetaData(mdImpl);
    }

    /* (non-Javadoc)
     * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#initMetaData(com.zalberio.spatialj.jdbc.mi.SpatialMetaDataImpl)
     */
    protected void initMetaData(SpatialMetaDataImpl mdImpl) throws SQLException {
      // Set default values
      if (mdImpl.getSpatialColumn() == null) {
         // Each default below is applied only when the field is null, so values the caller set are
         // kept.
         mdImpl.setSpatialColumn(DEFAULT_SPATIAL_COLUMN);
      }
      if (mdImpl.getRasterColumn() == null) {
         mdImpl.setRasterColumn(DEFAULT_RASTER_COLUMN);
      }
      if (mdImpl.getRendition() == null) {
         mdImpl.setRendition(SpatialMetaDataImpl.RENDITION);
      }
      // Dimensions 0 and 1 are raised to 2; higher values are kept.
      if (mdImpl.getDimension() < 2) {
         mdImpl.setDimension(SpatialMetaDataImpl.DIMENSION);
      }
      if (mdImpl.getCoordSys() == null) {
         mdImpl.setCoordSys(SpatialMetaDataImpl.COORDSYS);
      }   
    }
   
   /////////////////////////////////////////////////////////////////
   /////////////////////// MISpatialStatement //////////////////////
   /////////////////////////////////////////////////////////////////
   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#executeSpatialQuery(java.lang.String)
    */
   protected SpatialResultSet executeSpatialQuery(String queryString) throws SQLException {
      // Debugging
      SpatialDriver.writeLog("O8ISpatialStatement.executeSpatialQuery:" + queryString);
      
      // Execute the query and get the result set
      java.sql.ResultSet nativeResultSet = super.statement.executeQuery(queryString);

      // Create the spatial result set
      return new Ora816SpatialResultSet((O8ISpatialConnection)connection, this, nativeResultSet);
   }

   /**
    * Wraps the statement's current result set. JDBC returns null when there is none, and null is
    * then returned.
    */
   protected SpatialResultSet getSpatialResultSet() throws SQLException {
      // Get the ResultSet of the superclass
      ResultSet natResultSet = statement.getResultSet();
      if (natResultSet == null) {
         return null;
      }

      // Create the spatial result set
      return new Ora816SpatialResultSet((O8ISpatialConnection)connection, this, natResultSet);
   }
}
