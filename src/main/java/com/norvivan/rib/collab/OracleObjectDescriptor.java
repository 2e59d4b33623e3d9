package com.norvivan.rib.collab;

import com.norvivan.rib.collab.general.OracleObjectPublisherComponentImpl;
import com.norvivan.rib.translate.OracleArrayField;
import com.norvivan.rib.translate.OracleField;
import com.norvivan.rib.translate.OracleFieldMap;
import com.norvivan.rib.translate.OracleStructField;
import com.norvivan.rib.translate.OracleType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import oracle.sql.ArrayDescriptor;
import oracle.sql.StructDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one OracleFieldMap per Oracle object type, keyed by its core name, and walks nested
 * struct and array attributes recursively. Attribute names of DATE type are recorded for
 * isDateField.
 */
public class OracleObjectDescriptor
{
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectDescriptor.java,v 1.13 2009/11/09 19:07:38 devuser1 Exp $";
	private HashMap<String,OracleFieldMap> oracleMapsMap;
	private HashMap<String,Object> arrayFieldMap;
	private HashMap<String,Object> structFieldMap;
	/**
	 * Static, so the cache is shared by every instance and thread. Keys are package names exactly
	 * as passed, so different spellings of one package are looked up separately.
	 */
	private static ConcurrentMap<String,String> schemaownerMap=new ConcurrentHashMap<String,String>();
	private HashSet<String> dateSet;
	private String schemaOwner;
	protected static final Logger logger = LoggerFactory.getLogger(OracleObjectDescriptor.class);
	
	/**
	 * This method determines the schema owner that will own the Oracle Objects
	 * used by RIB when it interfaces with the Oracle database. 
	 * These objects could be one of the following:
	 * 
	 * <ul>
	 * <li> Oracle Prioratized Object Types
	 * <li> Oracle Stored Procs and Functions
	 * <li> Oracle Table Objects
	 * <li> Other objects?
	 * </ul>
	 * 
	 *  To be able to determine the Schema Owner automatically, one of the
	 *  objects have to be selected to be the one that will be used for the 
	 *  determination. A good choice is to use the parameter list of the
	 *  stored procedures used to insert data into Oracle. 
	 * 
	 * The result is cached per package name.
	 * 
	 * @throws SQLException
	 */
	public static String getSchemaOwner(Connection conn, String packageName) throws SQLException  {
		PreparedStatement stmt = null;
		String pkgOwner = null;
		
		try {
			// Get the schema owner
			if(schemaownerMap!=null && schemaownerMap.containsKey(packageName)){
				pkgOwner=schemaownerMap.get(packageName);
				if (logger.isDebugEnabled()){
					logger.debug(" Retrieved the cached Package Owner for "+packageName);
				}
			}else {
				// The first branch finds a package owned by the connected user; the second finds
				// the owner that a same-named synonym points to. MAX folds both into one value,
				// and NVL turns "none found" into the 'MISSING SYNONYM' marker checked below.
				stmt = conn.prepareCall("SELECT " +
						"NVL(MAX(TABLE_OWNER),'MISSING SYNONYM') TABLE_OWNER FROM(" +
						" SELECT A.OWNER TABLE_OWNER" +
						" FROM ALL_OBJECTS A" +
						" WHERE USER = A.OWNER" +
						" AND A.OBJECT_NAME = UPPER(?)" +
						" AND A.OBJECT_TYPE = 'PACKAGE'" +
						" UNION ALL" +
						" SELECT Y.TABLE_OWNER" +
						" FROM ALL_OBJECTS X, " +
						" USER_SYNONYMS Y" +
						" WHERE X.OBJECT_NAME = UPPER(?)" +
						" AND Y.SYNONYM_NAME(+)=X.OBJECT_NAME" +
						" AND X.OBJECT_TYPE = 'SYNONYM'" +
						" GROUP BY X.OBJECT_TYPE, Y.TABLE_OWNER) ");
				logger.debug("Package name " + packageName);
				stmt.setString(1, packageName);
				stmt.setString(2, packageName);
				
				ResultSet rset = stmt.executeQuery();
				if(rset.next()) {
					pkgOwner = rset.getString(1);
					// A blank or marker owner is not cached, so a later call for the same package
					// queries again.
					if(pkgOwner == null || pkgOwner.trim().length() < 1 || pkgOwner.equals("MISSING SYNONYM")) {
						throw new RuntimeException("package owner is null or empty string for the package: " + packageName);
					}
					// Save the value, so it won't be obtained again.
					schemaownerMap.put(packageName,pkgOwner.trim());
				} else {
					throw new RuntimeException("Unable to find a schema owner for the package: " + packageName);
				}
			}
		} 
		finally
		{
			if(stmt!=null){
		
				stmt.close();
			}
		}

		return pkgOwner.trim();
	}

