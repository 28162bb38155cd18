package com.zalberio.spatialj.query.db2;

import com.zalberio.spatialj.query.AbstractSpatialQuery;
import com.zalberio.spatialj.query.QueryWhereBuilder;

import java.sql.Connection;

public class Db2JoinBuilder extends AbstractSpatialQuery {

    public Db2JoinBuilder(Connection connection) throws Exception {
        super( connection );
    }
  
  protected QueryWhereBuilder createWhereBuilder() {
      return new Db2WhereBuilder( connection );
  }

  protected String buildFromClause( String theOwner, String tableOrView, String quoteCharacter, 
          String spatialColumn, String whereClause, QueryWhereBuilder whereBuilder  ) {
    
    StringBuffer fromWhereClause = new StringBuffer();
    
    // build from clause
    if ( theOwner != null ) {
        fromWhereClause.append( quoteCharacter ).append(
                theOwner ).append( quoteCharacter ).append( "." );
    }
    fromWhereClause.append( quoteCharacter ).append( tableOrView ).append(
            quoteCharacter );
    
    // see if we are using r tree table
    String rtreeClause = ( (Db2WhereBuilder) whereBuilder ).getRtreeClause();
    if ( rtreeClause != null ) {
       String baseTable = fromWhereClause.toString();
       String tableAlias = ( (Db2WhereBuilder) whereBuilder ).getTableAlias();
       fromWhereClause.append( ", " ); // comma separate the table
       fromWhereClause.append( rtreeClause );
       fromWhereClause.append( " as " ).append( tableAlias );
       // link to base table id
       fromWhereClause.append( " where " ).append( tableAlias ).append(
                                                        ".id = " ).append(
                                                        baseTable ).append(
                                                        "." ).append(
                                                        quoteCharacter ).append(
                                                        spatialColumn ).append(
                                                        quoteCharacter );
       if ( whereClause != null && whereClause.length() > 0 )
           fromWhereClause.append( " AND " ).append( whereClause );
    }
    // append the where clause
    else if ( whereClause != null && whereClause.length() > 0 ) {
      fromWhereClause.append( " WHERE " ).append( whereClause );
    }

    return fromWhereClause.toString();
  }

  /**
   * Wraps the quoted column name in sw2_morph_out.
   *
   * @param columnName the name of the column to be quoted
   * @param quoteChar  the quote character to use
   * @return the built string
   */
  protected String quoteName( String columnName, String quoteChar ) {
    StringBuffer sb = new StringBuffer();
    sb.append( "sw2_morph_out(" );
    sb.append( quoteChar ).append( columnName ).append( quoteChar );
    sb.append( ")" );

    return sb.toString();
  }

}
