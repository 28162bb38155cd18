package com.zalberio.spatialj.soa.mibinary;

/**
 * Plain field holder. A new header is valid, uncompressed and without bounds, with all counts
 * zero.
 */
class MiHeader 
{

   short	recordType;
   short	recordFlags;
   short	recordCount;
   int	offset;
   int	extent;
   boolean hasBounds;
   boolean isValid;
   boolean isCompressed;
   int	numPoints;
   int	numParts;
   byte	kind;
   short	code;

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