	public String getSchemaOwner() {
		return schemaOwner;
	}

	/** 
	 * Create this object to manage various descriptors associated with all the Oracle Objects 
	 * that can be immediatley associated with them.  
	 * <p> Nested Associations may show up latter as 
	 * the from the various Oracle Descriptor Objects.  
	 * <p> The <tt>Iterator</tt> passed in provides the
	 * <tt>OracleProcTypeContainer</tt> objects holding the stored procs and Oracle Struct names
	 * associated with the various message Type handled by this RIB Handler.
	 */
	public OracleObjectDescriptor(Connection jdbcConn, Iterator<?> oracleNames) throws SQLException {
		if(logger.isDebugEnabled()){
			
			logger.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectDescriptor.java,v 1.13 2009/11/09 19:07:38 devuser1 Exp $");	
		}
		oracleMapsMap = new HashMap<String,OracleFieldMap>();
		arrayFieldMap = new HashMap<String,Object>();
		structFieldMap = new HashMap<String,Object>();
		dateSet = new HashSet<String>();
		
		// The schema owner is resolved once, before the first type is mapped, because
		// setOracleFieldMap qualifies every name with it.
		while(oracleNames.hasNext()) {
			OracleProcTypeContainer container = (OracleProcTypeContainer)oracleNames.next();
			// The schema owner is taken from the package of the first container's stored proc.
			if(schemaOwner == null) {
				schemaOwner = getSchemaOwner(jdbcConn,OracleObjectPublisherComponentImpl.getPackageNameFromStoredProcString(container.getProc()));
			}
			setOracleFieldMap(jdbcConn, container.getType());
		}
		
	}
	
	/**
	 * Uses the given schema owner as is; no lookup is made and nothing is cached.
	 */
	public OracleObjectDescriptor(Connection jdbcConn, Iterator<?> oracleNames, String schemaOwner) throws SQLException {
		if(logger.isDebugEnabled()){
			logger.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/OracleObjectDescriptor.java,v 1.13 2009/11/09 19:07:38 devuser1 Exp $");
		}		
		this.schemaOwner = schemaOwner;
		oracleMapsMap = new HashMap<String,OracleFieldMap>();
		arrayFieldMap = new HashMap<String,Object>();
		structFieldMap = new HashMap<String,Object>();
		dateSet = new HashSet<String>();
	
		
		while(oracleNames.hasNext()) {
			OracleProcTypeContainer container = (OracleProcTypeContainer)oracleNames.next();
			setOracleFieldMap(jdbcConn, container.getType());
		}
		
	}
	
	
	/**
	 * The name is qualified with the schema owner before the descriptor is created. Nested types
	 * are mapped by getOracleFields before this map is stored, so inner maps are registered before
	 * the outer one.
	 */
	protected void setOracleFieldMap(Connection jdbcConn, String structName) throws SQLException {
	
		structName = prependSchemaOwner(structName);
		if(logger.isDebugEnabled()){
			if(oracleMapsMap.containsKey(getMapCoreName(structName))) {
				logger.debug("OracleObjectDescriptor.setOracleFieldMap: skip this struct");
				return;
			}
		}
		OracleFieldMap ofm = new OracleFieldMap(structName);
		// Make a descriptor so it can get the meta data on the returned struct.
		StructDescriptor sd = StructDescriptor.createDescriptor(structName, jdbcConn);
		// Get the meta data so that the names and type can be populated.
		ResultSetMetaData metaData = sd.getMetaData();
		// assign the column info to the struct fields, and return back an array of the same.
		ofm.addAll(getOracleFields(jdbcConn, metaData));
		// Register the field map under its core name; an existing entry is overwritten.
		oracleMapsMap.put(getMapCoreName(structName),ofm);
		logger.debug("OracleObjectDescriptor.setOracleFieldMap: returning");
	}

