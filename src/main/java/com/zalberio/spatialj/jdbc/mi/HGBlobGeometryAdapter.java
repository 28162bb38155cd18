package com.zalberio.spatialj.jdbc.mi;

import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.util.IllegalGeometryException;
import com.zalberio.spatialj.geom.util.GeometryValidator;
import com.zalberio.spatialj.jdbc.SpatialSQLException;
import com.zalberio.spatialj.soa.hgbinary.HgGeometryAdapter;
import com.zalberio.spatialj.soa.hgbinary.HgBinaryWriter;
import com.zalberio.spatialj.soa.hgbinary.HgBinaryReader;
import com.zalberio.spatialj.soa.GeometryConverter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Utility class, converting geometres to HG Blob form.
 */
public class HGBlobGeometryAdapter implements GeometryAdapter 
{
    protected GeometryConverter converter;
    /**
     * Shared by every call and overwritten each time, so calls on one adapter must not overlap.
     */
    protected Object[] params = new Object[2];

    public HGBlobGeometryAdapter() 
    {
        converter = new HgGeometryAdapter();
    }
    
    /**
     * Converts from native format to Java geometry object. 
     *
     * @param spatialObject  native spatial object
     * @param spatialReference  coordinate system
     *
     * @return the converted geometry object
     *
     * @throws SQLException
     */
    public Geometry2 toGeometry(Object spatialObject, Object spatialReference) throws SQLException
    {
        Geometry2 g = null;
        // Created outside the try, so a spatialObject that is not an InputStream throws
        // ClassCastException rather than SpatialSQLException.
        HgBinaryReader reader = new HgBinaryReader((InputStream)spatialObject);
        try
        {
            // Slot 0 carries the coordinate system; slot 1 is cleared so an id left by toNative is
            // not reused.
            params[0] = spatialReference;
            params[1] = null;
            g = converter.getGeometry(reader, params);
            reader.close();
        }
        catch (Exception e)
        {
            try
            {
                reader.close();
            }
            catch (Exception ce)
            {
            }
            throw new SpatialSQLException ("Adapter failed to create a geometry object: " + e.getMessage());
        }

        return g;
    }
    
     /**
     * Converts from Java geometry object to native format
     * 
     * @param geometry   Java geometry object
     * @param srid  native system id  
     * @return  native geometry object  
     * @throws SQLException
     */
    public Object toNative(Geometry2 geometry, int srid) throws SQLException
    {
        //output stream always convertible to streams used by PreparedStatement.setXXX method.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        HgBinaryWriter writer = null;
        try
        {
            // Validation runs before any bytes are written, so an invalid geometry leaves the
            // stream empty and is reported separately.
            GeometryValidator.isValidGeometry(geometry, 1);
            writer = new HgBinaryWriter(bos);
            params[0] = writer;
            params[1] = new Integer(srid);
            writer = (HgBinaryWriter)converter.getObject(geometry, params);
            writer.close();
        }
        catch (IllegalGeometryException gex)
        {
            throw new SpatialSQLException("Invalid geometry found: " + gex.getMessage());
        }
        catch (Exception e)
        {
            throw new SpatialSQLException ("Adapter failed to serialize a geometry object: " + e.getMessage());
        }
        // Returned after the writer is closed; setGeometry relies on this being a
        // ByteArrayOutputStream.
        return bos;
    }
}
