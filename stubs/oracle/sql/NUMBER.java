// Stand-in for oracle.sql.NUMBER of the database maker's JDBC driver: a numeric value.
package oracle.sql;

import java.math.BigDecimal;

public class NUMBER extends Datum {

    private final BigDecimal value;

    public NUMBER(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal bigDecimalValue() {
        return value;
    }

    public Object toJdbc() {
        return value;
    }

    public String stringValue() {
        return value.toPlainString();
    }
}
