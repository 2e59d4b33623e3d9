/*
 * Turns RIB message XML into a RibMessage object with a SAX parser, either building a new message
 * or applying the XML as an update to an existing one. RibMessageUnmarshaller owns one parser made
 * from a shared static factory. For each call it creates a RibMessageHandler, sets which record
 * kinds may be added, removed or modified, and feeds it the stream. The handler gathers element
 * text in characters and acts on it at each end tag. It walks the message's existing routing info,
 * failure and hospital ref lists in document order: it reuses records by position, appends new
 * ones when allowed, and trims leftovers when the closing ribMessage tag arrives. The debug system
 * property echoes the parsed XML to standard output.
 */
package com.norvivan.rib.domain.ribmessage.bo;

import com.norvivan.rib.util.formatters.DateFormatter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each instance keeps one SAXParser and reuses it for every getRibMessage and updateRibMessage
 * call, so one instance should serve one parse at a time. Every call gets a fresh handler, so no
 * parse state carries over between calls.
 */
public class RibMessageUnmarshaller {
    /**
     * Revision ID of file - injected dynamically by CVS
     *
     */
    public static final String VERSION_STR =
            "$Header: "+
            "/u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/RibMessageUnmarshaller.java,v 1.17 2010/04/30 21:03:00 devuser Exp $";

    private static final Logger LOG = LoggerFactory.getLogger(RibMessageUnmarshaller.class);
    
    /** if debug flag is set then xml will be printed to System.out. */
    private static boolean debug = "true".equalsIgnoreCase(System.getProperty("debug"));
    /**
     * Stays null if the constructor fails to build a parser; each later parse call then fails
     * inside its try block and surfaces as a RuntimeException.
     */
    private SAXParser parser;
    /**
     * Shared by all instances. The static block sets validation and namespace handling once, and
     * every constructor sets the doctype feature on it again before asking it for a parser.
     */
    private static SAXParserFactory factory = SAXParserFactory.newInstance();
    /**
	 * Date format mask used to parse failure times.
	 */
	private static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS z";
	
	/**
	 * Used only by the handler's parseDate to turn failure time text into a Date using the mask
	 * above.
	 */
	private static final DateFormatter timestampFormat = new DateFormatter(dateFormat, false);

    static {
        // Runs once when the class loads and always prints, whatever the debug property says.
        System.out.println("factory class=" + factory.getClass().getName());
        // With validation on, grammar problems reach the handler's error method, which only logs
        // them. With namespace awareness off, the qualified-name argument that the handler
        // compares against its tag constants is the tag exactly as written, prefix included.
        factory.setValidating(true); 
        factory.setNamespaceAware(false);
    }
    
