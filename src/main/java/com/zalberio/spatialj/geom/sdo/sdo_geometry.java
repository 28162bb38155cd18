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
 * Java mapping of MDSYS.SDO_GEOMETRY. Its five attributes sit at fixed indexes: gtype 0, srid 1,
 * point 2, elem_info 3 and ordinates 4. These must match attributeTypes.
 */
public class sdo_geometry implements CustomDatum, CustomDatumFactory {
  // This field contains the Oracle SQL TypeName for the ADT.
  public static final String _SQL_NAME = "MDSYS.SDO_GEOMETRY";

  // This field contains the Oracle SQL TypeCode for the ADT (STRUCT).  This code is
  // useful in 'setObject', 'registerOutParameter', 'getObject', and other methods
  // of the standard JDBC interface.
  public static final int _SQL_TYPECODE = 2002;

  // Used by the JPub 'Mutable' pattern to hold all of the data for this type.
  MutableStruct struct;

  // SQL type codes of the attributes, one per attribute.
  static int[] attributeTypes = {
    2,                                 // sdo_gtype (NUMERIC)
    2,                                 // sdo_srid (NUMERIC)
    2002,                              // sdo_point (STRUCT)
    2003,                              // sdo_elem_info (ARRAY)
    2003                               // sdo_ordinates (ARRAY)

  };

  // Factories for ADT attributes, one slot per attribute.
  static CustomDatumFactory[] attributeFactories = new CustomDatumFactory[5];

  // Registers the factories of the nested ADT attributes.
  static {
    // Only the STRUCT and ARRAY slots get factories, so nested values come back as PointType,
    // ElemInfoArray and OrdinateArray. Slots 0 and 1 stay null because they hold plain NUMBERs.
    attributeFactories[2] = PointType.getFactory();
    attributeFactories[3] = ElemInfoArray.getFactory();
    attributeFactories[4] = OrdinateArray.getFactory();
  }

  // The following static attributes are here to support custom datum
  // factory instance.
  static final sdo_geometry factory = new sdo_geometry();

  // Returns the custom factory for this type.  Used internally.
  public static CustomDatumFactory getFactory() {
    return factory;
  }

  // This is the 'public constructor'.
  public sdo_geometry() {
    // Static initializers run in text order, so both attribute arrays and this static block must
    // stay above factory, whose construction uses them. There are five empty slots, one per
    // attribute.
    struct = new MutableStruct(new Object[5], attributeTypes, attributeFactories);
  }

  // Converts this object into an Oracle datum.
  public Datum toDatum(OracleConnection con) throws SQLException {
    return struct.toDatum(con, "MDSYS.SDO_GEOMETRY");
  }

  // Used internally by this class as a factory method to create a new instance.
  public CustomDatum create(Datum d, int sqlType) throws SQLException {
    // A SQL NULL gives a Java null. Any datum that is not a STRUCT fails the cast.
    if (d == null)
      return null;

    sdo_geometry o = new sdo_geometry();
    o.struct = new MutableStruct((STRUCT) d, attributeTypes, attributeFactories);
    return o;
  }

  void copyFrom(sdo_geometry o) throws SQLException {
    // This shares the struct by reference, so a change made through either object is seen by both.
    this.struct = o.struct;
  }

  public NUMBER getsdo_gtype() throws SQLException {
    return ((NUMBER) struct.getOracleAttribute(0));
  }

  public void setsdo_gtype(NUMBER sdo_gtype) throws SQLException {
    struct.setOracleAttribute(0, sdo_gtype);
  }

  public NUMBER getsdo_srid() throws SQLException {
    return ((NUMBER) struct.getOracleAttribute(1));
  }

  public void setsdo_srid(NUMBER sdo_srid) throws SQLException {
    struct.setOracleAttribute(1, sdo_srid);
  }

  public PointType getsdo_point() throws SQLException {
    // The cast relies on attributeFactories[2] having turned the nested STRUCT into a PointType.
    return (PointType) struct.getAttribute(2);

  }

  public void setsdo_point(PointType sdo_point) throws SQLException {
    struct.setAttribute(2, sdo_point);
  }

  public ElemInfoArray getsdo_elem_info() throws SQLException {
    // The cast relies on the factory registered at index 3.
    return (ElemInfoArray) struct.getAttribute(3);

  }

  public void setsdo_elem_info(ElemInfoArray sdo_elem_info) throws SQLException {
    struct.setAttribute(3, sdo_elem_info);
  }

  public OrdinateArray getsdo_ordinates() throws SQLException {
    // The cast relies on the factory registered at index 4.
    return (OrdinateArray) struct.getAttribute(4);

  }

  public void setsdo_ordinates(OrdinateArray sdo_ordinates) throws SQLException {
    struct.setAttribute(4, sdo_ordinates);
  }

}
