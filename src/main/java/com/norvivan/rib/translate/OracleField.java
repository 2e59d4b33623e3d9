package com.norvivan.rib.translate;

import java.sql.SQLException;

import oracle.sql.STRUCT;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: OracleField </p>
 * <p>Description: A OracleType wrapper class for field access, from either
 * Strings which have fixed length data string values or Oracle Struct Variables</p>
 *
 */
public class OracleField implements OracleFieldAccess
{
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/OracleField.java,v 1.5 2007/11/16 19:15:04 dev_a Exp $";

    private static final Logger LOG = LoggerFactory.getLogger(OracleField.class);

    static {
        LOG.debug(VERSION_STR);
    }

    protected String name;
    protected int fieldNumber;
    protected String value;
    protected OracleType type;

    public OracleField(String name, int fieldNumber, OracleType type)
    {
        this.fieldNumber = fieldNumber;
        this.name = name;
        this.type = type;
    }

    /**
     * -1 means no fixed length applies to this field.
     */
    public int getLength()
    {
        return -1;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the input line unchanged, with no slicing by position.
     */
    public String getValue(String line)
    {
        return line;
    }

    /* (non-Javadoc)
     * @see com.norvivan.rib.translate.TypedFieldAccess#getObject()
     */
    public Object getObject()
        throws ObjectCreationException
    {
        // The stored string is converted according to type. STRUCT, ARRAY and unrecognised types
        // give null here.
        return OracleType.createObject(type, value);
    }

    /* (non-Javadoc)
     * @see com.norvivan.rib.translate.OracleFieldAccess#getStructValue(oracle.sql.STRUCT)
     */
    public String getStructValue(STRUCT record)
    {
        try {
            Object[] fields = record.getAttributes();
            // fieldNumber is 1-based. Field 3 reads fields[2], and a struct with only 2 attributes
            // fails this check.
            if (fields.length < fieldNumber)
                throw new IndexOutOfBoundsException("");
            // -1 for 0 based array vs. 1 based SQL offsets
            return OracleType.toString(type, fields[fieldNumber - 1]);
        }
        catch (SQLException sqle) {
            throw new IllegalStateException("Unable to access data in STRUCT: " + sqle);
        }
    }

    public void putValue(String fixedValue)
    {
        value = fixedValue;
    }

    public void putValueObj(Object  fixedValue)
    {
        // Stores the string form. Types with no string conversion store null.
        value = OracleType.toString(type, fixedValue);
    }

    public String toString()
    {
        // Every field ends with a comma, and a null value still emits one.
        if (value != null)
            return value + ",";
        return ",";
    }

    public int getFieldNumber() {
        return fieldNumber;
    }

    /**
     * The Oracle Type Descriptor for this Field
     * @return OracleType value
     */
    public OracleType getOracleType() {
        return type;
    }
}