    public RibMessageUnmarshaller() {
    	// VERSION_STR is logged at debug level on every construction.
    	LOG.debug(VERSION_STR);
        try {
            // With this Apache parser feature set, any document that contains a DOCTYPE
            // declaration fails with a fatal parse error, which stops the parse.
            String FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
			
			// If DTDs (doctypes) are disallowed, almost all XML entity attacks are prevented
			
           factory.setFeature(FEATURE, true);
            
            // The parser takes the factory settings in force at this moment, including the feature
            // set just above.
            parser = factory.newSAXParser();
            if (LOG.isDebugEnabled()) {
            	LOG.debug("xml parser class =" + parser.getClass().getName());
            }            
        } catch (ParserConfigurationException e) {
        	// Each failure here is only logged, and the constructor still returns with parser left
        	// null. A factory that does not recognise or support the feature throws a SAX
        	// exception, which falls to the last catch.
        	e.printStackTrace();
        	LOG.error("The underlying parser does not support the requested features.",e); 
        } catch (FactoryConfigurationError e) {
        	e.printStackTrace();
        	LOG.error("Error occurred obtaining SAX Parser Factory.",e); 
        } catch (Exception e) {
        	e.printStackTrace();
        	LOG.error("Error occurred obtaining SAX Parser Factory.",e);         	
        }
    }
    /**
     * Reads the whole stream with the platform default charset and joins the lines with no
     * separator, because readLine drops line terminators; for example "<a>\n<b/>\n</a>" becomes
     * "<a><b/></a>". A read error is printed, and whatever text was read before it is returned.
     * The stream is not closed here.
     */
    private String readAll(InputStream in) {
    	String s = null;    	
    	StringBuffer b = new StringBuffer();
    	BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    	try {
        	while ((s = reader.readLine()) != null) {
        		b.append(s);
        	}   		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return b.toString();
    }
    
    
    /**
     * Builds a new RibMessage: the handler is constructed without a message, so it creates one,
     * and all three record kinds may be added, removed and modified. The caller owns the stream
     * and must close it. Any failure, including a handler rule violation or a fatal parse error,
     * comes out as a RuntimeException.
     */
    public RibMessage getRibMessage(InputStream in) {
    	RibMessageHandler myHandler = null;    	
        try {
        	myHandler = new RibMessageHandler();
        	//RibMessage is being created from scratch, so all additions, removals
        	//and modifications of hosp refs, failures and routing info recs are allowed.
        	myHandler.setAllowRibMessageFailureModifications(true,true, true);
        	myHandler.setAllowRibMessageHospitalRefModifications(true,true, true);
        	myHandler.setAllowRibMessageRoutingInfoModifications(true,true,true);
        	if (debug) {
        		String s = readAll(in);
        		System.out.println("RibMessage xml received = " +s );
        		// getBytes encodes with the platform default charset, the same one readAll decoded
        		// with, so the parser sees the same characters as the non-debug path apart from
        		// the dropped line breaks.
        		parser.parse(new ByteArrayInputStream(s.getBytes()), myHandler);            		
        	} else {
        		parser.parse(in, myHandler);            		
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	// Wraps checked and unchecked exceptions alike, so a RuntimeException thrown by the
        	// handler arrives here wrapped a second time.
        	throw new RuntimeException(e);
        }
        return myHandler.getRibMessage();
    }
  
    /**
     * update existing ribMessage with updates found in xml.
     * @param ribMsg
     * @param in
     */
    public void updateRibMessage(RibMessage ribMsg, InputStream in) {
    	// ribMsg is changed in place. Routing infos may freely differ from ribMsg. If the XML has
    	// any failure or hospitalRef elements, though, it must have exactly as many as ribMsg
    	// already holds, with the same values. For example, two stored failures and one failure
    	// element gives an exception at the closing ribMessage tag, while two stored failures and
    	// no failure elements passes. Fields set before an exception stay set in ribMsg.
    	if (ribMsg == null)  throw new NullPointerException(
    		"RibMessage object passed in call to updateRibMessage method cannot be null.");
    	
    	RibMessageHandler myHandler = null;    	
        try {
        	myHandler = new RibMessageHandler(ribMsg);
        	//no additions, removals or modifications of hosp refs and failures.
        	//routing info recs may be added, removed and modified.
        	myHandler.setAllowRibMessageFailureModifications(false,false, false);
        	myHandler.setAllowRibMessageHospitalRefModifications(false,false,false);
        	myHandler.setAllowRibMessageRoutingInfoModifications(true,true, true);
        	if (debug) {
        		String s = readAll(in);
        		System.out.println("RibMessage xml received = " +s );
        		parser.parse(new ByteArrayInputStream(s.getBytes()), myHandler);            		
        	} else {
        		parser.parse(in, myHandler);            		
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	throw new RuntimeException(e);
        }   	
    	
    }
    
    /**
     * Command-line check: parses the single named file into a new message and prints its XML form.
     * The wrong number of arguments exits with status 1. Parse errors are printed, and the stream
     * is always closed in finally.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Usage: java RibMessageUnmarshaller [filename]");
            System.exit(1);
        }
        InputStream in = null;
        try {
        	in = new FileInputStream(args[0]);
        	RibMessage rm = new RibMessageUnmarshaller().getRibMessage(in);
        	System.out.println("marshaled xml=" + rm.toStringXML());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	closeResource(in);
        }
    }
    
    /**
     * SAX callback handler for one parse. Its fields carry the position in the document between
     * callbacks: the current record of each kind, the list indexes, the permission flags and the
     * text gathered since the last start tag.
     */
    private static class RibMessageHandler extends DefaultHandler {   	
    	//xml tags
        private static final String RIB_MESSAGE_TAG = "ribMessage";
        private static final String FAMILY_TAG = "family";
        private static final String TYPE_TAG = "type";
        private static final String ID_TAG = "id";
        private static final String RIB_MESSAGE_ID_TAG = "ribmessageID";
        private static final String ROUTING_INFO_TAG = "routingInfo";
        private static final String PUBLISH_TIME_TAG = "publishTime";
        private static final String HOSPITAL_ID_TAG = "hospitalID";
        private static final String FAILURE_TAG = "failure";
        private static final String MESSAGE_DATA_TAG = "messageData";
        private static final String CUSTOM_DATA_TAG = "customData";
        private static final String CUSTOM_FLAG_TAG = "customFlag";
        private static final String HOSPITAL_REF_TAG = "hospitalRef";
        private static final String ROUTING_INFO_NAME_TAG = "name";
        private static final String ROUTING_INFO_VALUE_TAG = "value";
        private static final String ROUTING_INFO_DETAIL_TAG = "detail";
        private static final String ROUTING_INFO_DETAIL_DTL_NAME_TAG = "dtl_name";
        private static final String ROUTING_INFO_DETAIL_DTL_VALUE_TAG = "dtl_value";
        private static final String FAILURE_TIME_TAG = "time";
        /**
         * Failure and hospital ref location tags share the same text, so endElement uses
         * insideFailure and insideHospitalRef to decide which record a location element belongs
         * to.
         */
        private static final String FAILURE_LOCATION_TAG = "location";
        private static final String FAILURE_DESCRIPTION_TAG = "description";
        private static final String HOSPITAL_REF_MESSAGE_NUM_TAG = "message_num";
        private static final String HOSPITAL_REF_LOCATION_TAG = "location";
        private static final String HOSPITAL_REF_MESSAGE_FAMILY_TAG = "message_family";
        private static final String HOSPITAL_REF_OLD_REASON_CODE_TAG = "old_reason_code";
        private static final String HOSPITAL_REF_NEW_REASON_CODE_TAG = "new_reason_code";

        /** if debug flag is set then xml will be printed to System.out. */
        private static boolean debug = "true".equalsIgnoreCase(System.getProperty("debug"));
        /**
         * Records that field end tags write into. Each is set when its enclosing start tag is met
         * and is not cleared afterwards.
         */
        private RibMessageHospitalRef currentRibMessageHospitalRef;
    	private RibMessageRoutingInfoDetail currentMessageRoutingInfoDetail;
    	private List<RibMessageRoutingInfoDetail> currentMessageRoutingInfoDetailList;    	
    	private RibMessageRoutingInfo currentRoutingInfo;
    	private RibMessageFailure currentFailure;
    	
    	/**
    	 * Values of id elements, in document order. Created at the first id start tag and read at
    	 * the ribmessageID end tag.
    	 */
    	private List<String> idList;
    	/**
    	 * A size of -1 means the list has not yet been loaded for this message. The first record
    	 * start tag loads the existing list size and sets the index to 0, and the index then
    	 * counts the existing records matched so far. The routing info and failure pairs below
    	 * follow the same scheme.
    	 */
    	private int currHospitalRefIndex = -1;
    	private int hospitalRefListSize = -1;
    	
    	private int currRoutingInfoIndex = -1;
    	private int routingInfoListSize = -1;
    	
    	private int currFailureIndex = -1;
    	private int failureListSize = -1;
    	
        /**
         * All start false; the three setters must be called before parsing, because the flags are
         * read as records are met and at the closing ribMessage tag.
         */
        private boolean allowHospitalRefListAdds;
        private boolean allowHospitalRefListRemoves;
        private boolean allowHospitalRefModifies;
        private boolean allowRoutingInfoListAdds;
        private boolean allowRoutingInfoListRemoves;
        private boolean allowRoutingInfoModifies;
        private boolean allowFailureListAdds;
        private boolean allowFailureListRemoves;
        private boolean allowFailureModifies;
        /**
         * Reset at each record's start tag and set when a field value differs from the stored one.
         * They are checked at the record's end tag against the matching modify flag.
         */
        private boolean hospitalRefUpdated;
        private boolean routingInfoUpdated;
        private boolean failuresUpdated;
    	//debug output of the xml being parsed.
        private Writer out;
        private RibMessage ribMessage;
        
        /**
         * Non-null exactly while the parser is inside messageData, and that is what switches both
         * start and end handling into copy mode.
         */
        private StringBuffer messageDataBuffer;
        private StringBuffer customDataBuffer;
        
        /**
         * Text gathered since the most recent start tag; read and acted on by endElement.
         */
        private String elementValue = "";
        private boolean insideFailure;
        private boolean insideHospitalRef;
        
        /**
         * Builds a new message from RibMessagesFactory through the other constructor.
         */
        public RibMessageHandler() throws SAXException {
        	this(null);
        }
        
        /**
         * Set boolean flags indicating whether additions,removals and modifications of 
         * RibMessageRoutingInfo records are allowed.
         * @param adds boolean flag indiciating whether additions of RibMessageRoutingInfo records are allowed.
         * @param removes boolean flag indiciating whether removals of RibMessageRoutingInfo records are allowed.
         * @param modifies boolean flag indiciating whether modifications to RibMessageRoutingInfo records are allowed.
         */
        public void setAllowRibMessageRoutingInfoModifications(boolean adds, boolean removes, boolean modifies) {
        	// Read later by getCurrentRoutingInfo, by the closing ribMessage branch and by the
        	// routingInfo end branch, so changing them during a parse affects only the records not
        	// yet reached.
        	allowRoutingInfoListAdds = adds;
        	allowRoutingInfoListRemoves = removes;
        	allowRoutingInfoModifies = modifies;
        }

        /**
         * Set boolean flags indicating whether additions,removals and modifications of 
         * RibMessageHospitalRef records are allowed.
         * @param adds boolean flag indiciating whether additions of RibMessageHospitalRef records are allowed.
         * @param removes boolean flag indiciating whether removals of RibMessageHospitalRef records are allowed.
         * @param modifies boolean flag indiciating whether modifications to RibMessageHospitalRef records are allowed.
         */
        public void setAllowRibMessageHospitalRefModifications(boolean adds, boolean removes, boolean modifies) {
        	allowHospitalRefListAdds = adds;
        	allowHospitalRefListRemoves = removes;
        	allowHospitalRefModifies = modifies;
        }
        
        /**
         * Set boolean flags indicating whether additions,removals and modifications of 
         * RibMessageFailures records are allowed.
         * @param adds boolean flag indiciating whether additions of RibMessageFailures records are allowed.
         * @param removes boolean flag indiciating whether removals of RibMessageFailures records are allowed.
         * @param modifies boolean flag indiciating whether modifications to RibMessageFailures records are allowed.
         */
        public void setAllowRibMessageFailureModifications(boolean adds, boolean removes, boolean modifies) {
        	allowFailureListAdds = adds;
        	allowFailureListRemoves = removes;
        	allowFailureModifies = modifies;
        }
        
        
        /**
         * A null ribMsg means create mode, where a fresh message comes from RibMessagesFactory.
         * Otherwise updates go straight into the given object. The debug writer wraps System.out
         * with UTF-8 encoding.
         */
        public RibMessageHandler(RibMessage ribMsg) throws SAXException {
        	if (ribMsg == null) {
        		ribMessage = RibMessagesFactory.createRibMessage();
        	} else {
        		ribMessage = ribMsg;
        	}
        	if (debug) {
	            try {
	                out = new OutputStreamWriter(System.out, "UTF8");
	            } catch (IOException e) {
	                throw new SAXException("Error getting output handle.", e);
	            }
        	}
        }

        //========== SAX DocumentHandler methods

        @Override
        public void startDocument() throws SAXException {
        	// Output appears only in debug mode; it opens the echo with an XML declaration.
        	if (debug) {
        		print("<?xml version=\"1.0\"?>\n");
        	}  
        }
        
        @Override
        public void startElement(String uri, String localName,
                String elementName, Attributes atts) throws SAXException {
        	// Echo of the start tag and its attributes. It runs before any other processing, so
        	// even elements inside messageData are echoed.
        	if (debug) {
	            print("<"+elementName);
	            if(atts != null) {
	                int len = atts.getLength();
	                for(int i = 0; i < len; i++) {
	                    print(" " + atts.getLocalName(i) + "=\"" + atts.getValue(i) + "\"");        
	                }
	            }
	            print(">");
        	}
        	// Inside messageData every element is payload: the text before it and its tag are kept.
        	if (messageDataBuffer != null) {
        		RibMessagesUnmarshaller.appendMessageDataStartTag(messageDataBuffer.append(elementValue), elementName, atts);
        		// Clearing here keeps the text already copied into the buffer from being appended
        		// again at the matching end tag.
        		elementValue = "";
        		return;
        	}
        	// The list is created lazily; the value itself is added at the id end tag, once its
        	// text is complete.
        	if (ID_TAG.equals(elementName)) {
        		if (idList == null) {
        			idList = new ArrayList<String>();
        		}
        	} else		
	        if (FAILURE_TAG.equals(elementName)) {
	        	// Marks that a following location element belongs to this failure rather than to a
	        	// hospital ref.
	        	insideFailure = true;
	        	//new failure record so set boolean value to false
	        	failuresUpdated = false;
	        	// Returns the next existing failure, or a new appended one when adds are allowed.
	        	// It throws when the existing ones are used up and adds are not allowed.
	        	currentFailure = getCurrentFailure();
	        } else
		    if (MESSAGE_DATA_TAG.equals(elementName)) {
		    	// From here until the closing messageData tag, every nested start and end tag is
		    	// copied into this buffer instead of being interpreted.
		    	messageDataBuffer = new StringBuffer();
		    } else
			if (CUSTOM_DATA_TAG.equals(elementName)) {
				customDataBuffer = new StringBuffer();	    	
			} else
		    if (HOSPITAL_REF_TAG.equals(elementName)) {
		    	insideHospitalRef = true;
		    	hospitalRefUpdated = false;
	        	// Same positional lookup as for failures, over the hospital ref list.
	        	currentRibMessageHospitalRef = getCurrentHospitalRef();
		    } else 
		    if (ROUTING_INFO_TAG.equals(elementName)) { 
	        	// Reset before the lookup, so each routing info is judged on its own fields only.
	        	routingInfoUpdated = false;
	    		currentRoutingInfo = getCurrentRoutingInfo();
		    } else
		    if (ROUTING_INFO_DETAIL_TAG.equals(elementName)) {
		    	// A detail list is only started when a detail element appears, so a routing info
		    	// with no detail elements keeps its existing detail array.
		    	if (currentMessageRoutingInfoDetailList == null) {
		    		currentMessageRoutingInfoDetailList = new ArrayList<RibMessageRoutingInfoDetail>();
		    	} 
		    	// Detail objects are always new, even in update mode. The whole new list replaces
		    	// the routing info's detail array at the routingInfo end tag.
		    	currentMessageRoutingInfoDetail = RibMessagesFactory.createRibMessageRoutingInfoDetail();
		    	currentMessageRoutingInfoDetailList.add(currentMessageRoutingInfoDetail);
		    }
        	//always reset element value.
        	elementValue = "";
        }
                
        @Override
        public void endElement(String uri, String localName, String elementName) throws SAXException {
            if (debug) {
                print("</"+elementName+">\n");
            }
            // A nested element inside messageData is closed into the buffer with its text. The
            // messageData end tag itself falls through to its own branch below.
            if (messageDataBuffer != null && !MESSAGE_DATA_TAG.equals(elementName)) {
            	messageDataBuffer.append(elementValue).append("</" + elementName + ">");
            	elementValue = "";
            	return;
            }
            if (RIB_MESSAGE_TAG.equals(elementName)) {
            	//process removals of records
            	if (allowRoutingInfoListRemoves) {
            		//remove extra records.
            		while (currRoutingInfoIndex < routingInfoListSize) {
            			// Worked case: three stored routing infos and one routingInfo element
            			// leave size 3 and index 1, so the loop removes positions 2 and then 1 and
            			// keeps one. If no routingInfo element appeared, both values are still -1
            			// and nothing is removed.
            			ribMessage.getRibMessageRoutingInfos().remove(--routingInfoListSize);
            		}
            		//reset list size to -1 so that it gets reloaded when another RibMessage is read of the file.
            		routingInfoListSize = -1;
            		currRoutingInfoIndex = -1;
            	} else {
            		// Without removes allowed, an XML with fewer records than are stored is
            		// rejected. Appended records never push the index past the size, so additions
            		// alone do not trigger this.
            		if (currRoutingInfoIndex < routingInfoListSize) {
            			throw new RuntimeException("Additions/Removals" +
            					" of RibMessageHospitalRef records is not allowed");
            		}
            	}
            	
            	if (allowFailureListRemoves) {
            		while (currFailureIndex < failureListSize) {
            			ribMessage.getRibMessageFailures().remove(--failureListSize);
            		}
            		//reset list size to -1 so that it gets reloaded when another RibMessage is read of the file.
            		failureListSize = -1;
            		currFailureIndex = -1;
            	} else {
            		if (currFailureIndex < failureListSize) {
            			throw new RuntimeException("Additions/Removals" +
            					" of RibMessageFailure records is not allowed");
            		}
            	}

            	if (allowHospitalRefListRemoves) {
            		while (currHospitalRefIndex < hospitalRefListSize) {
            			ribMessage.getRibMessageHospitalRefs().remove(--hospitalRefListSize);
            		}
            		//reset list size to -1 so that it gets reloaded when another RibMessage is read of the file.
            		hospitalRefListSize = -1;
            		currHospitalRefIndex = -1;    
            	} else {
            		if (currHospitalRefIndex < hospitalRefListSize) {
            			throw new RuntimeException("Additions/Removals" +
            					" of RibMessageHospitalRef records is not allowed");
            		}
            	}

            } else
            if (FAMILY_TAG.equals(elementName)) {
            	// An empty or missing element leaves the stored value as it is, which in update
            	// mode means the old value is kept. The same rule holds for the other simple
            	// fields below.
            	if (elementValue.length() > 0 )
            	ribMessage.setFamily(elementValue);
            } else 
            if (TYPE_TAG.equals(elementName)) {
            	if (elementValue.length() > 0 )
            	ribMessage.setType(elementValue);
            } else			
            if (ID_TAG.equals(elementName)) {
            	if (elementValue.length() > 0) {        	
            		// Each id overwrites the business object id, so until ribmessageID is reached
            		// it holds the last id seen.
            		idList.add(elementValue);
            		//if there is only one id element then set busiess objec id
            	    ribMessage.setBusinessObjectId(elementValue);
            	}
            } else			
            if (RIB_MESSAGE_ID_TAG.equals(elementName)) {
            	if (elementValue.length() > 0) {
            		ribMessage.setRibmessageID(elementValue);
            	}
            	//set business id to first id element if present
            	if (idList != null && idList.size() > 0) {
            		// Re-points the business id to the first id. For ids "A" then "B" followed by
            		// ribmessageID, it ends as "A"; if ribmessageID came before the ids, it would
            		// stay "B".
            		ribMessage.setBusinessObjectId(idList.get(0));
            	}
            } else		  
            if (PUBLISH_TIME_TAG.equals(elementName)) {
            	if (elementValue.length() > 0) {
            		ribMessage.setPublishTime(elementValue);
            	}
            } else			  
			if (HOSPITAL_ID_TAG.equals(elementName)) {
				if (elementValue.length() > 0) {
			        ribMessage.setHospitalID(elementValue);
				}
			} else		
            if (MESSAGE_DATA_TAG.equals(elementName)) {
            	// Adds the text after the last nested element (or all of the text if there was
            	// none). An empty messageData keeps the stored value, and clearing the buffer
            	// leaves copy mode.
            	messageDataBuffer.append(elementValue);
            	if (messageDataBuffer.length() > 0) {
            		ribMessage.setMessageData(messageDataBuffer.toString());
            	}
            	messageDataBuffer = null;
            } else
			if (CUSTOM_DATA_TAG.equals(elementName)) {
				if (elementValue.length() > 0) {
					// The buffer was created empty at the start tag, so the stored value is just
					// the text gathered since the most recent start tag.
					customDataBuffer.append(elementValue);			
		            ribMessage.setCustomData(customDataBuffer.toString());
				}
				customDataBuffer = null;
	        } else
	        if (CUSTOM_FLAG_TAG.equals(elementName)) {
	           	if (elementValue.length() > 0) { 
	        		ribMessage.setCustomFlag(elementValue);
	           	}
	        } else
            if (ROUTING_INFO_TAG.equals(elementName)) {
            	//check boolean updated value before setting child details
            	if (routingInfoUpdated && !allowRoutingInfoModifies) {
            		// Checked before the detail array is applied, so this test sees only the name,
            		// value and detail-field changes flagged below.
            		throw new RuntimeException("Modifications to RibMessageRoutingInfo records are not allowed");
            	}
            	//set detail array
            	if (currentMessageRoutingInfoDetailList != null  && currentMessageRoutingInfoDetailList.size() >0) {		
	            	// Replaces the stored detail array with the new detail objects built during
	            	// this routing info.
	            	currentRoutingInfo.setDetail(currentMessageRoutingInfoDetailList.toArray(
	            		new RibMessageRoutingInfoDetail[currentMessageRoutingInfoDetailList.size()])
	            	);	            	
	            	// Cleared so that the next routingInfo starts a list of its own.
	            	currentMessageRoutingInfoDetailList = null;
	            }
            } else 
            if (ROUTING_INFO_NAME_TAG.equals(elementName)) {
            	if (elementValue.length() > 0) {
	            	String prevVal = currentRoutingInfo.getName();
	            	// Only a differing value counts as a change. An update that repeats the stored
	            	// value therefore passes even when modifications are not allowed.
	            	if (prevVal == null || !elementValue.equals(prevVal)) {
	            		currentRoutingInfo.setName(elementValue);
	            		routingInfoUpdated = true;
	            	}
            	}
            } else
            if (ROUTING_INFO_VALUE_TAG.equals(elementName)) {
            	if (elementValue.length() > 0) {
	            	String prevVal = currentRoutingInfo.getValue();
	            	if (prevVal == null || !elementValue.equals(prevVal)) {
	            		currentRoutingInfo.setValue(elementValue);
	            		routingInfoUpdated = true;
	            	}
            	}
            } else
            if (ROUTING_INFO_DETAIL_DTL_NAME_TAG.equals(elementName)) {
            	if (elementValue.length() > 0) {
            		// Compares with the stored detail at the same position: list size minus one is
            		// the index of the detail just started, so the second detail element is
            		// compared with stored detail 1. The new detail always takes the value,
            		// changed or not.
            		RibMessageRoutingInfoDetail detail = currentRoutingInfo.getDetail(currentMessageRoutingInfoDetailList.size() - 1);
            		String prevVal = detail == null ? null : detail.getDtlName();
		        	currentMessageRoutingInfoDetail.setDtlName(elementValue);
		        	if (prevVal == null || !elementValue.equals(prevVal)) {
		          		routingInfoUpdated = true;
		        	}
            	}
            } else
            if (ROUTING_INFO_DETAIL_DTL_VALUE_TAG.equals(elementName)) {
            	if (elementValue.length() > 0) {
            		RibMessageRoutingInfoDetail detail = currentRoutingInfo.getDetail(currentMessageRoutingInfoDetailList.size() - 1);
            		String prevVal = detail == null ? null : detail.getDtlValue();            		
		        	currentMessageRoutingInfoDetail.setDtlValue(elementValue);
		        	if (prevVal == null || !elementValue.equals(prevVal)) {
		          		routingInfoUpdated = true;
		        	}
            	}
            } else
            if (FAILURE_TAG.equals(elementName)) {
            	// Leaving the failure, so a later location element is matched against the hospital
            	// ref branch instead.
            	insideFailure = false;
            	//check boolean value before setting failure object in ribMessage
            	if (failuresUpdated && !allowFailureModifies) {
            		throw new RuntimeException("Modifications to RibMessageFailure records are not allowed");
            	}
            } else
			if (FAILURE_TIME_TAG.equals(elementName)) {
            	// parseDate throws on text that does not match the mask. Date.equals compares
            	// milliseconds, so only a different instant counts as a change.
            	if (elementValue.length() > 0) {
            		Date prevDate = currentFailure.getFailureTime();
            		Date date = parseDate(elementValue);
		        	if (prevDate == null || !date.equals(prevDate)) {
		        		currentFailure.setFailureTime(date);
		        		failuresUpdated = true;		        		
		        	}
            	}
            } else
			if (FAILURE_LOCATION_TAG.equals(elementName) && insideFailure) {
            	if (elementValue.length() > 0) {
            		String prevVal = currentFailure.getLocation();
		        	if (prevVal == null || !elementValue.equals(prevVal)) {
		        		currentFailure.setLocation(elementValue);
		        		failuresUpdated = true;		        		
		        	}
            	}
            } else
            if (FAILURE_DESCRIPTION_TAG.equals(elementName)) {
            	if (elementValue.length() > 0) {
            		String prevVal = currentFailure.getDescription();
		        	if (prevVal == null || !elementValue.equals(prevVal)) {
		        		currentFailure.setDescription(elementValue);
		        		failuresUpdated = true;		        		
		        	}
            	}
            } else
            if (HOSPITAL_REF_TAG.equals(elementName)) {
            	// Checked after all of the hospital ref's child elements have been seen; a
            	// rejected change has already been written into the record.
            	insideHospitalRef = false;
            	//check boolean hospitalRefupdated value before setting hospitalRef in ribMessage
            	if (hospitalRefUpdated && !allowHospitalRefModifies) {
            		throw new RuntimeException("Modifications to RibMessageHospitalRef records are not allowed");
            	}
            } else 
            if (HOSPITAL_REF_MESSAGE_NUM_TAG.equals(elementName)) {
             	if (elementValue.length() > 0) {
            		String prevVal = currentRibMessageHospitalRef.getHospitalRefNum();
		        	if (prevVal == null || !elementValue.equals(prevVal)) {
		        		currentRibMessageHospitalRef.setHospitalRefNum(elementValue);
		        		hospitalRefUpdated = true;		        		
		        	}
            	}
            } else
            if (HOSPITAL_REF_LOCATION_TAG.equals(elementName) && insideHospitalRef) {
              	// Matches only inside a hospitalRef, so a location elsewhere in the document is
              	// ignored.
              	if (elementValue.length() > 0) {
            		String prevVal = currentRibMessageHospitalRef.getLocation();
		        	if (prevVal == null || !elementValue.equals(prevVal)) {
		        		currentRibMessageHospitalRef.setLocation(elementValue);
		        		hospitalRefUpdated = true;		        		
		        	}
            	}
            } else
            if (HOSPITAL_REF_MESSAGE_FAMILY_TAG.equals(elementName)) {
              	if (elementValue.length() > 0) {
            		String prevVal = currentRibMessageHospitalRef.getMessageFamily();
		        	if (prevVal == null || !elementValue.equals(prevVal)) {
		        		currentRibMessageHospitalRef.setMessageFamily(elementValue);
		        		hospitalRefUpdated = true;		        		
		        	}
            	}
            } else
            if (HOSPITAL_REF_OLD_REASON_CODE_TAG.equals(elementName)) {
               	if (elementValue.length() > 0) {
            		String prevVal = currentRibMessageHospitalRef.getOldReasonCode();
		        	if (prevVal == null || !elementValue.equals(prevVal)) {
		        		currentRibMessageHospitalRef.setOldReasonCode(elementValue);
		        		hospitalRefUpdated = true;		        		
		        	}
            	}
            } else
            if (HOSPITAL_REF_NEW_REASON_CODE_TAG.equals(elementName)) {
               	if (elementValue.length() > 0) {
            		String prevVal = currentRibMessageHospitalRef.getNewReasonCode();
		        	if (prevVal == null || !elementValue.equals(prevVal)) {
		        		currentRibMessageHospitalRef.setNewReasonCode(elementValue);
		        		hospitalRefUpdated = true;		        		
		        	}
            	}
            }
	}
        
        
        @Override
        public void characters(char ch[], int start, int len) throws SAXException {
        	// Called only between tags, never with the tags themselves; in debug mode each chunk
        	// is echoed as it arrives.
        	String val = new String(ch, start, len);
        	if (debug) {
        		print(val);        		
        	}
    		// SAX may deliver one text node in several chunks, so they are joined here. The value
    		// is cleared at every start tag, so it holds only the text read since the most recent
    		// start tag. For an element with children, that is only the text after its last child
    		// began; messageData collects the rest of its text and its child tags in messageDataBuffer.
    		elementValue = elementValue.concat(val);
        }

        //========== SAX ErrorHandler methods
        
        @Override
        public void warning(SAXParseException e) throws SAXException {
        	// Warnings are printed and parsing continues.
        	e.printStackTrace();
        }

        @Override
        public void error(SAXParseException e) throws SAXException {
        	// Recoverable errors, such as validation problems, are only logged and parsing
        	// continues. Fatal errors go to DefaultHandler's fatalError, which throws and stops
        	// the parse.
        	LOG.warn("Warn: " + e.getMessage());
        }


        /**
         * Only called when debug is on, which is the only case where out has been created.
         * Flushing after every write keeps the echo in step with other standard output.
         */
        private void print(String s) throws SAXException {
            try {
                out.write(s);
                out.flush();
            } catch (IOException e) {
                throw new SAXException("IO Error Occurred.", e);
            }
        }
        
        /**
         * Throws only if ribMessage is null. In update mode the result is the same object the
         * caller passed in.
         */
        public RibMessage getRibMessage() {
        	if (ribMessage == null) {
        		throw new RuntimeException("Error: Unable to parse xml");
        	}
        	return ribMessage;
        }
        
		/**
		 * Returns null only for null input. endElement never passes null, since it calls this only
		 * for non-empty text.
		 */
		private Date parseDate(String timeStr) {
			Date localDate = null;
			if (timeStr != null)	{
				try {
					// A null result from DateFormatter is treated the same as a parse failure, so
					// a non-null input either yields a Date or throws.
					localDate = timestampFormat.parse(timeStr);	//gets date string to TIMESTAMP 
				}
				catch(ParseException e) {
					e.printStackTrace();
					throw new RuntimeException(
					"Error: Unable to parse " + timeStr + " to Date format " + dateFormat);
				}
				if (localDate == null) {
					throw new RuntimeException(
							"Error: Unable to parse " + timeStr + " to Date format " + dateFormat); 
				}
			} 
			return localDate;
		}

		/**
		 * The first call per message loads the stored list, creating and attaching an empty one if
		 * it is null, and later calls hand out stored records by position. Example: with two
		 * stored records, the first two routingInfo elements get records 0 and 1, and a third gets
		 * a new appended record when adds are allowed.
		 */
		private RibMessageRoutingInfo getCurrentRoutingInfo() {
			if (routingInfoListSize == -1) {
				List<RibMessageRoutingInfo> ribMessageRoutingInfoList = ribMessage.getRibMessageRoutingInfos();
				if (ribMessageRoutingInfoList == null) {
					ribMessageRoutingInfoList = new ArrayList<RibMessageRoutingInfo>();
					ribMessage.setRibMessageRoutingInfos(ribMessageRoutingInfoList);
				}
				routingInfoListSize = ribMessageRoutingInfoList.size();
				currRoutingInfoIndex = 0;
			}
			if (currRoutingInfoIndex < routingInfoListSize) {
				// The post-increment makes the index equal the number of stored records matched so
				// far, which the closing ribMessage branch uses to trim the rest.
				return ribMessage.getRibMessageRoutingInfos().get(currRoutingInfoIndex++);
			} 
			if (allowRoutingInfoListAdds) {
				RibMessageRoutingInfo routingInfo = RibMessagesFactory.createRibMessageRoutingInfo();
				// The index is not advanced for appended records, so it stays equal to the stored
				// size and the trim loop leaves them alone.
				ribMessage.getRibMessageRoutingInfos().add(routingInfo);
				return routingInfo;
			} 
			
			throw new RuntimeException("Additions/Removals" +
				" of RibMessageRoutingInfo records is not allowed");			
		}
        
		/**
		 * Same positional scheme as getCurrentRoutingInfo, over the failure list and its add flag.
		 */
		private RibMessageFailure getCurrentFailure() {
			if (failureListSize == -1) {
				List<RibMessageFailure> ribFailureList = ribMessage.getRibMessageFailures();
				if (ribFailureList == null) {
					ribFailureList = new ArrayList<RibMessageFailure>();
					ribMessage.setRibMessageFailures(ribFailureList);
				}
				failureListSize = ribFailureList.size();
				currFailureIndex = 0;
			}
			if (currFailureIndex < failureListSize) {
				return ribMessage.getRibMessageFailures().get(currFailureIndex++);
			} 
			if (allowFailureListAdds) {
				RibMessageFailure failure = RibMessagesFactory.createRibMessageFailure();
				ribMessage.getRibMessageFailures().add(failure);
				return failure;
			}
			
			throw new RuntimeException("Additions/Removals" +
				" of RibMessageFailure records is not allowed");
			
		}
		
		/**
		 * Same positional scheme as getCurrentRoutingInfo, over the hospital ref list and its add
		 * flag.
		 */
		private RibMessageHospitalRef getCurrentHospitalRef() {
			if (hospitalRefListSize == -1) {
				List<RibMessageHospitalRef> ribHospitalRefList = ribMessage.getRibMessageHospitalRefs();
				if (ribHospitalRefList == null) {
					ribHospitalRefList = new ArrayList<RibMessageHospitalRef>();
					ribMessage.setRibMessageHospitalRefs(ribHospitalRefList);
				}
				hospitalRefListSize = ribHospitalRefList.size();
				currHospitalRefIndex = 0;
			}
			if (currHospitalRefIndex < hospitalRefListSize) {
				return ribMessage.getRibMessageHospitalRefs().get(currHospitalRefIndex++);
			} 
			if (allowHospitalRefListAdds) {
				RibMessageHospitalRef hospitalRef = RibMessagesFactory.createRibMessageHospitalRef();
				ribMessage.getRibMessageHospitalRefs().add(hospitalRef);
				return hospitalRef;
			}
			
			throw new RuntimeException("Additions/Removals" +
				" of RibMessageHospitalRef records is not allowed");
		}
    }
    /**
     * Accepts null, and swallows any exception from close, so the finally block in main never
     * throws.
     */
    private static void closeResource(Closeable closeableResource) { 
        try {
            if(closeableResource != null) {
                closeableResource.close();
            }
        } catch(Exception e) {
            // Ignore this one
        }
    }
}
