// Part of the database stand-in (see OracleDriver); stands in for the PL/SQL the program calls:
// API_LIBRARY.GET_RIB_SETTINGS, the GETNXT, PUB_RETRY and CONSUME procedures of the packages in
// STANDIN_PACKAGES, and the functions USERENV and NLS_CHARSET_ID, done in Java over the tables of
// catalog.sql. A call "{call PACKAGE.PROCEDURE(?,...)}" or block "begin ? := FUNCTION(...); end"
// is a statement of this class: IN values are kept by index, execute runs the procedure, and its
// OUT values are read back by index. The procedures report failures as status E and error text.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

final class PlsqlApi implements InvocationHandler {

    private static final Pattern CALL = Pattern.compile("(?is)\\s*\\{?\\s*call\\s+([\\w$#.]+)\\s*\\(.*\\)\\s*\\}?\\s*");
    private static final Pattern BLOCK = Pattern.compile("(?is)\\s*begin\\s+\\?\\s*:=\\s*(\\w+)\\s*\\((.*)\\)\\s*;\\s*end\\s*;?\\s*");

    private final Connection conn; // the stand-in connection, for descriptors and values
    private final Connection db;   // the H2 connection beneath it, for the tables
    private final String sql;
    private final Map<Integer, Object> in = new HashMap<>();
    private final Map<Integer, Object> out = new HashMap<>();
    private boolean closed;
    private boolean wasNull;

    private PlsqlApi(Connection conn, Connection db, String sql) {
        this.conn = conn;
        this.db = db;
        this.sql = sql;
    }

    static boolean isCall(String sql) {
        return CALL.matcher(sql).matches() || BLOCK.matcher(sql).matches();
    }

