// Stand-in for oracle.sql.ARRAY of the database maker's JDBC driver: a value of a collection
// type, holding its descriptor and its elements.
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.Map;

public class ARRAY extends Datum implements Array {

    private final ArrayDescriptor descriptor;
    private final Connection conn;
    private final Datum[] elements;

    public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) throws SQLException {
        this.descriptor = descriptor;
        this.conn = conn;
        Object[] in = elements == null ? new Object[0] : (Object[]) elements;
        this.elements = new Datum[in.length];
        for (int i = 0; i < in.length; i++) this.elements[i] = StructDescriptor.toDatum(in[i], descriptor.getBaseType());
    }

    public ArrayDescriptor getDescriptor() throws SQLException {
        return descriptor;
    }

    public Datum[] getOracleArray() throws SQLException {
        return elements.clone();
    }

    public int length() throws SQLException {
        return elements.length;
    }

    public Object getArray() throws SQLException {
        Object[] o = new Object[elements.length];
        for (int i = 0; i < o.length; i++) o[i] = elements[i] == null ? null : elements[i].toJdbc();
        return o;
    }

    /**
     * The type map is ignored in this stub; the maker's driver uses it to map element object types
     * to custom Java classes.
     */
    public Object getArray(Map<String, Class<?>> map) throws SQLException {
        return getArray();
    }

    public Object getArray(long index, int count) throws SQLException {
        return Arrays.copyOfRange((Object[]) getArray(), (int) index - 1, (int) index - 1 + count);
    }

    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
        return getArray(index, count);
    }

    public int getBaseType() throws SQLException {
        return descriptor.getBaseType();
    }

    public String getBaseTypeName() throws SQLException {
        return descriptor.getBaseName();
    }

    public Connection getJavaSqlConnection() throws SQLException {
        return conn;
    }

    /**
     * Result set views of the elements always throw in this stub, while the maker's driver returns
     * rows of element index and element value.
     */
    public ResultSet getResultSet() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet(long index, int count) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void free() {
    }

    public Object toJdbc() {
        return this;
    }

    public String stringValue() {
        return descriptor.getName();
    }
}
