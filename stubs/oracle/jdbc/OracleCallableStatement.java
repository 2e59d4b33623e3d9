// Stand-in for oracle.jdbc.OracleCallableStatement of the database maker's JDBC driver: a
// callable statement whose object and collection OUT parameters read as STRUCT and ARRAY.
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

public interface OracleCallableStatement extends CallableStatement {

    ARRAY getARRAY(int parameterIndex) throws SQLException;

    STRUCT getSTRUCT(int parameterIndex) throws SQLException;
}
