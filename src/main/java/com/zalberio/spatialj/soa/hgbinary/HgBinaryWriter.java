/*
 * Collects little-endian primitives in memory and sends them to an OutputStream only when done()
 * is called. open() sets position to 0. Each typed writer encodes its value into a small array and
 * passes it to appendBytes, which stores bytes in 1024-byte blocks kept in an ObjectList. done()
 * writes a 4-byte prefix holding the data length plus 4, then writes each block trimmed to the
 * bytes actually used.
 */
package com.zalberio.spatialj.soa.hgbinary;

import com.zalberio.spatialj.soa.ObjectList;
import com.zalberio.spatialj.soa.SpatialInvalidBinaryException;
import com.zalberio.spatialj.soa.SpatialInvalidStreamException;
import com.zalberio.spatialj.soa.SpatialUninitializedStreamException;
import com.zalberio.spatialj.soa.BinaryWriter;

import java.io.OutputStream;

public class HgBinaryWriter implements BinaryWriter {

protected static final int intSize = 4;
protected static final int floatSize = 4;
protected static final int doubleSize = 8;
protected static final int byteSize = 1;
protected static final int wordSize = 4;
protected static final int dwordSize = 4;
protected static final int halfwordSize = 2;
protected static final int shortSize = 2;


protected int length;
protected int position; // the current position in the byte buffer
protected OutputStream out;
/**
 * Block k holds output bytes k*blockSize through k*blockSize+blockSize-1.
 */
protected ObjectList blocks;
/**
 * The field is static and not final, so every instance shares this value.
 */
protected static int blockSize = 1024; // internal block size

      protected void finalize() throws Throwable
      {
         blocks=null;
         out=null;
         super.finalize();
      }


  public HgBinaryWriter(OutputStream out)
  {
   if (out == null)
     this.out = null;
   else 
     this.out = out;
   this.length = 0;
   this.position = -1;
   blocks = new ObjectList();
  }

  public void close()
  {
   // Drops the stream reference without closing it; blocks are kept.
   out = null;
   length = 0;
   position = -1;
  }

  protected void appendBytes(byte b[], int len) throws Exception
  {
  	int i, p, k, total, vacancy, start;
  	
  	byte[] ref = null;
  	
  	if (this.position < 0) {
         throw new SpatialUninitializedStreamException("SpatialHGBinarytoStream::write");
      }

      if (len <= 0) {
         throw new SpatialInvalidBinaryException("SpatialHGBinarytoStream::write");
      }


  	// Locates the write point by block index and offset. For example, position 1500 gives p = 1
  	// and start = 476.
  	p = position / blockSize;
  	start = position % blockSize;

  	total = blocks.nlst_tally();

  	k = 0;

  	while (len > 0) {
  		
  		/* need a new block */
  		if (total <= p) {
  			ref = new byte[blockSize];
  			blocks.nlst_add(ref);
  			total++;
  		} else {
  			ref = (byte[])blocks.nlst_index(p);
  		}

  		/* vacant in the block */
  		vacancy = ref.length - start;

  		// The test is strict, so a write that exactly fills the block takes the else branch.
  		// Example: start 1020 and len 4 copy 4 bytes, then p moves to the next block.
  		if (start + len < ref.length) {
  			for (i=0; i<len; i++) {
  				ref[start] = b[k];
  				k++;
  				start++;
  				position++;
  			}
  			len = 0;
  		} else {
  			// When len exceeds the free space, only vacancy bytes are copied, and the loop
  			// continues at offset 0 of the next block.
  			for (i=0; i<vacancy; i++) {
  				ref[start] = b[k];
  				k++;
  				start++;
  				position++;
  				len--;
  			}
  			p++;
  			start = 0;
  		}
  	}

  	
  	// length follows position, so after a rewind via open() it reflects the end of the latest
  	// write.
  	this.length = this.position;
  }

  public void writeByte(byte b) throws Exception
  { 
  	byte[] ba=new byte[byteSize];
  	ba[0]=b;
  	appendBytes(ba,byteSize);
  }
  
  public void writeBytes(byte ba[], int len) throws Exception
  {
  	appendBytes(ba,len);
  }

  public void writeShort(short val) throws Exception
  {
  	int value=val;
    byte[] ba = new byte[halfwordSize];
    for (int i = 0; i < halfwordSize; i++) {

      // The low byte is emitted first, matching the reader. For example, 0x0102 becomes 02 01.
      ba[i] = (byte)(value & 0xFF);
      value >>= 8;
    }
    appendBytes(ba,shortSize);
  }

  public void writeInteger(int value) throws Exception {
  	int val = 0;
    byte []ba = new byte[intSize];
    
    val = value;
    
    for (int i = 0; i < intSize; i++)
    {
      ba[i] = (byte)(val & 0xFF);
      val >>= 8;
    }
    appendBytes(ba,intSize);
             
  }

  public void  writeFloat(float value) throws Exception {
  	int val = 0;
    byte []ba = new byte[floatSize];
    
    val = Float.floatToIntBits(value);
    
    for (int i = 0; i < floatSize; i++)
    {
      ba[i] = (byte)(val & 0xFF);
      val >>= 8;
    }
    appendBytes(ba,floatSize);
    
  }

  public void  writeDouble(double value) throws Exception {
   	long val = 0;
    byte []ba = new byte[doubleSize];
    val=Double.doubleToLongBits(value);
    for (int i = 0; i < doubleSize; i++) {
      ba[i] = (byte)(val & 0xFF);
      val >>= 8;
    }
    appendBytes(ba,doubleSize);
  }
  
  public boolean open() throws Exception {
    if (out == null) {
      return false;
    }
    else {
      // Does not clear blocks or length, so later writes overwrite existing bytes from the start.
      position = 0; // reset to 0 when rewind
      return true; 
    }
  }

  public int size()
  {
    if(position ==-1) return -1;   // closed stream
    else return length;
  }

  /**
   * Uses the same encoding as writeInteger but returns the bytes instead of buffering them.
   */
  protected byte[] intToBytes(int value) throws Exception
  {
     byte[] rc=new byte[intSize];
     int temp=0;
     temp=value;
     for(int index=0;index<intSize;index++) {
        rc[index]=(byte) (temp & 0xFF);
        temp >>=8;
     }
     return rc;
  }

  public boolean done() throws Exception
  {
  	int k,total;
  	byte[] ref=null;
  	byte[] rc=null;
  	
    if (position <0) {
       throw new SpatialUninitializedStreamException("SpatialHGBinarytoStream::done");
    }

     total=length;

     if (length > 0) {
        if (out == null) {
           throw new SpatialInvalidStreamException("SpatialHGBinarytoStream::done");
        }
        // The prefix counts its own 4 bytes, so 10 bytes of data produce a prefix of 14.
        rc=intToBytes(length+intSize);
        out.write(rc,0,intSize);
        // Runs (length-1)/blockSize+1 times. For length 2500, it writes 1024, then 1024, then the
        // remaining 452 bytes of the third block.
        for (k=0; k<=(length-1)/blockSize; k++) {
          ref=(byte[])blocks.nlst_index(k);
          if (total > blockSize) out.write(ref,0,blockSize);
          else out.write(ref,0,total);
          total-=blockSize;
        }
        // After this, size() includes the prefix.
        length+=intSize;
        return true;
     }
     else {
       // With no data written, nothing is sent, not even the prefix.
       return true;
     }
  }

  public boolean isOpened()
  {
     if (position ==-1) return false; // closed stream
     else return true;
  }




}
