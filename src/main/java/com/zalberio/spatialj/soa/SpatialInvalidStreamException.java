package com.zalberio.spatialj.soa;

/**
 * The exception class thrown to indicate the binary byte stream
 * to be converted into objects is not valid.
 *
 */
public class SpatialInvalidStreamException extends Exception {
    
    /**
     * Detail message stays null. The reader and writer interfaces declare this for streams
     * invalidated, for example after done().
     */
    public SpatialInvalidStreamException() {
        super();
    }
    
    /**
     * Constructs an SpatialInvalidStreamException with a detail message. 
     * @param s String the detail message.
     */ 
    public SpatialInvalidStreamException(String s) {
        super(s);
    }
}
