/*
 * Answers JDBC calls from dynamic proxies so that the spatial layer can be driven with no database
 * behind it. Loading the class registers one instance with DriverManager; connections come from
 * connect or connection, and every object they hand out is another proxy with its own Handler. All
 * proxies share the static columnType, value and sql, so tests call reset before use and read
 * value and sql afterwards to see what was bound and sent.
 */
package com.zalberio.spatialj.jdbc.mi;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Test double for a native JDBC driver (URLs jdbc:fake:...), with no database behind it. Once a
 * value has been bound to a parameter (setBinaryStream or setObject), every query answers one row
 * of one column, typed columnType and holding that value; before that, queries answer no row.
 * Every SQL text sent is kept in sql.
 */
public class FakeNativeDriver implements Driver {
    public static String columnType;
    public static Object value;
    public static final List<String> sql = new ArrayList<>();

    static {
        try {
            DriverManager.registerDriver(new FakeNativeDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Clears the shared state; the first call registers the driver. */
    public static void reset(String spatialColumnType) {
        columnType = spatialColumnType;
        value = null;
        sql.clear();
    }

    public static Connection connection() {
        return (Connection) proxy(Connection.class);
    }

    private static Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(FakeNativeDriver.class.getClassLoader(), new Class<?>[] {type}, new Handler());
    }

    /**
     * Each proxy has its own handler, so rowRead belongs to one result set, and each new result
     * set answers its row once.
     */
    private static class Handler implements InvocationHandler {
        private boolean rowRead;

        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            switch (m.getName()) {
                case "createStatement": case "prepareStatement": case "prepareCall": case "executeQuery":
                    // createStatement without an argument records nothing; the other calls record
                    // their SQL text.
                    if (a != null && a.length > 0) sql.add((String) a[0]);
                    // executeQuery answers a result set, while the other calls answer a proxy of
                    // their declared statement type.
                    return proxy(m.getName().equals("executeQuery") ? ResultSet.class : m.getReturnType());
                case "getMetaData": return proxy(m.getReturnType());
                // The stream is the argument after the parameter index and is read fully into a
                // byte array.
                case "setBinaryStream": value = ((InputStream) a[1]).readAllBytes(); return null;
                case "setObject": value = a[1]; return null;
                // True only on the first call per result set after a value is bound; the
                // assignment runs only when the first two tests pass.
                case "next": return value != null && !rowRead && (rowRead = true);
                // Casts value to bytes, which holds after setBinaryStream.
                case "getBinaryStream": return value == null ? null : new ByteArrayInputStream((byte[]) value);
                case "getObject": return value;
                case "getString": return "ok";
                case "getColumnCount": return 1;
                case "getColumnTypeName": return columnType;
                case "getDatabaseProductVersion": return "Oracle9i Enterprise Edition Release 9.2.0.1.0 - Production";
                case "getTypeMap": return new HashMap<String, Class<?>>();
                // Identity equality and hash, since a proxy would otherwise route these calls to
                // the handler too.
                case "equals": return proxy == a[0];
                case "hashCode": return System.identityHashCode(proxy);
                // A handler may not return null for a primitive return type, so those get zero or
                // false.
                default:
                    Class<?> r = m.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == long.class) return 0L;
                    if (r == double.class) return 0.0;
                    return null;
            }
        }
    }

    public Connection connect(String url, Properties info) {
        // Null for any other URL tells DriverManager to try the next registered driver.
        return acceptsURL(url) ? connection() : null;
    }
    public boolean acceptsURL(String url) {
        return url.startsWith("jdbc:fake:");
    }
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }
    public int getMajorVersion() { return 1; }
    public int getMinorVersion() { return 0; }
    public boolean jdbcCompliant() { return false; }
    public Logger getParentLogger() { return null; }
}
