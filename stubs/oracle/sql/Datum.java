// Stand-in for oracle.sql.Datum of the database maker's JDBC driver: the base of the SQL values
// held by STRUCT and ARRAY.
package oracle.sql;

import java.sql.SQLException;

public abstract class Datum {

    /** The value as a plain JDBC object (String, BigDecimal, Timestamp, STRUCT, ARRAY). */
    public abstract Object toJdbc() throws SQLException;

    public String stringValue() throws SQLException {
        Object o = toJdbc();
        return o == null ? null : o.toString();
    }

    public java.sql.Date dateValue() throws SQLException {
        throw new SQLException("Conversion to date not supported for " + getClass().getSimpleName());
    }

    public String toString() {
        try {
            return stringValue();
        } catch (SQLException e) {
            return super.toString();
        }
    }

    /** The Datum for a JDBC value: Datums stay, Strings become CHAR, numbers NUMBER, dates DATE. */
    public static Datum of(Object o) throws SQLException {
        if (o == null || o instanceof Datum) return (Datum) o;
        if (o instanceof java.math.BigDecimal) return new NUMBER((java.math.BigDecimal) o);
        if (o instanceof Number) return new NUMBER(new java.math.BigDecimal(o.toString()));
        if (o instanceof java.util.Date) return new DATE(new java.sql.Timestamp(((java.util.Date) o).getTime()));
        return new CHAR(o.toString(), null);
    }
}
