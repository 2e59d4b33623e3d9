/*
 * Carries the result of a publish attempt: a status code of success, error or no message, plus the
 * outgoing payload bytes, its message type, any ids, or an error text. Instances are built through
 * the static factories, and each sets only the fields its status needs. The String overloads of
 * success encode the payload with the platform default charset and then delegate to the byte
 * overloads.
 */
package com.norvivan.rib.j2ee;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PubStatus {

  private static final String VERSION_STR =
      "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/PubStatus.java,v 1.5 2007/12/07 17:23:05 cvsuser Exp $";
  
  protected final Logger LOG = LoggerFactory.getLogger(getClass());
  
  /**
   * Single-letter status codes stored in outStatus and compared with equals by the is methods.
   */
  public static final String SUCCESS            = "S";
  public static final String ERROR              = "E";
  public static final String NO_MESSAGE         = "N";
  protected String outStatus;
  protected String outErrorMessage;
  protected String outMessageType;
  protected List<String> ids;
  protected byte[] outMessage;
  protected String ribMessageID;

  public PubStatus() {
    LOG.debug(VERSION_STR); // NOPMD
  }

  public static PubStatus success (final String outMessage
                                   ,final String outMessageType
                                   ) {
    // getBytes uses the platform default charset, and getOutMessage decodes with the same default,
    // so text round-trips within one JVM.
    return PubStatus.success(outMessage.getBytes(), outMessageType);
  }

  public static PubStatus success (final byte[] outMessage
                                   ,final String outMessageType
                                   ) {
    final PubStatus retStatus = new PubStatus();
    retStatus.outStatus = SUCCESS;
    retStatus.outMessage = outMessage;
    retStatus.outMessageType = outMessageType;
    return retStatus;
  }

  public static PubStatus success (final String outMessage
                                   ,final String outMessageType
                                   ,final String id
                                   ) {
     return PubStatus.success( outMessage.getBytes(), outMessageType, id);
  }

  public static PubStatus success (final byte[] outMessage
                                   ,final String outMessageType
                                   ,final String id
                                   ) {
    // Builds the base success result first, then attaches a one-element list holding id, which may
    // be null.
    final PubStatus retStatus = PubStatus.success(outMessage, outMessageType);
    retStatus.ids = new ArrayList<String>(1);
    retStatus.ids.add(id);
    return retStatus;
  }

  public static PubStatus success (final String outMessage
                                   ,final String outMessageType
                                   ,final List<String> ids
                                   ) {
      return PubStatus.success(outMessage.getBytes(), outMessageType, ids);
  }

  public static PubStatus success (final byte[] outMessage
                                   ,final String outMessageType
                                   ,final List<String> ids
                                   ) {
    final PubStatus retStatus = PubStatus.success(outMessage, outMessageType);
    // Stores the caller's list itself, so later changes to that list show up in getIDs and
    // getIDsString.
    retStatus.ids = ids;
    return retStatus;
  }

  public static PubStatus noMessage() {
    final PubStatus retStatus = new PubStatus();
    retStatus.outStatus = NO_MESSAGE;
    return retStatus;
  }

  public static PubStatus error (final String outErrorMessage) {
    final PubStatus retStatus = new PubStatus();
    retStatus.outStatus = ERROR;
    retStatus.outErrorMessage = outErrorMessage;
    return retStatus;
  }

  /**
   * Needs outStatus to be set, which every factory does; an instance made only through the public
   * constructor has a null status and throws here.
   */
  public boolean isSuccess() {
    return this.outStatus.equals(SUCCESS);
  }

  public boolean isNoMessage() {
    return this.outStatus.equals(NO_MESSAGE);
  }
  
  /**
   * True for any status other than SUCCESS, so a NO_MESSAGE result also counts as an error; check
   * isNoMessage first to tell the two apart.
   */
  public boolean isError() {
    return !this.outStatus.equals(SUCCESS);
  }
  
  public String getOutStatus() {
    return this.outStatus;
  }

  public String getOutErrorMessage() {
      return this.outErrorMessage;
  }

  public String getOutMessageType() {
      return this.outMessageType;
  }

  /**
   * Decodes a new String on each call; returns null for error and no-message results, which carry
   * no payload.
   */
  public String getOutMessage() {
    String ret = null;
    if (this.outMessage != null) {
      ret = new String(this.outMessage);
    }
    return ret;
  }

  public List<String> getIDs() {
    return this.ids;
  }

  /**
   * @return the ids joined with "." (null entries left empty), or "" if there are none
   */
  public String getIDsString() {
    // Example: ids ["A", null, "C"] give "A..C", and a single id comes back with no separator.
    final StringBuffer result = new StringBuffer();
    if (this.ids == null) {
      return "";
    }
    for (int index = 0; index < ids.size(); index++) {
      final String tempString = ids.get(index);
      if (index > 0) {
        result.append(".");
      }
      if (tempString != null) {
        result.append(tempString);
      }
    }
    return result.toString();
  }

  /**
   * None of the factories here set this field, so it returns null unless a subclass assigns the
   * protected field.
   */
  public String getRibMessageID() {
      return this.ribMessageID;
  }
}
