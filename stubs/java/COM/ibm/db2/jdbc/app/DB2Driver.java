// Stand-in for the DB2 JDBC driver (not the real product): it hands the database to H2.
package COM.ibm.db2.jdbc.app;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the DB2 JDBC driver of the Library Server database: it accepts the driver's
 * JDBC:DB2:<database> URLs and hands them to an H2 database <database> in the folder that the
 * system property db2.stub.dir names (default: db2stub in the temporary folder).
 */
public class DB2Driver implements Driver
{
    private static final String PREFIX = "JDBC:DB2:";

    static {
        try {
            DriverManager.registerDriver(new DB2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.toUpperCase().startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url)) {
            return null;
        }
        String dir = System.getProperty("db2.stub.dir",
                                        new File(System.getProperty("java.io.tmpdir"), "db2stub").getPath());
        String h2Url = "jdbc:h2:" + new File(dir, url.substring(PREFIX.length())).getAbsolutePath();
        // Unlike the real driver, this reaches no DB2 server: H2 opens a local file database
        // instead.
        return DriverManager.getConnection(h2Url, info);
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
}
