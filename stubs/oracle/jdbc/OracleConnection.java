// Stand-in for oracle.jdbc.OracleConnection of the database maker's JDBC driver: the vendor's
// connection type.
package oracle.jdbc;

import java.sql.Connection;

public interface OracleConnection extends Connection {
}
