package com.norvivan.rib.translate;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;

import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: OracleFieldMap </p>
 * <p>Description: Data structure mapping interface to attach Oracle Fields
 * to an object and interface I/O conversions correctly... </p>
 *
 */
public class OracleFieldMap
    extends TypedFieldMap
{
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/OracleFieldMap.java,v 1.9 2008/01/15 18:55:38 dev_a Exp $";

    private static final Logger logger = LoggerFactory.getLogger(OracleFieldMap.class);

    static { logger.debug(VERSION_STR); }

    /**
     * Reflected accessor for the descriptor's connection. It is found once and shared by all
     * instances, and reset to null when a call through it fails.
     */
    private static java.lang.reflect.Method sdMethod = null;

    String structDescriptorName;

    StructDescriptor structDescriptor;

    /**
     * Turn a STRUCT into a FieldMap set of objects
     * @param structData STRUCT from Java JDBC jobject
     * @throws SQLException on any invalid data content from STRUCT definition
     */
    public OracleFieldMap(STRUCT structData)
        throws SQLException
    {
        // Metadata columns are 1-based while the attribute array is 0-based, so column i + 1 pairs
        // with datum[i].
        StructDescriptor structDesc = structData.getDescriptor();
        structDescriptorName = structDesc.getName();
        Datum[] datum = structData.getOracleAttributes();

        ResultSetMetaData metaData = structDesc.getMetaData();
        int colCount = metaData.getColumnCount();
        String colName = null;
        int colType = -1;

        for (int i = 0; i < colCount; i++)
        {
            colName = metaData.getColumnName(i + 1);

            colType = metaData.getColumnType(i + 1);
            if (colType == OracleTypes.STRUCT)
            {
                OracleStructField osf
                    = new OracleStructField(colName, i + 1, OracleType.STRUCT);
                osf.putValueObj((STRUCT) datum[i]);
                add(osf);
            }
            else
            {
                if (colType == OracleTypes.ARRAY)
                {
                    OracleArrayField oaf
                        = new OracleArrayField(colName, i + 1, OracleType.ARRAY);
                    ARRAY oArray = (ARRAY) datum[i];
                    // A null collection attribute adds no field for that column, so the map then
                    // holds fewer entries than the struct has attributes.
                    if (oArray != null)
                    {
                        int arrayType = oArray.getBaseType();
                        // Only collections of STRUCTs are supported. Any other element type
                        // throws.
                        if (arrayType == OracleTypes.STRUCT)
                        {
                          Datum[] structObjs = oArray.getOracleArray();
                          for(int j=0; j<structObjs.length; j++)
                          {
                            oaf.addData((STRUCT)structObjs[j]);
                          }
                          add(oaf);
                        }
                        else
                            throw new RuntimeException("Encountered an ARRAY with baseType other than STRUCT");

                    }
                }
                else
                {
                    OracleType oType = OracleType.getOracleType(colType);
                    OracleField of = new OracleField(colName, i + 1, oType);
                    if (datum[i] != null)
                    {
                        // DATE values go in as java.util.Date so they are formatted with the
                        // shared date pattern. Other types use their string form.
                        if (of.type == OracleType.DATE)
                            of.putValueObj(datum[i].dateValue());
                        else
                            of.putValueObj(datum[i].stringValue());
                    }
                    else
                        of.putValueObj(null);
                    add(of);
                }
            }
        }
    }

    /**
     * Common default constructor, needs descriptor set separately
     * @param structDescriptorName
     */
    public OracleFieldMap(String structDescriptorName)
    {
        this.structDescriptorName = structDescriptorName;
    }

    /**
     * Used to gain access to specific Java Object -> Oracle ontology types
     * @param name Field name required
     * @return OracleField for name
     */
    public OracleField getOracleField(String name)
    {
        return (OracleField) getField(name);
    }

    /**
     * @return String name of the associated struct descriptor
     */
   public String getDescriptorName()
    {
        return structDescriptorName;
    }

    /**
     * Adds a new specific OracleField to this data structure.
     */
   public void add(OracleField field)
    {
        // Keys are upper-cased, so a field whose name differs only in case replaces the earlier
        // one.
        fieldMap.put(field.getName().toUpperCase(), field);
    }

    /**
     * Add all the fields contained in the fields array
     */
    public void addAll(OracleField[] fields)
    {
        for (int i = 0; i < fields.length; i++)
            add(fields[i]);
    }

    /**
     * returns a set of fields that represent the Attributes of the STRUCT or table definitions
     * @param clearFields if true, clears any valid mapped values
     * @return an Object[] sized by the number of mapped fields
     * @throws ObjectCreationException on any invalid data content to Java types
     */
    public Object[] getOracleData(boolean clearFields)
        throws ObjectCreationException
    {
        // The array is sized by the field count and indexed by field number, so field 1 goes to
        // data[0]. Field numbers must therefore run from 1 to the map size without gaps, or the
        // store fails with an index error.
        Object[] data = new Object[fieldMap.size()];
        Iterator<? super TypedFieldAccess> fields = fieldMap.values().iterator();
        OracleField field;
        while (fields.hasNext())
        {
            field = (OracleField) fields.next();
            Object objVal = field.getObject();
            data[field.getFieldNumber() - 1] = objVal;
            // Each field is cleared only after its value is read, so the returned array still
            // holds the values.
            if (clearFields)
                field.putValue(null);
        }
        return data;
    }

    /**
     * Create the appropriate StructDescriptor descriptor name gained on
     * construction
     * @param conn OracleConnection object...
     * @exception SQLException on invalid descriptor name or invalid Connection object
     */
    public void createStructDescriptor(Connection conn)
        throws SQLException
    {
        structDescriptor = StructDescriptor.createDescriptor(structDescriptorName, conn);
    }

    /**
     * create all the Fields and data types based on descriptor and connection
     * object
     * @param conn OracleConnection object
     * @throws SQLException on invalid data content to Java types
     */
    public void createFieldsFromDescriptor(Connection conn)
        throws SQLException
    {
        // An existing descriptor is reused, and conn is then not used for it.
        if (structDescriptor == null)
            createStructDescriptor(conn);
        createFieldsFromDescriptor();
    }

    /**
     * create all fields from a specific explicit StructDescriptor descriptor
     * @param structDesc StructDescriptor object to desc on
     * @throws SQLException on invalid data content to Java types
     */
    public void createFieldsFromDescriptor(StructDescriptor structDesc)
        throws SQLException
    {
        // Replaces any existing descriptor. New fields are added to those already in the map and
        // replace any with the same name.
        structDescriptor = structDesc;
        createFieldsFromDescriptor();
    }

    /**
     * Encapsulated code to decode the JDBC connection on multi-vendor JDBC
     * DB drivers.
     * @return Connection for DB
     * @throws SQLException on invalid Connection type
     */
    private Connection getConnection()
        throws SQLException
    {
        Connection returnConn = null;
        // Double-checked lookup: getConnection is tried first, then getInternalConnection, because
        // driver classes differ in which one they expose. structDescriptor must already be set.
        java.lang.reflect.Method sdm = sdMethod;
        if (sdm == null) {
            synchronized(OracleFieldMap.class) {
                if (sdMethod == null) {
                    try {
                        sdMethod = structDescriptor.getClass().getMethod("getConnection", (Class[]) null);
                    }
                    catch (NoSuchMethodException nsm) {
                        try {
                            sdMethod = structDescriptor.getClass().getMethod("getInternalConnection", (Class[]) null);
                        }
                        catch (NoSuchMethodException nsm2) {
                            throw new SQLException("Invalid Oracle Driver -- no way to get connection");
                        }
                    }
                }
                sdm = sdMethod;
            } // END SYNCH
        }
        try {
            Object obj = sdm.invoke(structDescriptor, (Object[]) null);
            returnConn = (Connection)obj;
        }
        catch (Throwable t) {
            // Any failure in the call drops the cached method, so the next call looks it up again.
            synchronized(OracleFieldMap.class) {
                sdMethod = null;
            }
            throw new SQLException("Invalid Oracle Driver getConnection/getInternalConnection method");
        }
        return returnConn;

    }
    
    /**
     * Actual Implementation
     * @throws SQLException on invalid data content to Java types
     */
    protected void createFieldsFromDescriptor()
        throws SQLException
    {
        ResultSetMetaData metaData = structDescriptor.getMetaData();
        int colCount = metaData.getColumnCount();
        String colName = null;
        String colTypeName = null;
        int colType = -1;
        // Nested struct and collection descriptors are resolved on the connection the struct
        // descriptor was made with, not on one supplied by the caller.
        Connection jdbcConn = getConnection();

        for (int i = 0; i < colCount; i++)
        {
            colName = metaData.getColumnName(i + 1);
            colTypeName = metaData.getColumnTypeName(i + 1);
            colType = metaData.getColumnType(i + 1);
            if (colType == OracleTypes.STRUCT)
            {
                OracleStructField osf
                    = new OracleStructField(colName, i + 1, OracleType.STRUCT);
                osf.setDescriptor(colTypeName, jdbcConn);
                add(osf);
            }
            else
            {
                if (colType == OracleTypes.ARRAY)
                {
                    OracleArrayField oaf
                        = new OracleArrayField(colName, i + 1, OracleType.ARRAY);
                    oaf.setDescriptor(colTypeName, jdbcConn);
                    add(oaf);
                }
                else
                {
                    OracleType oType = OracleType.getOracleType(colType);
                    add(new OracleField(colName, i + 1, oType));
                }
            }
        }
    }

    /**
     * Return the associated STRUCT for this field map
     * @param conn OracleConnection object
     * @param clearFields if true, will null out all mapped values on successful transfer
     * @return Oracle STRUCT
     * @throws SQLException on an invalid Connection type
     * @throws ObjectCreationException on invalid data contents to object types
     */
    public STRUCT getStruct(Connection conn, boolean clearFields)
        throws SQLException, ObjectCreationException
    {
        // Needs a struct descriptor, set by createStructDescriptor or createFieldsFromDescriptor.
        return new STRUCT(structDescriptor, conn, getOracleData(clearFields));
    }

    /* (non-Javadoc)
     * @see com.norvivan.rib.translate.TypedFieldMap#copyDataToTypedFieldMap(com.norvivan.rib.translate.TypedFieldMap)
     */
    public void copyDataToTypedFieldMap(TypedFieldMap newMap)
        throws ObjectCreationException 
    {
        // Fields are copied in the reverse of the order returned by getAllFields.
        TypedFieldAccess[] currField = getAllFields();
        Object value;
        String nameOfField;        
        // Copy the data to the new field map that was generated
        for (int i = currField.length - 1; 0 <= i; i--) {
            nameOfField = currField[i].getName();
            try {
                // Collection fields are copied as an array of OracleFieldMap, one per element.
                if (currField[i] instanceof OracleArrayField) {
                    // We need to call the OracleArrayField specific method
                    value = ( (OracleArrayField) currField[i]).
                            createFieldMapFromData();
                } else {
                    // For all other field types we just have to do the conversion for
                    // the objects fetched from Oracle if necessary
                    value = convertToJavaObjectType(currField[i].getObject());
                }
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                throw new RuntimeException("Unable to Create OracleFieldMap: " +
                                           sqle.toString());
            }
                        
            // Add the Field to the new field map
            try {
                // A field the target map lacks is skipped after logging, not treated as an error.
                newMap.putValueObj(nameOfField, value);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                if (logger.isDebugEnabled()) {
                    logger.debug("Field found in Field Map being copied to, fieldName: "+nameOfField);
                }
            }
        }
        
    }
    
    /**
     * Add object conversions to proper Java types if necessary
     * @param obj Object from Oracle STRUCT as returned by getObject
     * @return Object conversion to best object description, i.e. java.sql version or java.lang
     * @throws SQLException on failure to convert to correct Java Object type
     */
    protected Object convertToJavaObjectType(Object obj)
        throws SQLException
    {
        // NUMBER becomes BigDecimal and DATE becomes java.sql.Date. Anything else, including null,
        // is returned unchanged.
        if (obj instanceof String)
            return obj;
        else if (obj instanceof oracle.sql.NUMBER)
            return ((oracle.sql.NUMBER)obj).bigDecimalValue();
        else if (obj instanceof oracle.sql.DATE)
            return ((oracle.sql.DATE)obj).dateValue();
        return obj;
    }
}
