/*
 * Collects the elements of an Oracle collection column and turns them into an oracle.sql.ARRAY on
 * demand. setDescriptor must run first: it resolves the named collection type on a connection and
 * keeps that connection for later calls. Elements arrive through addData, or through putValueObj,
 * which copies each TypedFieldMap of an array into a field map built for the element struct type
 * and adds the resulting STRUCT. getObject builds the ARRAY from the collected list, and
 * createFieldMapFromData goes the other way, wrapping each stored STRUCT in an OracleFieldMap.
 */
package com.norvivan.rib.translate;

import com.norvivan.rib.collab.OracleObjectDescriptor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleArrayField extends OracleField {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/OracleArrayField.java,v 1.6 2007/12/04 17:56:29 dev_a Exp $";

    private static final Logger LOG = LoggerFactory.getLogger(OracleArrayField.class);

    static {
        LOG.debug(VERSION_STR);
    }

    /**
     * Resolved collection type; null until setDescriptor runs.
     */
    ArrayDescriptor arrayDesc;
    /**
     * Connection given to setDescriptor, reused by getObject and putValueObj.
     */
    Connection conn;
    /**
     * Element values in addData order, which becomes the element order of the built ARRAY.
     */
    List<Object> data = new ArrayList<Object>();

    public OracleArrayField(String name, int fieldNumber, OracleType type)
    {
        super(name, fieldNumber, type);
    }

    public void setDescriptor(String arrayDesc, Connection conn)
        throws SQLException
    {
        this.arrayDesc = ArrayDescriptor.createDescriptor(arrayDesc, conn);
        this.conn = conn;
    }


    public Object getObject()
        throws ObjectCreationException
    {
        try {
            //If the data list is empty, null is returned instead of an ARRAY
            if (data.size() == 0)
            {
                return null;
            }
            else
            {   
                // The list is copied into an Object[]; three added STRUCTs give a three-element
                // collection.
                return new ARRAY(arrayDesc, conn, data.toArray());
            }
        }
        catch (SQLException sqle) {
            // Only the SQLException's text is kept in the wrapping exception.
            throw new ObjectCreationException(sqle.toString());
        }
    }

    public void putValue(String fixedValue)
    {
        //A null value clears the collected data; direct values are not supported
        if (fixedValue == null)
        {
            clearData();
        }
        else
        {
            // Any non-null string is rejected at runtime.
            throw new RuntimeException("Cannot set a value on a OracleArrayField directly.... must addData objects with addData method");
        }
    }

    public void addData(Object obj)
    {
        data.add(obj);
    }

    public void clearData()
    {
        data.clear();
    }

    public void putValueObj(Object value)
    {
        try {
            // One field map for the element type is built from its descriptor and reused for every
            // element.
            OracleFieldMap ofm = createOracleFieldMap(conn);
            // Only array values add elements.
            if (value.getClass().isArray())
            {
                // The value must be an Object[] whose every entry is a TypedFieldMap, or a
                // ClassCastException is thrown.
                Object valArray[] = (Object[])value;
                for (int i = 0; i < valArray.length; i++)
                {
                    TypedFieldMap tfm = (TypedFieldMap)valArray[i];                    
                    tfm.copyDataToTypedFieldMap(ofm);
                    // Each element's current values are turned into a new STRUCT; clearFields is
                    // false, so the map keeps its values.
                    addData(ofm.getStruct(conn, false));
                }
            }
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
            // Checked failures are printed and rethrown unchecked.
            throw new RuntimeException(sqle.toString());                
        } catch (ObjectCreationException oce) {
            oce.printStackTrace();
            throw new RuntimeException(oce.toString());
        }
    }

    public OracleFieldMap createOracleFieldMap(Connection jdbcConn)
        throws SQLException
    {
        //The struct name is derived from the TBL node name of this field
        String structName = OracleObjectDescriptor.createStructNameFromTBLNodeName(name);
        OracleFieldMap ofm = new OracleFieldMap(structName);
        // Fields are created from the struct descriptor resolved over jdbcConn.
        ofm.createFieldsFromDescriptor(jdbcConn);
        return ofm;
    }

    public OracleFieldMap[] createFieldMapFromData()
        throws SQLException
    {
        int len = data.size();        
        OracleFieldMap[] ofmArray = new OracleFieldMap[len];
        for(int i = 0; i < len; i++)
        {
            // Every stored element must be a STRUCT; the result holds one map per element and is
            // empty when no data was added.
            STRUCT struct = (STRUCT)data.get(i);         
            ofmArray[i] = new OracleFieldMap(struct);
        }
        return ofmArray;
    }
}
