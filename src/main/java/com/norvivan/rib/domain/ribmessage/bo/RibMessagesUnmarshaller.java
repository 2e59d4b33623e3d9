/*
 * Reads a RibMessages XML stream with SAX and builds a RibMessages object from it. The constructor
 * creates one parser from a shared static factory, and getRibMessages runs it over the stream with
 * a fresh RibMessagesHandler, then returns what the handler built. The handler tracks where it is
 * with one boolean flag per element name. It gathers the text between tag boundaries, and
 * doCharacterStuff then writes that text to the current message or its routing info, detail,
 * failure or hospital ref, as the flags dictate. Child objects are created at their start tags and
 * attached to the current message, and each message joins the result at its end tag. Everything
 * inside messageData is turned back into markup text instead of being interpreted.
 */
package com.norvivan.rib.domain.ribmessage.bo;

import com.norvivan.rib.util.formatters.DateFormatter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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
 * <p>Title: RibMessagesUnmarshaller.java</p>
 * <p>Description: This is a class that uses the SAX xml parser to parse the
 * srouce xml and call the setters on the respective class. </p>
 */
public class RibMessagesUnmarshaller {
	public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/RibMessagesUnmarshaller.java,v 1.25 2008/06/30 17:35:26 devuser Exp $";
	private static final Logger LOG = LoggerFactory.getLogger(RibMessagesUnmarshaller.class);

	/**
	 * Nothing in this class assigns this flag, so getRibMessages streams the input directly. The
	 * handler's own debug flag is a separate field read from a system property.
	 */
	private static boolean debug = false;
	private SAXParser parser;
	/**
	 * This factory is shared by every instance and configured in the static block below; each
	 * constructor call also sets a feature on it.
	 */
	private static SAXParserFactory factory;

	/**
	 * Time format of the failure time.
	 */
	private static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS z";
	/**
	 * Used by the handler's parseDate to turn failure time text into a Date with the dateFormat
	 * pattern.
	 */
	private static final DateFormatter timestampFormat;

	static {
		factory = SAXParserFactory.newInstance();
		// Because validation is on, validity problems are passed to the handler's error method,
		// which only logs them.
		factory.setValidating(true);
		// turn on namespace-awareness:
		factory.setNamespaceAware(true);
		timestampFormat = new DateFormatter(dateFormat, false);
	}

	/**
	 * Creates the SAX parser used to read RibMessages xml.
	 */
	public RibMessagesUnmarshaller() {
		LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/RibMessagesUnmarshaller.java,v 1.25 2008/06/30 17:35:26 devuser Exp $");
		try {
			// Create a new SAX parser
			
			// These two lines are used to disable XML External Entities
			String FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
			// The feature is set on the shared static factory, so it affects every parser created
			// from it afterward; a document that contains a DOCTYPE declaration then fails to
			// parse.
			factory.setFeature(FEATURE, true);
			
			// If anything here throws, the catch blocks only log it, so the object is still built
			// with parser left null and any later getRibMessages call fails.
			parser = factory.newSAXParser();
			if (LOG.isDebugEnabled()) {
				LOG.debug("xml parser class = " + parser.getClass().getName());
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			LOG.error("The underlying parser does not support the requested features.", e);

		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
			LOG.error("Error occurred obtaining SAX Parser Factory.", e);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Error occurred obtaining SAX Parser Factory.", e);
		}
	}

	/**
	 * The stream is decoded with the platform default charset, and lines are joined without their
	 * line terminators; a read failure is rethrown as a RuntimeException.
	 */
	private String readAll(InputStream in) {
		StringBuffer b = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			String s = null;
			while ((s = reader.readLine()) != null) {
				b.append(s);
			}
		} catch (Exception e) {
			String msg = "Unable to read from input stream.";
			LOG.error("Unable to read from input stream.", e);
			throw new java.lang.RuntimeException(msg, e);
		}
		return b.toString();
	}

