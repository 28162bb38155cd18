/*
 * Gives SWO connections their own callable statement type; all behaviour comes from
 * MISpatialCallableStatement.
 */
package com.zalberio.spatialj.jdbc.mi.swo;

import com.zalberio.spatialj.jdbc.mi.MISpatialCallableStatement;

import java.sql.CallableStatement;

public class SWOCallableStatement extends MISpatialCallableStatement {

    /**
     * Both prepareSpatialCall overloads in SWOSpatialConnection return statements built here.
     */
    public SWOCallableStatement(SWOSpatialConnection connection, CallableStatement statement) {
	super(connection, statement);
    }
}
