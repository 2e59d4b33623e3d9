// Stand-in for oracle.sql.ArrayDescriptor of the database maker's JDBC driver: the name and the
// element type of a collection type, read from the database's type dictionary (USER_TYPES,
// USER_COLL_TYPES).
package oracle.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ArrayDescriptor {

    private final String schema;
    private final String typeName;
    private final String baseName;
    private final int baseType;

    public ArrayDescriptor(String name, Connection conn) throws SQLException {
        String[] st = StructDescriptor.resolve(name, conn, "COLLECTION");
        schema = st[0];
        typeName = st[1];
        try (PreparedStatement ps = conn.prepareStatement(
                "select c.elem_type_name, t.typecode from user_coll_types c"
                + " left join user_types t on t.type_name = c.elem_type_name where c.type_name = ?")) {
            ps.setString(1, typeName);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) throw new SQLException("No element type for collection " + name);
                baseType = StructDescriptor.sqlType(rs.getString(1), rs.getString(2));
                baseName = rs.getString(2) != null ? schema + "." + rs.getString(1)
                    : baseType == Types.VARCHAR ? "VARCHAR" : rs.getString(1).toUpperCase();
            }
        }
    }

    public static ArrayDescriptor createDescriptor(String name, Connection conn) throws SQLException {
        return new ArrayDescriptor(name, conn);
    }

    public String getName() {
        return schema + "." + typeName;
    }

    /** The element type: the owner-qualified object type, or VARCHAR, NUMBER, DATE. */
    public String getBaseName() {
        return baseName;
    }

    public int getBaseType() {
        return baseType;
    }
}
