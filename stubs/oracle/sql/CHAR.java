// Stand-in for oracle.sql.CHAR of the database maker's JDBC driver: a character value in a
// database character set.
package oracle.sql;

import java.sql.SQLException;

public class CHAR extends Datum {

    private final String value;
    private final CharacterSet charSet;

    public CHAR(String value, CharacterSet charSet) throws SQLException {
        this.value = value;
        this.charSet = charSet;
    }

    public String getString() {
        return value;
    }

    public Object toJdbc() {
        return value;
    }
}
