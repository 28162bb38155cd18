package com.zalberio.spatialj.jdbc.mi.swo;

import com.zalberio.spatialj.jdbc.mi.MISpatialStatement;

import java.sql.Statement;

/**
 * Adds no behavior of its own; it only ties the wrapped statement to an SWOSpatialConnection.
 */
public class SWOStatement extends MISpatialStatement {

	/**
	 * Constructs a new SWOStatement object.
	 *
	 * @param connection the owning spatial connection
	 * @param statement the wrapped statement
	 */
	public SWOStatement(SWOSpatialConnection connection, Statement statement) {
		super(connection, statement);
	}
}
