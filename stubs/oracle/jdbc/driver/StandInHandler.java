// Part of the database stand-in (see OracleDriver); stands in for the maker's connection,
// statement and result set classes. It wraps H2's: PL/SQL calls go to PlsqlApi, the program's
// statements that H2 can't parse are rewritten into equivalents, and whole numbers read with
// getObject come back as BigDecimal, as the maker's driver gives NUMBER values.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;

final class StandInHandler implements InvocationHandler {

    private static final Set<String> SQL_METHODS = Set.of(
        "prepareStatement", "prepareCall", "execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");

    /** Pattern and H2 equivalent of each statement H2 can't parse. */
    private static final Object[][] REWRITES = {
        // Schema owner query: the outer join only adds rows with a null owner, which MAX ignores.
        {Pattern.compile("(?i)Y\\.SYNONYM_NAME\\(\\+\\)=X\\.OBJECT_NAME"), "Y.SYNONYM_NAME=X.OBJECT_NAME"},
        // Dependent count: sum(count)-count(groups) over (location, id) groups of more than one
        // row is the number of rows with an earlier row in their group, null when there is none.
        {Pattern.compile("(?i)\\(select sum\\(count\\(1\\)\\)-count\\(COUNT\\(1\\)\\) from rib_message r1 where r1\\.family=r\\.family "
            + "group by r1\\.adapter_class_location,r1\\.id having r1\\.id is not null and count\\(1\\)>1 and r1\\.adapter_class_location like (\\?\\d*)\\)"),
            "(select nullif(count(1),0) from rib_message r1 where r1.family=r.family and r1.id is not null"
            + " and r1.adapter_class_location like $1 and exists (select 1 from rib_message r2 where r2.family=r1.family"
            + " and r2.adapter_class_location=r1.adapter_class_location and r2.id=r1.id and r2.message_num<r1.message_num))"},
    };

    private final Object target;
    private final Connection conn; // the wrapping connection; null in the connection's own handler

    StandInHandler(Object target, Connection conn) {
        this.target = target;
        this.conn = conn;
    }

    static String rewrite(String sql) {
        for (Object[] r : REWRITES) sql = ((Pattern) r[0]).matcher(sql).replaceAll((String) r[1]);
        return sql;
    }

    private static Object wrap(Object o, Class<?> type, Connection conn) {
        return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {type}, new StandInHandler(o, conn));
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        String name = m.getName();
        Connection c = conn != null ? conn : (Connection) proxy;
        if (name.equals("equals")) return proxy == args[0];
        if (name.equals("hashCode")) return System.identityHashCode(proxy);
        if ((name.equals("unwrap") || name.equals("isWrapperFor")) && ((Class<?>) args[0]).isInstance(proxy))
            return name.equals("unwrap") ? proxy : Boolean.TRUE;
        if (name.equals("getConnection") && target instanceof Statement) return c;
        if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(name)) {
            String sql = (String) args[0];
            if (name.equals("prepareCall") && PlsqlApi.isCall(sql)) return PlsqlApi.prepare(c, (Connection) target, sql);
            args = args.clone();
            args[0] = rewrite(sql);
        }
        Object r;
        try {
            r = m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (r instanceof CallableStatement) return wrap(r, OracleCallableStatement.class, c);
        if (r instanceof PreparedStatement) return wrap(r, PreparedStatement.class, c);
        if (r instanceof Statement) return wrap(r, Statement.class, c);
        if (r instanceof ResultSet) return wrap(r, ResultSet.class, c);
        if (name.equals("getObject") && args.length == 1
            && (r instanceof Long || r instanceof Integer || r instanceof Short || r instanceof Byte))
            return new BigDecimal(r.toString());
        return r;
    }
}
