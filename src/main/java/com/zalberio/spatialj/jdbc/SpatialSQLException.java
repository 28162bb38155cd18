/*
 * Carries spatial-layer errors as a standard SQLException, so callers catch them with ordinary
 * JDBC handling; every constructor and override passes straight to the superclass.
 */
package com.zalberio.spatialj.jdbc;

import java.sql.SQLException;

public class SpatialSQLException extends SQLException {
    public SpatialSQLException() {}
    public SpatialSQLException(final String reason) { super(reason); }
    public SpatialSQLException(final String reason, final String SQLState) { super(reason, SQLState);}
    public SpatialSQLException(final String reason, final String SQLState, final int vendorCode) { super(reason, SQLState, vendorCode); }

    public String getSQLState() { return super.getSQLState(); }
    public int getErrorCode() { return super.getErrorCode(); }
    public SQLException getNextException() { return super.getNextException(); }
    /**
     * The override is synchronized, so chaining calls on one instance are serialised on it.
     */
    public synchronized void setNextException(final SQLException ex) { super.setNextException(ex); }
}