	/**
	 * A new handler is built on every call, so no element flags or partial objects carry over
	 * between documents; only the parser instance is reused.
	 */
	public RibMessages getRibMessages(InputStream in) {

		RibMessagesHandler myHandler = null;
		try {

			myHandler = new RibMessagesHandler();
			if (debug) {
				// The whole input is buffered so it can be echoed first, then parsed again from
				// the string's bytes, using the default charset for both steps.
				String s = readAll(in);
				System.out.println("RibMessages xml received = " + s);
				parser.parse(new ByteArrayInputStream(s.getBytes()), myHandler);
			} else {
				parser.parse(in, myHandler);
			}
		} catch (Exception e) {
			// Every failure ends up here: SAXException for unknown elements, fatal parse errors
			// that DefaultHandler rethrows, RuntimeExceptions from detail placement or date
			// parsing, and the NullPointerException raised when the parser was never created.
			String msg = "Unable to read from input stream.";
			LOG.error("Unable to read from input stream.", e);
			throw new java.lang.RuntimeException(msg, e);
		}
		// myHandler is set before parse runs, and any exception rethrows above, so it is non-null
		// here.
		return myHandler.getRibMessages();
	}

	/**
	 * Takes exactly one file path, parses that file and prints the result of toStringXML; any
	 * failure is only printed as a stack trace.
	 */
	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Usage: java RibMessagesUnmarshaller [filename]");
			System.exit(1);
		}

		try {
			InputStream in = new FileInputStream(args[0]);
			RibMessages rm = new RibMessagesUnmarshaller().getRibMessages(in);
			System.out.println("marshaled xml=" + rm.toStringXML());
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}

	/**
	 * Appends a start tag met inside messageData, with its attributes, to the payload text.
	 */
	static void appendMessageDataStartTag(StringBuffer messageDataBuffer, String localName, Attributes atts) {
		// Writes only local names, so namespace prefixes are lost, and attribute values are
		// written back as the parser delivered them. For example, localName "b" with one attribute
		// x="1" appends <b x="1">.
		messageDataBuffer.append("<" + localName);
		if (atts != null) {
			for (int i = 0, len = atts.getLength(); i < len; i++) {
				messageDataBuffer.append(" " + atts.getLocalName(i) + "=\"" + atts.getValue(i) + "\"");
			}
		}
		messageDataBuffer.append(">");
	}

	/**
	 * This static class encapsulates the logic to set the
	 * appropriate data into the RibMessages instance variable.
	 */
	public static class RibMessagesHandler extends DefaultHandler {

		/**
		 * Each current* pointer is valid only while its element is open; it is set at the start
		 * tag and cleared at the end tag or by resetCurrent.
		 */
		private RibMessageHospitalRef currentRibMessageHospitalRef;
		private RibMessageRoutingInfoDetail currentMessageRoutingInfoDetail;
		private RibMessageRoutingInfo currentRoutingInfo;
		private RibMessageFailure currentFailure;
		/**
		 * Read once per class load from the "debug" system property; when it is true the
		 * constructor opens out and the SAX callbacks echo the document.
		 */
		private static boolean debug = "true".equalsIgnoreCase(System.getProperty("debug"));
		private Writer out;
		/**
		 * Created together with the handler; it gains one RibMessage at each ribMessage end tag.
		 */
		private RibMessages ribMessages = RibMessagesFactory.createRibMessages();
		private RibMessage currentRibMessage;
		/**
		 * Exists only while messageData is open; it receives both text and tags written back as
		 * markup.
		 */
		private StringBuffer messageDataBuffer;
		/**
		 * Exists only while customData is open; it receives text only.
		 */
		private StringBuffer customDataBuffer;

		// expected tags
		private static final String RIB_MESSAGES_TAG = "RibMessages";
		/**
		 * Each inside* flag is set at its element's start tag and cleared at its end tag;
		 * doCharacterStuff reads the flags to decide where the gathered text goes.
		 */
		private boolean insideRibMessages;

		private static final String PUBLISH_ET_NAME_TAG = "publishetname";
		private boolean insidePublishEtName;

		private static final String RIB_MESSAGE_TAG = "ribMessage";
		private boolean insideRibMessage;

		private static final String FAMILY_TAG = "family";
		private boolean insideFamily;

		private static final String TYPE_TAG = "type";
		private boolean insideType;

		private static final String ID_TAG = "id";
		private boolean insideId;

		private static final String RIB_MESSAGE_ID_TAG = "ribmessageID";
		private boolean insideRibMessageID;

		private static final String ROUTING_INFO_TAG = "routingInfo";
		private boolean insideRoutingInfo;

		private static final String PUBLISH_TIME_TAG = "publishTime";
		private boolean insidePublishTime;

		private static final String HOSPITAL_ID_TAG = "hospitalID";
		private boolean insideHospitalID;

		private static final String FAILURE_TAG = "failure";
		private boolean insideFailure;

		private static final String MESSAGE_DATA_TAG = "messageData";
		private boolean insideMessageData;

		private static final String CUSTOM_DATA_TAG = "customData";
		private boolean insideCustomData;

		private static final String CUSTOM_FLAG_TAG = "customFlag";
		private boolean insideCustomFlag;

		private static final String HOSPITAL_REF_TAG = "hospitalRef";
		private boolean insideHospitalRef;

		// nested tags
		private static final String ROUTING_INFO_NAME_TAG = "name";
		/**
		 * A name or value element matches anywhere outside messageData, but its text is stored
		 * only while routingInfo is open.
		 */
		private boolean insideName;

		private static final String ROUTING_INFO_VALUE_TAG = "value";
		private boolean insideValue;

		private static final String ROUTING_INFO_DETAIL_TAG = "detail";
		private boolean insideDetail;

		private static final String ROUTING_INFO_DETAIL_DTL_NAME_TAG = "dtl_name";
		private boolean insideDtlName;

		private static final String ROUTING_INFO_DETAIL_DTL_VALUE_TAG = "dtl_value";
		private boolean insideDtlValue;

		private static final String FAILURE_TIME_TAG = "time";
		private boolean insideTime;

		/**
		 * Both location tags have the same name. startElement tells them apart by whether a
		 * failure or a hospitalRef is open, and when neither is open the element counts as unknown
		 * and the parse fails.
		 */
		private static final String FAILURE_LOCATION_TAG = "location";
		private boolean insideFailureLocation;

		private static final String FAILURE_DESCRIPTION_TAG = "description";
		private boolean insideDescription;

		private static final String HOSPITAL_REF_MESSAGE_NUM_TAG = "message_num";
		private boolean insideHospitalRefMessageNum;

		private static final String HOSPITAL_REF_LOCATION_TAG = "location";
		private boolean insideHospitalRefLocation;

		private static final String HOSPITAL_REF_MESSAGE_FAMILY_TAG = "message_family";
		private boolean insideHospitalRefMessageFamily;

		private static final String HOSPITAL_REF_OLD_REASON_CODE_TAG = "old_reason_code";
		private boolean insideHospitalRefOldReasonCode;

		private static final String HOSPITAL_REF_NEW_REASON_CODE_TAG = "new_reason_code";
		private boolean insideHospitalRefNewReasonCode;

		/**
		 * daString holds the first text chunk since the last tag boundary, and daStringBuffer is
		 * created only when a second chunk arrives; both are cleared at every start and end tag.
		 */
		private String daString;
		private StringBuffer daStringBuffer;

		/**
		 * Creates the handler; in debug mode the parsed xml is echoed to
		 * standard output.
		 */
		public RibMessagesHandler() throws SAXException {
			// out is opened only in debug mode; print relies on this and is called only when debug
			// is set.
			if (debug) {
				try {
					out = new OutputStreamWriter(System.out, "UTF8");
				} catch (IOException e) {
					throw new SAXException("Error getting output handle.", e);
				}
			}
		}

		@Override
		public void startDocument() throws SAXException {
			if (debug) {
				print("<?xml version=\"1.0\"?>\n");
			}
		}

		@Override
		public void startElement(String uri, String localName, String elementName, Attributes atts) throws SAXException {
			if (debug) {
				print("<" + localName);
				if (atts != null) {
					for (int i = 0, len = atts.getLength(); i < len; i++) {
						print(" " + atts.getLocalName(i) + "=\"" + atts.getValue(i) + "\"");
					}
				}
				print(">");
			}

			// Collected text is cleared at every start tag, so doCharacterStuff only sees text
			// since the last tag boundary. Inside messageData it is appended first, so text that
			// comes before a child element is kept.
			if (insideMessageData) {
				doCharacterStuff();
			}
			this.daString = null;
			this.daStringBuffer = null;

			// Once inside messageData, every start tag is copied as text, even names that match
			// known tags. The messageData tag itself reaches its own branch because the flag is
			// still false when it starts.
			if (insideMessageData) {
				appendMessageDataStartTag(messageDataBuffer, localName, atts);
			} else if (RIB_MESSAGES_TAG.equals(localName)) {
				insideRibMessages = true;
			} else if (PUBLISH_ET_NAME_TAG.equals(localName)) {
				insidePublishEtName = true;
			} else if (RIB_MESSAGE_TAG.equals(localName)) {
				insideRibMessage = true;
				// Every routingInfo, failure, hospitalRef and messageData that follows needs this
				// object, so those elements must sit inside a ribMessage.
				currentRibMessage = RibMessagesFactory.createRibMessage();
			} else if (FAMILY_TAG.equals(localName)) {
				insideFamily = true;
			} else if (TYPE_TAG.equals(localName)) {
				insideType = true;
			} else if (ID_TAG.equals(localName)) {
				insideId = true;
			} else if (RIB_MESSAGE_ID_TAG.equals(localName)) {
				insideRibMessageID = true;
			} else if (ROUTING_INFO_TAG.equals(localName)) {
				insideRoutingInfo = true;
				// The list is created lazily on the first routingInfo. Each later routingInfo adds
				// another entry, and currentRoutingInfo points at the newest one.
				List<RibMessageRoutingInfo> ribMessageRoutingInfoList = currentRibMessage.getRibMessageRoutingInfos();
				if (ribMessageRoutingInfoList == null) {
					ribMessageRoutingInfoList = new ArrayList<RibMessageRoutingInfo>();
					currentRibMessage.setRibMessageRoutingInfos(ribMessageRoutingInfoList);
				}
				RibMessageRoutingInfo routingInfo = RibMessagesFactory.createRibMessageRoutingInfo();
				ribMessageRoutingInfoList.add(routingInfo);
				currentRoutingInfo = routingInfo;
			} else if (PUBLISH_TIME_TAG.equals(localName)) {
				insidePublishTime = true;
			} else if (HOSPITAL_ID_TAG.equals(localName)) {
				insideHospitalID = true;
			} else if (FAILURE_TAG.equals(localName)) {
				insideFailure = true;
				List<RibMessageFailure> ribMessageFailureList = currentRibMessage.getRibMessageFailures();
				if (ribMessageFailureList == null) {
					ribMessageFailureList = new ArrayList<RibMessageFailure>();
					currentRibMessage.setRibMessageFailures(ribMessageFailureList);
				}
				RibMessageFailure failure = RibMessagesFactory.createRibMessageFailure();
				ribMessageFailureList.add(failure);
				currentFailure = failure;
			} else if (MESSAGE_DATA_TAG.equals(localName)) {
				insideMessageData = true;
				messageDataBuffer = new StringBuffer();
			} else if (CUSTOM_DATA_TAG.equals(localName)) {
				insideCustomData = true;
				customDataBuffer = new StringBuffer();
			} else if (CUSTOM_FLAG_TAG.equals(localName)) {
				insideCustomFlag = true;
			} else if (HOSPITAL_REF_TAG.equals(localName)) {
				insideHospitalRef = true;
				List<RibMessageHospitalRef> ribMessageHospitalRefList = currentRibMessage
						.getRibMessageHospitalRefs();
				if (ribMessageHospitalRefList == null) {
					ribMessageHospitalRefList = new ArrayList<RibMessageHospitalRef>();
					currentRibMessage.setRibMessageHospitalRefs(ribMessageHospitalRefList);
				}
				RibMessageHospitalRef ribMessageHospitalRef = RibMessagesFactory.createRibMessageHospitalRef();
				ribMessageHospitalRefList.add(ribMessageHospitalRef);
				currentRibMessageHospitalRef = ribMessageHospitalRef;
			} else if (ROUTING_INFO_NAME_TAG.equals(localName)) {
				insideName = true;
			} else if (ROUTING_INFO_VALUE_TAG.equals(localName)) {
				insideValue = true;
			} else if (ROUTING_INFO_DETAIL_TAG.equals(localName)) {

				// This throws a RuntimeException rather than a SAXException; getRibMessages still
				// wraps it the same way.
				if (!insideRoutingInfo) {
					throw new RuntimeException("Error: Element (" + localName
							+ ") cannot be added outside element (" + ROUTING_INFO_TAG + ") ");
				}
				insideDetail = true;

				RibMessageRoutingInfoDetail ribMessageRoutingInfoDetail = RibMessagesFactory
						.createRibMessageRoutingInfoDetail();

				// The detail is not attached to the routing info until its end tag.
				currentMessageRoutingInfoDetail = ribMessageRoutingInfoDetail;

			} else if (ROUTING_INFO_DETAIL_DTL_NAME_TAG.equals(localName)) {
				insideDtlName = true;
			} else if (ROUTING_INFO_DETAIL_DTL_VALUE_TAG.equals(localName)) {
				insideDtlValue = true;
			} else if (FAILURE_TIME_TAG.equals(localName)) {
				insideTime = true;
			} else if (FAILURE_LOCATION_TAG.equals(localName) && insideFailure) {
				// this logic is to handle the same xml tags found in two
				// parts of the document.
				insideFailureLocation = true;
			} else if (FAILURE_DESCRIPTION_TAG.equals(localName)) {
				insideDescription = true;
			} else if (HOSPITAL_REF_MESSAGE_NUM_TAG.equals(localName)) {
				insideHospitalRefMessageNum = true;
			} else if (HOSPITAL_REF_LOCATION_TAG.equals(localName) && insideHospitalRef) {
				insideHospitalRefLocation = true;
			} else if (HOSPITAL_REF_MESSAGE_FAMILY_TAG.equals(localName)) {
				insideHospitalRefMessageFamily = true;
			} else if (HOSPITAL_REF_OLD_REASON_CODE_TAG.equals(localName)) {
				insideHospitalRefOldReasonCode = true;
			} else if (HOSPITAL_REF_NEW_REASON_CODE_TAG.equals(localName)) {
				insideHospitalRefNewReasonCode = true;
			} else if (!insideMessageData) {
				throw new SAXException("Unknown element(" + localName
						+ ") encountered while parsing RibMessages.");
			} else {
				// got to handle unknown element appended to the message
				// data string buffer for later handling by virtue of
				// being in side the messageData pseudo tag.
				appendMessageDataStartTag(messageDataBuffer, localName, atts);
			}
		}

		@Override
		public void endElement(String uri, String localName, String elementName) throws SAXException {
			if (debug) {
				print("</" + localName + ">\n");
			}
			// Collected text is flushed before the flags are cleared, so the closing element's
			// text reaches its target while that element still counts as open.
			doCharacterStuff();

			// Inside messageData, every end tag except messageData's own is copied back as markup.
			if (insideMessageData && !MESSAGE_DATA_TAG.equals(localName)) {
				messageDataBuffer.append("</" + localName + ">");
			} else if (RIB_MESSAGES_TAG.equals(localName)) {
				insideRibMessages = false;
			} else if (PUBLISH_ET_NAME_TAG.equals(localName)) {
				insidePublishEtName = false;
			} else if (RIB_MESSAGE_TAG.equals(localName)) {
				insideRibMessage = false;
				// resetCurrent drops the per-message pointers and buffers so the next ribMessage
				// starts fresh; the inside* flags are cleared only by their own end tags.
				ribMessages.addRibMessage(currentRibMessage);
				resetCurrent();
			} else if (FAMILY_TAG.equals(localName)) {
				insideFamily = false;
			} else if (TYPE_TAG.equals(localName)) {
				insideType = false;
			} else if (ID_TAG.equals(localName)) {
				insideId = false;
			} else if (RIB_MESSAGE_ID_TAG.equals(localName)) {
				insideRibMessageID = false;
			} else if (ROUTING_INFO_TAG.equals(localName)) {
				insideRoutingInfo = false;
				currentRoutingInfo = null;
			} else if (PUBLISH_TIME_TAG.equals(localName)) {
				insidePublishTime = false;
			} else if (HOSPITAL_ID_TAG.equals(localName)) {
				insideHospitalID = false;
			} else if (FAILURE_TAG.equals(localName)) {
				insideFailure = false;
				currentFailure = null;
			} else if (MESSAGE_DATA_TAG.equals(localName)) {
				insideMessageData = false;
				// Example: <messageData>a<b x="1">c</b>d</messageData> gives "a" flushed at <b>,
				// then <b x="1">, then "c" flushed at </b>, then </b>, then "d" flushed here, so
				// the stored data is a<b x="1">c</b>d.
				currentRibMessage.setMessageData(messageDataBuffer.toString());
				messageDataBuffer = null;
			} else if (CUSTOM_DATA_TAG.equals(localName)) {
				insideCustomData = false;
				// Outside messageData, collected text is cleared at start tags without being
				// flushed, so text inside customData that comes before a nested element is not
				// kept.
				currentRibMessage.setCustomData(customDataBuffer.toString());
				customDataBuffer = null;
			} else if (CUSTOM_FLAG_TAG.equals(localName)) {
				insideCustomFlag = false;
			} else if (HOSPITAL_REF_TAG.equals(localName)) {
				insideHospitalRef = false;
				currentRibMessageHospitalRef = null;
			} else if (ROUTING_INFO_NAME_TAG.equals(localName)) {
				insideName = false;
			} else if (ROUTING_INFO_VALUE_TAG.equals(localName)) {
				insideValue = false;
			} else if (ROUTING_INFO_DETAIL_TAG.equals(localName)) {
				// The detail joins the routing info that is open when it closes;
				// currentRoutingInfo must be non-null here.
				currentRoutingInfo.addDetail(currentMessageRoutingInfoDetail);
				insideDetail = false;
				currentMessageRoutingInfoDetail = null;
			} else if (ROUTING_INFO_DETAIL_DTL_NAME_TAG.equals(localName)) {
				insideDtlName = false;
			} else if (ROUTING_INFO_DETAIL_DTL_VALUE_TAG.equals(localName)) {
				insideDtlValue = false;
			} else if (FAILURE_TIME_TAG.equals(localName)) {
				insideTime = false;
			} else if (FAILURE_LOCATION_TAG.equals(localName) && insideFailure) {
				insideFailureLocation = false;
			} else if (FAILURE_DESCRIPTION_TAG.equals(localName)) {
				insideDescription = false;
			} else if (HOSPITAL_REF_MESSAGE_NUM_TAG.equals(localName)) {
				insideHospitalRefMessageNum = false;
			} else if (HOSPITAL_REF_LOCATION_TAG.equals(localName) && insideHospitalRef) {
				insideHospitalRefLocation = false;
			} else if (HOSPITAL_REF_MESSAGE_FAMILY_TAG.equals(localName)) {
				insideHospitalRefMessageFamily = false;
			} else if (HOSPITAL_REF_OLD_REASON_CODE_TAG.equals(localName)) {
				insideHospitalRefOldReasonCode = false;
			} else if (HOSPITAL_REF_NEW_REASON_CODE_TAG.equals(localName)) {
				insideHospitalRefNewReasonCode = false;
			} else if (!insideMessageData) {
				throw new SAXException("Unknown element(" + localName
						+ ") encountered while parsing RibMessages.");
			} else {
				// got to handle unknown element appended to the message
				// data string buffer for later handling by virtue of
				// being in side the messageData pseudo tag.
				messageDataBuffer.append("</" + localName + ">");
			}

			// Clearing here keeps the text after an end tag from merging with text collected
			// earlier.
			this.daString = null;
			this.daStringBuffer = null;
		}

		@Override
		public void characters(char[] ch, int start, int len) throws SAXException {
			// SAX may deliver one run of text in several calls. For example, "abc" sent as "ab"
			// and then "c" sets daString to "ab" and then builds daStringBuffer as "abc"; each
			// chunk is echoed once in debug mode.
			if (debug && daString != null) {
				print(new String(ch, start, len));
			}
			if (daString == null) {
				daString = new String(ch, start, len);
				if (debug) {
					print(daString);
				}
			} else {

				if (daStringBuffer == null) {
					daStringBuffer = new StringBuffer();
					daStringBuffer.append(daString);
				}
				daStringBuffer.append(ch, start, len);
			}
		}

		private void doCharacterStuff() {
			// val stays null when no characters arrived since the last boundary, so an empty
			// element such as <family/> calls setFamily(null).
			String val = null;
			if (daStringBuffer != null) {
				val = daStringBuffer.toString();
			} else {
				val = daString;
			}

			// Text is stored only while RibMessages is open, and message fields only while a
			// ribMessage is open; text anywhere else is dropped.
			if (insideRibMessages) {
				if (insidePublishEtName) {
					ribMessages.setPublishetname(val);
				}

				if (insideRibMessage) {

					if (insideFamily) {
						currentRibMessage.setFamily(val);
					}

					if (insideType) {
						currentRibMessage.setType(val);
					}

					if (insideId) {
						currentRibMessage.setBusinessObjectId(val);
					}

					if (insideRibMessageID) {
						currentRibMessage.setRibmessageID(val);
					}

					if (insideRoutingInfo) {
						if (insideName) {
							currentRoutingInfo.setName(val);
						}

						if (insideValue) {
							currentRoutingInfo.setValue(val);
						}

						if (insideDetail) {

							if (insideDtlName) {
								currentMessageRoutingInfoDetail.setDtlName(val);
							}
							if (insideDtlValue) {
								currentMessageRoutingInfoDetail.setDtlValue(val);
							}
						}
					}

					if (insidePublishTime) {
						currentRibMessage.setPublishTime(val);
					}

					if (insideHospitalID) {
						currentRibMessage.setHospitalID(val);
					}

					if (insideFailure) {
						if (insideTime) {
							// An empty time element gives a null text value, which parseDate turns
							// into a null failure time.
							currentFailure.setFailureTime(parseDate(val));
						}

						if (insideFailureLocation) {
							currentFailure.setLocation(val);
						}

						if (insideDescription) {

							String currentDescription = currentFailure.getDescription();

							// Several description elements in one failure are joined: "ab"
							// followed by "cd" gives "abcd".
							if (currentDescription == null) {
								currentFailure.setDescription(val);
							} else {
								currentFailure.setDescription(currentDescription.concat(val));
							}
						}
					}

					// The null check skips boundaries that had no text, so nothing is appended for
					// them.
					if (insideMessageData && val != null) {
						messageDataBuffer.append(val);
					}

					if (insideCustomData && val != null) {
						customDataBuffer.append(val);
					}

					if (insideCustomFlag) {
						currentRibMessage.setCustomFlag(val);
					}

					if (insideHospitalRef) {
						if (insideHospitalRefMessageNum) {
							currentRibMessageHospitalRef.setHospitalRefNum(val);
						}
						if (insideHospitalRefLocation) {
							currentRibMessageHospitalRef.setLocation(val);
						}
						if (insideHospitalRefMessageFamily) {
							currentRibMessageHospitalRef.setMessageFamily(val);
						}
						if (insideHospitalRefOldReasonCode) {
							currentRibMessageHospitalRef.setOldReasonCode(val);
						}
						if (insideHospitalRefNewReasonCode) {
							currentRibMessageHospitalRef.setNewReasonCode(val);
						}
					}
				}
			}

		}

		@Override
		public void warning(SAXParseException e) throws SAXException {
			// Warnings are logged with their stack trace, and parsing continues.
			LOG.warn(e.getMessage(), e);
		}

		@Override
		public void error(SAXParseException e) throws SAXException {
			// Recoverable errors, validity errors included, are logged with their message only,
			// and parsing continues. fatalError is not overridden, so DefaultHandler rethrows it.
			LOG.warn("Warn: " + e.getMessage());
		}

		/**
		 * Called after each message is stored, so children, buffers and detail pointers never leak
		 * into the next message.
		 */
		private void resetCurrent() {
			currentRibMessageHospitalRef = null;
			currentMessageRoutingInfoDetail = null;
			currentRoutingInfo = null;
			currentFailure = null;
			currentRibMessage = null;
			messageDataBuffer = null;
			customDataBuffer = null;
		}

		/**
		 * Flushes after every write so the echo keeps pace with the parse. This needs out, which
		 * exists only in debug mode.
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
		 * ribMessages is created from the factory with the handler; the null check is aimed at a
		 * null result from that factory call.
		 */
		public RibMessages getRibMessages() {
			if (ribMessages == null) {
				throw new RuntimeException("Error: Unable to parse xml");
			}
			return ribMessages;
		}

		/**
		 * Null input returns null. A ParseException or a null result from the formatter becomes a
		 * RuntimeException naming the input text and the expected pattern.
		 */
		private Date parseDate(String timeStr) {
			Date localDate = null;

			if (timeStr != null) {
				try {
					localDate = RibMessagesUnmarshaller.timestampFormat.parse(timeStr);
				} catch (ParseException e) {
					e.printStackTrace();
					throw new RuntimeException("Error: Unable to parse " + timeStr
							+ " to Date format " + RibMessagesUnmarshaller.dateFormat);
				}
				if (localDate == null) {
					throw new RuntimeException("Error: Unable to parse " + timeStr
							+ " to Date format " + RibMessagesUnmarshaller.dateFormat);
				}
			}
			return localDate;
		}
	}
}
