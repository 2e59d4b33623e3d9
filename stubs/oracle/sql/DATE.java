// Stand-in for oracle.sql.DATE of the database maker's JDBC driver: a date and time value.
package oracle.sql;

import java.sql.Timestamp;

public class DATE extends Datum {

    private final Timestamp value;

    public DATE(Timestamp value) {
        this.value = value;
    }

    public java.sql.Date dateValue() {
        return new java.sql.Date(value.getTime());
    }

    public Object toJdbc() {
        return value;
    }

    public String stringValue() {
        return value.toString();
    }
}
