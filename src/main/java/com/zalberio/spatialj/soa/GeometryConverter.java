package com.zalberio.spatialj.soa;

import com.zalberio.spatialj.geom.Geometry2;

/**
 * This interface define the protocol for converting geometry objects
 * from and to their Geometry2 representation.
 *
 */
public interface GeometryConverter {
    /**
     * Get the Geometry2 representation of the input geometry object.
     * @param geom Object The geometry object to be converted.
     * @param getOid1 Object[] a one element array through which the
     * object id of the converted geometry object can be returned.
     * @return Geometry2 the converted geometry.
     * @exception Exception if unexpected error occurs
     */
    public Geometry2 getGeometry(Object geom, Object [] getOid1) throws Exception;
     
    /**
     * Get the object corresponding to a converted Geometry2.
     * Refer to the getGeometry() method.
     * @param inputGeom Geometry2 the converted geometry object.
     * @param getOid Object[] a one element array for returning the result 
     * object id.
     * @return Object the geometry object for the given Geometry2.
     * @exception Exception if unexpected error occurred.
     */ 
    public Object getObject(Geometry2 inputGeom, Object [] getOid) throws Exception;
}
