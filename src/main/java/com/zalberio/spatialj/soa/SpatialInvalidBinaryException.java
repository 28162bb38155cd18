package com.zalberio.spatialj.soa;

/**
 * The exception class thrown to indicate the binary byte stream
 * is corrupted/invalid.
 *
 */
public class SpatialInvalidBinaryException extends Exception {
    
    /**
     * No-argument form, which leaves the detail message null.
     */
    public SpatialInvalidBinaryException() {
        super();
    }
    
    /**
     * Constructs an SpatialInvalidBinaryException with a detail message. 
     * @param s String the detail message.
     */ 
    public SpatialInvalidBinaryException(String s) {
        super(s);
    }
}
