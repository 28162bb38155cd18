package com.zalberio.mapj;

/**
 * Thrown when the primary key of a table can not be identified.
 */
public class MissingPrimaryKeyException extends Exception
{
  public MissingPrimaryKeyException(String message)
  {
    super(message);
  }
}