    static CallableStatement prepare(Connection conn, Connection db, String sql) {
        return (CallableStatement) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
            new Class<?>[] {OracleCallableStatement.class}, new PlsqlApi(conn, db, sql));
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        String name = m.getName();
        Object idx = args != null && args.length > 0 ? args[0] : null;
        switch (name) {
        // Registering OUT parameters, query timeouts and escape processing does nothing in this
        // stub. Any index can be read after execute and gives null when the procedure set nothing,
        // and calls never time out. The Oracle driver records the registered SQL types and applies
        // the timeout.
        case "registerOutParameter": case "setQueryTimeout": case "setEscapeProcessing": return null;
        case "clearParameters": in.clear(); return null;
        case "execute": run(); return false;
        case "executeUpdate": run(); return 0;
        case "close": closed = true; return null;
        case "isClosed": return closed;
        case "getConnection": return conn;
        case "wasNull": return wasNull;
        case "getWarnings": case "clearWarnings": return null;
        case "toString": return sql;
        case "hashCode": return System.identityHashCode(proxy);
        case "equals": return proxy == args[0];
        // unwrap returns the proxy whatever class is asked for. JDBC throws SQLException when the
        // statement does not wrap that class.
        case "unwrap": return proxy;
        case "isWrapperFor": return ((Class<?>) idx).isInstance(proxy);
        default:
        }
        // Only setters by index are kept, and a setter's extra type or scale arguments are
        // dropped. Setters by parameter name fall through to the exception below, though the
        // Oracle driver accepts them.
        if (name.startsWith("set") && args.length >= 2 && idx instanceof Integer) {
            in.put((Integer) idx, name.equals("setNull") ? null : args[1]);
            return null;
        }
        if (name.startsWith("get") && args.length == 1 && idx instanceof Integer) {
            Object v = out.get(idx);
            wasNull = v == null;
            switch (name) {
            case "getString": return v instanceof Datum ? ((Datum) v).stringValue() : v == null ? null : v.toString();
            case "getInt": return v == null ? 0 : new java.math.BigDecimal(v.toString()).intValue();
            case "getLong": return v == null ? 0L : new java.math.BigDecimal(v.toString()).longValue();
            case "getBigDecimal": return v == null ? null : new java.math.BigDecimal(v.toString());
            default: return v;
            }
        }
        // Every other method throws SQLFeatureNotSupportedException in this stub, including
        // executeQuery, addBatch and getters by parameter name, while the Oracle driver supports
        // them.
        throw new SQLFeatureNotSupportedException(name + " on " + sql);
    }

    private void run() throws SQLException {
        if (closed) throw new SQLException("Closed statement");
        out.clear();
        Matcher b = BLOCK.matcher(sql);
        if (b.matches()) {
            function(b.group(1).toUpperCase(), b.group(2));
            return;
        }
        Matcher c = CALL.matcher(sql);
        c.matches();
        String[] parts = c.group(1).toUpperCase().split("\\.");
        String proc = parts[parts.length - 1];
        String pkg = parts.length > 1 ? parts[parts.length - 2] : "";
        Map<String, String> p = row("select * from standin_packages where package_name = ?", pkg);
        if (p == null) throw new SQLException("PLS-00201: identifier '" + c.group(1) + "' must be declared", "65000", 6550);
        try {
            if (proc.equals("GET_RIB_SETTINGS") && pkg.equals("API_LIBRARY")) getRibSettings();
            else if (proc.equals("GETNXT") && p.get("QUEUE_TABLE") != null) getNext(p);
            else if (proc.equals("PUB_RETRY") && p.get("QUEUE_TABLE") != null) pubRetry(p);
            else if (proc.equals("CONSUME") && p.get("CONSUME_TABLE") != null) consume(p);
            else throw new SQLException("PLS-00302: component '" + proc + "' must be declared", "65000", 6550);
        } catch (SQLException | RuntimeException e) {
            if (e.getMessage() != null && e.getMessage().startsWith("PLS-")) throw e;
            out.clear();
            out.put(1, "E");
            out.put(2, e instanceof org.h2.jdbc.JdbcException ? ((org.h2.jdbc.JdbcException) e).getOriginalMessage()
                : e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /** begin ? := FUNCTION(args); end - arguments are '?' (IN parameters from 2 on) or quoted literals. */
    private void function(String fn, String argList) throws SQLException {
        List<Object> args = new ArrayList<>();
        int param = 2;
        for (String a : argList.split(",")) {
            a = a.trim();
            if (a.equals("?")) args.add(in.get(param++));
            else if (!a.isEmpty()) args.add(a.replaceAll("^'|'$", ""));
        }
        if (fn.equals("USERENV") && "LANGUAGE".equalsIgnoreCase(String.valueOf(args.get(0)))) {
            out.put(1, nls("NLS_LANGUAGE") + "_" + nls("NLS_TERRITORY") + "." + nls("NLS_CHARACTERSET"));
        } else if (fn.equals("NLS_CHARSET_ID")) {
            Map<String, String> r = row("select charset_id from nls_charsets where charset_name = upper(?)", args.get(0));
            out.put(1, r == null ? null : r.get("CHARSET_ID"));
        } else {
            throw new SQLException("PLS-00201: identifier '" + fn + "' must be declared", "65000", 6550);
        }
    }

    private String nls(String parameter) throws SQLException {
        Map<String, String> r = row("select value from nls_database_parameters where parameter = ?", parameter);
        return r == null ? null : r.get("VALUE");
    }

    /** GET_RIB_SETTINGS(status, error, max details, threads, minutes time lag, IN family) */
    private void getRibSettings() throws SQLException {
        Map<String, String> r = row("select max_details_to_publish, num_threads, minutes_time_lag from rib_settings"
            + " where upper(family) = upper(?)", in.get(6));
        if (r == null) {
            out.put(1, "E");
            out.put(2, "No RIB_SETTINGS row for family " + in.get(6));
            return;
        }
        out.put(1, "S");
        out.put(3, r.get("MAX_DETAILS_TO_PUBLISH"));
        out.put(4, r.get("NUM_THREADS"));
        out.put(5, r.get("MINUTES_TIME_LAG"));
    }

    /**
     * GETNXT(status, error, message type, object, business object ids, routing info, IN threads,
     * IN thread): the oldest unpublished queue row whose key falls to this thread becomes the
     * message and is marked published; status N when there is none.
     */
    private void getNext(Map<String, String> p) throws SQLException {
        int threads = in.get(7) == null ? 1 : Math.max(1, ((Number) in.get(7)).intValue());
        int thread = in.get(8) == null ? 1 : ((Number) in.get(8)).intValue();
        try (PreparedStatement ps = db.prepareStatement(
                "select * from " + p.get("QUEUE_TABLE") + " where pub_status = 'U' order by seq_no")) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (Math.floorMod(String.valueOf(rs.getString(p.get("KEY_COLUMN"))).hashCode(), threads) + 1 != thread) continue;
                    message(p, rs);
                    try (PreparedStatement up = db.prepareStatement(
                            "update " + p.get("QUEUE_TABLE") + " set pub_status = 'P' where seq_no = ?")) {
                        up.setObject(1, rs.getObject("SEQ_NO"));
                        up.executeUpdate();
                    }
                    return;
                }
            }
        }
        out.put(1, "N");
    }

    /**
     * PUB_RETRY(status, error, message type, object, business object ids, routing info, IN object):
     * rebuilds the message of that type from the latest queue row of the key in the ids; N when
     * there is none.
     */
    private void pubRetry(Map<String, String> p) throws SQLException {
        Object key = null;
        if (in.get(5) != null) {
            for (Datum d : ((ARRAY) in.get(5)).getOracleArray()) if (key == null && d != null) key = d.stringValue();
        }
        try (PreparedStatement ps = db.prepareStatement("select * from " + p.get("QUEUE_TABLE") + " where "
                + p.get("KEY_COLUMN") + " = ? and upper(message_type) = upper(?) order by seq_no desc")) {
            ps.setObject(1, key);
            ps.setObject(2, in.get(3));
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) message(p, rs);
                else out.put(1, "N");
            }
        }
    }

    /** Out parameters 1 and 3 to 6 for a queue row: the object's attributes are the row's columns of the same names. */
    private void message(Map<String, String> p, ResultSet rs) throws SQLException {
        StructDescriptor sd = StructDescriptor.createDescriptor(p.get("OBJECT_TYPE"), conn);
        ResultSetMetaData md = sd.getMetaData();
        Set<String> cols = columns(rs.getMetaData());
        Object[] attrs = new Object[sd.getLength()];
        for (int i = 0; i < attrs.length; i++) {
            String col = md.getColumnName(i + 1).toUpperCase();
            if (cols.contains(col)) attrs[i] = rs.getObject(col);
        }
        List<Object> routing = new ArrayList<>();
        String route = p.get("ROUTING_COLUMN");
        if (route != null && rs.getString(route) != null) {
            routing.add(new STRUCT(StructDescriptor.createDescriptor("RIB_ROUTINGINFO_REC", conn), conn,
                new Object[] {route.toLowerCase(), rs.getString(route), null, null, null, null}));
        }
        out.put(1, "S");
        out.put(3, rs.getString("MESSAGE_TYPE"));
        out.put(4, new STRUCT(sd, conn, attrs));
        out.put(5, new ARRAY(ArrayDescriptor.createDescriptor("RIB_BUSOBJID_TBL", conn), conn,
            new Object[] {rs.getString(p.get("KEY_COLUMN"))}));
        out.put(6, new ARRAY(ArrayDescriptor.createDescriptor("RIB_ROUTINGINFO_TBL", conn), conn, routing.toArray()));
    }

    /** CONSUME(status, error, IN object, IN message type): stores the object's attributes in the columns of the same names. */
    private void consume(Map<String, String> p) throws SQLException {
        STRUCT s = (STRUCT) in.get(3);
        if (s == null) throw new SQLException("No message object given");
        String table = p.get("CONSUME_TABLE");
        Set<String> cols;
        try (PreparedStatement ps = db.prepareStatement("select * from " + table + " where 1 = 0")) {
            cols = columns(ps.getMetaData());
        }
        ResultSetMetaData md = s.getDescriptor().getMetaData();
        Object[] values = s.getAttributes();
        List<Object> params = new ArrayList<>();
        StringBuilder names = new StringBuilder("message_type");
        params.add(in.get(4));
        for (int i = 0; i < values.length; i++) {
            String col = md.getColumnName(i + 1).toUpperCase();
            if (cols.contains(col) && !col.equals("MESSAGE_TYPE")) {
                names.append(", ").append(col);
                params.add(values[i]);
            }
        }
        try (PreparedStatement ps = db.prepareStatement("insert into " + table + " (" + names + ") values ("
                + "?, ".repeat(params.size() - 1) + "?)")) {
            for (int i = 0; i < params.size(); i++) ps.setObject(i + 1, params.get(i));
            ps.executeUpdate();
        }
        out.put(1, "S");
    }

    private Map<String, String> row(String query, Object param) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(query)) {
            ps.setObject(1, param);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return null;
                Map<String, String> r = new HashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) r.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getString(i));
                return r;
            }
        }
    }

    private static Set<String> columns(ResultSetMetaData md) throws SQLException {
        Set<String> s = new HashSet<>();
        for (int i = 1; i <= md.getColumnCount(); i++) s.add(md.getColumnLabel(i).toUpperCase());
        return s;
    }
}
