/*
 * Holds the four values passed to its constructor and returns each one unchanged from its getter.
 * There are no setters, and nothing is validated, so any value may be null.
 */
package com.zalberio.dp.util;

/**
 * What is needed to open a JDBC connection: url, user, password and driver class.
 */
public class ConnectionInfo
{
  private String m_connectionString;
  private String m_userName;
  private String m_password;
  private String m_driverName;

  public ConnectionInfo(String connectionString, String userName, String password, String driverName)
  {
    m_connectionString = connectionString;
    m_userName = userName;
    m_password = password;
    m_driverName = driverName;
  }

  public String getConnectionString()
  {
    return m_connectionString;
  }

  public String getUserName()
  {
    return m_userName;
  }

  public String getPassword()
  {
    return m_password;
  }

  public String getDriverName()
  {
    return m_driverName;
  }
}
