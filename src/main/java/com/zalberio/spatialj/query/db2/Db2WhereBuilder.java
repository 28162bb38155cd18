/*
 * Builds DB2 spatial WHERE clauses for rectangle, radius and polygon searches, plus
 * table-qualified key and attribute filters. Search shapes are mapped into the table's coordinate
 * system, written inline as hg_box, hg_circle or st_spatial values, and compared with the spatial
 * column through an operator picked by the SearchMethod parameter, the whole test required to
 * equal sw2_true(). Rectangle and region searches also query the sw2sch.sw2_rtree catalog and,
 * when an R-tree index exists, store a table(sw2_rtree(...)) clause and an alias that the join
 * builder reads through the getters after the where call.
 */
package com.zalberio.spatialj.query.db2;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.coordsys.CoordTransform;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.ConversionException;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.PointList;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.dp.VectorGeometry;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.util.TableInfoImpl;
import com.zalberio.dp.util.VectorGeometryImpl;
import com.zalberio.spatialj.query.QueryClauseBuilder;
import com.zalberio.unit.AngularUnit;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Db2WhereBuilder extends QueryClauseBuilder {
  /**
   * R-tree table expression from the latest rectWhere or regionWhere call, or null when that table
   * had no R-tree index; the join builder adds it to the FROM list.
   */
  private String rtreeClause = null;
  private String tableAlias = null;
  
  public Db2WhereBuilder( Connection conn ) {
      super( conn );
  }
  
  public String rectWhere( DoubleRect bounds, JdbcTableInfo ti, CoordSys cs, 
                                                        ParamList paramList )
                    throws Exception {
    // query to see if we are using rtree table for this table
    String rtreeIndex = lookupRTreeIndex( super.connection, ti );
    // Both fields are cleared first so a table without an index does not keep the clause left by
    // an earlier call.
    rtreeClause = null;
    tableAlias = null;
    if ( rtreeIndex != null ) {
      tableAlias = otherAlias( ti );
      rtreeClause = rectRTreeTable( bounds, ti, cs, paramList, rtreeIndex );
    }
    return rectFilter( bounds, ti, cs, paramList );
  }

  public String radiusWhere ( DoublePoint centre, double radius, Unit radiusUnit,
                            JdbcTableInfo ti, CoordSys cs, ParamList paramList )
                            throws Exception {
    if ( super.quoteChar == null )
      super.quoteChar = ti.getQuoteChar();

    StringBuffer fp = new StringBuffer();
    // The transform runs from the table's system to the caller's, so inverse maps the centre back
    // into table coordinates; a copy is passed so the caller's point is not handed to it.
    CoordTransform xform = new CoordTransform( ((TableInfoImpl) ti).getCoordSys(), cs );

    DoublePoint searchCentre = new DoublePoint(centre);
    xform.inverse( searchCentre );

    // Radius is converted to degrees; with search method 1 the result reads
    // st_overlaps(hg_envelope(<table>."GEOM"), hg_circle(<centre>,<degrees>)) = sw2_true().
    double degreeRadius = AngularUnit.degree.convert( radius, radiusUnit );
    fp.append( searchOperator( paramList, ti ) );
    fp.append( ", hg_circle(" );
    fp.append( searchCentre.toSpatialString() ).append( "," );
    fp.append( degreeRadius ).append( ")) = sw2_true()" );

    return fp.toString();
  }
  

  public String regionWhere( Geometry g, JdbcTableInfo ti, CoordSys cs,
                                        ParamList paramList ) throws Exception {
    // convert the coordinate system - build the spatial description
    String spatialFeature = regionToSpatial( g, ti );
    
    // check for rtree table
    String rtreeIndex = lookupRTreeIndex( super.connection, ti );
    rtreeClause = null;
    tableAlias = null;
    if ( rtreeIndex != null ) {
      tableAlias = otherAlias( ti );
      rtreeClause = regionRTreeTable( rtreeIndex, spatialFeature, paramList );
    }
    
    // return the search where clause
    return regionFilter( ti, paramList, spatialFeature );
  }

  public String keyWhere( JdbcTableInfo ti, PrimaryKey key[], ParamList paramList )
                                                                throws Exception {

      // Passing true prefixes every key column with tableReference, e.g. "GIS"."ROADS"."ID" IN (1,
      // 2).
      return keyClause( ti, key, paramList, true );
  }

  public String attrWhere( JdbcTableInfo ti, Attribute attr, String attrName,
                            ParamList paramList ) throws ConversionException {

    StringBuffer sb = new StringBuffer();
    // Qualifies the base-class test, giving e.g. "GIS"."ROADS"."NAME" = 'x'.
    sb.append( tableReference( ti ) ).append( "." );
    sb.append( super.attrWhere( ti, attr, attrName, paramList ) );
    
    return sb.toString();
  }
  
  private String rectFilter( DoubleRect bounds, JdbcTableInfo ti, CoordSys cs,                             ParamList paramList ) throws Exception {

    StringBuffer fp = new StringBuffer();
    CoordTransform xform = new CoordTransform( ((TableInfoImpl) ti).getCoordSys(), cs );

    DoubleRect drCoordTrans = new DoubleRect(bounds);
    // The box copy is mapped into table coordinates, then written as hg_box(xmin,ymin,xmax,ymax);
    // the final append closes both hg_box and the operator before = sw2_true().
    xform.inverse( drCoordTrans );
    fp.append( searchOperator( paramList, ti ) );
    fp.append( ", hg_box(" );
    fp.append( drCoordTrans.xmin ).append( "," ).append( drCoordTrans.ymin );
    fp.append( "," );
    fp.append( drCoordTrans.xmax ).append( "," ).append( drCoordTrans.ymax );
    fp.append( ")) = sw2_true()" ); 

    return fp.toString();
  }
  
  private String regionFilter( JdbcTableInfo ti, ParamList paramList, 
                                                    String filterValue )
                                                        throws Exception {
    StringBuffer fp = new StringBuffer();
    // filterValue is already a complete st_spatial(...) expression, so only the operator's closing
    // parenthesis is added.
    fp.append( searchOperator( paramList, ti ) );
    fp.append( ", " );
    fp.append( filterValue );
    fp.append( ") = sw2_true()" );

    return fp.toString();
  }

  private String lookupRTreeIndex( Connection conn, JdbcTableInfo ti )
                                                        throws Exception {
    PreparedStatement stmt = null;
    ResultSet result = null;
    String rtreeIndex = null;
    StringBuffer ref = new StringBuffer();
    // get the model info
    String owner = ti.getOwnerName();
    String baseTable = ((TableInfoImpl) ti).getName();
    String indexColumn = ti.getRTreeKey();
    String geometryColumn = ti.getSpatialCol();
    // build query
    StringBuffer sb = new StringBuffer();
    
    // With no owner the schema is matched against the session's user and that placeholder is
    // dropped, so the parameter indexes below shift down by one.
    sb.append( "select index_schema, index_table " );
    sb.append( "from sw2sch.sw2_rtree " );
    sb.append( "where index_schema = " );
    if ( owner != null ) sb.append( "? " );
    else sb.append( "user " );
    sb.append( "and base_table = ? " );
    sb.append( "and index_column = ? " );
    sb.append( "and geometry_column = ?" );
    
    String query = sb.toString();
    try {
      stmt = conn.prepareStatement( query );
      stmt.setEscapeProcessing( false );
      int param = 1;
      if ( owner != null ) stmt.setString( param++, owner );
      stmt.setString( param++, baseTable );
      stmt.setString( param++, indexColumn );
      stmt.setString( param, geometryColumn );
      result = stmt.executeQuery();
      // Only the first matching row is used; its schema and table come back as 'SCHEMA', 'TABLE',
      // ready to drop into an sw2_rtree(...) argument list.
      if ( result.next() ) {
        ref.append( "'" ).append( result.getString( 1 ) ).append( "', " );
        ref.append( "'" ).append( result.getString( 2 ) ).append( "'" );
        rtreeIndex = ref.toString();
      }
      result.close();
      stmt.close();
      return rtreeIndex;
    }
    catch ( SQLException se ) {
      try {
        if ( result != null ) result.close();
        if ( stmt != null ) stmt.close();
      }
      catch ( Exception e ) {
        //  do nothing at all
      }
      return null;
    }
  }
  
  /**
   * Returns "b" when the base table name starts with a or A, otherwise "a", so ROADS gives a and
   * ADDRESS gives b; the name must be non-empty.
   */
  private String otherAlias( JdbcTableInfo ti ) {
    // get table alias
    String baseTableName = ((TableInfoImpl) ti).getName();
    String baseTableAlias = "b";
    if ( baseTableName.substring( 0 , 1 ).equalsIgnoreCase( "a" ) ) {
      baseTableAlias = "b";
    }
    else {
      baseTableAlias = "a";
    }
    return baseTableAlias;
  }

  private String rectRTreeTable( DoubleRect r, JdbcTableInfo ti, CoordSys cs,
                            ParamList paramList, String rtreeIndex )
                        throws Exception {
    // create the rectangle
    StringBuffer fp = new StringBuffer();
    CoordTransform xform = new CoordTransform(((TableInfoImpl) ti).getCoordSys(), cs);

    DoubleRect drCoordTrans = new DoubleRect(r);
    xform.inverse( drCoordTrans );
    // For the default method this yields table(sw2_rtree('SCHEMA', 'TABLE',
    // hg_box(xmin,ymin,xmax,ymax), 'intersect')) with the box in table coordinates.
    fp.append( "table(sw2_rtree(" );
    fp.append( rtreeIndex );
    fp.append( ", hg_box(" );
    fp.append( drCoordTrans.xmin ).append( "," ).append( drCoordTrans.ymin );
    fp.append( "," );
    fp.append( drCoordTrans.xmax ).append( "," ).append( drCoordTrans.ymax );

    fp.append( "), " );
    fp.append( searchPredicate( paramList ) );
    fp.append( "))" );

    return fp.toString();
  }

  private String radiusRTreeTable( DoublePoint centre, double radius, Unit radiusUnit,
                            JdbcTableInfo ti, CoordSys cs, ParamList paramList,
                            String rtreeIndex )
                             throws Exception {
    // create the circle
    StringBuffer fp = new StringBuffer();
    CoordTransform xform = new CoordTransform(((TableInfoImpl) ti).getCoordSys(), cs);

    DoublePoint searchCentre = new DoublePoint(centre);
    xform.inverse( searchCentre );

    double degreeRadius = AngularUnit.degree.convert( radius, radiusUnit );
    
    fp.append( "table(sw2_rtree(" );
    fp.append( rtreeIndex );
    fp.append( ", hg_circle(" );
    fp.append( searchCentre.toSpatialString() ).append( ",").append( degreeRadius);

    fp.append( "), " );
    fp.append( searchPredicate( paramList ) );
    fp.append( "))" );

    return fp.toString();
  }
  
  private String regionRTreeTable( String rtreeIndex, String spatialFeature,
                                        ParamList paramList ) throws Exception {
    
    // build the string
    StringBuffer fp = new StringBuffer();
    // Same shape as the rectangle form, with the st_spatial expression as the search shape.
    fp.append( "table(sw2_rtree(" );
    fp.append( rtreeIndex );
    fp.append( ", " ).append( spatialFeature );
    fp.append( ", " ).append( searchPredicate( paramList ) );
    fp.append( "))" );

    return fp.toString();
  }
  
  /**
   * Builds a VectorGeometryImpl from the region and the table's coordinate system, then writes
   * st_spatial('ST_POLYGON(ST_POLYLINE(LIST{p1,...})),...') with one ST_POLYGON per point list.
   */
  private String regionToSpatial( Geometry g, JdbcTableInfo ti ) throws Exception {
    // 3 is the region geometry type
    if (g.getType() != 3)
          throw new Exception("Feature not a region");
    StringBuffer ft = new StringBuffer();
    
    // create region to convert the coordinate system
    VectorGeometry region = new VectorGeometryImpl( (VectorGeometry) g,
                                           ((TableInfoImpl) ti).getCoordSys() );

    // double coordinates for conversion
    DoublePoint dp = new DoublePoint();

    // convert to spatial format
    int npol = region.getPointListCount();
    //  array of coords
    double[] coords;
    ft.append( "st_spatial('" );
    for (int i = 0; i < npol; i++) {

      // Retrieve the coordinates
      PointList ring = region.getNextPointList();
      int nPoints = ring.getPointCount();
      coords = new double[ nPoints * 2 ];
      // Points arrive as a flat x,y array, so offset advances by two per point.
      ring.getNextPoints( coords, 0, nPoints );

      if (i > 0) // comma between successive polygons
            ft.append(",");

      // label and open list elements
      ft.append("ST_POLYGON(ST_POLYLINE(LIST{");

      // place the points;
      DoublePoint startPoint = null;
      int offset = 0;
      boolean firstPoint = true;
      while (offset < (nPoints * 2)) {
        dp.set( coords[offset], coords[ offset + 1 ] );
        offset += 2;
        if (firstPoint)
          startPoint = new DoublePoint(dp);
            else
          ft.append(",");

        ft.append( dp.toSpatialString() );
        firstPoint = false;
      }

      // close the ring
      if ( !(dp.equals( startPoint )) ) { // if the last point is not the first one
        ft.append( "," );
        ft.append( startPoint.toSpatialString() );
      }
      ft.append("}))");
    }
    // close the expression
    ft.append( "')" );
    
    return ft.toString();
  }
  
  private String searchOperator( ParamList paramList, JdbcTableInfo ti )
                            throws Exception {
      
    int searchMethod = 1;
    if ( paramList != null )
      searchMethod = paramList.getInt( "SearchMethod", 1 );
    if ( super.quoteChar == null )
      super.quoteChar = ti.getQuoteChar();
    ti.getOwnerName();

    // build the operator string
    StringBuffer fp = new StringBuffer();
    // SearchMethod defaults to 1: 1 is st_overlaps on the envelope, 2 st_contained_by on the
    // centroid, 3 and 5 st_overlaps and 4 st_contained_by on the raw column; other values throw.
    switch ( searchMethod ) {
      case 1:
        fp.append( "st_overlaps(hg_envelope(" );
        break;
      case 2:
        fp.append( "st_contained_by(hg_centroid(" );
        break;
      case 3:
        fp.append( "st_overlaps(" );
        break;
      case 4:
        fp.append( "st_contained_by(" );
        break;
      case 5:
        fp.append( "st_overlaps(" );
        break;
      default:
          throw new Exception( "Invalid search method: " + searchMethod );
    }
    fp.append( tableReference( ti )  ).append( "." );
    fp.append( super.quoteChar )
      .append( ti.getSpatialCol() ).append( super.quoteChar );
    // Only the envelope and centroid forms close their inner call here; the caller closes the
    // outer operator after the search shape.
    if ( searchMethod == 1 ||
                    searchMethod == 2 )
      fp.append( ")" );

    return fp.toString();
  }

  /**
   * Follows searchOperator's numbering for the R-tree call: method 4 gives 'subset', methods 1, 2,
   * 3 and 5 give 'intersect', other values throw.
   */
  private String searchPredicate( ParamList paramList ) throws Exception {
    int searchMethod = 1;
    if ( paramList != null )
      searchMethod = paramList.getInt( "SearchMethod", 1 );
    // build the operator string
    StringBuffer fp = new StringBuffer();
    switch ( searchMethod ) {
      case 1:
        fp.append( "'intersect'" );
        break;
      case 2:
        fp.append( "'intersect'" );
         break;
      case 3:
        fp.append( "'intersect'" );
         break;
      case 4:
        fp.append( "'subset'" );
         break;
      case 5:
        fp.append( "'intersect'" );
         break;
      default:
          throw new Exception( "Invalid search method: " + searchMethod );
    }

    return fp.toString();
  }
  
  /**
   * Null unless the latest rectWhere or regionWhere found an R-tree index.
   */
  protected String getRtreeClause() {
    return rtreeClause;
  }
  
  /**
   * The join builder uses this as the AS alias and to link alias.id to the base table's spatial
   * column.
   */
  protected String getTableAlias() {
    return tableAlias;
  }
}
