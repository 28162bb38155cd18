package com.zalberio.spatialj.soa;

/**
 * The exception class thrown to indicate an end of the binary
 * byte stream is detected. The readXXX methods will throw
 * this exceptoin with readXXX method is called but there
 * is no enough bytes to read (e.g. the read offset is already
 * beyond the end of the stream or the read offset + size of
 * the read data is beyong the end of the stream.
 *
 */
public class SpatialEOBinaryException extends Exception {
    
    /**
     * Thrown when a BinaryReader or BinaryWriter read or write would pass the end of the stream.
     * This form leaves the message null.
     */
    public SpatialEOBinaryException() {
        super();
    }
    
    /**
     * Constructs an SpatialEOBinaryException with a detail message. 
     * @param s String the detail message.
     */ 
    public SpatialEOBinaryException(String s) {
        super(s);
    }
}
