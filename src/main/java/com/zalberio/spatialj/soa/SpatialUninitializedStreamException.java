package com.zalberio.spatialj.soa;

/**
 * The exception class thrown to indicated that the binary 
 * byte stream is uninitialized. The most General cause
 * would be that some methods were called before the
 * open() has been called.
 *
 */
public class SpatialUninitializedStreamException extends Exception {
    
    /**
     * Detail message stays null. The reader and writer interfaces declare this for calls made
     * before open().
     */
    public SpatialUninitializedStreamException() {
        super();
    }
    
    /**
     * Constructs an SpatialUninitializedStreamException with a detail message.
     * @param s String the detail message.
     */ 
    public SpatialUninitializedStreamException(String s) {
        super(s);
    }
}
