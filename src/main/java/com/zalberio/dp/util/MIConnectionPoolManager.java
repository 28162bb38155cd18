package com.zalberio.dp.util;

import com.zalberio.dp.jdbc.DBConnection;

import java.util.HashMap;

/**
 * Names the DBConnections that providers reach through "jdbc:mipool:&lt;name&gt;" urls. The host
 * registers each connection under its name.
 */
public class MIConnectionPoolManager
{
  private HashMap m_connections = new HashMap();

  public synchronized void registerDBConnection(String name, DBConnection connection)
  {
    m_connections.put(name, connection);
  }

  /**
   * Returns the connection registered under name, counting one more user of it, or null when
   * the name is unknown.
   */
  public synchronized DBConnection getDBConnection(String name)
  {
    DBConnection connection = (DBConnection)m_connections.get(name);
    if (connection != null)
    {
      synchronized (connection)
      {
        connection.m_usecount++;
      }
    }
    return connection;
  }
}
