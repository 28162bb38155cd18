package com.zalberio.util;

/**
 * Thrown when a resource such as a pooled connection cannot be had.
 */
public class UnavailableResourceException extends Exception
{
    public UnavailableResourceException(String message)
    {
        super(message);
    }
}
