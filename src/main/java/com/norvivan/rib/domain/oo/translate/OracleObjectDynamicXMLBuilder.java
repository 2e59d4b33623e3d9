/*
 * Converts an Oracle object (STRUCT) returned by a database call into an XML string and wraps it
 * in a publish status. The CallableStatement entry reads the STRUCT from output parameter 4 and
 * hands it to the STRUCT entry. That entry turns any failure into an error status carrying the
 * stack trace. Serialization recurses through the STRUCT, ARRAY and scalar overloads. They share
 * two instance fields: lastFieldName, which a parent sets before each child so the child knows its
 * element name, and nsCount, the number used in nested namespace prefixes. Because these fields
 * change during every call, concurrent calls on one instance would interleave them.
 */
package com.norvivan.rib.domain.oo.translate;

import com.norvivan.rib.collab.JavaPubStatus;
import com.norvivan.rib.collab.OracleObjectPublisherTranslator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleObjectDynamicXMLBuilder implements
    OracleObjectPublisherTranslator {
  public static final String VERSION_STR =
      "$Header: /cvs/Integration/RIB/Rib_Support/src/com/norvivan/rib/domain/oo/translate/OracleObjectDynamicXMLBuilder.java,v 1.22 2011/08/12 01:10:00 devuser1 Exp $";

  protected final Logger LOG = LoggerFactory.getLogger(getClass());

  /**
   * Element name for the next scalar or array child. The STRUCT loop sets it, the ARRAY loop
   * restores it before each element, and a null value resets it to null.
   */
  private String lastFieldName;

  private static final String XML_SCHEMA_NAMESPACE =
      "http://www.oracle.com/retail/integration/";
  private static final String XML_SCHEMA_INSTANCE =
      "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
    private static final String NAMESPACE_PREFIX = "ns";
  /**
   * 1-based metadata column positions; the part of each column's name after its last underscore
   * supplies one segment of the namespace URI, and column 6 decides whether a nested STRUCT opens
   * its own namespace.
   */
  private static final int NS_VERSION = 2;
  private static final int NS_NAME = 3;
  private static final int NS_TYPE = 4;
  private static final int NS_LOCATION = 5;
  private static final int NS_LEVEL = 6;
  // Characters that are escaped in element text
  private static final String XML_SPECIAL_CHARS    = "&<>\'\"";


  public OracleObjectDynamicXMLBuilder() {
    if (
        LOG.isDebugEnabled()) LOG.debug(VERSION_STR);
  }

  @Override
  public JavaPubStatus createXML(String msgType, CallableStatement cs) {
    // return pub status
    JavaPubStatus jStatus = null;

    try {
      // The cast needs an Oracle driver statement; a ClassCastException is not a SQLException, so
      // it is not caught here and reaches the caller.
      STRUCT tmp = ((OracleCallableStatement)cs).getSTRUCT(4);

      jStatus = createXML(msgType, tmp);

    } catch (SQLException sqle) {
      LOG.error("Error processing message type of " + msgType + " returned ( " +
              sqle.toString() + ")", sqle);
      jStatus =
          JavaPubStatus.error("Unable to retrieve msgType or RIB_OBJECT from Statement: " +
              sqle.toString() + "\n" + extractExceptionAsString(sqle));
    }

    return jStatus;
  }

  /**
   * 
   * @param msgType - message type
   * @param struct - the Oracle Object to transform to XML
   * @return the publish status holding the xml message
   */
  @Override
  public JavaPubStatus createXML(String msgType, STRUCT struct) {
    JavaPubStatus jStatus = null;
    StringWriter sw = null;
    sw = new StringWriter();
    try {

        // Create the XML from this root node
          if(struct == null) {
              // Thrown only to land in the catch below, so a null STRUCT yields an error status
              // rather than an exception.
              throw new RuntimeException("Cannot create XML out of an empty STRUCT.");
          } else {
              // Depth 0 with namespace off makes the root element carry the default namespace
              // declaration.
              createXML(struct, sw, 0, false);
          }
    } catch (Throwable t) {
       LOG.error("Error processing message type of " + msgType + " returned ( " +
               t.toString() + ")", t);
        jStatus =
                JavaPubStatus.error("Error processing message type of " + msgType + " returned from GETNXT: " +
                        t.toString() + "\n" + extractExceptionAsString(t));
        return jStatus;
    }

    if (
        LOG.isDebugEnabled()) LOG.debug("Created XML string : " + sw.toString());

    jStatus = JavaPubStatus.success(sw.toString(), msgType);

    return jStatus;
  }

  private String extractExceptionAsString(Throwable t) {
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /**
   * Basic method for creating XML. If the object is a STRUCT, then
   * call createXML(STRUCT, Writer, int); it not, then dump out the data and name.
   * 
   * @param obj String, Integer, STRUCT, oracle object
   * @param sw writer
   * @param depth current depth of objects.
   */
  public void createXML(Object obj, StringWriter sw,
                        int depth, boolean namespace) throws SQLException, Exception {
    // A null value writes nothing and clears lastFieldName, so null attributes are left out of the
    // XML.
    if (
        obj instanceof STRUCT) createXML((STRUCT)obj, sw, depth, namespace);
    else if (
        obj instanceof ARRAY) createXML((ARRAY)obj, sw, depth);
    else if (
        obj != null) {
        if (namespace) {
            if (
                obj instanceof Timestamp) {
                // Uses the shared nsCount, which at this point equals the prefix number of the
                // innermost open namespaced STRUCT. For example, under a nested namespaced STRUCT
                // numbered 1, a field comes out as <ns1:field>.
                sw.write("<" + NAMESPACE_PREFIX + nsCount + ":" + lastFieldName + ">");
                dumpDate((Timestamp)obj, sw, depth+2);
                sw.write("</" + NAMESPACE_PREFIX + nsCount + ":" + lastFieldName + ">");
            } else {
                // the "namespace" field is not written as an element
                if (!"namespace".equals(lastFieldName)) {
                    sw.write("<" + NAMESPACE_PREFIX + nsCount + ":" + lastFieldName + ">");
                    sw.write(convertString(obj.toString()));
                    sw.write("</" + NAMESPACE_PREFIX + nsCount + ":" + lastFieldName + ">");
                }
            }
        } else {
            if (
                obj instanceof Timestamp) {
                sw.write("<" + lastFieldName + ">");
                dumpDate((Timestamp)obj, sw, depth+2);
                sw.write("</" + lastFieldName + ">");
            } else {
                // Unprefixed element whose text has XML special characters escaped.
                sw.write("<" + lastFieldName + ">" + convertString(obj.toString()) + "</" + lastFieldName + ">");
            }
        }
    } else {
      lastFieldName = null;
    }
  }

    /**
     * Incremented when a nested STRUCT opens its own namespace and decremented when it closes, so
     * its value tracks the nesting of namespaced STRUCTs.
     */
    private int nsCount; // namespace count

    /**
     * This method uses recursion to generate XML.
     * 
     * @param struct the STRUCT oracle object
     * @param sw the writer
     */
    private void createXML(STRUCT struct, StringWriter sw, int depth, boolean namespace) throws SQLException,
      Exception {
    // Use metaData to extract the names
    StructDescriptor sd = struct.getDescriptor();
    ResultSetMetaData rsmd = sd.getMetaData();

    int localNsCount = 0;
    boolean ownNamespace = false;
    // nested STRUCTs carrying a namespace get their own prefix
    if (
        depth != 0 && hasNameSpace(struct)) {
        nsCount++;
        ownNamespace = true;
        namespace = true;
    }
    // Captured so the closing tag reuses the same prefix number as the opening tag.
    localNsCount = nsCount;

    String structName = getStructName(sd.getName());

    if (
        depth == 0) {
        // getNamespaceStr ends with a closing quote and a space, which is why the xsi declaration
        // can follow directly.
        sw.write("<" + structName + " " +
                 "xmlns=\"" + getNamespaceStr(struct) + XML_SCHEMA_INSTANCE + ">");
    } else if (
        namespace) {
        // Every STRUCT under a namespaced parent declares nsN again, using its own namespace
        // string, even when it did not raise nsCount.
        sw.write("<" + NAMESPACE_PREFIX + localNsCount + ":" + structName + " " + "xmlns:" + NAMESPACE_PREFIX + localNsCount + "=\"" + getNamespaceStr(struct) + ">");
    } else {
        sw.write("<" + getStructName(sd.getName()) + ">");
    }

    // The first attribute is skipped
    int length = sd.getLength();
    // get the values...
    Object[] fieldArray = struct.getAttributes();


    // Attribute 0 is skipped. The metadata is 1-based, so attribute i is named by column i+1: for
    // i=1, column 2 names fieldArray[1]. The lower-cased column name becomes the child's element
    // name.
    for (
        int i = 1; i < length; i++) {
      for (
          int q = 0; q < depth + 1; q++) {
        // get the name for this data

          lastFieldName = rsmd.getColumnName(1 + i).toLowerCase();
      }
      // recurse here..

      createXML(fieldArray[i], sw, depth + 1, namespace);
    }

    // Only a STRUCT that raised nsCount lowers it, which keeps the count balanced on the way back
    // up.
    if (namespace) {
        sw.write("</" + NAMESPACE_PREFIX + localNsCount + ":" + structName + ">");
        if (ownNamespace) {
            nsCount--;
        }
    } else {
      sw.write("</" + structName + ">");
    }

  }

  /**
   * True when column 6's name ends (after its last underscore) in "top", when the type name
   * contains "ExtOf", or when the type name starts with an uppercase letter.
   */
  private boolean hasNameSpace(STRUCT struct) throws SQLException {
      boolean result = false;
      StructDescriptor sd = struct.getDescriptor();
      ResultSetMetaData rsmd = sd.getMetaData();
      String nsLevel = rsmd.getColumnName(NS_LEVEL).toLowerCase();
      if (nsLevel.substring(nsLevel.lastIndexOf("_") + 1).equals("top") || sd.getName().contains("ExtOf")) {
              result = true;
      } else if (nsLevel.substring(nsLevel.lastIndexOf("_") + 1).equals("top") || checkUpperCase(sd.getName().charAt(0))) {
              result = true;
      }

      return result;
  }

  private boolean checkUpperCase(Character c) {
    return Character.isUpperCase(c);
  }

  /**
   * Builds base + location/type/name/version from the suffixes of columns 5, 4, 3 and 2. For
   * column names X_loc, X_typ, X_nm and X_v1 this gives base + "loc/typ/nm/v1" followed by a quote
   * and a space.
   */
  private String getNamespaceStr(STRUCT struct) throws SQLException {
      StructDescriptor sd = struct.getDescriptor();
      ResultSetMetaData rsmd = sd.getMetaData();
      StringBuilder namespace = null;
      namespace = new StringBuilder(XML_SCHEMA_NAMESPACE).append(
                                        getSubString(
                                                rsmd.getColumnName(NS_LOCATION))).append("/").append(
                                        getSubString(
                                            rsmd.getColumnName(NS_TYPE))).append("/").append(
                                        getSubString(
                                            rsmd.getColumnName(NS_NAME))).append("/").append(
                                        getSubString(
                                            rsmd.getColumnName(NS_VERSION))).append(
                                        "\" ");
      return namespace.toString();
    }

    // returns the part after the last underscore
    private String getSubString(String str) {
        // With no underscore, lastIndexOf returns -1 and the whole name is kept. A null result is
        // appended by StringBuilder as the text "null".
        if (str != null) {
            return str.substring(str.lastIndexOf("_") + 1);
        } else {
            return null;
        }
    }

  /**
   * Each element is written under the array attribute's own field name, so a collection becomes
   * repeated sibling elements with no wrapper. Elements are always written unprefixed.
   */
  private void createXML(ARRAY array, StringWriter sw, int depth) throws SQLException, Exception {

    // descriptor is used to determine the name of the ARRAY
    ArrayDescriptor ad = array.getDescriptor();
    String arrayName = ad.getName();
    arrayName = getArrayName(arrayName);

    Object[] obj = (Object[])array.getArray();

    int objLength = obj.length;
    String fieldName = lastFieldName;
    for (
        int i = 0; i < objLength; i++) {
      // A STRUCT element overwrites lastFieldName with its own children's names, so the array's
      // name is restored before each element.
      lastFieldName = fieldName;
      createXML(obj[i], sw, depth + 4, false);
    }

  }

  private String getArrayName(String arrayName) throws Exception {
    int begin = arrayName.indexOf(".RIB_") + ".RIB_".length();
    int end = arrayName.lastIndexOf("_TBL");
    arrayName = arrayName.substring(begin, end);
    return arrayName;
  }

  /**
   * "OWNER.RIB_ItemDesc_REC" gives begin 10 and end 18, so the result is "ItemDesc". If "_REC" is
   * missing, end is -1 and substring throws, and createXML(String, STRUCT) turns that into an
   * error status.
   */
  private String getStructName(String arrayName) throws Exception {
    int begin = arrayName.indexOf(".RIB_") + ".RIB_".length();
    int end = arrayName.lastIndexOf("_REC");
    arrayName = arrayName.substring(begin, end);
    return arrayName;
  }

  /**
   * Writes the timestamp in XML Schema dateTime format.
   */
  private void dumpDate(Timestamp ts, StringWriter sw, int depth) throws DatatypeConfigurationException {
      // A default GregorianCalendar uses the JVM time zone, so the dateTime text carries that
      // zone's offset and milliseconds.
      GregorianCalendar gc = new GregorianCalendar();
      gc.setTimeInMillis(ts.getTime());

      // Created on every call; a configuration failure propagates as
      // DatatypeConfigurationException.
      DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
      XMLGregorianCalendar xmlGC = datatypeFactory.newXMLGregorianCalendar(gc);

      String xmlFormat = xmlGC.toXMLFormat();

      sw.write(xmlFormat);
    }

  // Escapes XML special characters
  private String convertString(String xmlData){

    String printable = xmlData;

    try{
        //Using StringTokenizer to parse this.
        StringTokenizer qtok = new StringTokenizer(xmlData, XML_SPECIAL_CHARS, true);
        StringBuilder buf = null;
        String tok;

        // The tokenizer returns each special character as its own token. An empty string has no
        // tokens and yields "".
        if (qtok.hasMoreTokens()) {
            tok = qtok.nextToken();

            int tLen = tok.length();
            boolean condition1 = tLen == xmlData.length();
            // If there are no special chars, the data is returned unchanged.
            if (condition1 && (tLen != 1 || XML_SPECIAL_CHARS.indexOf(tok) == -1)) {
                return xmlData;
            }
            buf = new StringBuilder();
            for (;;) {
                // Ordinary one-character tokens match no branch and are appended unchanged. For
                // example, "a<b" splits into "a", "<", "b" and becomes "a&lt;b".
                if (tok.length() == 1) {
                    char tokChar = tok.charAt(0);
                    if (tokChar == '&') {
                        tok = "&amp;";
                    } else if (tokChar == '\'') {
                        tok = "&apos;";
                    } else if (tokChar == '"') {
                        tok = "&quot;";
                    } else if (tokChar == '<') {
                        tok = "&lt;";
                    } else if (tokChar == '>') {
                        tok = "&gt;";
                    }
                }
                buf.append(tok);
                if (qtok.hasMoreTokens()) {
                    tok = qtok.nextToken();
                } else {
                    break;
                }
            }

            LOG.debug("Found special char(s)... orig = " + xmlData + " and converted = " + buf.toString());
            printable = buf.toString();
        } else {
            printable = "";
        }

    } catch (RuntimeException re) {
        LOG.error("Exception thrown: " + re.toString());

        re.printStackTrace();

        throw re;
    }

    return printable;
  }
}
