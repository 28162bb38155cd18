package com.zalberio.spatialj.jdbc.mi.o8i.oracle816;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.coordsys.oraso.OracleSRID;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.sdo.sdo_geometry;
import com.zalberio.spatialj.geom.util.GeometryTransformer;
import com.zalberio.spatialj.jdbc.SpatialMetaData;
import com.zalberio.spatialj.jdbc.SpatialResultSet;
import com.zalberio.spatialj.jdbc.mi.SpatialDriver;
import com.zalberio.spatialj.jdbc.mi.MISpatialPreparedStatement;
import com.zalberio.spatialj.jdbc.mi.o8i.O8ISpatialConnection;
import com.zalberio.spatialj.jdbc.mi.SpatialMetaDataImpl;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;

/**
 * Prepared statement variant. Metadata and coordinate-system calls go to an Ora816SpatialStatement
 * over the same JDBC statement. Geometry binding uses this object's own adapter and fields.
 */
public class Ora816SpatialPreparedStatement extends MISpatialPreparedStatement {
	  /**
	   * The delegate has its own metaData and coordSys fields, separate from this object's.
	   * setCoordSys and setSpatialMetaData copy the coordinate system back here.
	   */
	  private Ora816SpatialStatement delegate;
	  
	  /** 
	    * Constructor
	    */
	   public Ora816SpatialPreparedStatement(O8ISpatialConnection con, java.sql.PreparedStatement stmt) {
	      super(con, stmt);
	      // This wraps the same underlying statement handed to the superclass, so metadata queries
	      // run by the delegate execute on it.
	      delegate = new Ora816SpatialStatement(con,stmt); 
	   }

	   /**
	    * Initialize the prepared statement (primarily for the geometry converter)
	    */
	   public void init() {
	      // Declarations
	      Integer dimension;

	      // Set the dimension on the geometry converter
	      if (super.metaData != null) {
	         // The adapter is sized from this object's metadata; without metadata it is built for
	         // 2 dimensions.
	         dimension = new Integer(super.metaData.getDimension());
	      } else {
	         dimension = new Integer(2);
	      }

	      // Set the geometry converter
	      super.geometryAdapter = new SdoGeometryAdapter(dimension);
	   }

	   /////////////////////////////////////////////////////////////////////
	   ///////////////////////// SpatialPreparedStatement //////////////////
	   /////////////////////////////////////////////////////////////////////
	   /* (non-Javadoc)
	    * @see com.zalberio.spatialj.jdbc.SpatialPreparedStatement#setGeometry(int, com.zalberio.spatialj.geom.Geometry2)
	    */
	   public void setGeometry(int colIdx, Geometry2 geom) throws SQLException {
	      // Local declarations
	      Geometry2    tmpGeom = null;
	      // Stays 0 for a null geometry and whenever the table has no coordinate system.
	      int      srid = 0;

	      // Debug
	      SpatialDriver.writeLog("O8ISpatialPreparedStatement.setGeomtry:" + colIdx);

	      // Check if the geometry is null
	      if (geom == null) {
	         // Set the geometry to null, calling setNull with the spatial type
	         ((OraclePreparedStatement)super.preparedStatement).setNull(colIdx, 
	                                                                    super.connection.getSpatialSQLType(),
	                                                                    super.connection.getSpatialUDTName());
	      } else {
	         // Get the applicable coordinate system (if any)
		  CoordSys geomCS = (CoordSys)geom.getSpatialReference();
	      // The table coordinate system as held by this object, kept in step with the delegate by
	      // setCoordSys and setSpatialMetaData. A geometry is transformed only when both systems
	      // are known and differ; otherwise it is bound unchanged.
	      CoordSys tblCS  = getCoordSys();

	         // Transform the geometry, if necessary
	         if (tblCS != null && geomCS != null && !geomCS.equals(tblCS)) {
	            // Transform the geometry to the coordinate system of the table
	        	 CoordTransform ct = new CoordTransform(geomCS, tblCS);

	            // Any transformation failure is rethrown as a plain SQLException that carries only
	            // the message.
	            try {
	               // Transform the geometry from the geometry coordinate  system to the  
	               // coordinate system of the table
	               tmpGeom = GeometryTransformer.transformto(ct, geom);
	            } catch (Exception excp) {
	               throw new SQLException(excp.getMessage());
	            }
	         } else {
	            // Ignore the transformation
	            tmpGeom = geom;
	         }

	         // Lookup the SRID associated with the coordinate system of the table
	         if (tblCS == null) {
	            // Without a table coordinate system the geometry is written with SRID 0, even if
	            // it carries its own reference.
	            srid = 0;
	         } else {
	            // The SRID comes from the table's coordinate system, matching the system the
	            // geometry was just transformed into.
	            srid = OracleSRID.getSRIDFromCS(tblCS);
	         }
	      
	         // Construct an sdo_geometry from the geometry using toNative() of the geometry adapter
	         sdo_geometry nativeGeom = (sdo_geometry)super.geometryAdapter.toNative(tmpGeom, srid);

	         // Set the sdo_geometry to the parameter
	         // Call setObject, using the spatial SQL type
	         super.preparedStatement.setObject(colIdx, nativeGeom, super.connection.getSpatialSQLType());
	      }
	   }

