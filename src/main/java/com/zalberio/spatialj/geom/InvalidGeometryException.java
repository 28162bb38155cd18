/*
 * Checked exception for geometry errors, with or without a message.
 */
package com.zalberio.spatialj.geom;

public class InvalidGeometryException extends Exception {

    public InvalidGeometryException() {
        super();
    }

    public InvalidGeometryException(String msg) {
        super(msg);
    }
}
