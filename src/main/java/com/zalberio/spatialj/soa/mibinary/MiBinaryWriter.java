/*
 * Buffers little-endian primitives in memory and writes them raw to an OutputStream in done(),
 * with no length prefix. open() sets position to 0. Typed writers encode their values low byte
 * first and pass them to appendBytes, which fills 1024-byte blocks held in an ObjectList. done()
 * writes the blocks in order, trimming the last one to the bytes actually used.
 */
package com.zalberio.spatialj.soa.mibinary;

import com.zalberio.spatialj.soa.ObjectList;
import com.zalberio.spatialj.soa.SpatialInvalidBinaryException;
import com.zalberio.spatialj.soa.SpatialInvalidStreamException;
import com.zalberio.spatialj.soa.SpatialUninitializedStreamException;
import com.zalberio.spatialj.soa.BinaryWriter;

import java.io.OutputStream;

public class MiBinaryWriter implements BinaryWriter {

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
 * Block k holds output bytes starting at k*blockSize.
 */
protected ObjectList blocks;
/**
 * Static and not final, so all instances share this value.
 */
protected static int blockSize = 1024; // internal block size

      protected void finalize() throws Throwable
      {
         blocks=null;
         out=null;
         super.finalize();
      }


  public MiBinaryWriter(OutputStream out)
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
   // Only forgets the stream reference; the stream is left open and blocks remain.
   out = null;
   length = 0;
   position = -1;
  }

  protected void appendBytes(byte b[], int len) throws Exception
  {
  	int i, p, k, total, vacancy, start;
  	
  	byte[] ref = null;
  	
  	if (this.position < 0) {
         throw new SpatialUninitializedStreamException("SpatiaMIBinarytoStream::write");
      }

      if (len <= 0) {
         throw new SpatialInvalidBinaryException("SpatiaMIBinarytoStream::write");
      }


  	// Splits position into a block index and an offset. For example, position 2048 gives p = 2 and
  	// start = 0.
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

  		// Strict comparison, so a write landing exactly on the block end goes through the vacancy
  		// branch and advances p.
  		if (start + len < ref.length) {
  			for (i=0; i<len; i++) {
  				ref[start] = b[k];
  				k++;
  				start++;
  				position++;
  			}
  			len = 0;
  		} else {
  			// Fills the rest of the current block, reduces len, and continues in the next block.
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

  	
  	// length tracks the end of the most recent write.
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

      // The low byte is stored first. For example, -1 becomes FF FF, since arithmetic shifting
      // keeps the low bits correct.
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
      // Keeps blocks and length, so rewriting starts by overwriting existing bytes.
      position = 0; // reset to 0 when rewind
      return true; 
    }
  }

  public int size()
  {
    if(position ==-1) return -1;   // closed stream
    else return length;
  }

  public boolean done() throws Exception
  {
  	int k,total;
  	byte[] ref=null;
  	
    if (position <0) {
       throw new SpatialUninitializedStreamException("SpatiaMIBinarytoStream::done");
    }

     total=length;

     if (length > 0) {
        if (out == null) {
           throw new SpatialInvalidStreamException("SpatiaMIBinarytoStream::done");
        }
        // Writes whole blocks while more than blockSize bytes remain. For length 1024, one full
        // block is written and the loop ends.
        for (k=0; k<=(length-1)/blockSize; k++) {
          ref=(byte[])blocks.nlst_index(k);
          if (total > blockSize) out.write(ref,0,blockSize);
          else out.write(ref,0,total);
          total-=blockSize;
        }
        return true;
     }
     else {
       // Empty output writes nothing.
       return true;
     }
  }

  public boolean isOpened()
  {
     if (position ==-1) return false; // closed stream
     else return true;
  }




}
