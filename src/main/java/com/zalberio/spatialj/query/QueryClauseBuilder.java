/*
 * Builds SQL WHERE-clause fragments for JDBC table queries: primary-key matches, single-attribute
 * matches and a free-form constraint read from the parameter list, while subclasses supply the
 * rectangle, radius and region filters. Values are written inline with their single quotes
 * doubled, and column names are wrapped in the table's quote character. That character is read
 * once from the first table info passed in, then kept in a field shared by every method, including
 * tableReference, which subclasses use to qualify columns. Table info arguments are cast to
 * TableInfoImpl.
 */
package com.zalberio.spatialj.query;

import com.zalberio.coordsys.CoordSys;
import com.zalberio.dp.Attribute;
import com.zalberio.dp.ConversionException;
import com.zalberio.dp.Geometry;
import com.zalberio.dp.PrimaryKey;
import com.zalberio.dp.jdbc.JdbcTableInfo;
import com.zalberio.dp.util.TableInfoImpl;
import com.zalberio.unit.Unit;
import com.zalberio.util.DoublePoint;
import com.zalberio.util.DoubleRect;
import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.util.Vector;

public abstract class QueryClauseBuilder implements QueryWhereBuilder {
    /**
     * Stays null until a builder method first needs it, then is filled from that call's table info
     * and reused for every later call on this instance, whichever table is passed.
     */
    protected String quoteChar = null;
     
    protected Connection connection = null;

    public QueryClauseBuilder() { }
    
    public QueryClauseBuilder( Connection conn ) {
        connection = conn;
    }

    public String keyWhere( JdbcTableInfo ti, PrimaryKey key[], ParamList paramList )
                                            throws Exception {
        // Column names stay unqualified here; the DB2 builder calls keyClause with true to prefix
        // each column with the table reference.
        return keyClause( ti, key, paramList, false );
    }

    protected String keyClause( JdbcTableInfo ti, PrimaryKey key[],
                    ParamList paramList, boolean prependTableRef )
                                            throws Exception {
        // A null or empty key array returns an empty string before the table info is touched.
        StringBuffer sb = new StringBuffer();
        if ( key == null || key.length == 0 )
            return sb.toString();
        
        if ( quoteChar == null )
            quoteChar = ti.getQuoteChar();
        
        String tableRef = "";
        if ( prependTableRef )
            tableRef = tableReference( ti ) + ".";
        
        // Positions of the key columns in the table; their count picks the IN form or the
        // OR-of-AND form, and each key's attributes are read in this same order.
        int pkeyColList[] = ((TableInfoImpl) ti).getPrimaryKeyInfo();
        String comparisonOp[] = new String[ pkeyColList.length ];
        String quoteString[] = new String[ pkeyColList.length ];
        int colType;
        // Every key column type is checked up front: codes 1 to 6 and 9 write values bare, codes 7
        // and 8 wrap them in single quotes, and any other code throws before SQL is built.
        for ( int i = 0; i < pkeyColList.length; i++ )  {
            colType = ((TableInfoImpl) ti).getColumnType( pkeyColList[ i ] );
            switch( colType ) {
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 9:
                comparisonOp[ i ] = " = ";
                quoteString[ i ] = "";
                break;
              case 1:
                comparisonOp[ i ] = " = ";
                quoteString[ i ] = "";
                break;
              case 7:
                comparisonOp[ i ] = " = ";
                quoteString[ i ] = "'";
                break;
              case 8:
                comparisonOp[ i ] = " = ";
                quoteString[ i ] = "'";
                break;
              default:
                throw new Exception( "Unknown data type: " + colType +
                    ", in primary key definition column: " + i );
            }
        }

        // optimiser for single-column primary key using IN (...) syntax
        if ( pkeyColList.length == 1 ) {
            // firstCount counts non-null values placed in the IN list and nullCount counts null
            // keys; together they choose the result shape below.
            int firstCount = 0;
            int nullCount = 0;
            String colName = ((TableInfoImpl) ti).getColumnName( pkeyColList[ 0 ] );
            sb = new StringBuffer();
            sb.append( tableRef ).append( quoteChar + colName
                    + quoteChar + " IN (" );
            Attribute attr;
            for ( int k = 0; k < key.length; k++ ) {
                attr = key[k].getAttribute( 0 );
                if ( attr.isNull() )
                    nullCount++;
                else  {
                    if ( firstCount > 0 ) sb.append( ", " );
                    // Single quotes inside the value are doubled so it stays inside its literal,
                    // e.g. O'Brien on a quoted column becomes 'O''Brien'.
                    sb.append( quoteString[ 0 ] + attr.toString().replace( "'", "''" ) + quoteString[ 0 ] );
                    firstCount++;
                }
            }
            // With quote character " and numeric keys 5, null, 7 the next branch gives "ID" IN (5,
            // 7) OR "ID" IS NULL; with no null keys the result ends after the closing parenthesis.
            if ( firstCount > 0 && nullCount == 0 ) {
                sb.append( ")" );
                
                return sb.toString();
            }
            else if ( firstCount > 0 && nullCount > 0 ) {
                sb.append( ")" );
                sb.append( " OR " );
                sb.append( tableRef + quoteChar + colName +
                        quoteChar ).append( " IS NULL" );
                
                return sb.toString();
            }
            else if ( firstCount == 0 && nullCount == 0) {
                return "";
            }
            else if ( firstCount == 0 && nullCount > 0 ) {
                // only null keys: the IN list is not used
                sb = new StringBuffer();
                sb.append( tableRef + quoteChar + colName +
                        quoteChar ).append( " IS NULL" );

                return sb.toString();
            }
        }
        else { // multiple-column primary key
            PrimaryKey pk;
            int colIndex;
            // Each key becomes a bracketed AND of column tests, joined by OR, e.g. ("A" = 1 AND
            // "B" IS NULL) OR ("A" = 2 AND "B" = 'x'); each key needs one attribute per key
            // column.
            for ( int i = 0; i < key.length; i++ ) {
                pk = key[ i ];
                if ( i > 0 ) sb.append( " OR " );

                sb.append( "(" );
                for ( colIndex = 0; colIndex < pkeyColList.length; colIndex++ ) {
                    if ( colIndex > 0 ) sb.append( " AND " );
                    sb.append( tableRef ).append( quoteChar );
                    sb.append( ((TableInfoImpl) ti).getColumnName(
                            pkeyColList[ colIndex ] ) );
                    sb.append( quoteChar );
                    if ( pk.getAttribute( colIndex ).isNull() ) {
                        sb.append(" IS NULL");
                    }
                    else {                    
                        sb.append( comparisonOp[ colIndex ] );
                        sb.append( quoteString[ colIndex ] +
                                pk.getAttribute( colIndex ).toString().replace( "'", "''" )  +
                                quoteString[ colIndex ] );
                    }
                }
                sb.append( ")" );
            }
        }
        return sb.toString();
    }

