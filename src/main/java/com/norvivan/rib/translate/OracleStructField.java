/*
 * Holds a nested Oracle object attribute and builds an oracle.sql.STRUCT from its attribute
 * values. setDescriptor resolves the named object type on a connection and keeps both. setData
 * supplies the attribute array, and getObject wraps it in a STRUCT, or returns null while no data
 * is set. createOracleFieldMap builds an OracleFieldMap whose fields come from the same
 * descriptor.
 */
package com.norvivan.rib.translate;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: OracleStructField<p/>
 * <p/>
 * <p>Description: Implements structs (nested)<p/>
 */
public class OracleStructField
    extends OracleField
{
    private static final String VERSION_STR
      = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/OracleStructField.java,v 1.6 2007/12/04 17:56:29 dev_a Exp $";

    private static final Logger LOG = LoggerFactory.getLogger(OracleStructField.class);

    static {
        LOG.debug(VERSION_STR);
    }

    /**
     * Null until setDescriptor runs; createOracleFieldMap reads its name, so that call needs it
     * set.
     */
    StructDescriptor structDesc;
    Connection conn;

    // Attribute values of the STRUCT, null when no data is set
    Object[] data = null;

    public OracleStructField(String name, int fieldNumber, OracleType type)
    {
        super(name, fieldNumber, type);
    }

    public void setDescriptor(String structDesc, Connection conn)
        throws SQLException
    {
        this.structDesc = StructDescriptor.createDescriptor(structDesc, conn);
        this.conn = conn;
    }


    public Object getObject()
        throws ObjectCreationException
    {
        try {
            if (data == null) {
                return null;
            }
            else {
                // The attribute array is passed as stored, so its order must follow the
                // descriptor's attributes.
                return new STRUCT(structDesc, conn, data);
            }
        }
        catch (SQLException sqle) {
            throw new ObjectCreationException(sqle.toString());
        }
    }

    public void setData(Object[] obj)
    {
        // Only the reference is kept, so later changes to the caller's array show up in the next
        // getObject.
        data = obj;
    }

    public void clearData()
    {
        data = null;
    }

    public void putValueObj(Object value)
    {
        try {
            OracleFieldMap ofm = createOracleFieldMap(conn);
            // The value must be a TypedFieldMap, or a ClassCastException is thrown; failures below
            // are rethrown unchecked.
            TypedFieldMap tfm = (TypedFieldMap) value;
            ofm.copyDataToTypedFieldMap(tfm);
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new RuntimeException(sqle.toString());
        }
        catch (ObjectCreationException oce) {
            oce.printStackTrace();
            throw new RuntimeException(oce.toString());
        }
    }

    public OracleFieldMap createOracleFieldMap(Connection jdbcConn)
        throws SQLException
    {
        // The type name comes from the resolved descriptor, not from this field's own name.
        OracleFieldMap ofm = new OracleFieldMap(structDesc.getName());
        ofm.createFieldsFromDescriptor(jdbcConn);
        return ofm;
    }
}
