package com.zalberio.dp;

/**
 * Thrown when an attribute value can not be converted to the type asked for.
 */
public class ConversionException extends Exception
{
  public ConversionException(String message)
  {
    super(message);
  }
}
