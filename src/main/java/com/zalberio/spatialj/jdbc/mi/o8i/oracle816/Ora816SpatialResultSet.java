package com.zalberio.spatialj.jdbc.mi.o8i.oracle816;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.sdo.sdo_geometry;
import com.zalberio.spatialj.jdbc.SpatialMetaData;
import com.zalberio.spatialj.jdbc.SpatialSQLException;
import com.zalberio.spatialj.jdbc.mi.SpatialDriver;
import com.zalberio.spatialj.jdbc.mi.MISpatialStatement;
import com.zalberio.spatialj.jdbc.mi.o8i.O8ISpatialConnection;
import com.zalberio.spatialj.jdbc.mi.MISpatialResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Wraps a native result set and converts SDO geometry columns to and from Geometry2, using the
 * owning statement's coordinate system.
 */
public class Ora816SpatialResultSet extends MISpatialResultSet {
   // Constructors/Finalizer methods
   /**
    * Constructor
    *
    */
   public Ora816SpatialResultSet(O8ISpatialConnection connection, MISpatialStatement spatialStatement, 
                                 ResultSet nativeResultSet) {
      // Invoke superclass constructor
      super(connection, spatialStatement, nativeResultSet);

      // Perform subclass specific initialization
      init();
   }

   /**
    * Initialize the result set (primarily for the geometry adapter)
    */
   public void init() {
      // Declarations
      Integer dimension;
      SpatialMetaData metaData = null;

      // Get the spatial statement metadata object
      try {
         // A metadata failure is swallowed so construction never fails here, and the adapter falls
         // back to 2 dimensions.
         metaData = spatialStatement.getSpatialMetaData();
      } catch (SQLException excp) { 
         // Ignored; the default dimension is used
      }

      // Set the dimension on the geometry adapter
      if (metaData != null) {
         dimension = new Integer(metaData.getDimension());
      } else {
         dimension = new Integer(2);
      }

      // Set the geometry adapter
      geometryConverter = new SdoGeometryAdapter(dimension);
   }

   /////////////////////////////////////////////////////////////////
   ///////////////////////// SpatialResultSet //////////////////////
   /////////////////////////////////////////////////////////////////
   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.SpatialResultSet#getGeometry(int)
    */
   public Geometry2 getGeometry(int colIdx) throws SQLException {
      // Local declarations
      Geometry2 geom = null;

      // Debug
      SpatialDriver.writeLog("O8ISpatialResultSet.getGeomtry:" + colIdx);
      
      // Make sure the column is a geometry type
      if (!isSpatialColumn(colIdx)) {
         // THROW EXCEPTION - Column is not a geometry column
         throw new SpatialSQLException("Column '" + colIdx + "' is not a spatial column");      
      } else {
         // Get the raw object
         sdo_geometry nativeGeom = (sdo_geometry)super.nativeResultSet.getObject(colIdx);

         // Convert the object to an Geometry2
         if (nativeGeom != null) {
            // Convert the geometry
        	  geom = geometryConverter.toGeometry(nativeGeom, spatialStatement.getCoordSys());
         }
      }
      // Null is returned when the column holds SQL NULL.
      return geom;
   }

   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.SpatialResultSet#updateGeometry(int, com.zalberio.spatialj.geom.Geometry2)
    */
   public void updateGeometry(int colIdx, Geometry2 geom) throws SQLException {
      // Debug
      SpatialDriver.writeLog("O8ISpatialResultSet.updateGeomtry:" + colIdx);
      
      // Make sure the column is a geometry type
      if (!isSpatialColumn(colIdx)) {
         // THROW EXCEPTION - Column is not a geometry column
         throw new SpatialSQLException("Column '" + colIdx + "' is not a spatial column");      
      } else {
         // A null geometry writes SQL NULL. Otherwise the SRID comes from the geometry's
         // reference, or from the statement's when it has none, and no coordinate transformation
         // is done, unlike setGeometry on prepared statements.
         if (geom == null) {
            // Update the geometry to null, calling updateNull
            super.nativeResultSet.updateNull(colIdx);
         } else {
            // Get the coordinate syatem of the geometry, if any
        	 CoordSys coordSys = (CoordSys)geom.getSpatialReference();

            // Get the SRID of the coordinate system
            int srid = spatialStatement.getCoordSysId(coordSys);

            // Construct an sdo_geometry from the geometry using toNative() of the geometry adapter
            sdo_geometry nativeGeom = (sdo_geometry)geometryConverter.toNative(geom, srid);

            // Update the column with the sdo_geometry
            super.nativeResultSet.updateObject(colIdx, nativeGeom);
         }
      }
   }
}
