package com.zalberio.spatialj.soa;

/**
 * The exception class thrown to indicate the objects to be converted
 * into binary byte stream is not valid.
 *
 */
public class SpatialInvalidObjectException extends Exception {
    
    /**
     * Leaves the detail message null. The String constructor can say which object was rejected.
     */
    public SpatialInvalidObjectException() {
        super();
    }
    
    /**
     * Constructs an SpatialInvalidObjectException with a detail message. 
     * @param s String the detail message.
     */ 
    public SpatialInvalidObjectException(String s) {
        super(s);
    }
}
