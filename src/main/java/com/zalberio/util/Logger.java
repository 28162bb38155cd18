package com.zalberio.util;

/**
 * Writes log messages to the standard error stream. Messages below the level set by the system
 * property com.zalberio.util.loglevel (default LOG_LEVEL_WARN) are dropped.
 */
public class Logger
{
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_WARN = 3;

    private static final int m_level = Integer.getInteger("com.zalberio.util.loglevel", LOG_LEVEL_WARN).intValue();

    /**
     * Logs a message at one of the LOG_LEVEL_ levels.
     */
    public static void log(String message, int level)
    {
        if (level >= m_level)
            System.err.println(message);
    }
}
