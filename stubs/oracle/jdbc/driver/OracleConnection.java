// Stand-in for oracle.jdbc.driver.OracleConnection of the database maker's JDBC driver: the
// driver's own connection type.
package oracle.jdbc.driver;

public interface OracleConnection extends oracle.jdbc.OracleConnection {
}
