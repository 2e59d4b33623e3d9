/*
 * Turns an Oracle object value (STRUCT) or collection (ARRAY) fetched over JDBC into indented,
 * comma-separated text. A public constructor adopts the value's connection and, for a STRUCT,
 * loads its attribute descriptions through OracleObjectDescriptor, caching them by type name in a
 * static map shared by all instances. dumpit prints a heading row of attribute names and a value
 * row, then recurses into nested STRUCT and ARRAY attributes with new dumpers one indent deeper.
 * Struct elements of an array are printed by private dumpers that reuse the parent's descriptions,
 * and other elements are printed inline. main calls a stored procedure and dumps the STRUCT it
 * returns.
 */
package com.norvivan.rib.collab;

import com.norvivan.rib.translate.OracleField;
import com.norvivan.rib.translate.OracleType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.CHAR;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleStructDumper {
    
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleStructDumper.java,v 1.10 2009/02/10 04:44:38 devuser1 Exp $";
    
    /**
     * Attribute descriptions for the current struct type, in the same order as the values from
     * getOracleAttributes, so index i of one matches index i of the other.
     */
    protected OracleField[] ooFields;
    /**
     * Keyed by the descriptor's full type name and shared by all instances; a new empty table
     * replaces it whenever a public constructor takes its connection branch.
     */
    protected static Hashtable<String,OracleField[]> ooFieldMap = new Hashtable<String, OracleField[]>();
    private Connection conn;
    /**
     * The public constructors set only one of struct and array; dumpit checks both.
     */
    STRUCT struct;
    ARRAY array; // might pass an array in and not a struct
    /**
     * Type name after its last dot, used as the prefix of each heading and value row.
     */
    private String lastStructName;
    /**
     * Counts cache hits in getOracleStructFields plus each private dumper built for an array
     * element; it is static and never reset, so main reports a total for the whole run.
     */
    public static int hitCount = 0;
    
    String[] columnHeadings = null;
    
    private static String NULL_STR = "<null>";
    
    public static final int VARCHAR = java.sql.Types.VARCHAR;
    public static final int ARRAY = java.sql.Types.ARRAY;
    public static final int STRUCT = java.sql.Types.STRUCT;
    
    private static String lineSep = System.getProperty("line.separator");
    
    protected static final Logger logger = LoggerFactory.getLogger(OracleStructDumper.class);
 
    // this constructor is used for recursive calls
    private OracleStructDumper(STRUCT struct, OracleField[] fields,
                               String lastStructName) {
        
        logger.debug(VERSION_STR);
        
        // Takes the descriptions from the caller instead of looking them up, so building a dumper
        // for an array element touches neither the connection nor the cache.
        this.struct = struct;
        this.lastStructName = lastStructName;
        this.ooFields = fields;
        // Counted as a hit because the descriptions were reused.
        hitCount++;
    }
    
    // constructor used to initialize for API call
    public OracleStructDumper(STRUCT struct) {
        
        logger.debug(VERSION_STR);
        
        this.struct = struct;
        // if the conn hasn't been set yet, has been closed, or differs from the
        // struct's connection, take the struct's connection and flush the cached fields
        try {
            // conn is an instance field and is still null in a new object, so each call of this
            // constructor takes this branch, adopting the struct's connection and starting a fresh
            // cache.
            if (conn == null || conn.isClosed() ||
                (conn != struct.getJavaSqlConnection())) {
                conn = struct.getJavaSqlConnection();
                ooFieldMap = new Hashtable<String,OracleField[]>();
                if (conn == null) {
                    // The exception is caught below and only printed, so a missing connection
                    // still leaves a built object with ooFields null.
                    throw new Exception("Invalid connection");
                }
            }
            // If this lookup fails, ooFields stays null and dumpStruct tries again on first use.
            getOracleStructFields(struct);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // constructor used to initialize for API call
    public OracleStructDumper(ARRAY array) {
        
        logger.debug(VERSION_STR);
        
        // Only the connection and cache are set here; element descriptions are loaded in dumpit
        // when the first STRUCT element is met.
        this.array = array;
        try {
            // if the conn hasn't been set yet, has been closed, or differs from the
            // array's connection, recreate
            if (conn == null || conn.isClosed() ||
                conn != array.getJavaSqlConnection()) {
                conn = array.getJavaSqlConnection();
                ooFieldMap = new Hashtable<String,OracleField[]>();
                if (conn == null) {
                    throw new Exception("Invalid connection");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Fills ooFields from the cache, or on a miss asks OracleObjectDescriptor using the
     * descriptor's schema owner and metadata and caches the result. Also sets lastStructName. Any
     * lookup failure is thrown to the caller.
     */
    private void getOracleStructFields(STRUCT struct) throws Exception {
        StructDescriptor structDesc = struct.getDescriptor();
        String name = structDesc.getName();
        String schemaOwner = structDesc.getSchemaName();
        ooFields = ooFieldMap.get(name);
        
        if (ooFields == null) {
            // A one-entry list is built because OracleObjectDescriptor takes an iterator of
            // containers.
            ArrayList<OracleProcTypeContainer> containers = new ArrayList<OracleProcTypeContainer>(1);
            containers.add(0, new OracleProcTypeContainer("dummy", name));
            OracleObjectDescriptor ood =
            new OracleObjectDescriptor(conn, containers.iterator(),
                                       schemaOwner);
            ResultSetMetaData metaData = structDesc.getMetaData();
            ooFields = ood.getOracleFields(conn, metaData);
            // add it to the hashtable
            ooFieldMap.put(name, ooFields);
        } else {
            hitCount++;
        }
        
        // only necessary to compute this once
        lastStructName = getLastStructName(name);
    }
    
    private void indent(int indentLevel, StringBuffer sb) {
        for (int i = 0; i < indentLevel; ++i) {
            sb.append('\t');
        }
    }
    
    /**
     * Example: "TESENG1014.RIB_X_REC" gives "RIB_X_REC"; a name with no dot gives lastIndexOf -1,
     * so substring(0) returns the whole name.
     */
    protected String getLastStructName(String structName) {
        int last = structName.lastIndexOf('.');
        return structName.substring(last + 1);
    }
    
    /**
     * Top-level entry: starts at indent 0 with headings on and returns the text built.
     */
    public String dumpit() throws Exception {
        StringBuffer sb = new StringBuffer();
        dumpit(sb, 0, true); // top-level call
        return sb.toString();
    }
    
    /**
     * Appends to the caller's buffer so nested dumpers write into one shared output; a set struct
     * is printed first, then the elements of a set array.
     */
    public void dumpit(StringBuffer sb, int indentLevel,
                       boolean printColumnHeadings) throws Exception {
        
        if (struct != null) {
            dumpStruct(sb, indentLevel, printColumnHeadings);
        }
        if (array != null) {
            Datum[] datums = array.getOracleArray();
            // pull out the struct stuff - assumes all structs in an array are of the same type
            StructDescriptor structDesc = null;
            String tempLastStructName = null;
            // force to print array type
            boolean printArrayType = true;
            for (int i = 0; i < datums.length; ++i) {
                // A null element fails instanceof, so it goes to the else branch and prints the
                // "is null" line there.
                if (datums[i] instanceof STRUCT) {
                    // Descriptions are resolved once, from the first STRUCT element, and reused
                    // for all later elements.
                    if (structDesc == null && datums[i] != null) {
                        structDesc =
                        ((STRUCT) datums[i]).getDescriptor();
                        String structName = structDesc.getName();
                        ooFields =
                        ooFieldMap.get(structName);
                        if (ooFields == null) {
                            // retrieve if not available
                            getOracleStructFields((STRUCT) datums[i]);
                        }
                        tempLastStructName =
                        getLastStructName(structName);
                    }
                    if (datums[i] == null) {
                        sb.append("Array entry " + i + " is null" +
                                  lineSep);
                    } else {
                        // Each element gets its own dumper sharing this.ooFields, so there is no
                        // lookup per element.
                        OracleStructDumper ood =
                        new OracleStructDumper((STRUCT) datums[i],
                                               this.ooFields,
                                               tempLastStructName);
                        // Headings print only with the first element; later elements add value
                        // rows under them.
                        ood.dumpStruct(sb, indentLevel,
                                       printColumnHeadings);
                        // no more required if called with array
                        printColumnHeadings = false;
                    }
                } else {
                    // process array of primitive types here
                    if (datums[i] == null) {
                        sb.append("Array entry " + i + " is null" +
                                  lineSep);
                    } else {
                        // Example: a collection holding NUMBER values 5 and 7 gives "<base name>:
                        // 5, 7, " with a trailing separator and no line break.
                        if (printArrayType) {
                            sb.append(array.getDescriptor().getBaseName() +
                                      ": ");
                        }
                        // CHAR, NUMBER and DATE are converted with toString; any other element
                        // type yields null, which StringBuffer appends as the text "null".
                        sb.append(getOraclePrimitiveArrayFields(datums[i]));
                        printArrayType = false; // after first time
                        sb.append(", ");
                    }
                }
            }
        }
        
    }
    
    private Object getOraclePrimitiveArrayFields(Datum datum) {
        if (datum instanceof CHAR) {
            return ((CHAR) datum).toString();
        } else if (datum instanceof NUMBER) {
            return ((NUMBER) datum).toString();
        } else if (datum instanceof DATE) {
            return ((DATE) datum).toString();
        } else {
            return null;
        }
    }
    
    /**
     * Writes one struct as an optional heading line and one value row, then expands nested values.
     * Descriptions are loaded here if the constructor could not load them.
     */
    private void dumpStruct(StringBuffer sb, int indentLevel,
                            boolean printColumnHeadings) throws Exception {
        if (struct == null) {
            return;
        }
        if (ooFields == null) {
            getOracleStructFields(struct);
        }
        Datum[] datum = struct.getOracleAttributes();
        // only print column headings first time around
        if (printColumnHeadings) {
            // Example: type SCHEMA.ITEM_REC with fields ID and DESCS at indentLevel 1 gives
            // "ITEM_REC: \tID, DESCS"; the tabs follow the prefix rather than preceding it.
            sb.append(lineSep);
            for (int i = 0; i < ooFields.length; ++i) {
                if (i == 0) {
                    sb.append(lastStructName + ": ");
                    indent(indentLevel, sb);// pad output
                } else {
                    sb.append(", ");
                }
                sb.append(ooFields[i].getName());
            }
            sb.append(lineSep);
        }
        // Nested values are queued so the current row stays on one line; entry k of recurses
        // matches entry k of colTypes.
        List<Integer> recurses = new ArrayList<Integer>(); // save idx for arrays & structs
        List<OracleType> colTypes = new ArrayList<OracleType>();// save elemTypes for arrays & structs
        for (int i = 0; i < datum.length; ++i) {
            if (i == 0) {
                sb.append(lastStructName + ": ");
                indent(indentLevel, sb); // pad output
            } else {
                sb.append(", ");
            }
            // Relies on ooFields having at least as many entries as datum.
            OracleType otype = ooFields[i].getOracleType();
            if (datum[i] == null) {
                sb.append(NULL_STR);
            } else if (otype == OracleType.ARRAY ||
                otype == OracleType.STRUCT) {
                // save it away - process after row is printed
                recurses.add(new Integer(i));
                colTypes.add(otype); // save off elemType
                // The placeholder marks where the nested value sits; its contents appear on the
                // lines after this row.
                sb.append("<" + ooFields[i].getName() + ">");
            } else if (otype == OracleType.DATE) {
                sb.append(((DATE) datum[i]).stringValue());
            } else if (otype == OracleType.NUMBER) {
                sb.append(((NUMBER) datum[i]).stringValue());
            } else {
                // Any type not matched above is read as CHAR.
                CHAR ochar = (CHAR) datum[i];
                sb.append(ochar.getString());
            }
        } // end for
        
        //  At this point, dumped one level of a struct
        sb.append(lineSep);
        // Each queued value is dumped by a new dumper built with a public constructor, one indent
        // deeper and with its own headings.
        for (int i = 0; i < recurses.size(); ++i) {
            int index = recurses.get(i).intValue();
            OracleType otype = colTypes.get(i);
            if (otype == OracleType.ARRAY) {
                ARRAY array = (ARRAY) datum[index];
                if (array != null) {
                    // should decode into array
                    OracleStructDumper tempOSD =
                    new OracleStructDumper(array);
                    tempOSD.dumpit(sb, indentLevel + 1, true);
                }
            } else if (otype == OracleType.STRUCT) {
                STRUCT rstruct = (STRUCT) datum[index];
                if (rstruct != null) {
                    // should decode into struct
                    OracleStructDumper tempOSD =
                    new OracleStructDumper(rstruct);
                    tempOSD.dumpit(sb, indentLevel + 1, true);
                }
            }
        } // end for-loop on arrays
    } // end dumpStruct
    
    /**
     * Same row layout as dumpStruct, read from struct, except that the heading line has no
     * type-name prefix while the value row keeps it.
     */
    private void dumpPrimitiveArray(StringBuffer sb, int indentLevel,
                                    boolean printColumnHeadings) throws Exception {
        if (ooFields == null) {
            getOracleStructFields(struct);
        }
        Datum[] datum = struct.getOracleAttributes();
        // only print column headings first time around
        if (printColumnHeadings) {
            sb.append(lineSep);
            for (int i = 0; i < ooFields.length; ++i) {
                if (i == 0) {
                    indent(indentLevel, sb);// pad output
                } else {
                    sb.append(", ");
                }
                sb.append(ooFields[i].getName());
            }
            sb.append(lineSep);
        }
        List<Integer> recurses = new ArrayList<Integer>();
        List<OracleType> colTypes = new ArrayList<OracleType>();// save elemTypes
        for (int i = 0; i < datum.length; ++i) {
            if (i == 0) {
                sb.append(lastStructName + ": ");
                indent(indentLevel, sb); // pad output
            } else {
                sb.append(", ");
            }
            OracleType otype = ooFields[i].getOracleType();
            if (datum[i] == null) {
                sb.append(NULL_STR);
            } else if (otype == OracleType.ARRAY ||
                otype == OracleType.STRUCT) {
                // save it away - process after row is printed
                recurses.add(new Integer(i));
                colTypes.add(otype); // save off elemType
                sb.append("<" + ooFields[i].getName() + ">");
            } else if (otype == OracleType.DATE) {
                sb.append(((DATE) datum[i]).stringValue());
            } else if (otype == OracleType.NUMBER) {
                sb.append(((NUMBER) datum[i]).stringValue());
            } else {
                CHAR ochar = (CHAR) datum[i];
                sb.append(ochar.getString());
            }
        } // end for
        
        //  At this point, dumped one level of a struct
        sb.append(lineSep);
        for (int i = 0; i < recurses.size(); ++i) {
            int index = recurses.get(i).intValue();
            OracleType otype = colTypes.get(i);
            if (otype == OracleType.ARRAY) {
                ARRAY array = (ARRAY) datum[index];
                if (array != null) {
                    OracleStructDumper tempOSD =
                    new OracleStructDumper(array);
                    tempOSD.dumpit(sb, indentLevel + 1, true);
                }
            } else if (otype == OracleType.STRUCT) {
                STRUCT rstruct = (STRUCT) datum[index];
                if (rstruct != null) {
                    // should decode into struct
                    OracleStructDumper tempOSD =
                    new OracleStructDumper(rstruct);
                    tempOSD.dumpit(sb, indentLevel + 1, true);
                }
            }
        } // end for-loop on arrays
    } // end dumpPrimitiveArray
    
    
    /**
     * Arguments are an ignored first value, the JDBC URL, user, password and the struct type name.
     */
    public static void main(String[] args) throws Exception {
        
        // dump system properties
        Properties props = System.getProperties();
        // Prints every system property before checking the arguments.
        Enumeration<Object> propNames = props.keys();
        while (propNames.hasMoreElements()) {
            String pname = (String)propNames.nextElement();
            System.out.println("system Prop name: " + pname + ", value: " + props.getProperty(pname));
        }
        
        System.out.println ("Lang = " + Locale.getDefault().getDisplayLanguage());
        System.out.println("lang name is " + Locale.getDefault().getLanguage());
            
        logger.debug("structdumper starting");

        // Exits with -1 unless exactly five arguments are given.
        if (args.length != 5) {
            System.err.println("Usage parms = <dummy> <JDBC URL> <db_username> <password> <structName>");
            System.exit(-1);
        }
        
        Connection jdbcConn = null;
        try {
            
            // Load JDBC driver
            Class.forName ("oracle.jdbc.driver.OracleDriver");

            System.out.println("url = " + args[1]);
            System.out.println ("user = " + args[2]);
            // The password argument is masked in the output.
            System.out.println ("passwd = ********");
            System.out.println ("structName = " + args[4]);
            String structName = args[4];
             
            jdbcConn =
                DriverManager.getConnection(args[1], args[2], args[3]);
            // Auto-commit is off so the rollback in finally undoes whatever the procedure changed.
            jdbcConn.setAutoCommit(false);
            String sql = "call " + "rmsmfm_order.getnxt(?,?,?,?,?,?,?,?) ";

            // Built for the schema-qualified type name; only its language is printed.
            StructDescriptor sd =
                StructDescriptor.createDescriptor("TESENG1014." +
                                                  structName,
                                                  jdbcConn);
            System.out.println("sd descriptor language is " + sd.getLanguage());
            
            System.out.println("start1a");
            OracleCallableStatement stmt =
                (OracleCallableStatement)jdbcConn.prepareCall(sql);
            stmt.clearParameters();
            System.out.println("start2");
            // Parameters 1 to 3 are VARCHAR outputs, 4 is the STRUCT of the given type, 5 and 6
            // are collection outputs, and 7 and 8 are integer inputs, both set to 1.
            stmt.registerOutParameter(1, java.sql.Types.VARCHAR);
            System.out.println("start3");
            stmt.registerOutParameter(2, java.sql.Types.VARCHAR);
            System.out.println("start4");
            stmt.registerOutParameter(3, java.sql.Types.VARCHAR);
            System.out.println("start5");
            stmt.registerOutParameter(4, java.sql.Types.STRUCT, "TESENG1014." +
                    structName);
            System.err.println("before boID");
            stmt.registerOutParameter(5, java.sql.Types.ARRAY, "TESENG1014.RIB_BUSOBJID_TBL");
            System.err.println("before Routing info");
            stmt.registerOutParameter(6, java.sql.Types.ARRAY, "TESENG1014.RIB_ROUTINGINFO_TBL");
            stmt.setInt(7, 1);
            stmt.setInt(8, 1);
            System.err.println("before execute");
            stmt.execute();
            // Only the first output and the struct are read; the two collections are left unread.
            String status = stmt.getString(1);
            System.out.println("status is " + status);
            STRUCT struct = stmt.getSTRUCT(4);
            if (struct != null) {
                long start = System.currentTimeMillis();
                OracleStructDumper osd = new OracleStructDumper(struct);
                String stuff = osd.dumpit();
                long end = System.currentTimeMillis();
                System.out.println("Elapsed time is: " + (end -start));
                // Includes cache hits and element dumpers from the whole dump.
                System.out.println("Hit count is " + hitCount);
                System.out.println(stuff);
            }
        } catch (ClassNotFoundException cnfe) {
            // Only driver and SQL failures are caught here; any other exception from the dump
            // leaves main after finally runs.
            cnfe.printStackTrace();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
           // Rollback and close each ignore their own SQLException, so close still runs if
           // rollback fails.
           if (jdbcConn != null) {
                try {
                    System.out.println("rollback");
                    jdbcConn.rollback();
                } catch (SQLException sqle) {
                    // do nothing
                }
                try {
                    System.out.println("done");
                    jdbcConn.close();
                } catch (SQLException sqle) {
                    // do nothing
                } 
            }
        }
    } // end main
    
} // end class
