// Stand-in for oracle.jdbc.OracleDriver of the database maker's JDBC driver: the driver's public
// name, the same driver as oracle.jdbc.driver.OracleDriver (the database stand-in).
package oracle.jdbc;

public class OracleDriver extends oracle.jdbc.driver.OracleDriver {
}
