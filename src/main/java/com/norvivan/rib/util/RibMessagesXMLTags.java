/*
 * Supplies the literal opening and closing tags, CDATA markers and an escaping routine used to
 * write RibMessages XML documents as text. Most tags are compile-time constants. The root opening
 * tag is built once, when the class is initialised, and its schema location comes from a base URL
 * read from RibProperties by getXmlSchemaBaseUrl and cached in a static field. Static fields are
 * set in source order, so the logger and the cache field must come before OPEN_RIB_MESSAGES.
 * charReplace escapes the five XML special characters in text placed between these tags.
 */
package com.norvivan.rib.util;

import java.io.IOException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Defines xml tags used in processing ribmessages documents. */
public class RibMessagesXMLTags {

    /** Display the version information. */
    private static final String version =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/RibMessagesXMLTags.java,v 1.9 2008/02/15 22:29:44 devadmin Exp $";

    /**
     * Constructs an RibMessagesXMLTags object.
     */
    public RibMessagesXMLTags() {
        // Each new object logs the version again, on top of the log made once by the static block.
        LOG.debug(version);
    }

    /**
     * Must stay above OPEN_RIB_MESSAGES: static initializers run in source order, and
     * getXmlSchemaBaseUrl logs through LOG when the lookup fails, so LOG would still be null if
     * declared later.
     */
    private static final Logger LOG =
        LoggerFactory.getLogger(RibMessagesXMLTags.class);

	/**
	 * Left without an initializer so that nothing resets it after getXmlSchemaBaseUrl fills it
	 * during class initialisation.
	 */
	private static String xmlSchemaBaseUrl;

    static {
        // Runs once per class load, after LOG is set and before OPEN_RIB_MESSAGES is built.
        LOG.debug(version);
    }

    /** Tags for messages. */
    public static final String OPEN_RIB_MESSAGES = "<RibMessages \n" +
        "  xmlns=\"http://www.oracle.com/retail/integration/rib/RibMessages\"\n" +
        "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n" +
        "  xsi:schemaLocation=\"http://www.oracle.com/retail/integration/rib/RibMessages " + getXmlSchemaBaseUrl() +
        "/integration/xsd/RibMessages.xsd\" >";

    /**
     * Plain constants like this are inlined where other classes use them, so reading them does not
     * start class initialisation; only OPEN_RIB_MESSAGES needs the runtime lookup.
     */
    public static final String CLOSE_RIB_MESSAGES = "</RibMessages>";
    
    public static final String OPEN_PUBLISH_ET_NAME = "<publishetname>"; // no spaces
    public static final String CLOSE_PUBLISH_ET_NAME= "</publishetname>";
    /**
     * Each OPEN_ constant pairs with the CLOSE_ constant of the same element, and writers must
     * emit each pair nested properly for the output to be well-formed XML.
     */
    public static final String OPEN_RIB_MESSAGE = "<ribMessage>";
    public static final String CLOSE_RIB_MESSAGE = "</ribMessage>";
    public static final String OPEN_FAMILY = "<family>";
    public static final String CLOSE_FAMILY = "</family>";
    public static final String OPEN_TYPE = "<type>"; // no spaces
    public static final String CLOSE_TYPE = "</type>";
    public static final String OPEN_ID = "<id>";
    public static final String CLOSE_ID = "</id>";
    public static final String OPEN_RIB_MESSAGE_ID = "<ribmessageID>";
    public static final String CLOSE_RIB_MESSAGE_ID = "</ribmessageID>";
    public static final String OPEN_ROUTING_INFO = "<routingInfo>";
    public static final String CLOSE_ROUTING_INFO = "</routingInfo>";
    public static final String OPEN_NAME = "<name>";
    public static final String CLOSE_NAME = "</name>";
    public static final String OPEN_VALUE = "<value>";
    public static final String CLOSE_VALUE = "</value>";
    public static final String OPEN_DETAIL = "<detail>";
    public static final String CLOSE_DETAIL = "</detail>";
    public static final String OPEN_DTL_NAME = "<dtl_name>";
    public static final String CLOSE_DTL_NAME = "</dtl_name>";
    public static final String OPEN_DTL_VALUE = "<dtl_value>";
    public static final String CLOSE_DTL_VALUE = "</dtl_value>";
    public static final String OPEN_PUBLISH_TIME = "<publishTime>"; // no
                                                                    // spaces
    public static final String CLOSE_PUBLISH_TIME = "</publishTime>";
    public static final String OPEN_HOSPITAL_ID = "<hospitalID>";
    public static final String CLOSE_HOSPITAL_ID = "</hospitalID>";
    public static final String OPEN_FAILURE = "<failure>";
    public static final String CLOSE_FAILURE = "</failure>";
    public static final String OPEN_TIME = "<time>";
    public static final String CLOSE_TIME = "</time>";
    public static final String OPEN_LOCATION = "<location>";
    public static final String CLOSE_LOCATION = "</location>";
    public static final String OPEN_DESCRIPTION = "<description>";
    public static final String CLOSE_DESCRIPTION = "</description>";
    public static final String OPEN_MESSAGE_DATA = "<messageData>";
    public static final String CLOSE_MESSAGE_DATA = "</messageData>";
    public static final String OPEN_CUSTOM_DATA = "<customData>";
    public static final String CLOSE_CUSTOM_DATA = "</customData>";
    public static final String OPEN_CUSTOM_FLAG = "<customFlag>";
    public static final String CLOSE_CUSTOM_FLAG = "</customFlag>";
    public static final String OPEN_HOSPITAL_REF = "<hospitalRef>";
    public static final String CLOSE_HOSPITAL_REF = "</hospitalRef>";
    public static final String OPEN_MESSAGE_NUM = "<message_num>";
    public static final String CLOSE_MESSAGE_NUM = "</message_num>";
    public static final String OPEN_MESSAGE_FAMILY = "<message_family>";
    public static final String CLOSE_MESSAGE_FAMILY = "</message_family>";
    public static final String OPEN_OLD_REASON_CODE = "<old_reason_code>";
    public static final String CLOSE_OLD_REASON_CODE = "</old_reason_code>";
    public static final String OPEN_NEW_REASON_CODE = "<new_reason_code>";
    public static final String CLOSE_NEW_REASON_CODE = "</new_reason_code>";

