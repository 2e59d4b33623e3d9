// Stand-in for oracle.sql.STRUCT of the database maker's JDBC driver: a value of an object type,
// holding its descriptor and its attributes.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Map;

public class STRUCT extends Datum implements Struct {

    private final StructDescriptor descriptor;
    private final Connection conn;
    private final Datum[] attributes;

    public STRUCT(StructDescriptor descriptor, Connection conn, Object[] attributes) throws SQLException {
        this.descriptor = descriptor;
        this.conn = conn;
        this.attributes = descriptor.toDatums(attributes);
    }

    public StructDescriptor getDescriptor() throws SQLException {
        return descriptor;
    }

    public Datum[] getOracleAttributes() throws SQLException {
        return attributes.clone();
    }

    public Object[] getAttributes() throws SQLException {
        Object[] o = new Object[attributes.length];
        for (int i = 0; i < o.length; i++) o[i] = attributes[i] == null ? null : attributes[i].toJdbc();
        return o;
    }

    /**
     * The type map is ignored in this stub; the maker's driver uses it to build custom Java
     * objects for attributes.
     */
    public Object[] getAttributes(Map<String, Class<?>> map) throws SQLException {
        return getAttributes();
    }

    public String getSQLTypeName() throws SQLException {
        return descriptor.getName();
    }

    public Connection getJavaSqlConnection() throws SQLException {
        return conn;
    }

    public Object toJdbc() {
        return this;
    }

    public String stringValue() {
        return descriptor.getName();
    }
}
