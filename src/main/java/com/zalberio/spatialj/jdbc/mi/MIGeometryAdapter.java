package com.zalberio.spatialj.jdbc.mi;

import com.zalberio.spatialj.geom.Geometry2;
import com.zalberio.spatialj.geom.util.IllegalGeometryException;
import com.zalberio.spatialj.geom.util.GeometryValidator;
import com.zalberio.spatialj.jdbc.SpatialSQLException;
import com.zalberio.spatialj.soa.GeometryConverter;
import com.zalberio.spatialj.soa.mi.MiBinaryGeometryConverter;
import com.zalberio.spatialj.soa.mibinary.MiBinaryWriter;
import com.zalberio.spatialj.soa.mibinary.MiBinaryReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Converts geometries adapting them to mapinfo binary form
 */
public class MIGeometryAdapter implements GeometryAdapter 
{
    protected GeometryConverter converter;
    /**
     * Shared by every call and overwritten each time, so calls on one adapter must not overlap.
     */
    protected Object[] params = new Object[2];

    public MIGeometryAdapter() 
    {
        converter = new MiBinaryGeometryConverter();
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
        MiBinaryReader reader = null;
        try
        {
            // For reading, slot 0 holds the coordinate system; slot 1 is cleared so the id left by
            // a previous toNative is not passed on.
            params[0] = spatialReference;
            params[1] = null;
            // spatialObject must be an InputStream; a wrong type is reported as
            // SpatialSQLException because the cast is inside the try.
            reader = new MiBinaryReader((InputStream)spatialObject);
            g = converter.getGeometry(reader, params);
            reader.close();
        }
        catch (Exception e)
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception ce)
                {
                }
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
        MiBinaryWriter writer = null;
        try
        {
            // Validation runs before any bytes are written. Failures surface as "Invalid geometry
            // found", while all other errors use the generic serialization message.
            GeometryValidator.isValidGeometry(geometry, 1);

            writer = new MiBinaryWriter(bos);
            params[0] = writer;
            params[1] = new Integer(srid);
            writer = (MiBinaryWriter)converter.getObject(geometry, params);
            writer.close();
        }
        catch (IllegalGeometryException gex)
        {
            throw new SpatialSQLException("Invalid geometry found: " + gex.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println(e.getMessage());
            throw new SpatialSQLException ("Adapter failed to serialize a geometry object: " + e.getMessage());
        }
        // The stream is returned only after the writer is closed; setGeometry turns it into a byte
        // array.
        return bos;
    }
}
