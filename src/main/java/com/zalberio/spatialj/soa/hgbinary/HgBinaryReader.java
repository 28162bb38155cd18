/*
 * Reads little-endian primitives from an InputStream whose data begins with a 4-byte length
 * prefix. open() consumes that prefix, and size() then reports it. Every typed read funnels
 * through readFully, which refuses to run before open() or without a stream, loops until the full
 * count has arrived and then advances position. close() closes the stream and returns the reader
 * to the unopened state, where position is -1.
 */
package com.zalberio.spatialj.soa.hgbinary;

import com.zalberio.spatialj.soa.SpatialEOBinaryException;
import com.zalberio.spatialj.soa.SpatialInvalidBinaryException;
import com.zalberio.spatialj.soa.SpatialInvalidStreamException;
import com.zalberio.spatialj.soa.SpatialUninitializedStreamException;
import com.zalberio.spatialj.soa.BinaryReader;

import java.io.InputStream;

public class HgBinaryReader 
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

/**
 * Holds the prefix value read by open(); later reads never change it.
 */
protected int length;
protected int position;	// the current position in the stream

// input(read) streams
protected InputStream in; 

/** byte buffer */
protected byte [] byteBuffer = null; 
protected byte [] shortBuffer = null; 
protected byte [] intBuffer = null; 
protected byte [] doubleBuffer = null; 



      protected void finalize() throws Throwable
      {
         in = null;
         byteBuffer = null;
         shortBuffer = null;
         intBuffer = null;
         doubleBuffer = null;
         super.finalize();
      }


  public  HgBinaryReader(InputStream i )
  {
     if (i == null)  in = null;
     else in = i; 
    this.length = 0;
    // A position of -1 marks the unopened state that readFully, size() and isOpened() test for.
    this.position = -1;

    byteBuffer = new byte[byteSize];
    shortBuffer = new byte[shortSize];
    intBuffer =  new byte[intSize];
    doubleBuffer =  new byte[doubleSize];
  }

  public  boolean close() throws Exception
  {
      in.close();
      length = 0;
      position = -1;
      return true;
  }

   protected void readFully(byte[] b, int len)
    throws Exception
  {
      if (position == -1) {
         throw new SpatialUninitializedStreamException("SpatialHGBinaryfromStream::read");
      }

      if (in == null) {
         throw new SpatialInvalidStreamException("SpatialHGBinaryfromStream::read");
      }

      int count = 0;
      while (count < len) {
         // read may deliver fewer bytes than asked, so the loop continues from count; a negative
         // return means the stream ended before len bytes arrived.
         int n = in.read(b, count, len - count);
         if (n < 0) {
              throw new SpatialEOBinaryException("SpatialHGBinaryfromStream::read");
         }
         count += n;
      }

      // Position only advances after a complete read, so an end-of-stream exception leaves it
      // unchanged.
      position+=len;
  }

   public byte readByte()
      throws Exception
  {
      readFully(byteBuffer,byteSize);
      return byteBuffer[0];
  }
   public byte[] readBytes(int len)
      throws Exception
  {
   // A fresh array is used so the caller keeps the result; the shared scratch buffers are reused
   // by later reads.
   byte[] ba = new byte[len];
   readFully(ba,len);
   return ba;
   }
   

  public int readInteger() 
      throws Exception
  {
    int val = 0;
    
    readFully(intBuffer,intSize);
     
    // Walks the bytes from last to first, shifting left 8 bits after each byte except the final
    // one. For bytes 01 02 03 04, val becomes 0x04, then 0x0403, then 0x040302, then 0x04030201.
    for (int i = 0 ; i < intSize;  i++)
    {
      val |= (intBuffer[intSize-i-1] & 0xff);
      if (i < intSize-1) val = (val<<8);
    }
    return val;

  }
  public float readFloat() throws Exception
  {
    int val = 0;
    float rval = 0.0F;
    
    // intBuffer is reused here because floatSize equals intSize.
    readFully(intBuffer,floatSize);
    
    for (int i = 0 ; i < floatSize ;  i++)
    {
      val |= (intBuffer[floatSize-i-1] & 0xff);
      if (i < floatSize-1) val = (val<<8);
    }
    rval = Float.intBitsToFloat(val);

    return rval;
  }

  public double readDouble() throws Exception
  {
    long val = 0L;
    double rval = 0.0D;
    
    readFully(doubleBuffer, doubleSize);
    
    for (int i = 0; i < doubleSize; i++)
    {
      val |= (doubleBuffer[doubleSize-i-1] & 0xff);
      if (i < doubleSize-1) val = (val<<8);
    }
    
    rval = Double.longBitsToDouble(val);
    
    return rval;
  }

  public short readShort() throws Exception
  {
    int val = 0;
    readFully(shortBuffer,shortSize);
     for (int i = 0 ; i < shortSize ; i++)
    {
      val |= (shortBuffer[shortSize-i-1] & 0xff);
      if (i < shortSize-1) val = (val<<8);
    }
    // The cast keeps the low 16 bits, so bytes FF FF give 0xFFFF and return -1.
    return (short) val;
    
  }

  public boolean open() throws Exception
  {
     if (position != -1)
        return true; // already opened
     else if (in == null)
        return false;
     else {
        // Position must leave -1 first, because readFully rejects an unopened stream; reading the
        // prefix then moves position to 4.
        position = 0;
        length = readInteger();
        return true;
     }

  }

  public int size()
  {
     if(position ==-1) return -1;   // closed stream
     else return length;
  }

  public void done() throws SpatialInvalidBinaryException
  {
  }

  public boolean isOpened()
  {
     if (position ==-1)
         return false; // closed stream
     else return true;
  }
}
