package com.norvivan.rib.collab;

import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfo;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoDetail;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RoutingInfoHelper class provides a helper method to copy the RoutingInfo
 * object values to oracle.sql.ARRAY object which is then used as a parameter
 * for the Java Stored Procedure.
 *
 * The class has been explicitly written for only one use and that is for
 * 	DAOs that use java stored procedures to perform specific task.
 *
 */

public class RoutingInfoHelper
{

	/**
	 * Shared by every instance; it is written to the debug log each time a helper is constructed.
	 */
	private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/RoutingInfoHelper.java,v 1.10 2011/07/22 05:42:15 devuser Exp $";

	protected final Logger LOG = LoggerFactory.getLogger(getClass());

    public static final String RIB_ROUTING_INFO_REC_NAME = "RIB_ROUTINGINFO_REC";
    public static final String RIB_ROUTING_INFO_TBL_NAME = "RIB_ROUTINGINFO_TBL";

    /**
     * Static and keyed by thread, so each thread's last connection decides whether the cached
     * descriptors below can be reused or must be rebuilt.
     */
    static final Hashtable<Thread, Connection> connLookup = new Hashtable<Thread, Connection>();
    /**
     * Descriptors are bound to the connection they were created on, so they are cached per
     * connection, not per helper.
     */
    static final Hashtable<Connection, ArrayDescriptor> arraydescLookup = new Hashtable<Connection, ArrayDescriptor>();
    static final Hashtable<Connection, StructDescriptor> structdescLookup = new Hashtable<Connection, StructDescriptor>();

	// handle private fields
    protected ARRAY riArray = null;
	protected RibMessageRoutingInfo [] savedArray = null;

	/**
	 * Construct RoutingInfoHelper Object
	 * @param ARRAY riArray - Oracle object array type
	 */
	public RoutingInfoHelper (ARRAY riArray)
	{
	    LOG.debug(VERSION_STR);
		// save the array
		this.riArray = riArray;
	}

	/**
	 * Construct RoutingInfoHelper Object
	 * @param RibMessageRoutingInfo [] routingInfos -  RibMessageRoutingInfo array
	 */
	public RoutingInfoHelper (RibMessageRoutingInfo [] routingInfos)
	{
	    LOG.debug(VERSION_STR);
		// save the array
		this.savedArray = routingInfos;
	}

	/**
	 * Construct RoutingInfoHelper Object
	 * @param RibMessage ribMessage -  RibMessage object
	 */
	public RoutingInfoHelper (RibMessage ribMessage)
	{
	    LOG.debug(VERSION_STR);
		// save the array
		this.savedArray = ribMessage.getRoutingInfo();
	}


	/**
	 * copies the information on the routing infos to
	 * the RibMessage Object
	 */
	public void copyToRibMessage(RibMessage ribMessage) throws Exception
	{
		RibMessageRoutingInfo [] riArray;

		// existing routing infos of the message are only replaced if there are any
		riArray = getRoutingInfos();
		// A null result leaves the message's existing routing infos untouched. That happens when
		// there was no input, or when every array element was null.
		if ( riArray != null )
	    {
	        ribMessage.setRoutingInfo(riArray);
	    }

		return;
	}

	/**
	 * copies the information on the routing infos to
	 * an array of RibMessageRoutingInfo
	 */
	public RibMessageRoutingInfo [] getRoutingInfos() throws SQLException
	{
		int i;
		STRUCT riStruct;

		// return null if no array
		if (riArray != null || savedArray != null)
		{
			// Conversion from the Oracle array runs at most once: riArray is cleared afterwards
			// and later calls return the cached savedArray.
			if (riArray != null)
            {
                // get the elements of the array
                Datum[] datumArray = riArray.getOracleArray();

                // have RibMessageRoutingInfo list ready
                List<RibMessageRoutingInfo> rInfoList = new ArrayList<RibMessageRoutingInfo>();

                // collect the values from the list
                for(i=0; i<datumArray.length; i++)
                {
                    // get more info
                    riStruct = (STRUCT)datumArray[i];

                    // collect the attributes of the struct
                    if ( riStruct != null ) {

                        // Attributes are read by position and must follow RIB_ROUTINGINFO_REC: 0
                        // name, 1 value, 2/3 first detail name/value, 4/5 second detail
                        // name/value.
                        Datum[] datumStruct = riStruct.getOracleAttributes();
                        RibMessageRoutingInfo ri = RibMessagesFactory.createRibMessageRoutingInfo();
                        // A null name or value becomes an empty string, so callers never see null
                        // here.
                        if (datumStruct[0] != null)
                            ri.setName(datumStruct[0].toString());
                        else
                            ri.setName("");
                        if (datumStruct[1] != null)
                            ri.setValue(datumStruct[1].toString());
                        else
                            ri.setValue("");

                        // handle the details
                        if ( datumStruct[2] != null && datumStruct[2].toString().trim().length() > 0 ) {
                            // A detail is created only when its name is non-blank. A null detail
                            // value leaves the value unset rather than empty.
                            RibMessageRoutingInfoDetail rid = RibMessagesFactory.createRibMessageRoutingInfoDetail();
                            rid.setDtlName(datumStruct[2].toString().trim());
                            if ( datumStruct[3] != null )
                                rid.setDtlValue(datumStruct[3].toString().trim());
                            ri.addDetail(rid);
                        }
                        if ( datumStruct[4] != null && datumStruct[4].toString().trim().length() > 0 ) {
                            RibMessageRoutingInfoDetail rid = RibMessagesFactory.createRibMessageRoutingInfoDetail();
                            rid.setDtlName(datumStruct[4].toString().trim());
                            if ( datumStruct[5] != null )
                                rid.setDtlValue(datumStruct[5].toString().trim());
                            ri.addDetail(rid);
                        }

                        // add to list
                        rInfoList.add(ri);
                    }
                }

                // reset the array
                riArray = null;

                // attempt to create array
                if ( rInfoList.size() > 0 )
                    savedArray = rInfoList.toArray(new RibMessageRoutingInfo[0]);
                else
                    savedArray = null;
            }
		}

		// Null when no input was given or when the Oracle array held only null elements; an empty
		// array is never returned.
		return savedArray;
	}


