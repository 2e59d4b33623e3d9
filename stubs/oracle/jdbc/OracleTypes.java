// Stand-in for oracle.jdbc.OracleTypes of the database maker's JDBC driver: the SQL type codes,
// those of java.sql.Types plus the vendor's own.
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes {
    public static final int VARCHAR = Types.VARCHAR;
    public static final int NUMERIC = Types.NUMERIC;
    public static final int STRUCT = Types.STRUCT;
    public static final int ARRAY = Types.ARRAY;
    public static final int FIXED_CHAR = 999;
    public static final int TIMESTAMPTZ = -101;
    public static final int TIMESTAMPLTZ = -102;
}
