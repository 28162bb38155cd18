package com.zalberio.spatialj.soa;

/**
 * This interface represents a binary byte stream for writing data to.
 * Such an stream may be a file, a web output stream ..etc.
 * The interface can only define things very generic as it cannot 
 * request any particular methods of the sub-classes that would
 * implement this interface.
 *
 */
public interface BinaryWriter {
   
    /**
     * Write a single byte to the output stream.
     * Must call open() method before this is called.
     * @exception SpatialUninitializedStreamException if the stream 
     * has not been initiailized (have not called open() after instantiated).
     * @exception SpatialInvalidStreamException if the stream is not valid 
     * (for example in some case the stream may be invalidated for various 
     * reasons - e.g. after called done() etc).
     * @exception SpatialEOBinaryException if it is beyond the end of the
     * stream (i.e. past the current write offset exceeds the allocated 
     * length of the stream).
     * @param byteVal byte the byte value to be written out (unsigned byte).
     */
    public void writeByte(byte byteVal) throws Exception;

    /**
     * Write the sequence of bytes to the output stream.
     * Similar to writeByte, but multiple bytes can 
     * be writen out at once.
     * Must call open() method before this is called.
     * @exception SpatialUninitializedStreamException if the stream 
     * has not been initiailized (have not called open() after instantiated).
     * @exception SpatialInvalidStreamException if the stream is not valid 
     * (for example in some case the stream may be invalidated for various 
     * reasons - e.g. after called done() etc).
     * @exception SpatialEOBinaryException if it is beyond the end of the
     * stream (i.e. past the current write offset exceeds the allocated 
     * length of the stream).
     * @param byteVals byte[] the sequence of bytes to be written out.
     * @param nbytes int the number of bytes in byteVals to be written out.
     */
    public void writeBytes(byte [] byteVals, int nbytes) throws Exception;

    /**
     * Write a single 2-bytes short value to the output stream.
     * Must call open() method before this is called.
     * @exception SpatialUninitializedStreamException if the stream 
     * has not been initiailized (have not called open() after instantiated).
     * @exception SpatialInvalidStreamException if the stream is not valid 
     * (for example in some case the stream may be invalidated for various 
     * reasons - e.g. after called done() etc).
     * @exception SpatialEOBinaryException if it is beyond the end of the
     * stream (i.e. past the current write offset exceeds the allocated 
     * length of the stream).
     * @param shortVal short the 2-bytes short value to be written out.
     */
    public void writeShort(short shortVal) throws Exception;

    /**
     * Write a single 4-bytes int value to the output stream.
     * Must call open() method before this is called.
     * @exception SpatialUninitializedStreamException if the stream 
     * has not been initiailized (have not called open() after instantiated).
     * @exception SpatialInvalidStreamException if the stream is not valid 
     * (for example in some case the stream may be invalidated for various 
     * reasons - e.g. after called done() etc).
     * @exception SpatialEOBinaryException if it is beyond the end of the
     * stream (i.e. past the current write offset exceeds the allocated 
     * length of the stream).
     * @param intVal int the 4-bytes integer value to be written out.
     */
    public void writeInteger(int intVal) throws Exception;


    /**
     * Write a single 4-bytes float value to the output stream.
     * Must call open() method before this is called.
     * @exception SpatialUninitializedStreamException if the stream 
     * has not been initiailized (have not called open() after instantiated).
     * @exception SpatialInvalidStreamException if the stream is not valid 
     * (for example in some case the stream may be invalidated for various 
     * reasons - e.g. after called done() etc).
     * @exception SpatialEOBinaryException if it is beyond the end of the
     * stream (i.e. past the current write offset exceeds the allocated 
     * length of the stream).
     * @param floatVal float the 4-bytes float value to be written out.
     */
    public void writeFloat(float floatVal) throws Exception;

    /**
     * Write a single 8-bytes double value to the output stream.
     * Must call open() method before this is called.
     * @exception SpatialUninitializedStreamException if the stream 
     * has not been initiailized (have not called open() after instantiated).
     * @exception SpatialInvalidStreamException if the stream is not valid 
     * (for example in some case the stream may be invalidated for various 
     * reasons - e.g. after called done() etc).
     * @exception SpatialEOBinaryException if it is beyond the end of the
     * stream (i.e. past the current write offset exceeds the allocated 
     * length of the stream).
     * @param doubleVal double the 8-bytes double value to be written out.
     */
    public void writeDouble(double doubleVal) throws Exception;

    /**
     * Open the stream for acccess. The writeXXX methods should not be 
     * called before this call.
     * @return boolean true if the stream can be successfully opened. A
     * return value of false means that the stream has been opened already.
     * @exception SpatialInvalidStreamException if the stream is not valid 
     * (for example in some case the stream may be invalidated for various 
     * reasons - e.g. after called done() etc).
     */
    public boolean open() throws Exception;

    /**
     * So we can clean up the stream. The writeXXX methods should not be 
     * called after this.
     */
    public void close();

    /**
     * Get current size of the writer. The size may change if some writeXXX
     * method is called. A return value less or equal to 0 means that no data 
     * has been written out.
     * @return int the current size of the writer in bytes.
     */
    public int size();

    /**
     * Indicate that data has been completely written out to the stream. This method
     * should be called after all writing methods have been called and whatever
     * that have not been written out should be written out at this point. 
     * @return boolean true if the method completes without problems.
     * @exception SpatialUninitializedStreamException if the stream 
     * has not been initiailized (have not called open() after instantiated).
     * @exception SpatialInvalidStreamException if the stream is not valid 
     * (for example in some case the stream may be invalidated for various 
     * reasons - e.g. after called done() etc).
     */
    public boolean done() throws Exception;

    /**
     * Get whether the stream is already open (by calling open() method)
     * and is not closed (by calling close() method).
     * @return boolean true if already called open() and not yet called close(),
     * otherwise return false.
     */
    public boolean isOpened();
}