	   //////////////////////////////////////////////////////////////////////
	   /////////////////////////// abstracted methods ///////////////////////
	   //////////////////////////////////////////////////////////////////////
	   /* (non-Javadoc)
	    * @see com.zalberio.spatialj.jdbc.mi.MISpatialPreparedStatement#executePreparedQuery()
	    */
	   protected SpatialResultSet executePreparedQuery() throws SQLException {
	      // Debugging
	      SpatialDriver.writeLog("O8ISpatialPreparedStatement.executeSpatialQuery:");
	      
	      // Execute the query and get the result set
	      java.sql.ResultSet nativeResultSet = super.preparedStatement.executeQuery();

	      // Create the spatial result set
	      return new Ora816SpatialResultSet((O8ISpatialConnection)connection, this, nativeResultSet);
	   }
	   
	   /* (non-Javadoc)
	    * @see com.zalberio.spatialj.jdbc.mi.MISpatialPreparedStatement#executeSpatialQuery(java.lang.String)
	    */
	   protected SpatialResultSet executeSpatialQuery(String queryString) throws SQLException {
	      // Debugging
	      SpatialDriver.writeLog("O8ISpatialPreparedStatement.executeSpatialQuery:" + queryString);
	      
	      // Execute the query and get the result set
	      java.sql.ResultSet nativeResultSet = super.preparedStatement.executeQuery(queryString);

	      // Create the spatial result set
	      return new Ora816SpatialResultSet((O8ISpatialConnection)connection, this, nativeResultSet);
	   }
	   
	   protected SpatialResultSet getSpatialResultSet() throws SQLException {
	      // Get the ResultSet of the superclass
	      ResultSet natResultSet = super.preparedStatement.getResultSet();
	      if (natResultSet == null) {
	         return null;
	      }

	      // Create the spatial result set
	      return new Ora816SpatialResultSet((O8ISpatialConnection)connection, this, natResultSet);	   
	   }

	   /////////////////////////// Metadata Methods ////////////////////////
	   /* (non-Javadoc)
	    * @see com.zalberio.spatialj.jdbc.SpatialStatement#setSpatialMetaData(com.zalberio.spatialj.jdbc.SpatialMetaData)
	    */
	   public void setSpatialMetaData(SpatialMetaData metaData) throws SQLException {
	      // Metadata is stored on the delegate and copied to this object's own metaData field,
	      // which init reads, together with the delegate's coordinate system.
	      delegate.setSpatialMetaData(metaData);
	      super.metaData = (SpatialMetaDataImpl)delegate.getSpatialMetaData();
	      super.coordSys = delegate.getCoordSys();
	      init();
	   }
	      
	   /* (non-Javadoc)
	     * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#bindMetaData(com.zalberio.spatialj.jdbc.mi.SpatialMetaDataImpl)
	     */
	    protected void bindMetaData(SpatialMetaDataImpl mdImpl) throws SQLException {
	    	delegate.bindMetaData(mdImpl);
	    }

	    /* (non-Javadoc)
	     * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#unbindMetaData(com.zalberio.spatialj.jdbc.mi.SpatialMetaDataImpl)
	     */
	    protected void unbindMetaData(SpatialMetaDataImpl mdImpl) throws SQLException {
	    	delegate.unbindMetaData(mdImpl);
	    }

	    /* (non-Javadoc)
	     * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#initMetaData(com.zalberio.spatialj.jdbc.mi.SpatialMetaDataImpl)
	     */
	    protected void initMetaData(SpatialMetaDataImpl mdImpl) throws SQLException {
	    	delegate.initMetaData(mdImpl);
	    }

	   ////////////////////// Coordinate System Methods ///////////
	   /* (non-Javadoc)
	    * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#setCoordSys(com.zalberio.coordsys.CoordSys)
	    */
	   public void setCoordSys(CoordSys coordSys) throws SQLException {
		   // The delegate validates nothing, logs the SRID and stores the coordinate system.
		   delegate.setCoordSys(coordSys);
		   // The value is copied back so that getCoordSys on this object, used by setGeometry,
		   // returns the same coordinate system.
		   super.coordSys = delegate.getCoordSys();
	   }

	   /* (non-Javadoc)
	    * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#getCoordSysId(com.zalberio.coordsys.CoordSys)
	    */
	   public int getCoordSysId(CoordSys coordSys) throws SQLException {
	      // For a null argument the fallback is the delegate's coordinate system, not this
	      // object's field.
	      return delegate.getCoordSysId(coordSys);
	   }

	   /* (non-Javadoc)
	    * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#registerDBCoordSys(java.lang.String)
	    */
	   protected void registerDBCoordSys(String name) throws SQLException {
		   delegate.registerDBCoordSys(name);
	   }

	   /* (non-Javadoc)
	    * @see com.zalberio.spatialj.jdbc.mi.MISpatialStatement#getDBCoordSys()
	    */
	   protected CoordSys getDBCoordSys() throws SQLException {
	      return delegate.getDBCoordSys();
	   }
}
