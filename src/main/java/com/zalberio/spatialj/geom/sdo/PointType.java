package com.zalberio.spatialj.geom.sdo;

import java.sql.SQLException;

import oracle.jdbc.driver.OracleConnection;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

/**
 * Java mapping of the SQL object MDSYS.SDO_POINT_TYPE. It has three NUMBER attributes, x, y and z,
 * stored at indexes 0, 1 and 2 in the order of attributeTypes.
 */
public class PointType implements CustomDatum, CustomDatumFactory {
  // This field contains the Oracle SQL TypeName for the ADT.
  public static final String _SQL_NAME = "MDSYS.SDO_POINT_TYPE";

  // This field contains the Oracle SQL TypeCode for the ADT (STRUCT).  This code is
  // useful in 'setObject', 'registerOutParameter', 'getObject', and other methods
  // of the standard JDBC interface.
  public static final int _SQL_TYPECODE = 2002;

  // Used by the JPub 'Mutable' pattern to hold all of the data for this type.
  MutableStruct struct;

  // SQL type codes of the attributes, one per attribute.
  static int[] attributeTypes = {
    2,                              // x (NUMERIC)
    2,                              // y (NUMERIC)
    2                               // z (NUMERIC)
  };

  // Factories for ADT attributes, one slot per attribute; none are needed here.
  static CustomDatumFactory[] attributeFactories = new CustomDatumFactory[3];

  // The following static attributes are here to support custom datum
  // factory instance.
  static final PointType factory = new PointType();

  // Returns the custom factory for this type.  Used internally.
  public static CustomDatumFactory getFactory() {
    return factory;
  }

  // This is the 'public constructor'.
  public PointType() {
    // Static fields initialize in text order, so attributeTypes and attributeFactories must stay
    // declared above factory, whose construction reads them. There is one empty slot per
    // attribute, and all three arrays must keep length 3.
    struct = new MutableStruct(new Object[3], attributeTypes, attributeFactories);
  }

  // Converts this object into an Oracle datum.
  public Datum toDatum(OracleConnection con) throws SQLException {
    // The type name must stay equal to _SQL_NAME.
    return struct.toDatum(con, "MDSYS.SDO_POINT_TYPE");
  }

  // Used internally by this class as a factory method to create a new instance.
  public CustomDatum create(Datum d, int sqlType) throws SQLException {
    // A SQL NULL gives a Java null, and sqlType is ignored. Any datum that is not a STRUCT fails
    // the cast below.
    if (d == null)
      return null;

    PointType o = new PointType();
    o.struct = new MutableStruct((STRUCT) d, attributeTypes, attributeFactories);
    return o;
  }

  void copyFrom(PointType o) throws SQLException {
    // This shares the same struct instead of copying it, so a later setx on either object is seen
    // by both.
    this.struct = o.struct;
  }

  public NUMBER getx() throws SQLException {
    // Indexes 0, 1 and 2 must match the x, y, z order of attributeTypes.
    return ((NUMBER) struct.getOracleAttribute(0));
  }

  public void setx(NUMBER x) throws SQLException {
    struct.setOracleAttribute(0, x);
  }

  public NUMBER gety() throws SQLException {
    return ((NUMBER) struct.getOracleAttribute(1));
  }

  public void sety(NUMBER y) throws SQLException {
    struct.setOracleAttribute(1, y);
  }

  public NUMBER getz() throws SQLException {
    return ((NUMBER) struct.getOracleAttribute(2));
  }

  public void setz(NUMBER z) throws SQLException {
    struct.setOracleAttribute(2, z);
  }

}