	/*
	 * Usually called indirectly through the getOracleFields called from each setOracleFieldMap type function.
	 *
	 * Array name comes in in the form "X_TBL" or "Y_TBL".
	 */
	protected void setOracleFieldMapFromArray(Connection jdbcConn, String arrayName) throws SQLException { 
		// Only the array's element type is mapped; the array type itself gets no field map.
		arrayName = prependSchemaOwner(arrayName);
		ArrayDescriptor ad = new ArrayDescriptor(arrayName, jdbcConn);
		String baseName = ad.getBaseName();
		setOracleFieldMap(jdbcConn, baseName);
		logger.debug("OracleObjectDescriptor.setOracleFieldMapFromArray returning");
	} 
		
	// Strips the schema owner and the 'RIB_' prefix from the struct name, as well as the
	// part after the last underscore. Throws if the name has no ".RIB_" part.
	// Note that this is a stripping function, not a query of the database.
	protected String getMapCoreName(String structName) {
		// Example: "OWNER.RIB_ITEM_REC" has ".RIB_" at index 5, so the core starts at 10 and ends
		// before the last '_' at 14, giving "ITEM". A name with no '_' after ".RIB_" makes the end
		// fall before the start and substring throws StringIndexOutOfBoundsException.
		int prefix_length = DOT_RIB_PREFIX_LENGTH;
		int first = structName.indexOf(DOT_RIB_PREFIX);
		if (first < 0)
		{
			prefix_length = RIB_PREFIX_LENGTH;
			first = structName.indexOf(RIB_PREFIX);
			throw new RuntimeException("Illegal RIB Oracle Object name found: " + structName + ": Does not start with 'RIB_'");
		}
		
		// Assumes that the last part after the last underscore is NOT needed for the mapping core name. 
		// A good and stable assumption for RIB sake.
		int last = structName.lastIndexOf('_');
		if(logger.isDebugEnabled()){
			logger.debug("OracleObjectDescriptor.getMapCoreName() - structName = " + structName.substring(first+prefix_length, last).toUpperCase());
		}
		// Upper-cased because containsFieldMap and getOracleFieldMap upper-case their argument
		// before lookup.
		return structName.substring(first+prefix_length, last).toUpperCase();
	}

