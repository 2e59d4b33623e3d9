// Stand-in for oracle.sql.CLOB of the database maker's JDBC driver: a temporary character large
// object, held in memory.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialClob;

public class CLOB extends SerialClob {

    public static final int DURATION_SESSION = 10;

    private boolean open = true;

    private CLOB() throws SQLException {
        super(new char[0]);
    }

    public static CLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
        return new CLOB();
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isTemporary() {
        return true;
    }

    public void freeTemporary() throws SQLException {
        open = false;
        free();
    }
}
