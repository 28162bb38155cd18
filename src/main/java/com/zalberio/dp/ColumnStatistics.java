package com.zalberio.dp;

/**
 * Statistics of one numeric column.
 */
public interface ColumnStatistics
{
  /** number of non-null values */
  public int getCount();

  public double getMinimum();

  public double getMaximum();

  public double getMean();
}
