package com.zalberio.spatialj.soa;

/**
 * This interface represents a binary byte stream for reading data from.
 * Such an stream may be a file, a web	 input stream ..etc.
 * The interface can only define things very generic as it cannot 
 * request any particular methods of the sub-classes that would
 * implement this interface.
 *
 */
public interface BinaryReader {
   
    /**
     * Read a single byte from the stream and return it. 
     * @return byte the returned byte. 
	 * @exception SpatialUninitializedStreamException if the stream 
	 * has not been initiailized (have not called open() after instantiated).
	 * @exception SpatialInvalidStreamException if the stream is not valid 
	 * (for example in some case the stream may be invalidated for various 
	 * reasons - e.g. after called done() etc).
	 * @exception SpatialEOBinaryException if it is beyond the end of the
	 * stream (i.e. past the current read offset exceeds the allocated 
	 * length of the stream).
     */
    public byte readByte() throws Exception;

    /**
     * Read a sequence of bytes from the stream and return it. 
	 * @exception SpatialUninitializedStreamException if the stream 
	 * has not been initiailized (have not called open() after instantiated).
	 * @exception SpatialInvalidStreamException if the stream is not valid 
	 * (for example in some case the stream may be invalidated for various 
	 * reasons - e.g. after called done() etc).
	 * @exception SpatialEOBinaryException if it is beyond the end of the
	 * stream (i.e. past the current read offset exceeds the allocated 
	 * length of the stream).
     * @param byteCnt int the number of bytes to be returned. 
     * @return byte[] the returned bytes.
     */
    public byte [] readBytes(int byteCnt) throws Exception;

    /**
     * Read a single 2-bytes short value from the stream and return it. 
	 * @exception SpatialUninitializedStreamException if the stream 
	 * has not been initiailized (have not called open() after instantiated).
	 * @exception SpatialInvalidStreamException if the stream is not valid 
	 * (for example in some case the stream may be invalidated for various 
	 * reasons - e.g. after called done() etc).
	 * @exception SpatialEOBinaryException if it is beyond the end of the
	 * stream (i.e. past the current read offset exceeds the allocated 
	 * length of the stream).
     * @return short the returned 2-bytes short.
     */
    public short readShort() throws Exception; 

    /**
     * Read a single 4-bytes int value from the stream and return it. 
	 * @exception SpatialUninitializedStreamException if the stream 
	 * has not been initiailized (have not called open() after instantiated).
	 * @exception SpatialInvalidStreamException if the stream is not valid 
	 * (for example in some case the stream may be invalidated for various 
	 * reasons - e.g. after called done() etc).
	 * @exception SpatialEOBinaryException if it is beyond the end of the
	 * stream (i.e. past the current read offset exceeds the allocated 
	 * length of the stream).
     * @return int the returned 4-bytes int.
     */
    public int readInteger() throws Exception;

    /**
     * Read a single 4-bytes float value from the stream and return it. 
	 * @exception SpatialUninitializedStreamException if the stream 
	 * has not been initiailized (have not called open() after instantiated).
	 * @exception SpatialInvalidStreamException if the stream is not valid 
	 * (for example in some case the stream may be invalidated for various 
	 * reasons - e.g. after called done() etc).
	 * @exception SpatialEOBinaryException if it is beyond the end of the
	 * stream (i.e. past the current read offset exceeds the allocated 
	 * length of the stream).
     * @return float the returned 4-bytes float.
     */
    public float readFloat() throws Exception;

    /**
     * Read a single 8-bytes double value from the stream and return it. 
	 * @exception SpatialUninitializedStreamException if the stream 
	 * has not been initiailized (have not called open() after instantiated).
	 * @exception SpatialInvalidStreamException if the stream is not valid 
	 * (for example in some case the stream may be invalidated for various 
	 * reasons - e.g. after called done() etc).
	 * @exception SpatialEOBinaryException if it is beyond the end of the
	 * stream (i.e. past the current read offset exceeds the allocated 
	 * length of the stream).
     * @return double the returned 8-bytes double.
     */
    public double readDouble() throws Exception;

    /**
     * Open the stream for acccess. The readXXX methods should not be 
     * called before this call.
     * @return boolean true if the stream can be successfully opened. A
     * return value of false means that the stream has been opened already.
	 * @exception SpatialInvalidStreamException if the stream is not valid 
	 * (for example in some case the stream may be invalidated for various 
	 * reasons - e.g. after called done() etc).
     */
    public boolean open() throws Exception;

    /**
     * So we can clean up the stream. The readXXX methods should not be 
     * called after this.
     * @return boolean true if cleaning up has been suceessful.
     */
    public boolean close() throws Exception;

    /**
     * Get current size of the reader. The size should not change as we are 
     * reading from it.
     * @return int the size of the reader in bytes.
     */
    public int size();
    
    /**
     * Indicate that data has been completely read in from the stream. This method
     * should be called after all reading methods have been called and whatever
     * that have not been read in should be read in at this point.
	 * @exception SpatialUninitializedStreamException if the stream 
	 * has not been initiailized (have not called open() after instantiated).
	 * @exception SpatialInvalidStreamException if the stream is not valid 
	 * (for example in some case the stream may be invalidated for various 
	 * reasons - e.g. after called done() etc).
     */
    public void done() throws Exception;
    
    /**
     * Get whether the stream is already open (by calling open() method)
     * and is not closed (by calling close() method).
     * @return boolean true if already called open() and not yet called close(),
     * otherwise return false. 
     */
    public boolean isOpened();
}
