package com.zalberio.spatialj.jdbc.mi.o8i.oracle816;

import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.sdo.sdo_geometry;
import com.zalberio.spatialj.geom.util.IllegalGeometryException;
import com.zalberio.spatialj.geom.util.GeometryValidator;
import com.zalberio.spatialj.jdbc.SpatialSQLException;
import com.zalberio.spatialj.jdbc.mi.GeometryAdapter;
import com.zalberio.spatialj.soa.GeometryConverter;
import com.zalberio.spatialj.soa.sdo.SdoAdapter2;

import java.sql.SQLException;

/** 
  * SDO Geometry Adapter class. Wrapper class for the Geometry <-> SDO Geometry 
  * type converter.
  *
  *    1) Converting geometries between Java geometry objects and their native database format.
  */
public class SdoGeometryAdapter implements GeometryAdapter {
   // Data Member Declarations
   protected GeometryConverter adapter;

   /**
    * Slot 0 holds the dimension for the life of the adapter. Slot 1 is overwritten on every call
    * with the coordinate system or SRID, so one adapter must not be shared by concurrent calls.
    */
   private   Object[]   adapterArgs = new Object[2];

   // Constructors/Clone/Finalizer method(s)
   public SdoGeometryAdapter(Object dimension) {
      // Callers in this package pass an Integer.
      adapterArgs[0] = dimension;
      adapter = new SdoAdapter2();
   }

   // Public Conversion Methods  
   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.mi.GeometryAdapter#toGeometry(java.lang.Object, java.lang.Object)
    */
   public Geometry2 toGeometry(Object nativeGeometry, Object coordSys) throws SQLException
   {
      // Local declarations
      Geometry2          geometry = null;
      // A non-sdo_geometry argument fails here with ClassCastException, before the try, so it is
      // not wrapped in SpatialSQLException.
      sdo_geometry   sdoGeometry = (sdo_geometry)nativeGeometry;

      // Any converter failure becomes a SpatialSQLException that carries only the message.
      try {
         // Convert the sdo_geometry object to a geometry object
         adapterArgs[1] = coordSys;
         geometry = adapter.getGeometry(sdoGeometry, adapterArgs);
      } catch (Exception excp) {
         // THROW EXCEPTION - Adapter failed to produce a geometry object
         throw new SpatialSQLException("Adapter failed to create a geometry object: " + excp.getMessage());
      }
      return geometry;
   }

   /* (non-Javadoc)
    * @see com.zalberio.spatialj.jdbc.mi.GeometryAdapter#toNative(com.zalberio.spatialj.geom.Geometry2, int)
    */
   public Object toNative(Geometry2 geometry, int srid) throws SQLException
   {
      // Declarations
      sdo_geometry nativeGeometry = null;

      // The IllegalGeometryException catch must stay before the general Exception catch, so
      // validation failures keep their own message.
      try {
         // Validate the geometry
         GeometryValidator.isValidGeometry(geometry, 1);

         // Convert the geometry to an sdo_geometry type
         adapterArgs[1] = new Integer(srid);
         // The SRID is boxed into slot 1 for the converter; it is 0 when no coordinate system was
         // known.
         nativeGeometry = (sdo_geometry)adapter.getObject(geometry,adapterArgs);
      } catch (IllegalGeometryException excp) {
         // THROW EXCEPTION - Invalid geometry
         throw new SpatialSQLException("Invalid geometry found: " + excp.getMessage());
      } catch (Exception excp) {
         // THROW EXCEPTION - Adapter failed to produce a geometry object
         throw new SpatialSQLException("Adapter failed to create a SDO geometry object: " + excp.getMessage());
      }
      return nativeGeometry;
   }
}
