package com.zalberio.dp;

/**
 * The raster (image) content of a feature.
 */
public interface MIRaster
{
}