    /**
     * Gives "NAME" IS NULL for a null attribute, otherwise "NAME" = value, quoting and doubling
     * single quotes only for attribute types 7 and 8; the name is not qualified with a table.
     */
    public String attrWhere( JdbcTableInfo ti, Attribute attr, String attrName,
                                                    ParamList paramList )
                                        throws ConversionException {
        StringBuffer sb = new StringBuffer();
        if ( quoteChar == null )
            quoteChar = ti.getQuoteChar();

        sb.append( quoteChar ).append( attrName ).append( quoteChar );
        if ( attr.isNull() ) {
          sb.append( " IS NULL" );
        }
        else {
          sb.append( " = " );
          if ( attr.getType() == 7 ||
              attr.getType() == 8 ) {
            sb.append( "'" ).append( attr.getString().replace( "'", "''" ) ).append( "'" );
          }
          else {
              sb.append( attr.getString() );
          }
        }
        return sb.toString();
    }

    /**
     * Returns the queryconstraint entry verbatim, or null when the list is null or has no such
     * entry.
     */
    public String paramWhere( ParamList paramList ) {
        if ( paramList != null ) {
            return paramList.getString( "queryconstraint", null );
        }
        return null;
    }

    public abstract String regionWhere( Geometry searchRegion,
            JdbcTableInfo ti, CoordSys cs, ParamList paramList )
            throws Exception;

    public abstract String radiusWhere( DoublePoint point, double radius,
            Unit radiusUnit, JdbcTableInfo ti, CoordSys cs, ParamList paramList )
            throws Exception;

    public abstract String rectWhere(DoubleRect bounds, JdbcTableInfo ti,
            CoordSys cs, ParamList paramList)
            throws Exception;

    /**
     * Nothing is bound by this builder, so null is returned rather than an empty vector.
     */
    public Vector getBoundObjects() {
         return null;
    }
    
    /**
     * Gives the alias alone when one is set, otherwise the geo table or view, else the table name,
     * each prefixed by the owner when present; owner GIS and table ROADS with quote " give
     * "GIS"."ROADS".
     */
    protected String tableReference( JdbcTableInfo ti ) {
      StringBuffer sb = new StringBuffer();
      String theOwner = ti.getOwnerName();
      String tableAlias = ti.getGeoTableAlias();
      String theViewOrTable = ti.getGeoTable();
      if ( quoteChar == null )
          quoteChar = ti.getQuoteChar();
      sb.append( quoteChar );
      if ( tableAlias != null ) {
          sb.append( tableAlias );
      }
      else if ( theViewOrTable != null ) {
          if ( theOwner != null) {
            sb.append( theOwner ).append( quoteChar ).append( "." )
              .append( quoteChar );
          }
          sb.append( theViewOrTable );
      }
      else {
        if ( theOwner != null) {
          sb.append( theOwner ).append( quoteChar ).append( "." )
                .append( quoteChar );
        }
        sb.append( ((TableInfoImpl) ti).getName() );
      }
      sb.append( quoteChar );
      
      return sb.toString();
    }

}
