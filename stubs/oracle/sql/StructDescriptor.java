// Stand-in for oracle.sql.StructDescriptor of the database maker's JDBC driver: the name and
// attribute metadata of an object type, read from the database's type dictionary
// (USER_TYPES, USER_TYPE_ATTRS).
package oracle.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.RowSetMetaDataImpl;

public class StructDescriptor {

    private final Connection conn;
    private final String schema;
    private final String typeName;
    private final List<String[]> attrs = new ArrayList<>(); // name, type name, typecode
    private final RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();

    public StructDescriptor(String name, Connection conn) throws SQLException {
        this.conn = conn;
        String[] st = resolve(name, conn, "OBJECT");
        schema = st[0];
        typeName = st[1];
        try (PreparedStatement ps = conn.prepareStatement(
                "select a.attr_name, a.attr_type_name, t.typecode from user_type_attrs a"
                + " left join user_types t on t.type_name = a.attr_type_name"
                + " where a.type_name = ? order by a.attr_no")) {
            ps.setString(1, typeName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) attrs.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3)});
            }
        }
        metaData.setColumnCount(attrs.size());
        for (int i = 0; i < attrs.size(); i++) {
            String[] a = attrs.get(i);
            int type = sqlType(a[1], a[2]);
            metaData.setColumnName(i + 1, a[0]);
            metaData.setColumnType(i + 1, type);
            metaData.setColumnTypeName(i + 1, a[2] == null ? a[1] : schema + "." + a[1]);
        }
    }

    public static StructDescriptor createDescriptor(String name, Connection conn) throws SQLException {
        return new StructDescriptor(name, conn);
    }

    /** Splits an optionally owner-qualified type name and finds the type: {owner, type name}. */
    static String[] resolve(String name, Connection conn, String typecode) throws SQLException {
        int dot = name.indexOf('.');
        String owner = dot > 0 ? name.substring(0, dot).toUpperCase() : conn.getMetaData().getUserName().toUpperCase();
        // Only the current user's types are searched, so an owner prefix is returned without being
        // checked; the maker's driver looks the type up under that owner.
        try (PreparedStatement ps = conn.prepareStatement(
                "select type_name from user_types where upper(type_name) = upper(?) and typecode = ?")) {
            ps.setString(1, name.substring(dot + 1));
            ps.setString(2, typecode);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) throw new SQLException("Invalid name pattern: " + name, "42000", 17060);
                return new String[] {owner, rs.getString(1)};
            }
        }
    }

    /** The java.sql.Types code of a dictionary type name; typecode is set for object and collection types. */
    static int sqlType(String typeName, String typecode) {
        if ("OBJECT".equals(typecode)) return Types.STRUCT;
        if ("COLLECTION".equals(typecode)) return Types.ARRAY;
        if (typeName.equalsIgnoreCase("NUMBER")) return Types.NUMERIC;
        // Any other built-in type name falls back to VARCHAR in this stub, while the maker's
        // driver keeps distinct codes for types such as TIMESTAMP, RAW or CLOB.
        return typeName.equalsIgnoreCase("DATE") ? Types.DATE : Types.VARCHAR;
    }

    /** Converts a value to the Datum of the given type (VARCHAR, NUMERIC, DATE, STRUCT, ARRAY). */
    static Datum toDatum(Object o, int type) throws SQLException {
        if (o == null || o instanceof Datum) return (Datum) o;
        if (type == Types.NUMERIC && o instanceof String) return new NUMBER(new java.math.BigDecimal(((String) o).trim()));
        if (type == Types.DATE && o instanceof String) return new DATE(java.sql.Timestamp.valueOf((String) o));
        if (type == Types.VARCHAR) return new CHAR(o.toString(), null);
        return Datum.of(o);
    }

    Datum[] toDatums(Object[] values) throws SQLException {
        if (values.length != attrs.size())
            throw new SQLException("Inconsistent number of attributes for " + getName() + ": " + values.length + " given, " + attrs.size() + " expected");
        Datum[] d = new Datum[values.length];
        for (int i = 0; i < values.length; i++) d[i] = toDatum(values[i], metaData.getColumnType(i + 1));
        return d;
    }

    public String getName() {
        return schema + "." + typeName;
    }

    public String getSchemaName() {
        return schema;
    }

    public String getLanguage() {
        return "SQL";
    }

    public int getLength() {
        return attrs.size();
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        return metaData;
    }

    public Connection getConnection() {
        return conn;
    }
}
