// Stand-in for oracle.sql.CLOB of the database maker's JDBC driver: a temporary character large
// object, held in memory.
package oracle.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class CLOB implements Clob {

    public static final int DURATION_SESSION = 10;

    private final StringBuilder text = new StringBuilder();
    private boolean open = true;

    /**
     * All arguments are ignored and the text lives only in this object, whereas the maker's driver
     * creates a temporary LOB in the database for the connection.
     */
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
        free();
    }

    public void free() {
        open = false;
        text.setLength(0);
    }

    public long length() {
        return text.length();
    }

    public String getSubString(long pos, int length) {
        return text.substring((int) pos - 1, Math.min(text.length(), (int) pos - 1 + length));
    }

    public Reader getCharacterStream() {
        return new StringReader(text.toString());
    }

    public Reader getCharacterStream(long pos, long length) {
        return new StringReader(getSubString(pos, (int) length));
    }

    public long position(String searchstr, long start) {
        int i = text.indexOf(searchstr, (int) start - 1);
        return i < 0 ? -1 : i + 1;
    }

    public long position(Clob searchstr, long start) throws SQLException {
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    public int setString(long pos, String str) {
        return setString(pos, str, 0, str.length());
    }

    public int setString(long pos, String str, int offset, int len) {
        int start = (int) pos - 1;
        while (text.length() < start) text.append(' ');
        text.replace(start, Math.min(text.length(), start + len), str.substring(offset, offset + len));
        return len;
    }

    public void truncate(long len) {
        text.setLength((int) len);
    }

    /**
     * The byte streams and the character writer throw in this stub, though the maker's driver
     * supports them.
     */
    public InputStream getAsciiStream() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public Writer setCharacterStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }
}
