package com.zalberio.spatialj.jdbc.mi;

import com.zalberio.spatialj.jdbc.mi.db2.DB2SpatialConnection;
import com.zalberio.spatialj.jdbc.mi.ius.IUSSpatialConnection;
import com.zalberio.spatialj.jdbc.mi.o8i.O8ISpatialConnection;
import com.zalberio.spatialj.jdbc.mi.swo.SWOSpatialConnection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver that wraps a native connection in the spatial connection of its database type. The
 * URL form is jdbc:spatial:&lt;o8i|swo|ius|db2&gt;:&lt;native URL without its leading "jdbc:"&gt;,
 * e.g. jdbc:spatial:o8i:oracle:thin:@host:1521:orcl. The native connection is opened through
 * DriverManager, so the native driver must be loaded too. Any other URL is left to its own driver.
 */
public class SpatialDriver implements Driver
{
    /** prefix of every URL this driver accepts */
    public static final String URL_PREFIX = "jdbc:spatial:";

    // Loading the class registers the driver with DriverManager.
    static
    {
        try
        {
            DriverManager.registerDriver(new SpatialDriver());
        }
        catch (SQLException e)
        {
            writeLog("**Warning:SpatialDriver:Unable to register the driver: " + e.getMessage());
        }
    }

    /**
     * Writes a line to the DriverManager log stream; nothing is written unless a log writer is set.
     */
    public static void writeLog(String message)
    {
        DriverManager.println(message);
    }

    /**
     * Returns the database type tag of the URL (o8i, swo, ius or db2), or null when this driver
     * does not take the URL.
     */
    private static String getDBTypeName(String url)
    {
        if (url == null || !url.startsWith(URL_PREFIX))
        {
            return null;
        }
        String rest = url.substring(URL_PREFIX.length());
        int colon = rest.indexOf(':');
        if (colon < 0)
        {
            return null;
        }
        String type = rest.substring(0, colon);
        if (type.equals("o8i") || type.equals("swo") || type.equals("ius") || type.equals("db2"))
        {
            return type;
        }
        return null;
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        String type = getDBTypeName(url);
        // null tells DriverManager to try the next driver
        if (type == null)
        {
            return null;
        }
        String nativeUrl = "jdbc:" + url.substring(URL_PREFIX.length() + type.length() + 1);
        writeLog("SpatialDriver.connect:" + type + ":" + nativeUrl);
        Connection nativeConnection = DriverManager.getConnection(nativeUrl, info == null ? new Properties() : info);

        MISpatialConnection connection;
        if (type.equals("o8i"))
        {
            connection = new O8ISpatialConnection(nativeConnection);
        }
        else if (type.equals("swo"))
        {
            connection = new SWOSpatialConnection(nativeConnection);
        }
        else if (type.equals("ius"))
        {
            connection = new IUSSpatialConnection(nativeConnection);
        }
        else
        {
            connection = new DB2SpatialConnection(nativeConnection);
        }
        return connection;
    }

    public boolean acceptsURL(String url) throws SQLException
    {
        return getDBTypeName(url) != null;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException("SpatialDriver does not use java.util.logging");
    }
}