	/*
	 * This is the main method that performs overall checking of each OracleField in the array.
	 * If the type is a struct, the setOracleFieldMap(jdbcConn,colTypeName) is called with the name of the 
	 * struct, and then further down from setOracleFieldMap(jdbcConn,colTypeName). This is recursively processed.
	 */
	protected OracleField[] getOracleFields(Connection jdbcConn, ResultSetMetaData metaData)
		throws SQLException {
		// Builds one OracleField per column; other than structs and arrays, the type
		// is retrieved by a call to OracleType.getOracleType().
		int colCount = metaData.getColumnCount();
		// The array is 0-based while JDBC columns are 1-based; each field keeps its JDBC position
		// i + 1.
		OracleField[] fields = new OracleField[colCount];
		String colName = null;
		String colTypeName = null;
		int colType = -1;
		for (int i = 0; i < colCount; i++) {
			colName = metaData.getColumnName(i + 1);
			colType = metaData.getColumnType(i + 1);
			colTypeName = metaData.getColumnTypeName(i + 1);
			if(isTraceEnabled()){
				logger.trace("OracleObjectDescriptor.getOracleFields: colName(" + colName + ") colTypeName(" +colTypeName + ").");	
			}
			if (colType == java.sql.Types.STRUCT) {
				if(isTraceEnabled()){
					logger.trace("OracleObjectDescriptor.getOracleFields type is OracleTypes.STRUCT");
				}
				// for each of the struct fields within a struct, create the meta data when the struct type is known.
				setOracleFieldMap(jdbcConn, colTypeName);
				fields[i] = new OracleStructField(colName, i + 1, OracleType.STRUCT);

				
				//save the struct components as an arraylist if there are more than one for a same type
				if (structFieldMap.containsKey(colTypeName)){
					Object obj=structFieldMap.get(colTypeName);
					if (obj instanceof ArrayList<?>){
						ArrayList<Object> list=(ArrayList<Object>)obj;
						list.add(fields[i]);
					} else if (obj instanceof OracleStructField){
						ArrayList<Object> list=new ArrayList<Object>();
						list.add(obj);
						list.add(fields[i]);
						structFieldMap.put(colTypeName,list);
					}
				}else{
					structFieldMap.put(colTypeName,fields[i]);
				}
			} else if (colType == java.sql.Types.ARRAY) {
				if(isTraceEnabled()){
					logger.trace("OracleObjectDescriptor.getOracleFields type is OracleTypes.ARRAY");
				}
				// Arrays of primitive types have no element struct to map.
				if (!primitiveTypeInArray.contains((new ArrayDescriptor(colTypeName,jdbcConn)).getBaseName())){
					// Map the struct that is the array's element type.
					setOracleFieldMapFromArray(jdbcConn, colTypeName);
				}
				fields[i] = new OracleArrayField(colName, i + 1, OracleType.ARRAY);
				
				//save the array components as an arraylist if there are more than one for a same type
				if (arrayFieldMap.containsKey(colTypeName)){
					Object obj=arrayFieldMap.get(colTypeName);
					if (obj instanceof ArrayList<?>){ 
						if(isTraceEnabled()){
							logger.trace("OracleObjectDescriptor.getOracleFields: adding to OracleArrayField ArrayList: " + colTypeName);		
						}
					
						ArrayList<Object> list=(ArrayList<Object>)obj;
						list.add(fields[i]);
					} else if (obj instanceof OracleArrayField) {
						if(isTraceEnabled()){
							logger.trace("OracleObjectDescriptor.getOracleFields: OracleArrayField ArrayList creation: " + colTypeName);	
						}
						ArrayList<Object> list=new ArrayList<Object>();
						list.add(obj);
						list.add(fields[i]);
						arrayFieldMap.put(colTypeName,list);
					}
				}else{
					if(isTraceEnabled()){
						logger.trace("OracleObjectDescriptor.getOracleFields: call arrayFieldMap.put(" + colTypeName + ")");	
					}
					arrayFieldMap.put(colTypeName,fields[i]);
				}
			} else {
				OracleType oType = OracleType.getOracleType(colType);
				if(isTraceEnabled()){
					logger.trace("OracleObjectDescriptor.getOracleFields type(other) coltype(" + colType + ") colTypeName(" + colTypeName + ") oType(" + oType.getClass() + ").");
				}
				fields[i] = new OracleField(colName, i + 1, oType);
				// Date names are kept in one set for all structs, so a name that is DATE in any
				// struct counts as a date everywhere.
				if (oType == OracleType.DATE) {
					dateSet.add(colName.toUpperCase());
				}
			}
		}
		logger.debug("OracleObjectDescriptor.getOracleFields return");
		return fields;
	}

	private static ArrayList<String> primitiveTypeInArray=new ArrayList<String>();
	private static final String RIB_PREFIX = "RIB_";
	private static final String DOT_RIB_PREFIX = ".RIB_";
	private static final int RIB_PREFIX_LENGTH = RIB_PREFIX.length();
	private static final int DOT_RIB_PREFIX_LENGTH = DOT_RIB_PREFIX.length();

	static {
	primitiveTypeInArray.add("VARCHAR");
	primitiveTypeInArray.add("NUMBER");
	primitiveTypeInArray.add("DATE");
	primitiveTypeInArray.add("LONG");
	primitiveTypeInArray.add("DECIMAL");
	}
	
