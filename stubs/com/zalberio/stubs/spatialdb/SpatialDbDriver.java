package com.zalberio.stubs.spatialdb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the spatial database servers the IUS, DB2 and SWO providers talk to (Informix with
 * its spatial blade, DB2 with its spatial extender, Oracle with the hg_/st_ spatial extension),
 * which cannot be had here. It is a thin JDBC driver over the served embedded H2 database: the URL
 * jdbc:spatialdb:&lt;ius|db2|swo|o8i&gt;:&lt;H2 URL without "jdbc:h2:"&gt; opens H2, installs the
 * dialect's functions and catalog views (see Dialect), and hands out a connection whose
 * statements rewrite the dialect's SQL into H2 SQL and whose metadata names geometry columns with
 * the server's type name. Spatial predicates run as H2 functions on the stored geometries'
 * bounding boxes and centroids (see Shape).
 */
public class SpatialDbDriver implements Driver
{
    public static final String URL_PREFIX = "jdbc:spatialdb:";

    private static final List<String> SQL_METHODS = Arrays.asList(
        "prepareStatement", "prepareCall", "nativeSQL", "executeQuery", "executeUpdate", "execute", "addBatch", "executeLargeUpdate");

    static
    {
        try
        {
            DriverManager.registerDriver(new SpatialDbDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;
        String rest = url.substring(URL_PREFIX.length());
        int colon = rest.indexOf(':');
        Dialect dialect = colon < 0 ? null : Dialect.forName(rest.substring(0, colon));
        if (dialect == null)
            throw new SQLException("Unknown dialect in " + url);
        Connection h2 = new org.h2.Driver().connect("jdbc:h2:" + rest.substring(colon + 1), info);
        dialect.install(h2);
        return (Connection) new Handler(h2, dialect, null, false).proxy();
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(URL_PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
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
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Wraps one H2 object (connection, statement, result set or metadata) and the objects it hands
     * out: SQL is rewritten on the way in, geometry type names on the way out.
     */
    static class Handler implements InvocationHandler
    {
        final Object target;
        final Dialect dialect;
        /** the wrapped connection, which getConnection gives back */
        Object connection;
        /** a DatabaseMetaData.getColumns result, whose TYPE_NAME is renamed */
        final boolean columns;

        Handler(Object target, Dialect dialect, Object connection, boolean columns)
        {
            this.target = target;
            this.dialect = dialect;
            this.connection = connection;
            this.columns = columns;
        }

        Object proxy()
        {
            Class<?> type = target instanceof Connection ? Connection.class
                : target instanceof CallableStatement ? CallableStatement.class
                : target instanceof PreparedStatement ? PreparedStatement.class
                : target instanceof Statement ? Statement.class
                : target instanceof ResultSet ? ResultSet.class
                : target instanceof ResultSetMetaData ? ResultSetMetaData.class
                : DatabaseMetaData.class;
            Object p = Proxy.newProxyInstance(SpatialDbDriver.class.getClassLoader(), dialect.interfaces(type), this);
            if (connection == null)
                connection = p;
            return p;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
        {
            String name = m.getName();
            if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(name) && !(target instanceof ResultSet))
                args[0] = dialect.rewrite((String) args[0]);
            if (name.equals("getColumnTypeName"))
            {
                ResultSetMetaData md = (ResultSetMetaData) target;
                int column = (Integer) args[0];
                return dialect.typeName(md.getColumnType(column), md.getColumnTypeName(column));
            }
            if (columns && name.equals("getString") && (Integer.valueOf(6).equals(args[0]) || "TYPE_NAME".equals(args[0])))
            {
                ResultSet rs = (ResultSet) target;
                return dialect.typeName(rs.getInt(5), rs.getString(6));
            }
            if (name.equals("getConnection") && m.getReturnType() == Connection.class)
                return connection;
            if (name.equals("equals") && args != null && args.length == 1)
                return proxy == args[0];
            if (name.equals("hashCode") && args == null)
                return System.identityHashCode(proxy);
            Object result = dialect.call(target, m, args);
            try
            {
                if (result == Dialect.PASS)
                    result = m.invoke(target, args);
            }
            catch (InvocationTargetException e)
            {
                throw e.getCause();
            }
            if (result instanceof Statement || result instanceof ResultSet || result instanceof ResultSetMetaData
                || result instanceof DatabaseMetaData)
                return new Handler(result, dialect, connection, name.equals("getColumns")).proxy();
            return result;
        }
    }
}
