package com.zalberio.dp.jdbc.oraso;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.oraso.OracleSRID;
import com.zalberio.dp.jdbc.JdbcMapCatalog;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Geometry metadata for an Oracle Spatial table.
 *
 */
public class OracleGeometryMetadata extends JdbcMapCatalog
{
	protected int       m_dimension;
	protected double    m_xintervalsize;
	protected double    m_yintervalsize;
	protected String    oracleVersionString = null;
	protected Integer    m_srid = null;  // srid when available

	/**
	 * The version string must be non-null, because is815, loadDimension and loadSrid all call
	 * startsWith on it.
	 */
	public OracleGeometryMetadata(String pOracleVersionString)
	{
		oracleVersionString = pOracleVersionString;
	}

	/**
	 * Modifies pTableDesc in place. pointgeometryonly is set only when absent, so a value given by
	 * the caller wins over the catalog version check. dimension is written back once it has been
	 * verified.
	 */
	public void init(Connection pConn, ParamList pTableDesc) throws Exception
	{	
		// load mapinfo catalog info for this table first
		super.init(pConn, pTableDesc);

		// version 13 hack - force pointgeometry
		if (!pTableDesc.containsKey("pointgeometryonly"))
			pTableDesc.put("pointgeometryonly", isOracle13());

        // load geometry info
		loadDimension(pConn, pTableDesc);
        loadSrid(pConn, pTableDesc);
	}

	private void loadDimension(Connection pConn, ParamList pTableDesc) throws Exception
	{
		String query;
		PreparedStatement s = null;
		ResultSet r = null;

        // A preset dimension of 2 skips the database lookup. Any other value, including the
        // default 0, is checked against the metadata view. In query mode the preset is kept
        // unchecked.
        this.m_dimension = pTableDesc.getInt("dimension",0);

		//
		// dont autocreate metadata if using query
		//
		if (pTableDesc.containsKey("query"))
			return;

		try
		{
			String tablename = pTableDesc.getString("tablename");
			String geometrycolumn = pTableDesc.getString("spatialcolumn", null);
			String uname =  pTableDesc.getString("ownername", null); // user who owns table
            // The owner comes from ownername, then from username. With neither, the view name gets
            // no owner prefix.
            if (uname == null)
                uname = pTableDesc.getString("username", null);

			String ownername;
            if (uname == null)
			{
                //use empty string inplace of null value for the metadata query
                uname =""; ownername ="";
			}
			else
			{
                //add "." to the end of ownername for the metadata query
	    		ownername = uname +".";
            }

    		if (this.m_dimension != 2)
	    	{
	    		//
		    	// determine dimension of data
			    //
			    query = null;
    			// 8.1.5 reads the owner-prefixed view (OWNER1.SDO_GEOM_METADATA) and binds two
    			// parameters. Later versions read ALL_SDO_GEOM_METADATA and bind the owner as a
    			// third parameter.
    			if (oracleVersionString.startsWith("8.1.5"))
                {
                    query = "select count(*) from the(select diminfo from " + ownername +
                        "SDO_GEOM_METADATA where upper(table_name) = upper(?) and " +
                        "upper(column_name) = upper(?))";
                }
                else
                    query = "select count(*) from the(select diminfo from ALL_SDO_GEOM_METADATA where upper(table_name) = upper(?) and " +
                        "upper(column_name) = upper(?) and upper(owner) = upper(?))";

				try
				{
					if (geometrycolumn == null)
						throw new Exception("Unknown spatial column for table <"+tablename+">");

					s = pConn.prepareStatement(query);
					s.setString(1, tablename);
					s.setString(2, geometrycolumn);
					if (!oracleVersionString.startsWith("8.1.5"))
						s.setString(3, uname);
					r = s.executeQuery();
					if (r.next()) //get number of rows
					{
						// count(*) over the diminfo collection gives the number of dimensions.
						// Only 2 is accepted, and it is stored in pTableDesc so a later init skips
						// this query.
						this.m_dimension  = r.getInt(1);
						if (this.m_dimension != 2)
						{						
							String errmsg = ("Invalid dimension <" + this.m_dimension + "> found in database for table <" + tablename + ">");
							errmsg += ", only 2 dimensional geometries are supported";
							// UnsupportedOperationException is not an SQLException, so the catch
							// below does not wrap it.
							throw new UnsupportedOperationException(errmsg);
						}
						else
						{
							pTableDesc.put("dimension", this.m_dimension);
						}
					}
					else
					{
						String errmsg = ("Fail to execute metadata query:\n    " + query +"\n" + "Cannot determine dimension of table <" + tablename + ">");
						throw new Exception(errmsg);
					}
				}
				catch(SQLException e)
				{
					throw new Exception("Invalid metadata query: " + query +
							 " SQLState:" + e.getSQLState() +
							 " Message:" + e.getMessage());
				}
	    	}
		}
		finally
		{
			if( r != null ) r.close();
			if( s != null ) s.close();
		}
	}

