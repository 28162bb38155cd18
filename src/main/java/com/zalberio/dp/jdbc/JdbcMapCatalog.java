package com.zalberio.dp.jdbc;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.util.RenditionFactory;
import com.zalberio.dp.util.BaseMapCatalog;
import com.zalberio.graphics.RenditionImpl;
import com.zalberio.util.ParamList;
import com.zalberio.xmlprot.mxtj.XmlRenditionFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Implementation of MapCatalog for JDBC Data Provider
 */
public class JdbcMapCatalog extends BaseMapCatalog implements Serializable
{

  public JdbcMapCatalog()
  {
    super();
  }
  
  // spatial type read from MAPINFO_MAPCATALOG, "-1" when the table is not catalogued
  protected String spatialColumn = null;

  /**
   * Reads the map catalog metadata for the table described by the parameters.
   * @param con
   * @param paramList
   * @throws Exception
   */
  public void init( Connection con, ParamList paramList) throws Exception
  {
    // Values given in paramList win over those stored in MAPINFO_MAPCATALOG. Values taken from the
    // catalog are written back into paramList, so later users of the list see the resolved
    // settings.
    Statement stmt = null;
    ResultSet rs = null;
    String query = "";
    
    // Must run first, because hasSpatialColumn is checked below to decide whether the catalog is
    // read.
    setSpatialColumnFromParams( paramList);

    boolean gotCoordSys = paramList.containsKey("coordsys");
    // has the coordinate system been specified?
    if ( gotCoordSys )
    {
      this.coordSys = new CoordSys( paramList.getParamList("coordsys") );
    }
    
    // has the rendition been specified?
    if ( paramList.containsKey("rendition") )
    {
      this.rendition = XmlRenditionFactory.createRendition( paramList.getParamList("rendition").getString("rendition"));
    }
    
    // Rendition types 1 and 2 take their column from the parameters. Type 3 lets a catalog row
    // supply both type and column.
    this.renditionType = paramList.getInt( "renditiontype" );
    if (renditionType == 1 || renditionType == 2) // known values are read from paramlist
    {
      this.renditionColumn = paramList.getString("renditioncolumn");
    }

    this.labelRenditionType = paramList.getInt( "labelrenditiontype" );
    if (labelRenditionType == 1 || labelRenditionType == 2) // known values are read from paramlist
    {
      this.labelRenditionColumn = paramList.getString("labelrenditioncolumn");
    }



    // with a table name, read metadata from MAPINFO_MAPCATALOG unless
    // spatial column, coordsys, rendition and spatial type are all known
    // and the rendition type is not 3
    if ((paramList.containsKey("tablename")) && 
        ((!(hasSpatialColumn() && gotCoordSys)) || (this.rendition == null) || (spatialColumn == null) || this.renditionType == 3))
    {
      try
      {
      // the user may have used double quotes to specify a case sensitive
      // table name.  If so, we strip them out.
      String tableName = paramList.getString( "tablename" );
      // Surrounding double quotes are removed. For example, "\"Roads\"" becomes "Roads", and a
      // bare pair of quotes becomes empty. A single character is left unchanged because last is 0.
      int last = tableName.length() - 1;
      if (last > 0 && (tableName.charAt(0) == '"' && tableName.charAt(last) == '"'))
      {
        // strip off begin and end quotes
        if (last > 1)
        {
          tableName = tableName.substring(1, last);
        }
        else
        {
          tableName = "";
        }
      }
      // single quotes are doubled so the values stay inside the SQL literals
      query = "SELECT * FROM MAPINFO.MAPINFO_MAPCATALOG WHERE TABLENAME = '" + tableName.replace("'", "''") + "'";
      // An explicit owner name takes precedence over the user name added by DBDataProvider.
      String ownerName = paramList.getString("ownername", null);
      String userName  = paramList.getString("username",  null);
      if (ownerName != null)
      {
        query = query + " AND OWNERNAME = '" + ownerName.replace("'", "''") + "'";
      }
      else if( userName != null )
      {
        query = query + " AND OWNERNAME = '" + userName.replace("'", "''") + "'";
      }
      stmt = con.createStatement();

      try
      {
        // When the failure is tolerated, rs stays null and the not-found branch below applies.
        rs = stmt.executeQuery(query);
      }
      catch (SQLException sqle)
      {
        // the catalog table may be missing; continue with defaults
        // when the spatial column and coordsys were given
        if( hasSpatialColumn() && gotCoordSys && (renditionType != 3))
        {
          // go ahead as default
        }
        else
        {
          throw sqle;
        }
      }
      // populate the metadata stored in the mapcatalog
      boolean foundMapCatalog = (rs != null && rs.next());
      if (!foundMapCatalog)
      {
        // Defaults are used only when spatial column and coordsys were both given and the
        // rendition or the spatial type is still unknown. Every other miss is an error.
        if ( !(hasSpatialColumn() && gotCoordSys) ||
            ((this.rendition != null) && (spatialColumn != null)) )
        {
          // give an extra help message depending on owner or user name

          String errorMsg = "";

          if (ownerName != null)
          {
                errorMsg = "Table <" + tableName + "> with owner name <" + 
                                        ownerName + ">" +
                       " not found in MAPINFO.MAPINFO_MAPCATALOG."; 
                errorMsg += "\nCheck the spelling and case of table name and owner name.";
          }
          else if( userName != null )
          {
                errorMsg = "Table <" + tableName + "> with user name <" + 
                                        userName + ">" +
                       " not found in MAPINFO.MAPINFO_MAPCATALOG."; 
                errorMsg += "\nCheck the spelling and case of table name and user name and/or provide explicit table owner name.";
          }
          else
          {
            errorMsg = "Table <" + tableName + ">" +
                  " not found in MAPINFO.MAPINFO_MAPCATALOG.";
            errorMsg += "\nCheck the spelling and case of table name.";
          }
                  
                  
           errorMsg = "Fail to execute metadata query:" +
                              "\n    " + query + '\n' + errorMsg;
           
          throw new Exception( errorMsg );          
        }
        else
        {
          this.rendition = new RenditionImpl(); // default spatial server type... without rendition
          if ( !paramList.containsKey("rendition") )
            paramList.put("rendition", this.rendition.getParamList() );
          // "-1" marks a table that has no catalog entry.
          spatialColumn = "-1";
        }
      }
      else
      {
        // string fields
        String coordinateSystemName  = null;

        coordinateSystemName = rs.getString("COORDINATESYSTEM");
        if (coordinateSystemName != null)
        {
          coordinateSystemName = coordinateSystemName.trim();
        }
        String renditionCode = rs.getString("SYMBOL");
        if (renditionCode != null)
        {
          renditionCode = renditionCode.trim();
        }

        // SPATIALTYPE is read as a double and kept as text, so 13 becomes "13.0". SQL NULL reads
        // as 0 and gives "0.0".
        this.spatialColumn = String.valueOf( rs.getDouble("SPATIALTYPE") ).trim();
        // the catalog version that OracleGeometryMetadata reads
        m_version = this.spatialColumn;

        String tempRenditionColumn = null;
        int tempRenditionType = 0;
        // rendition type and rendition column may be missing from the catalog
        try
        {
          // An SQLException here means these columns are absent. The defaults 0 and null then
          // leave renditionType untouched.
          tempRenditionType = rs.getInt("RENDITIONTYPE");
          tempRenditionColumn = rs.getString("RENDITIONCOLUMN");
          if (tempRenditionColumn != null)
          {
            tempRenditionColumn = tempRenditionColumn.trim();
          }
        }
        catch ( SQLException ex )
        {
        }
        String tempLabelRenditionColumn = null;
        int tempLabelRenditionType = 0;
        // label rendition type and label rendition column may be missing from the catalog
        try
        {
          tempLabelRenditionType = rs.getInt("LABELRENDITIONTYPE");
          tempLabelRenditionColumn = rs.getString("LABELRENDITIONCOLUMN");
          if (tempLabelRenditionColumn != null)
          {
            tempLabelRenditionColumn = tempLabelRenditionColumn.trim();
          }
        }
        catch ( SQLException ex )
        {
        }

        // A missing SPATIALCOLUMN column throws an SQLException, which is reported below as an
        // invalid metadata query.
        setSpatialColumnFromResultSet( rs , paramList);

        // if a coordinate system was specified, that overrides
        // the value that was obtained from the result set
        if (!gotCoordSys)
        {
          // an empty coordinate system name is ignored
          if (coordinateSystemName != null && coordinateSystemName.length() != 0)
          {
            this.coordSysName = coordinateSystemName;
            this.coordSys     = CoordSys.createFromMapBasic("CoordSys " + this.coordSysName);
            // Stored back so the coordinate system resolved from the catalog travels with the
            // parameters.
            paramList.put("coordsys", this.coordSys.getParamList() );
          }
        }

        // if a rendition was specified, that overrides the value
        // that was obtained from the result set.  Otherwise, construct
        // the rendition from the symbol code
        if (this.rendition == null)
        {
          if (renditionCode != null && renditionCode.length() != 0)
          {
            this.rendition = RenditionFactory.createFromMapBasic(renditionCode);
            paramList.put("rendition", this.rendition.getParamList() );
          }
        }        

        // The catalog's type is adopted only when the parameter type is 3 and the catalog gives
        // type 1 or 2 with a non-empty column. Otherwise the type stays 3.
        if (renditionType == 3 && (tempRenditionType == 1 || tempRenditionType == 2) && (tempRenditionColumn != null && tempRenditionColumn.length() != 0))
        {
           renditionType = tempRenditionType;
           paramList.put("renditiontype", tempRenditionType);
           renditionColumn = tempRenditionColumn;
           paramList.put("renditioncolumn", tempRenditionColumn);
        }

        if (labelRenditionType == 3 && 
            (tempLabelRenditionType == 1 || tempLabelRenditionType == 2) && 
            (tempLabelRenditionColumn != null && tempLabelRenditionColumn.length() != 0))
        {
          labelRenditionType = tempLabelRenditionType;
          paramList.put("labelrenditiontype", labelRenditionType);
          labelRenditionColumn = tempLabelRenditionColumn;
          paramList.put("labelrenditioncolumn", labelRenditionColumn);
        }

      }
      }
      catch (SQLException ex)
      {
        // This also reports the SQLException rethrown when the catalog query itself failed.
        throw new Exception("Invalid metadata query: " + query + " SQLState:" + ex.getSQLState() + " Message:" + ex.getMessage());
      }
      finally
      {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      }

    }

    // if there is no rendition, use a default RenditionImpl
    if ( rendition == null )
    {
      // After init the rendition is never null, and paramList always holds it.
      rendition = new RenditionImpl();
      paramList.put("rendition", rendition.getParamList() );
    }

  }

  protected void setSpatialColumnFromParams( ParamList pl)
  {
    this.spatialColumnName = pl.getString("spatialcolumn", null);
  }

  protected boolean hasSpatialColumn()
  {
    return (this.spatialColumnName != null );
  }

  protected void setSpatialColumnFromResultSet( ResultSet rs, ParamList paramList) throws SQLException
  {
    String spatialColumnName  = null;

    spatialColumnName = rs.getString("SPATIALCOLUMN");

    if (spatialColumnName != null)
    {
      spatialColumnName = spatialColumnName.trim();
    }

    // A spatial column given in the parameters wins over the catalog's. An empty catalog value is
    // ignored.
    if ( this.spatialColumnName == null )
    {
      if (spatialColumnName != null && spatialColumnName.length() != 0)
      {
        this.spatialColumnName     = spatialColumnName;
        paramList.put("spatialcolumn", this.spatialColumnName);
      }
    }
  }

}