	private boolean isTraceEnabled()
	{
	    // Trace output needs both the system property log4j.trace=true and trace level on the
	    // logger.
	    return Boolean.getBoolean("log4j.trace") && logger.isTraceEnabled();
	}
	
		
	/**
	 * Any existing owner prefix up to the first '.' is replaced. Example: "X.RIB_A_REC" becomes
	 * schemaOwner + ".RIB_A_REC". A name starting with '.' keeps the dot.
	 */
	protected String prependSchemaOwner(String name) {
		int idx = name.indexOf('.');
		if(idx > 0) {
			name = name.substring(idx + 1);
		}
		
		return schemaOwner + "." + name;
	}
	
	/**
	 * Creates the struct descriptors of all field maps, then gives each recorded array and struct
	 * field the descriptor of its owner-qualified type. Each value is either one field or an
	 * ArrayList of fields.
	 */
	public void setDescriptors(Connection jdbcConn) throws SQLException {
		
		
		Iterator<OracleFieldMap> iter = oracleMapsMap.values().iterator();
		while(iter.hasNext()) {
			OracleFieldMap ofm = iter.next();
			ofm.createStructDescriptor(jdbcConn);
		}
		
		// Set the descriptors of the array fields, then of the struct fields.
		Iterator<?> iter1 = arrayFieldMap.entrySet().iterator();
		while(iter1.hasNext()) {
			Map.Entry<?,?> entry=(Map.Entry<?,?>)iter1.next();
			Object obj=entry.getValue();
			if (obj instanceof OracleArrayField){
				((OracleArrayField)obj).setDescriptor(prependSchemaOwner((String)entry.getKey()),jdbcConn);
			} else {
				Iterator<?> aFieldIter=((ArrayList<?>)obj).iterator();
				while(aFieldIter.hasNext()){
					((OracleArrayField)aFieldIter.next()).setDescriptor(prependSchemaOwner((String)entry.getKey()),jdbcConn);
				}
			}
		}

		Iterator<?> iter2 = structFieldMap.entrySet().iterator();
		while(iter2.hasNext()) {
			Map.Entry<?,?> entry=(Map.Entry<?,?>)iter2.next();
			Object obj=entry.getValue();
			if (obj instanceof OracleStructField){
				((OracleStructField)obj).setDescriptor(prependSchemaOwner((String)entry.getKey()),jdbcConn);
			} else {
				Iterator<?> aFieldIter=((ArrayList<?>)obj).iterator();
				while(aFieldIter.hasNext()){
					((OracleStructField)aFieldIter.next()).setDescriptor(prependSchemaOwner((String)entry.getKey()),jdbcConn);
				}
			}
		}
	}
	
	/**
	 * This is used to clean up any left over data that might remain in any
	 * of the Object fields due to unexpected errors during processing.
	 */
	public void cleanup() {
		// Clears the data held in every recorded array and struct field, in both single and list
		// form. The field maps and descriptors are kept for reuse.
		Iterator<?> iter = arrayFieldMap.values().iterator();
		while(iter.hasNext()) {
			Object obj=iter.next();
			if (obj instanceof ArrayList<?>){
				Iterator<?> listIter=((ArrayList<?>)obj).iterator();
				while (listIter.hasNext()){
					((OracleArrayField)listIter.next()).clearData();
				}
			} else{
				((OracleArrayField)obj).clearData();
			}
		}
		
		Iterator<?> iter1 = structFieldMap.values().iterator();
		while(iter1.hasNext()) {
			Object obj=iter1.next();
			if (obj instanceof ArrayList<?>){
				Iterator<?> listIter=((ArrayList<?>)obj).iterator();
				while (listIter.hasNext()){
					((OracleStructField)listIter.next()).clearData();
				}
			} else{
				((OracleStructField)obj).clearData();
			}
		}
	}

	/**
	 * Keys are upper-case core names such as "ITEM".
	 */
	public boolean containsFieldMap(String name) {
		return oracleMapsMap.containsKey(name.toUpperCase());
	}
	
