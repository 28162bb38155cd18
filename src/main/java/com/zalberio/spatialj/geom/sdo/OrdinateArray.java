package com.zalberio.spatialj.geom.sdo;

import java.sql.SQLException;

import oracle.jdbc.driver.OracleConnection;
import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.NUMBER;

/**
 * Java mapping of the SQL collection MDSYS.SDO_ORDINATE_ARRAY. One instance both holds the numbers
 * and, as the shared factory, builds new instances from database ARRAY values.
 */
public class OrdinateArray implements CustomDatum, CustomDatumFactory {
  // This field contains the Oracle SQL TypeName for the ADT.
  public static final String _SQL_NAME = "MDSYS.SDO_ORDINATE_ARRAY";

  // This field contains the Oracle SQL TypeCode for the ADT (ARRAY).  This code is
  // useful in 'setObject', 'registerOutParameter', 'getObject', and other methods
  // of the standard JDBC interface.
  public static final int _SQL_TYPECODE = 2003;

  // Used by the JPub 'Mutable' pattern to hold all of the data for this type.
  MutableArray array;

  // The following static attributes are here to support custom datum
  // factory instance.
  static final OrdinateArray factory = new OrdinateArray();

  // Returns the custom factory for this type.  Used internally.
  public static CustomDatumFactory getFactory() {
    return factory;
  }


  // Creates an empty array.
  public OrdinateArray() {
    this((NUMBER[]) null);
  }

  // Creates an array holding the given numbers.
  public OrdinateArray(NUMBER[] array) {
    // The cast through Object[] lets a NUMBER[] pass as Datum[], since NUMBER extends Datum. No
    // element is converted.
    this.array = new MutableArray(
      (Datum[]) (Object[]) array,
      2,   // element type NUMERIC
      null);
  }

  public Datum toDatum(OracleConnection con) throws SQLException {
  	// The type name must stay equal to _SQL_NAME, because it names the SQL collection the datum is
  	// built as.
  	return array.toDatum(con, "MDSYS.SDO_ORDINATE_ARRAY");
  }
  
  /**
   * A SQL NULL gives a Java null, not an empty array. The sqlType argument is not used, and any
   * datum that is not an ARRAY fails the cast.
   */
  public CustomDatum create(Datum d, int sqlType) throws SQLException {
  	if (d == null)
  		return null;
  
  	OrdinateArray	a = new OrdinateArray();
  	a.array = new MutableArray(
			(ARRAY) d,
			2, // element type NUMERIC
			null);
  	return a;
  }

  public int length() throws SQLException {
  	return array.length();
  }
  
  public int getBaseType() throws SQLException {
  	return array.getBaseType();
  }
  
  public String getBaseTypeName() throws SQLException {
  	return array.getBaseTypeName();
  }
  
  public ArrayDescriptor getDescriptor() throws SQLException {
  	return array.getDescriptor();
  }

    /* array accessor methods */
  public NUMBER[] getArray() throws SQLException {
  	// The target array is sized from length() so that the copy fills it exactly.
  	return (NUMBER[]) array.getOracleArray(new NUMBER[array.length()]);
  }
  
  public void setArray(NUMBER[] a) throws SQLException {
  	array.setOracleArray(a);
  }
    
  public NUMBER[] getArray(long index, int count) throws SQLException {
  	// The result is sized by sliceLength(index, count), not by count alone.
  	return (NUMBER[]) array.getOracleArray(index, new NUMBER[array.sliceLength(index, count)]);
  }
    
  public void setArray(NUMBER[] a, long index) throws SQLException {
  	array.setOracleArray(a, index);
  }

  public NUMBER getElement(long index) throws SQLException {
  	return (NUMBER) array.getOracleElement(index);
  }
  
  public void setElement(NUMBER a, long index) throws SQLException {
  	array.setOracleElement(a, index);
  }

}
