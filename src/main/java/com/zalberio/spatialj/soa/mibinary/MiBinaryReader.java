/*
 * Reads little-endian primitives from an InputStream that has no length prefix. open() only sets
 * position to 0. readBlock allocates a new array for each read, loops until every byte has
 * arrived, throws on a short read, then advances position and copies it into length. size()
 * therefore reports the number of bytes consumed so far.
 */
package com.zalberio.spatialj.soa.mibinary;

import com.zalberio.spatialj.soa.SpatialEOBinaryException;
import com.zalberio.spatialj.soa.SpatialInvalidBinaryException;
import com.zalberio.spatialj.soa.SpatialInvalidStreamException;
import com.zalberio.spatialj.soa.SpatialUninitializedStreamException;
import com.zalberio.spatialj.soa.BinaryReader;

import java.io.InputStream;

public class MiBinaryReader 
  implements BinaryReader 
{

protected static final int intSize = 4;
protected static final int floatSize = 4;
protected static final int doubleSize = 8;
protected static final int byteSize = 1;
protected static final int wordSize = 4;
protected static final int dwordSize = 4;
protected static final int halfwordSize = 2;
protected static final int shortSize = 2;

protected static final int intSizeLong = 4;
protected static final int doubleSizeLong = 8;


protected int length;
protected int position;	// the current position in the stream

// input(read) streams
protected InputStream in; 

/**
 * Scratch arrays hold each byte already shifted into place before it is merged; one slot is used
 * per byte.
 */
protected int[] intBuffer;
protected long[] longBuffer;

protected void finalize() throws Throwable
{
    in = null;
    intBuffer = null;
    longBuffer = null;
    super.finalize();
}

public MiBinaryReader(InputStream i )
{
    if (i == null) {
    	in = null;
    } else {
   		in = i; 
    }

    this.length = 0;
    this.position = -1;

    // Sized by byte count: readShort uses 2 slots of intBuffer, readInteger and readFloat use 4,
    // and readDouble uses all 8 slots of longBuffer.
    intBuffer = new int[intSize];
    longBuffer = new long[doubleSize];

}

public  boolean close() throws Exception
{
      in.close();
      length = 0;
      position = -1;
      return true;
}

protected byte[] readBlock(int len)
    throws Exception
{
	byte[] b = null;

    int count;

	if (position == -1) {
         throw new SpatialUninitializedStreamException("SpatialHGBinaryfromStream::read");
    }

	if (in == null) {
		throw new SpatialInvalidStreamException("SpatialHGBinaryfromStream::read");
    }

	b = new byte[len];

	count = 0;
	while (count < len) {
		int n = in.read(b, count, len - count);
		if (n < 0) {
			// End of stream stops the loop, and the count check below turns it into an exception.
			break;
		}
		count += n;
	}

    if (count < len) {
        throw new SpatialEOBinaryException("SpatialHGBinaryfromStream::read");
    }

    position += len;
    // length always equals position after a successful read.
    length = position;

	return b;
}

public byte readByte() throws Exception
{
	byte[] b;

	b = readBlock(byteSize);

    return b[0];
}

public byte[] readBytes(int len) throws Exception
{
    return readBlock(len);
}
   
public short readShort() throws Exception
{
    int[] val;
    byte[] b;
    int value = 0;

    val = intBuffer;

    b = readBlock(shortSize);
    
    for (int i = 0 ; i < shortSize ;  i++)
    {
      // Each byte goes straight to its final shift. For b = {0x34, 0x12}: i=0 takes 0x12 shifted
      // by 8, giving 0x1200; i=1 adds 0x34, giving 0x1234.
      val[i] = (b[shortSize-i-1] & 0xff);
      val[i] <<= 8 * (shortSize - i - 1);
      value |= val[i];
    }
    return (short)value;
}

public int readInteger() throws Exception
{
    int[] val;
    byte[] b;
    int value = 0;

    val = intBuffer;

    b = readBlock(intSize);
    
    for (int i = 0 ; i < intSize;  i++)
    {
      val[i] = (b[intSize-i-1] & 0xff);
      val[i] <<= 8 * (intSize - i - 1);
      value |= val[i];
    }
    return value;
}

public float readFloat() throws Exception
{
    int[] val;
    byte[] b;
    int value = 0;

    val = intBuffer;

    b = readBlock(floatSize);
    
    for (int i = 0 ; i < floatSize;  i++)
    {
      val[i] = (b[floatSize-i-1] & 0xff);
      val[i] <<= 8 * (floatSize - i - 1);
      value |= val[i];
    }

    return Float.intBitsToFloat(value);
}

public double readDouble() throws Exception
{
    long[] val;
    byte[] b;
    long value = 0L;

    val = longBuffer;
    
    b = readBlock(doubleSize);

    for (int i = 0; i < doubleSize; i++)
    {
      // The & 0xff yields a non-negative int before widening to long, so there is no sign
      // extension; shifts reach 56 bits.
      val[i] = (b[doubleSize-i-1] & 0xff);
      val[i] <<= 8 * (doubleSize - i - 1);
      value |= val[i];
    }
    
    return Double.longBitsToDouble(value);
}

public boolean open() throws Exception
{
	if (position != -1) {
        return true; // already opened
	} else if (in == null) {
        return false;
    } else {
        // Unlike HgBinaryReader, no prefix is consumed here.
        position = 0;
        return true;
    }
}

public int size()
{
	if (position ==-1) {
		return -1;   // closed stream
	} else {
		return length;
	}
}

public void done() throws SpatialInvalidBinaryException
{
	// Throws when the reader is unopened or closed, because position is then -1 and length is 0.
	// After open() the two move together in readBlock.
	if (position != length) {
    	throw new SpatialInvalidBinaryException("SpatialHGBinaryfromStream::done");
    }
}

public boolean isOpened()
{
	if (position == -1) {
    	return false; // closed stream
    } else {
		return true;
    }
}

}
