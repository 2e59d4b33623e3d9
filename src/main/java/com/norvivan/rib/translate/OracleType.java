/*
 * Maps JDBC column type codes onto five fixed type constants and converts field values between
 * strings and Oracle SQL objects. getOracleType picks the constant for a column, createObject
 * turns a stored string into an oracle.sql CHAR, DATE or NUMBER, and toString renders a value back
 * to text. Date parsing and formatting share one formatter guarded by a lock object. When
 * setCharacterSet has been called, it queries the session's character set so that later VARCHAR
 * values are wrapped as CHAR in that set.
 */
package com.norvivan.rib.translate;

import com.norvivan.rib.util.XMLDate;
import com.norvivan.rib.util.formatters.DateFormatter;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.CharacterSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A way to manage the Java java.sql.Types constant and implementation
 * for a JDBC/Oracle environment
 */
public class OracleType
{

    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/OracleType.java,v 1.10 2009/01/24 00:33:38 dev_c Exp $";
    
    private static final Logger logger = LoggerFactory.getLogger(OracleType.class);

    static {
        logger.debug(VERSION_STR);
    }

    /**
     * Private codes used only to select switch cases in createObject and toString.
     */
    private static final int VARCHAR_VAL = 12;
    private static final int DATE_VAL = 91;
    private static final int NUMBER_VAL = 2;
    private static final int ARRAY_VAL = 2003;
    private static final int STRUCT_VAL = 2002;

    /**
     * The constructor is private, so these five are the only instances and can be compared by
     * identity.
     */
    public static final OracleType VARCHAR = new OracleType(VARCHAR_VAL);
    public static final OracleType DATE = new OracleType(DATE_VAL);
    public static final OracleType NUMBER = new OracleType(NUMBER_VAL);
    public static final OracleType ARRAY = new OracleType(ARRAY_VAL);
    public static final OracleType STRUCT = new OracleType(STRUCT_VAL);

    // Not thread safe, access is synchronized on syncObj
    private static DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd HH:mm:ss", false);
    /**
     * Lock guarding every use of the shared dateFormat.
     */
    private static Object syncObj = new Object();
    /**
     * Static and shared by all callers; null until setCharacterSet succeeds.
     */
    private static CharacterSet myOracleCharacterSet = null;

    public static void setCharacterSet(Connection conn) throws SQLException {
        OracleCallableStatement getNlsStmt = null;
        try {
            String charsetSpecSQL ="begin ? := userenv('LANGUAGE'); end ;";
            getNlsStmt = (OracleCallableStatement)conn.prepareCall(charsetSpecSQL);
            getNlsStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
            getNlsStmt.execute();
            String nlsName =  getNlsStmt.getString(1);
            // Keeps the text after the first dot, so "LANG_TERRITORY.CHARSET" gives "CHARSET";
            // with no dot, indexOf returns -1 and the whole string is used.
            String nlsCharset = nlsName.substring(nlsName.indexOf(".") + 1);
            // Closed before the variable is reused, because the finally block closes only the
            // statement it holds last.
            getNlsStmt.close();
            if ( logger.isDebugEnabled() ) { logger.debug("charset is " + nlsCharset ); logger.debug("nls spec is " + nlsName ); }
            String charsetIDSQL="begin ? := nls_charset_id(?); end ;";
            getNlsStmt = (OracleCallableStatement)conn.prepareCall(charsetIDSQL);
            getNlsStmt.setString(2,nlsCharset);
            getNlsStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
            getNlsStmt.execute();
            // The ID is read with getInt although the out parameter was registered as VARCHAR.
            int charSetID = getNlsStmt.getInt(1);
            if ( logger.isDebugEnabled() ) { logger.debug("Char set ID is " + charSetID ); }
            myOracleCharacterSet = CharacterSet.make(charSetID);
        }
        catch (SQLException e) {
            System.err.println("ERROR in getting NLS ");
            e.printStackTrace();
            // After printing, the same exception is rethrown, and any character set set earlier
            // stays in place.
            throw e;
        }
        finally {
            if (getNlsStmt != null) {
                try { getNlsStmt.close(); } catch (SQLException ignore) { }
            }
        }
    }

