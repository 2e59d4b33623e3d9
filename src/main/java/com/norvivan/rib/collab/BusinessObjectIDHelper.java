/*
 * Holds one business object id string taken from an Oracle ARRAY, a RibMessage or a plain string,
 * and can write it back to a RibMessage or into a new ARRAY of type RIB_BUSOBJID_TBL under a given
 * schema. Array descriptors are cached per connection in static tables shared by all threads, and
 * copyToARRAY refreshes that cache through initDescriptors before using it.
 */
package com.norvivan.rib.collab;

import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessObjectIDHelper {
  private static final String VERSION_STR =
    "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/BusinessObjectIDHelper.java,v 1.12 2011/07/22 05:42:02 kfoe Exp $";

  protected final Logger LOG = LoggerFactory.getLogger(getClass());

  public static final String RIB_BUS_OBJ_ID_TBL_NAME = "RIB_BUSOBJID_TBL";
  public static final String ENCODING_TYPE = "ISO-8859-1";

  /**
   * Maps each thread to the connection it last passed to initDescriptors; Hashtable synchronizes
   * each single call.
   */
  protected static final Hashtable<Thread,Connection> connLookup =
    new Hashtable<Thread,Connection>();
  /**
   * Descriptor cache keyed by connection; an entry is dropped when a thread switches away from
   * that connection and no other thread still maps to it.
   */
  protected static final Hashtable<Connection,ArrayDescriptor> arraydescLookup = 
    new Hashtable<Connection,ArrayDescriptor>();

  /**
   * Stays null when no id is found; copyToRibMessage then leaves the message untouched.
   */
  protected String busObjId;

  /**
   * @param riArray
   *
   * @throws SQLException
   */
  public BusinessObjectIDHelper(ARRAY riArray)
    throws SQLException {
    LOG.debug(VERSION_STR);
    this.busObjId = null;
    this.createSavedArrayFromOracleArray(riArray);
  }

  public String getIdArray() {
    return busObjId;
  }
 
  public String getIdStr() {
    return busObjId;
  }

  /**
   * @param ribMessage
   */
  public BusinessObjectIDHelper(RibMessage ribMessage) {
    LOG.debug(VERSION_STR);
    this.busObjId = null;
    this.busObjId = ribMessage.getBusinessObjectId();
  }
  
  public BusinessObjectIDHelper( String idArray )
  {
  	LOG.debug(VERSION_STR);
    this.busObjId = null;
    this.busObjId = idArray;
  }

 
  /**
   * Concatenates the non-null elements of the Oracle array into the
   * business object id, truncated to 255 characters.
   */
  private void createSavedArrayFromOracleArray(ARRAY riArray)
    throws SQLException {
    if (riArray != null) {
      Datum[] datumArray = riArray.getOracleArray();
      // Non-null elements are appended in order: elements "AB", null, "CD" give "ABCD".
      for (int i = 0; i < datumArray.length; i++) {
        if (datumArray[i] != null) {
          String boid = datumArray[i].toString();
          if (boid != null) {
              if( this.busObjId == null )
                this.busObjId = boid;
              else 
                  this.busObjId += boid;
            
             
            }
          }
        }
      // Truncation keeps the first 255 characters, so a 300-character result loses its last 45.
      if( busObjId != null && busObjId.length() > 255)
      {
        busObjId = busObjId.substring(0,255);
      }  
        
      if (LOG.isDebugEnabled()) {
        LOG.debug("Business object id (" + busObjId + ")");
      }
      riArray = null;
    }
  }

  public void copyToRibMessage(RibMessage ribMessage)
    throws Exception {
    if (busObjId == null) {
      return;
    }
    ribMessage.setBusinessObjectId(busObjId);
  }

  /**
   * @param conn
   * @param schemaOwner
   *
   * @throws SQLException
   */
  public static synchronized void initDescriptors(Connection conn, String schemaOwner)
    throws SQLException {
    Thread t = Thread.currentThread();
    Connection savedConn = connLookup.get(t);

    // Rebuild the descriptor when this thread's connection has changed
    if (savedConn != conn) {
      connLookup.put(t, conn);
      // The old connection's descriptor is removed only if no other thread still maps to it, since
      // all threads share this cache.
      if (savedConn != null && !connLookup.containsValue(savedConn)) {
        arraydescLookup.remove(savedConn);
      }
      // Connections are compared by identity, and the descriptor is created even if another thread
      // already cached one for the same conn.
      arraydescLookup.put(conn
                          ,
                          ArrayDescriptor.createDescriptor(schemaOwner + "."
                            + RIB_BUS_OBJ_ID_TBL_NAME
                                                           , conn));
    }
  }

  /**
   * @param conn
   * @param schemaOwner
   *
   * @throws SQLException
   */
  public ARRAY copyToARRAY(Connection conn, String schemaOwner)
    throws SQLException {
      LOG.debug("Schema owner "+schemaOwner);
   
      initDescriptors(conn, schemaOwner);
      
      // The descriptor for conn was registered by the preceding initDescriptors call.
      ArrayDescriptor ad = arraydescLookup.get(conn);   
    
    // Builds a one-element array holding busObjId, which may be null.
    return new ARRAY(ad,conn,new String[] {busObjId});
   
  }
}