	public OracleFieldMap getOracleFieldMap(String name) {
		return oracleMapsMap.get(name.toUpperCase());
	}

	
	public boolean isDateField(String name) {
		return dateSet.contains(name.toUpperCase());
	}

	public static void main(String[] args) {
		// Prints the metadata tree of one struct type. Only args[1] to args[3] are read, as URL,
		// user and password.
		if(args.length != 4) {
			System.err.println("Usage parms = <data_filename> <JDBC URL> " +
									"<db_username> <password> <jms-server> " +
									"<jms-port> <jms-topic-name>");
			System.exit(-1);
		}		

		Connection jdbcConn = null;
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			String url = args[1];
			System.out.println("url = " + url);
			String user = args[2];
			System.out.println("user = " + user);
			String passwd = args[3];
			// The password is read but never printed.
			System.out.println("passwd = ********");
			jdbcConn = DriverManager.getConnection(url, user, passwd);
			String schemaPrefix = "DEMORMS101.";
			StructDescriptor sd = StructDescriptor.createDescriptor("TJC_ASNINHDRDESC_REC", jdbcConn);
			ResultSetMetaData metaData = sd.getMetaData();
			showMetaData(jdbcConn, metaData, schemaPrefix);
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			if (null != jdbcConn) {
				try {
					jdbcConn.close();
				} catch (SQLException er) {
					// ignore
				}
			}
		}
	}

	public static void showMetaData(Connection jdbcConn,
									ResultSetMetaData metaData, 
									String schemaPrefix) 
		throws SQLException {
		// Recurses into struct attributes. For arrays, the element type is read as a struct.
		int colCount = metaData.getColumnCount();
		// JDBC column indexes start at 1

		String[] colNames = new String[colCount];
		String[] colTypes = new String[colCount];
		int[] colTypeVal= new int[colCount];
		System.err.println("SHOWING METADATA");
		for (int i = 0; i < colCount; i++) {
			colNames[i] = metaData.getColumnName(i + 1);
			colTypes[i] = metaData.getColumnTypeName(i + 1);
			colTypeVal[i] = metaData.getColumnType(i + 1);
			System.err.println("colNames[" + i + "] = " + colNames[i] + 
							   " and is of type: " + colTypes[i] + " : " +
							   colTypeVal[i]);

			if (colTypeVal[i] == java.sql.Types.STRUCT) {
				StructDescriptor sd = 
					new StructDescriptor(colTypes[i], jdbcConn);
				showMetaData(jdbcConn, sd.getMetaData(), schemaPrefix);
			} else if (colTypeVal[i] == java.sql.Types.ARRAY) {
				ArrayDescriptor ad = new ArrayDescriptor(colTypes[i], jdbcConn);
				StructDescriptor sd = 
					new StructDescriptor(ad.getBaseName(), jdbcConn);
			
				showMetaData(jdbcConn, sd.getMetaData(), schemaPrefix);
			}
		}
	}

	/**
	 * Example: "ITEM_TBL" becomes "RIB_ITEM_TBL".
	 */
	public static String createArrayNameFromTBLNodeName(String tblNodeName) {
        return "RIB_" + tblNodeName;
	} 

	public static String createStructNameFromTBLNodeName(String tblNodeName) {
		//TODO validate that the end '_TBL' characters exist
		// Only copy the ojbect name part before _TBL to get an accurate translation
		// between the object to this object once the data has been moved.
		// Allows for the same struct to be used in X_TBL as well as Y_TBL.
		String baseName = tblNodeName.substring(0,tblNodeName.length()-4);
		return "RIB_" + baseName + "_REC";
	}   
	
	
	/**
	 * Prints one "key: value" line per entry, then an empty line.
	 */
	public void printHashMap(HashMap<?,?> hashMap) {
		Iterator<?> iterator = hashMap.entrySet().iterator();
		while (iterator.hasNext()) {
    		Map.Entry<?,?> entry=(Map.Entry<?,?>)iterator.next();
    		System.out.print(entry.getKey() + ": " + entry.getValue() + "\n");
		}
	    System.out.println();
	}
	
}