    /** Begin CDATA. */
    public static final String OPEN_CDATA = "<![CDATA[";

    /** End CDATA. */
    public static final String CLOSE_CDATA = "]]>";

	
	/**
	 * On IOException, or the RuntimeException of the override lookup outside the server, returns
	 * "" and leaves the cache null, which makes the schema location the relative path
	 * "/integration/xsd/RibMessages.xsd".
	 */
	private static final String getXmlSchemaBaseUrl() {
		// Starts empty so that any failure below gives "" rather than null.
		String retValue="";
		try {
			//let's make sure that we get the value of this property only once 
			// and store it in the class level variable.
			if(xmlSchemaBaseUrl ==null) {
				// The cache is written only when the call returns without throwing, so a failed
				// first attempt leaves it null.
				xmlSchemaBaseUrl = RibProperties.getInstance().getXmlSchemaBaseUrl();
			}
			retValue =xmlSchemaBaseUrl ;
		} catch (IOException | RuntimeException ignore) {
			// The message names rib-system.properties, but the failure may also come from the
			// override lookup.
			LOG.warn("Unable to get xml schema base url from rib-system.properties. Using default value.", ignore);
		}

		return retValue;
	}
	
    /**
     * Special character replacement. Replace string illegal XML character such
     * as &, <, >, ', " as an &entityname.
     * @param inString string
     * @return new string
     */
    public static String charReplace(String inString) {
        // Delimiters are returned as tokens, so each special character arrives alone. Existing
        // entities are escaped again: "&amp;" becomes "&amp;amp;". Example: a<b & "c" becomes
        // a&lt;b &amp; &quot;c&quot;.
        String tmp;
        // The final true makes each delimiter come back as a token of its own, so every special
        // character can be matched by exact comparison.
        final StringTokenizer st = new StringTokenizer(inString, "&<>'\"", true);
        // Sized to the input length as a starting capacity; escaping can only make the output
        // longer, so the buffer grows as needed.
        final StringBuffer sb = new StringBuffer(inString.length());

        while (st.hasMoreTokens()) {
            tmp = st.nextToken();

            // One-character tokens that are not delimiters, such as "x", match no branch and are
            // appended unchanged. Longer tokens never contain a delimiter, so they are copied as
            // they are.
            if (tmp.length() == 1) {
                if (tmp.equals("&")) {
                    tmp = "&amp;";
                }
                else if (tmp.equals("'")) {
                    tmp = "&apos;";
                }
                else if (tmp.equals("\"")) {
                    tmp = "&quot;";
                }
                else if (tmp.equals("<")) {
                    tmp = "&lt;";
                }
                else if (tmp.equals(">")) {
                    tmp = "&gt;";
                }
            }
            sb.append(tmp);
        }

        // Empty input yields no tokens, so "" is returned.
        return sb.toString();
    }
}
