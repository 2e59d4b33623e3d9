// Stand-in for the database maker's JDBC driver (oracle.jdbc.driver.OracleDriver) and for its
// database: every jdbc:oracle: URL opens one H2 file database in Oracle mode, shared by all
// processes (AUTO_SERVER), in the directory given by the system property rib.db.dir (default
// target/ribdb). The user and password given become the database's; the first connection creates
// it. Scripts that a new database lacks are run at connect: the stand-in's type catalogue and
// sample application (catalog.sql here) and the program's own schema scripts.
package oracle.jdbc.driver;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.util.ScriptReader;

public class OracleDriver implements Driver {

    /** Scripts run at connect when the table each creates first is missing. */
    private static final String[] SCRIPTS = {
        "/oracle/jdbc/driver/catalog.sql", "/sql/rib-schema.sql", "/sql/rib-runtime-config.sql"};

    private static final Pattern FIRST_TABLE = Pattern.compile("(?i)create\\s+table\\s+(\\w+)");

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:oracle:");
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        File dir = new File(System.getProperty("rib.db.dir", "target/ribdb")).getAbsoluteFile();
        Connection h2 = new org.h2.Driver().connect("jdbc:h2:file:" + new File(dir, "rib").getPath()
            + ";MODE=Oracle;AUTO_SERVER=TRUE;NON_KEYWORDS=VALUE", info);
        createMissing(h2);
        return (Connection) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
            new Class<?>[] {OracleConnection.class}, new StandInHandler(h2, null));
    }

    private static synchronized void createMissing(Connection h2) throws SQLException {
        for (String script : SCRIPTS) {
            try (InputStream in = OracleDriver.class.getResourceAsStream(script)) {
                if (in == null) continue;
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Matcher m = FIRST_TABLE.matcher(text);
                if (!m.find()) continue;
                try (ResultSet rs = h2.getMetaData().getTables(null, null, m.group(1).toUpperCase(), null)) {
                    if (rs.next()) continue;
                }
                try (Statement st = h2.createStatement()) {
                    ScriptReader r = new ScriptReader(new java.io.StringReader(text));
                    for (String sql = r.readStatement(); sql != null; sql = r.readStatement()) {
                        if (!sql.isBlank()) st.execute(sql);
                    }
                }
                if (!h2.getAutoCommit()) h2.commit();
            } catch (java.io.IOException e) {
                throw new SQLException("Unable to read " + script, e);
            }
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
