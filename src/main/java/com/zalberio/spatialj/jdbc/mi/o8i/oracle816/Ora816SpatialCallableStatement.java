package com.zalberio.spatialj.jdbc.mi.o8i.oracle816;

import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.sdo.sdo_geometry;
import com.zalberio.spatialj.jdbc.SpatialResultSet;
import com.zalberio.spatialj.jdbc.mi.SpatialDriver;
import com.zalberio.spatialj.jdbc.mi.MISpatialCallableStatement;
import com.zalberio.spatialj.jdbc.mi.o8i.O8ISpatialConnection;
import com.zalberio.spatialj.jdbc.mi.SpatialMetaDataImpl;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;

/**
 * Callable variant. setGeometry and the metadata hooks go through an
 * Ora816SpatialPreparedStatement over the same CallableStatement. getGeometry and out-parameter
 * registration use this object's own fields.
 */
public class Ora816SpatialCallableStatement extends MISpatialCallableStatement {
	/**
	 * The delegation chains callable to prepared to plain statement, giving three objects that
	 * each hold their own coordSys and metaData.
	 */
	private Ora816SpatialPreparedStatement delegate;
   /**
    * Constructor
    */
   public Ora816SpatialCallableStatement(O8ISpatialConnection con, java.sql.CallableStatement stmt) {
      super(con, stmt);
      // A CallableStatement is a PreparedStatement, so it can back the prepared delegate directly.
      delegate = new Ora816SpatialPreparedStatement(con,stmt); 
   }

   /**
    * Initialize the prepared statement (primarily for the geometry converter)
    */
   public void init() {
      // Declarations
      Integer dimension;

      // Set the dimension on the geometry converter
      if (super.metaData != null) {
         // Without metadata the adapter is built for 2 dimensions.
         dimension = new Integer(super.metaData.getDimension());
      } else {
         dimension = new Integer(2);
      }
   
      // Set the geometry converter
      super.geometryAdapter = new SdoGeometryAdapter(dimension);
   }

   /////////////////////////////////////////////////////////////////////
   ///////////////////////// SpatialCallableStatement /////////////////
   /////////////////////////////////////////////////////////////////////
   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.SpatialCallableStatement#getGeometry(int)
    */
   public Geometry2 getGeometry(int paramIdx) throws SQLException {
      // Local declarations
      Geometry2 geom = null;

      // Debug
      SpatialDriver.writeLog("O8ISpatialCallableStatement.getGeomtry:" + paramIdx);

      // Get the raw object
      sdo_geometry nativeGeom = (sdo_geometry)super.callableStatement.getObject(paramIdx);

      // Convert the object to an Geometry2
      if (nativeGeom != null) {
         // This object's coordinate system is attached to the result. A SQL NULL out parameter
         // yields null.
         geom = super.geometryAdapter.toGeometry(nativeGeom, getCoordSys());
      }
      return geom;
   }

   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.mi.MISpatialCallableStatement#registerGeometryOutParameter(int)
    */
   public void registerGeometryOutParameter(int colIdx) throws SQLException {
      // Debugging
      SpatialDriver.writeLog("MISpatialCallableStatement.registerGeometryOutParameter:" + colIdx);

      // register the geometry output parameter
      ((OracleCallableStatement)super.callableStatement).registerOutParameter(colIdx, 
                                                                              super.connection.getSpatialSQLType(),
                                                                              super.connection.getSpatialUDTName());
   }

   /**
    * Raster out parameters are registered with the same spatial SQL type and UDT name as
    * geometries.
    */
   public void registerRasterOutParameter(int colIdx) throws SQLException {
      // Debugging
      SpatialDriver.writeLog("MISpatialCallableStatement.registerRasterOutParameter:" + colIdx);

      // register the raster output parameter with the spatial type
      ((OracleCallableStatement)super.callableStatement).registerOutParameter(colIdx, 
                                                                              super.connection.getSpatialSQLType(),
                                                                              super.connection.getSpatialUDTName());
   }

   //////////////////////////////////////////////////////////////////////
   /////////////////////////// abstracted methods ///////////////////////
   //////////////////////////////////////////////////////////////////////
   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.mi.MISpatialCallableStatement#executePreparedQuery()
    */
   protected SpatialResultSet executePreparedQuery() throws SQLException {
      // Debugging
      SpatialDriver.writeLog("O8ISpatialCallableStatement.executeSpatialQuery:");
      
      // Execute the query and get the result set
      java.sql.ResultSet nativeResultSet = super.callableStatement.executeQuery();

      // Create the spatial result set
      return new Ora816SpatialResultSet((O8ISpatialConnection)connection, this, nativeResultSet);
   }
   
   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.mi.MISpatialCallableStatement#executeSpatialQuery(java.lang.String)
    */
   protected SpatialResultSet executeSpatialQuery(String queryString) throws SQLException {
      // Debugging
      SpatialDriver.writeLog("O8ISpatialCallableStatement.executeSpatialQuery:" + queryString);
      
      // Execute the query and get the result set
      java.sql.ResultSet nativeResultSet = super.callableStatement.executeQuery(queryString);

      // Create the spatial result set
      return new Ora816SpatialResultSet((O8ISpatialConnection)connection, this, nativeResultSet);
   }
   
   protected SpatialResultSet getSpatialResultSet() throws SQLException {
      // Get the ResultSet of the superclass
      ResultSet natResultSet = super.callableStatement.getResultSet();
      if (natResultSet == null) {
         return null;
      }

      // Create the spatial result set
      return new Ora816SpatialResultSet((O8ISpatialConnection)connection, this, natResultSet);  
   }

   
   public void setGeometry(int colIdx, Geometry2 geom) throws SQLException {
	      // Binding uses the delegate's geometry adapter; this object's coordinate system is passed on first.
	      delegate.setCoordSys(getCoordSys());
	      delegate.setGeometry(colIdx,geom);
	   }

	   //////////////////////////////////////////////////////////////////////
	   //////////////////////////// metadata methods ////////////////////////
	   //////////////////////////////////////////////////////////////////////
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
}
