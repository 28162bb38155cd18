package com.zalberio.spatialj.jdbc.mi.swo;

import com.zalberio.spatialj.jdbc.mi.MISpatialPreparedStatement;

import java.sql.PreparedStatement;

public class SWOPreparedStatement extends MISpatialPreparedStatement {

    private SWOStatement geoStatement;

    /**
     * Constructs a new SWOPreparedStatement object.
     *
     * @param connection the owning spatial connection
     * @param statement the wrapped prepared statement
     */
    public SWOPreparedStatement(SWOSpatialConnection connection, PreparedStatement statement) {
	super(connection, statement);
	// A second wrapper, a plain SWOStatement over the same driver statement, so both wrappers act
	// on one underlying object.
	geoStatement = new SWOStatement(connection, statement);
    }
}
