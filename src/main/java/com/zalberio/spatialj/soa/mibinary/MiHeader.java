/*
 * Plain mutable record of header fields with public access. The constructor sets numeric fields to
 * zero, hasBounds and isCompressed to false, and isValid to true.
 */
package com.zalberio.spatialj.soa.mibinary;

public class MiHeader 
{

   public short	recordType;
   public short	recordFlags;
   public short	recordCount;
   public int	offset;
   public int	extent;
   public boolean hasBounds;
   public boolean isValid;
   public boolean isCompressed;
   public int	numPoints;
   public int	numParts;
   public byte	kind;
   public short	code;
   /**
    * pointCount and ringCount are not set in the constructor, so they keep the Java default of 0.
    */
   public int	pointCount;
   public short	ringCount;

  public MiHeader(){ 
    recordFlags = 0x0000;
    recordType = 0x0000;
    recordCount = 0x0000;
    offset = 0x0000;
    extent = 0x000000;
    hasBounds = false;
    isValid = true;
    isCompressed = false;
    numPoints = 0;
    numParts = 0;
    kind = 0;
    code = 0;
  }
}
