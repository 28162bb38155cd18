package com.zalberio.util;

/**
 * String helpers.
 */
public class StringUtils
{
    /**
     * Returns s with every occurrence of target replaced by replacement.
     */
    public static String replace(String s, String target, String replacement)
    {
        return s.replace(target, replacement);
    }
}