    private int val;

    private OracleType(int val) {
        this.val = val;
    }

    public static Object createObject(OracleType type, String value)
        throws ObjectCreationException
    {
        try {
            switch (type.val) {
            case VARCHAR_VAL:
                if (value == null) return null;
                // Without a prior setCharacterSet, the plain String is returned.
                if (myOracleCharacterSet == null) return value;
                return new oracle.sql.CHAR(value, myOracleCharacterSet);
            case DATE_VAL:
                // Null, empty and XMLDate.EMPTYDATE give null; other text must match "yyyy-MM-dd
                // HH:mm:ss", or the ParseException becomes an ObjectCreationException.
                if (value == null || value.length() == 0 || value.equals(XMLDate.EMPTYDATE)) return null;
                synchronized(syncObj)
                {
                    return new oracle.sql.DATE(new java.sql.Timestamp(dateFormat.parse(value).getTime()));
                }
            case NUMBER_VAL:
                if (value == null || value.length() == 0) return null;
                // The text is trimmed first, so " 12.50 " gives NUMBER 12.50; non-numeric text
                // throws NumberFormatException, which is caught below and rethrown unchanged.
                return new oracle.sql.NUMBER(new java.math.BigDecimal(value.trim()));
            // Nested types yield null here.
            case STRUCT_VAL:
                // Deferred to OracleStructField object to handle JDBC requirements
                return null;
            case ARRAY_VAL:
                // Deferred to OracleArrayField object to handle JDBC requirements
                return null;
            default: return null;
            }
        }
        catch(java.text.ParseException pe) {
            System.err.println("value = '" + value + "'");
            pe.printStackTrace();
            throw new ObjectCreationException(pe.toString());
        }
        catch(java.sql.SQLException sqle) {
            System.err.println("value = '" + value + "'");
            sqle.printStackTrace();
            throw new ObjectCreationException(sqle.toString());
        }
        catch (RuntimeException rte) {
            System.err.println("value = '" + value + "'");
            rte.printStackTrace();
            throw rte;
        }
    }

    public static String toString(OracleType type, Object value)
    {
        switch (type.val) {
        case VARCHAR_VAL: {
            if (value == null) return null;
            return value.toString();
        }
        case DATE_VAL:  {
            if (value == null) return null;
            // Any java.util.Date, including subclasses such as java.sql.Timestamp, is formatted
            // with the shared pattern under the lock; other objects use toString.
            if (value instanceof java.util.Date) {
                synchronized(syncObj)
                {
                    return dateFormat.format((java.util.Date)value);
                }
            }
            return value.toString();
        }
        case NUMBER_VAL: {
            if (value == null) return null;
            return value.toString();  }
        // STRUCT and ARRAY render as null.
        default: return null;
        }
    }

    public static OracleType getOracleType(int colType)
    {
        // For example, INTEGER maps to NUMBER and TIMESTAMP to DATE; unlisted codes give null, and
        // createObject or toString would then throw NullPointerException on type.val.
        switch (colType) {
        case java.sql.Types.CHAR:
        case java.sql.Types.VARCHAR:
        case java.sql.Types.LONGVARCHAR:
        case OracleTypes.FIXED_CHAR:
          return VARCHAR;

        case java.sql.Types.TINYINT:
        case java.sql.Types.SMALLINT:
        case java.sql.Types.REAL:
        case java.sql.Types.BIGINT:
        case java.sql.Types.INTEGER:
        case java.sql.Types.FLOAT:
        case java.sql.Types.DECIMAL:
        case java.sql.Types.DOUBLE: return NUMBER;

        case java.sql.Types.NUMERIC: return NUMBER;
        case java.sql.Types.DATE:
        case OracleTypes.TIMESTAMPTZ:
        case OracleTypes.TIMESTAMPLTZ:
        case java.sql.Types.TIMESTAMP: return DATE;
        case OracleTypes.STRUCT: return STRUCT;
        case OracleTypes.ARRAY: return ARRAY;
        default: return null;
        }
    }


}