    /**
     * Leaves m_srid null for 8.1.5, for queries, when no row is registered, and when the
     * registered SRID is 0. Reads USER_SDO_GEOM_METADATA, so only tables of the connected user are
     * found.
     */
    private void loadSrid(Connection pConn, ParamList pTableDesc) throws Exception
	{
		PreparedStatement s = null;
		ResultSet r = null;

        //
		// dont autocreate metadata if using query
		//
        if (this.oracleVersionString.startsWith("8.1.5") || pTableDesc.containsKey("query"))
        {
            // srid information not available for Oracle 815 or if using a query
            m_srid = null;
        }
        else
        {
			String tablename = pTableDesc.getString("tablename");
			String geometrycolumn = pTableDesc.getString("spatialcolumn", null);
			try
			{
				String srid_query =
                    "select SRID from USER_SDO_GEOM_METADATA where TABLE_NAME = upper(?) and COLUMN_NAME = upper(?)";

				try
				{
					if (geometrycolumn == null)
						throw new Exception("Unknown spatial column for table: " + tablename +
                            " Spatial column must either be provided or available from MAPINFO.MAPINFO_MAPCATALOG");

					s = pConn.prepareStatement(srid_query);
					s.setString(1, tablename);
					s.setString(2, geometrycolumn);
					r = s.executeQuery();

					if (r.next()) // srid registered for table
					{
						int srid =  r.getInt(1);
						// srid = 0 could be registered, but this is not the same as srid not defined
						// we need to identify an srid not defined by null or Integer 0
						if (srid == 0)
							m_srid = null;
						else
							m_srid = new Integer(srid);
					}
					else
					{
						// no srid registered for table
						m_srid = null;
					}
				}
				catch(SQLException e)
				{
					throw new Exception("Invalid metadata query: " + srid_query +
							 " SQLState:" + e.getSQLState() +
							 " Message:" + e.getMessage());
				}
			}
			finally
			{
				if( r != null ) r.close();
				if( s != null ) s.close();
			}

            // validate srid and coordsys match if provided
            if (pTableDesc.containsKey("coordsys") && m_srid != null)
            {
                // Checked only when both a coordsys and a non-null SRID exist. The two SRIDs must
                // be equivalent, not necessarily equal.
                CoordSys cs = new CoordSys();
                cs.init(pTableDesc.getParamList("coordsys"));
                int srid = OracleSRID.getSRIDFromCS(cs);
                if (!OracleSRID.areSRIDsEquivalent(m_srid, srid))
                {
                    String errmsg = "Invalid coordinate system: the coordinate system given for " + tablename + " has SRID == " +  srid +
                        " but the database has SRID == " + m_srid.intValue();
                    throw new Exception(errmsg);
                }
            }
		}
	}

  /**
   * get the dimensionality
   */
	public int getDimension() { return this.m_dimension; }
  /**
   * get SRID
   */
  public Integer getSRID() { return this.m_srid; }
	/**
	 * get x direction interval size for precision calculation
	 */
	public double getXintervalSize() { return this.m_xintervalsize; }
	/**
	 * get y direction interval size for precision calculation
	 */
	public double getYintervalSize() { return this.m_yintervalsize; }
	/**
	 * whether the Oracle version is 8.1.5
	 */
	public boolean is815() { return oracleVersionString.startsWith("8.1.5"); }

    // catalog version 13 is treated as point geometry only
    private boolean isOracle13()
    {
        boolean result = false;
        // Only "13" and "13.0" match. "13.1" does not.
        if (super.m_version != null &&
            (super.m_version.equals("13.0") || super.m_version.equals("13")))
            result = true;
        return result;
    }
}
