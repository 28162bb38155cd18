package com.zalberio.rf.grid;

/**
 * Thrown when a grid cannot be opened, described or read.
 */
public class GridException extends Exception
{
  /**
   * GridException constructor
   * @param message String
   */
  public GridException( String message )
  {
    super(message);
  }
}