	/**
	 * construct descriptors if not done before. remember them
     *
     * @param Connection conn
     * @param String schemaOwner
	 */
	private static synchronized void initDescriptors(Connection conn, String schemaOwner) throws SQLException
    {
	    Thread t = Thread.currentThread();
	    Connection savedConn = connLookup.get(t);
	    // Descriptors are created only when this thread switches to a different connection object.
	    // Repeated calls with the same connection reuse the cached ones.
	    if (conn != savedConn) {
	        // remember current connection
	        connLookup.put(t, conn);
	        if (savedConn != null && !connLookup.containsValue(savedConn)) {
	            // throw away descriptors for the connection
	            structdescLookup.remove(savedConn);
	            arraydescLookup.remove(savedConn);
	        }
	        // remember associated descriptors
	        structdescLookup.put(conn, StructDescriptor.createDescriptor(
	                schemaOwner+"."+RIB_ROUTING_INFO_REC_NAME, conn));
	        // The type names are schema-qualified, e.g. owner "RIB" gives
	        // "RIB.RIB_ROUTINGINFO_TBL".
	        arraydescLookup.put(conn, ArrayDescriptor.createDescriptor(
	                schemaOwner+"."+RIB_ROUTING_INFO_TBL_NAME, conn));

	    }
    }

	/**
     * copy the routing infos
	 * to oracle.sql.ARRAY object and returns it to the caller.
     * All of them.
     *
	 *
	 * @return ARRAY
	 */
	public ARRAY copyToARRAY (Connection conn, String schemaOwner) throws SQLException
	{
	    // An empty exclude list converts every non-null routing info.
	    return copyToARRAY(conn, schemaOwner, new ArrayList<String>());
	}

	/**
	 * copy the routing infos
	 * to oracle.sql.ARRAY object and returns it to the caller.
	 * Excludes from conversion all
	 * routing infos whose name is present
	 * in 'excludeList' parameter.
	 *
     * @param Connection conn
     * @param String schemaOwner
     * @param List<String> excludeList
	 * @return ARRAY
	 */
	public ARRAY copyToARRAY (Connection conn, String schemaOwner, List<String> excludeList) throws SQLException
	{
		RibMessageRoutingInfo ri;
		RibMessageRoutingInfoDetail [] rid;
		String [] nameValue;
		StructDescriptor sd;
		ArrayDescriptor ad;

		// return if empty list
        if (savedArray == null) {
			// With the ARRAY constructor, savedArray stays null until getRoutingInfos() has run,
			// so this returns null in that case.
			return null;
        }

		// construct descriptors if not done before. remember them
        initDescriptors(conn, schemaOwner);

        // Both lookups are filled by initDescriptors for this connection just above.
        sd = structdescLookup.get(conn);
	    ad = arraydescLookup.get(conn);

		// all the struct objects
		List<STRUCT> structArray = new ArrayList<STRUCT>();
		for (int i=0; i<savedArray.length; i++)
		{
			ri = savedArray[i];

			// construct struct
			nameValue = new String[6];
            // Null entries are skipped, so the resulting ARRAY can be shorter than savedArray.
            if ( ri != null ) {
                nameValue[0] = ri.getName();
                // excludeList must not be null; names are compared with equals against each
                // routing info name.
                if ( excludeList.contains(nameValue[0]) )
                    continue;    // excluded. try the next one
                nameValue[1] = ri.getValue();
                rid = ri.getDetail();
                // Only the first two details fit the six-slot record. With three details, slots
                // 2-5 hold details 0 and 1, and detail 2 is dropped.
                if ( rid != null && rid.length > 0 ) {
                    nameValue[2] = rid[0].getDtlName();
                    nameValue[3] = rid[0].getDtlValue();
                    if ( rid.length > 1 ) {
                        nameValue[4] = rid[1].getDtlName();
                        nameValue[5] = rid[1].getDtlValue();
                    }
                    else {
                        // else values are already null
                        nameValue[4] = null;
                        nameValue[5] = null;
                    }
                }
                else {
                    // else values are already null
                    nameValue[2] = null;
                    nameValue[3] = null;
                    nameValue[4] = null;
                    nameValue[5] = null;
                }
                structArray.add(new STRUCT(sd, conn, nameValue));
            }
		}

		// convert array object
		return new ARRAY(ad, conn, structArray.toArray(new STRUCT[0]));
	}

}
