package com.zalberio.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most maxSize objects. When it is full, putting a new key drops the least
 * recently used entry. Callers synchronize on the cache when it is shared.
 */
public class ObjectCache
{
    private final int m_maxSize;
    private final LinkedHashMap m_map;

    public ObjectCache(int maxSize)
    {
        m_maxSize = maxSize;
        m_map = new LinkedHashMap(16, 0.75f, true)
        {
            protected boolean removeEldestEntry(Map.Entry eldest)
            {
                return size() > m_maxSize;
            }
        };
    }

    /**
     * Returns the object cached under key, or null.
     */
    public Object get(Object key)
    {
        return m_map.get(key);
    }

    public void put(Object key, Object value)
    {
        m_map.put(key, value);
    }

    public int getSize()
    {
        return m_map.size();
    }

    public int getMaxSize()
    {
        return m_maxSize;
    }
}
