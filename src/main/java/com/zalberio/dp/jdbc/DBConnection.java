package com.zalberio.dp.jdbc;

import com.zalberio.util.ParamList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Properties;

/**
 * Opens physical connections for one driver class, url and set of properties, and keeps the
 * ones handed back in a pool to hand them out again.
 */
public class DBConnection
{
  /**
   * The database's identifier quote character, known once a first connection has been opened.
   */
  public String m_quotechar = "\"";
  /**
   * The number of providers using this connection.
   */
  public int m_usecount = 1;

  protected String m_driverClass;
  protected String m_url;
  protected Properties m_properties;
  // idle connections kept in the pool, 0 for no limit
  protected int m_maxIdleConnections;
  // connections open at one time, 0 for no limit
  protected int m_maxConnections;

  private LinkedList m_pool = new LinkedList();
  private int m_openCount = 0;
  private String m_userName = null;

  /**
   * The three counts are the connections opened at once, the idle connections kept in the pool
   * and the connections open at one time; 0 means none, no limit and no limit.
   */
  public DBConnection(String driverClass, String url, Properties properties,
                      int initialConnections, int maxIdleConnections, int maxConnections) throws Exception
  {
    m_driverClass = driverClass;
    m_url = url;
    m_properties = properties;
    m_maxIdleConnections = maxIdleConnections;
    m_maxConnections = maxConnections;
    for (int i = 0; i < initialConnections; i++)
    {
      addPhysicalConnectionToPool(getPhysicalConnection());
    }
  }

  /**
   * Reads "driverclass", "url" and "connectparams" as the providers' init does. No connection is
   * opened here.
   */
  protected DBConnection(ParamList params) throws Exception
  {
    m_driverClass = params.getString("driverclass", null);
    m_url = params.getString("url").trim();
    ParamList config = params.getParamList("connectparams", null);
    m_properties = (config != null) ? config.toProperties() : new Properties();
  }

  /**
   * Hands out a pooled connection, or opens a new one.
   */
  public synchronized Connection getPhysicalConnection() throws Exception
  {
    if (!m_pool.isEmpty())
    {
      return (Connection)m_pool.removeFirst();
    }
    if (m_maxConnections > 0 && m_openCount >= m_maxConnections)
    {
      throw new SQLException("All " + m_maxConnections + " connections to " + m_url + " are in use");
    }
    if (m_driverClass != null)
    {
      Class.forName(m_driverClass);
    }
    Connection conn = DriverManager.getConnection(m_url, (m_properties != null) ? m_properties : new Properties());
    m_openCount++;
    try
    {
      if (m_userName == null)
      {
        m_userName = conn.getMetaData().getUserName();
        String quote = conn.getMetaData().getIdentifierQuoteString();
        if (quote != null && quote.trim().length() > 0)
        {
          m_quotechar = quote.trim();
        }
      }
      initPostConnectionDBMS(conn);
    }
    catch (Exception ex)
    {
      m_openCount--;
      conn.close();
      throw ex;
    }
    return conn;
  }

  /**
   * Takes back a connection handed out by getPhysicalConnection. Beyond the idle limit the
   * connection is closed.
   */
  public synchronized void addPhysicalConnectionToPool(Connection conn) throws SQLException
  {
    if (m_maxIdleConnections > 0 && m_pool.size() >= m_maxIdleConnections)
    {
      m_openCount--;
      conn.close();
      return;
    }
    m_pool.addLast(conn);
  }

  /**
   * Returns the database user name of the connections, known once one has been opened; before
   * that the "user" property.
   */
  public String getUserName()
  {
    return (m_userName != null) ? m_userName : (m_properties == null ? null : m_properties.getProperty("user"));
  }

  /**
   * Called with each newly opened connection, for database specific settings.
   */
  protected void initPostConnectionDBMS(Connection conn) throws Exception
  {
  }
}
