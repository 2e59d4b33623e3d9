package com.norvivan.rib.collab;

import com.norvivan.rib.translate.OracleArrayField;
import com.norvivan.rib.translate.OracleField;
import com.norvivan.rib.translate.OracleFieldMap;
import com.norvivan.rib.translate.OracleStructField;
import com.norvivan.rib.translate.OracleType;
import com.norvivan.rib.util.XMLDate;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.sql.STRUCT;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLToOracleObjectParser is the base XMLToAnyObjectParser for Oracle based DAOs
 * that parses an incoming XML message from a Collaboration messaging source and converts this
 * payload into an Oracle STRUCT object to be sent to the database as a
 * parameter to a stored procedure.
 *
 * @see	DefaultHandler
 * @see	OracleStructField
 * @see	OracleArrayField
 * @see	OracleField
 * @see	OracleFieldMap
 */

public abstract class XMLToOracleObjectParser extends DefaultHandler {

    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/XMLToOracleObjectParser.java,v 1.18 2010/04/30 21:02:49 devlead Exp $";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private OracleFieldMap currentFields;
    /**
     * Holds the enclosing field maps of the element being parsed; an empty stack at an end tag
     * means the outermost struct is closing.
     */
    private Stack<OracleFieldMap> context;   // stores a stack of FieldMaps (including currentFields)
    /**
     * Cleared at every start tag, so whitespace between a parent's start tag and its first child
     * never reaches a leaf value.
     */
    private StringBuffer currentContext;     // stores the value of a potential field until the parser calls endElement() at which point putValue(currentContext) is called
    private XMLDate currentDateBuffer;      //  stores the y, m, d, h, m, s values to allow partial Date field population

    protected Connection dbConn;

    private STRUCT headerStruct;  // stores struct to be handed back after endDocument()
    private boolean gotAnyDateString;

    public XMLToOracleObjectParser() {
        logger.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/XMLToOracleObjectParser.java,v 1.18 2010/04/30 21:02:49 devlead Exp $");
        context = new Stack<OracleFieldMap>(); // A new stack is instantiated
        currentContext = new StringBuffer();
        currentDateBuffer = new XMLDate();
        gotAnyDateString = false;
    }


    private static final Set<String> dateSet = new HashSet<String>();

    static {
        dateSet.add("month");
        dateSet.add("day");
        dateSet.add("year");
        dateSet.add("hour" );
        dateSet.add("minute");
        dateSet.add("second");
    }


    /**
     * Receive an object for locating the origin of SAX document events.
     *
     * @param locator The locator object
     */
    public void setDocumentLocator(Locator locator) {
    }
    /**
     * This is called when the document starts
     *
     * @throws SAXException
     */
    public void startDocument() throws SAXException {
    }
    /**
     * This is called when the document ends.
     *
     * @throws SAXException
     */
    public void endDocument() throws SAXException {
    }

    /**
     * Begin/End the scope of a prefix-URI Namespace mapping.
     *
     * @param prefix The Namespace prefix being declared
     * @param uri The Namespace URI the prefix is mapped
     * @throws SAXException exception raised during parsing
     */
    public void startPrefixMapping(String prefix, String uri) throws SAXException{
    }

    public void endPrefixMapping (String prefix) throws SAXException{
    }

    /**
     * This method is called by the parser when an element is detected. The
     * current FieldMap is appended to the stack as a broken link of the
     * overall structure. The new FieldMap is "looked-up" and placed as the
     * new current FieldMap to be populated.
     *
     * @see	OracleStructField
     * @see	OracleArrayField
     * @see	OracleField
     * @see	OracleFieldMap
     * @param namespaceURI The Namespace URI, or the empty string if the
     *        element has no Namespace URI or if Namespace
     *        processing is not being performed.
     * @param localName The local name (without prefix), or the
     *        empty string if Namespace processing is not being
     *        performed.
     * @param qualifiedName The qualified XML 1.0 name (with prefix), or the
     *        empty string if qualified names are not available.
     * @param attributes The attributes attached to the element.  If
     *        there are no attributes, it shall be an empty
     *        Attributes object.
     * @throws SAXException Any SAX exception, possibly
     *            wrapping another exception.
     * @see org.xml.sax.Attributes
     * @see org.xml.sax.helpers.AttributesImpl
     */
    public void startElement(String ns, String name, String qname, Attributes attrs) throws SAXException {
        // An element with its own field map opens a new nesting level; every other element is
        // treated as a leaf and handled in endElement.
        if( logger.isDebugEnabled() )
        {
            StringBuilder sb = new StringBuilder();
            sb.append("startElement begin");
            sb.append(" namespaceURI(").append(ns).append(")");
            sb.append(" localName(").append(name).append(")");
            sb.append(" qualifiedName(").append(qname).append(")");
            sb.append(" Attributes(").append(attrs).append(").");
            logger.debug(sb.toString());
        }
        if(containsFieldMap(name)) {
            if (logger.isDebugEnabled()) {
                logger.debug("containsFieldMap: " + name);
            }
            OracleFieldMap tempFields = getFieldMap(name);
            // The outermost element has no parent map to push.
            if(currentFields != null) {
                context.push(currentFields);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("temp fields " + (tempFields == null ? "null": "not null"));
            }
            currentFields = tempFields;
        }
        // Character data collected before this tag belongs to no leaf, so it is discarded here.
        int len = currentContext.length();
        if (len > 0) {
            currentContext.delete(0, len);
        }
        logger.debug("startElement end.");
    }

    /**
     * This is called when the document end tag is encountered. An Oracle STRUCT
     * object is constructed at this point by looking up the value map.
     *
     * SAX parsers are required to report element endings even when starting tags
     * are immediately followed by ending tags, as in the case of an empty element.
     *
     * @param namespaceURI The Namespace URI, or the empty string if the
     *        element has no Namespace URI or if Namespace
     *        processing is not being performed.
     * @param localName The local name (without prefix), or the
     *        empty string if Namespace processing is not being
     *        performed.
     * @param qualifiedName The qualified name (with prefix), or the
     *        empty string if qualified names are not available.
     * @throws SAXException exception raised during parsing
     */
    public void endElement(String ns, String name, String qname) throws SAXException {
        if( logger.isDebugEnabled() ) {
            StringBuilder sb = new StringBuilder();
            sb.append("endElement begin");
            sb.append(" namespaceURI(").append(ns).append(")");
            sb.append(" localName(").append(name).append(")");
            sb.append(" qualifiedName(").append(qname).append(")").append(".");
            logger.debug(sb.toString());
        }
        try {
            //find the right OA object to create
            if(containsFieldMap(name)) {

                logger.debug("XMLToOracleObjectParser: containsFieldMap(...) is true");
                // when we encounter an endelement we pop the next map from the stack
                // set the OF data and proceed - If we find a Top level struct
                // with the Array field (OracleArrayField) we construct a STRUCT and add it
                // to the OracleStructField
                if(context.isEmpty())
                {
                    logger.debug("XMLToOracleObjectParser: context.isEmpty() is true");
                    try
                    {
                        // dbConn must be set through setDBConnection before parsing, since the
                        // struct is built on that connection.
                        headerStruct = currentFields.getStruct(dbConn, true);
                        currentFields = null;
                    }
                    catch(Exception x)
                    {
                        x.printStackTrace();
                        throw new RuntimeException(x.toString());
                    }
                } else {
                    logger.debug("XMLToOracleObjectParser: context.isEmpty() is false");
                    OracleFieldMap parentMap = context.pop();
                    try {
                        // the element is either an entry of an array field (name + "_TBL")
                        // or a single struct field of the parent
                        OracleArrayField oaf = (OracleArrayField)parentMap.getField(name + "_TBL");
                        if (oaf == null) {
                            OracleStructField osf = (OracleStructField) parentMap.getField(name);
                            if(osf == null)
                                throw new RuntimeException("Parsing ERROR: Unable to find a Field: " + name + " within struct: " + parentMap.getDescriptorName());

                                osf.setData(currentFields.getOracleData(true));
                        } else {
                            oaf.addData(currentFields.getStruct(dbConn, true));
                        }
                    } catch (Throwable x) {
                        String eMsg = "Unable to extract Oracle Object for name(" + name + ").";
                        logger.error(eMsg, x);
                        throw new RuntimeException(eMsg, x);
                    }
                    // Restores the parent map, undoing the switch made in startElement for this
                    // element.
                    currentFields = parentMap;
                }
            } else {
                // this is a leaf node - set the value
                logger.debug("Handling leaf node");
                // Leaf values go into the current field map; the buffer is emptied so the next
                // sibling starts clean.
                handle_leafNode(name, currentContext.toString());
                currentContext.delete(0, currentContext.length());
            }
        } catch( Throwable e ) {
            //
            // All details will be logged but it's worth noting what tag it was.
            //
            String msg = "Unable to parse xml for element namespace(" + ns + ") localname(" + name + ") qualified name(" + qname + ")";
            logger.error(msg, e);
            // SAX callbacks may only throw SAXException, so failures are wrapped unchecked. Inner
            // errors get wrapped again here with the element's names.
            throw new RuntimeException(msg + " : " + e.getMessage(), e);
        }

        logger.debug("endElement end.");
    }

    /**
     * Handle leaf Node Value allocation if not empty
     *
     * @param nodeName --
     * @param nodeValue --
     */
    private void handle_leafNode(String nodeName, String nodeValue)
            throws DatatypeConfigurationException, ParseException {
        if (logger.isDebugEnabled()) {
            logger.debug("Current value for nodeName("+nodeName+") is nodeValue("+nodeValue+")");
            if (isTraceEnabled()) logger.trace("Value of currentFieldMap\n("+currentFields+")");
        }
        // A leaf outside any mapped element has no field map to receive it.
        if ( currentFields == null ) {
            throw new NullPointerException("Current Field for nodeName("+nodeName+") is null.");
        }
        OracleField oracleField = currentFields.getOracleField( nodeName );
        // Unknown names and blank or whitespace-only values are ignored, and the field keeps
        // whatever it held.
        if( oracleField != null && !nodeValue.trim().equals(""))
        {
            logger.debug("Setting value for nodeName("+nodeName+")");

            if(oracleField.getOracleType() == OracleType.DATE)
            {

               logger.debug("Found a Date field ("+nodeName+") with an incoming value +("+nodeValue+").");

               DatatypeFactory df = DatatypeFactory.newInstance();
               DateFormat formatter;
               Date date;
               // Only the yyyy-MM-ddTHH:mm:ss prefix is parsed; trailing fractions or offsets are
               // ignored. Text not starting with that form raises ParseException.
               formatter = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
               date = new Date(formatter.parse(nodeValue).getTime());
               // The formatted string has no zone, so the calendar and Timestamp use the JVM
               // default zone and keep the incoming wall-clock time.
               XMLGregorianCalendar xcWitSDF = df.newXMLGregorianCalendar(formatter.format(date));
               GregorianCalendar wcal = xcWitSDF.toGregorianCalendar();
               Timestamp ts = new Timestamp(wcal.getTimeInMillis());

               //set the original value
               oracleField.putValue(ts.toString());

               // The value is Timestamp's text form, e.g. "yyyy-mm-dd hh:mm:ss.0" for whole
               // seconds.
               logger.debug("Setting ("+nodeName+") without any Timezone conversion as-is +("+ts.toString()+").");
            }
            else if (oracleField.getOracleType() == OracleType.ARRAY) {
                // Year-month with optional day and time; matches() requires the whole value to
                // fit.
                String regex = "^([0-9]{4})(-(?:1[0-2]|0?[1-9])(-(?:3[01]|[12][0-9]|0[1-9])?)?)([T]+((?:2[0-3]|[01][0-9])(:(?:[0-5][0-9])(:(?:[0-5][0-9])?)?)?))?";
                logger.debug("Node Value::"+nodeValue);
                // Full timestamps with a three-digit fraction and a colon-separated offset, e.g.
                // form "....-..-..T..:..:...mmm+hh:mm"; fraction and offset are dropped on
                // reformat.
                Pattern p = Pattern.compile("(....-..-..T..:..:..[.]...[+-]..):(..)");
                Matcher m = p.matcher(nodeValue);
                // Date-like array entries are stored as "yyyy-MM-dd HH:mm:ss"; any other value is
                // appended unchanged.
                if (nodeValue.matches(regex) || m.matches()) {
                    // date-like values are reformatted without any time zone conversion
                    DateFormat formatter;
                    DatatypeFactory.newInstance();
                    formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date dt;
                    try {
                        dt = formatter.parse(nodeValue);
                        logger.debug("Node Value after parsing" + nodeValue);
                        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        ((OracleArrayField) oracleField).addData(formatter.format(new Date(dt.getTime())));
                    } catch (ParseException e) {
                        // A matching value lacking the full date and time fails here and is
                        // rethrown, so the element fails in endElement.
                        throw new ParseException(e.getMessage(), 1);
                    }
                }
                else {
                    ((OracleArrayField) oracleField).addData(nodeValue);
                }
            } else {
                oracleField.putValue(nodeValue);
            }
        }
        else {
            logger.debug("Did not set value for nodeName("+nodeName+") as it is null.");
        }
    }

    private boolean isTraceEnabled() {
        //
        // are we in trace mode?
        //
        final String sysProp = "log4j.trace";
        // Dumping the field map needs both the system property set to true and trace level
        // enabled.
        return Boolean.getBoolean(sysProp) && logger.isTraceEnabled();
    }

    /**
     * Receive notification of character data.  The parser may make
     * multiple calls to this method for any single chunk of character
     * data (multiple chunks in element). Hence, a stringbuffer is utilized
     * to build the element value.
     *
     * @param ch The characters from the XML document.
     * @param start The start position in the array.
     * @param length The number of characters to read from the array.
     * @throws SAXException Any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.helpers.AttributesImpl
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may deliver one text node in several chunks, so they are appended rather than
        // replaced.
        currentContext.append(ch, start, length);
    }
    /**
     * Receive notification of ignorable whitespace in element content.
     * Validating Parsers must use this method to report each chunk of
     * whitespace in element content.
     *
     * @param ch The characters from the XML document.
     * @param start The start position in the array.
     * @param length The number of characters to read from the array.
     * @throws SAXException Any SAX exception, possibly wrapping another exception.
     */
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }
    /**
     * SAX method that is part of the document interface.
     * Called based upon the interpretation of the underlying parser.
     *
     * @param target The target
     * @param data The data or <code>null</code> if none was supplied.
     * @throws SAXException Any SAX exception, possibly wrapping another exception.
     */
    public void processingInstruction(String target, String data) throws SAXException {
    }
    /**
    * Receive notification of a skipped entity.
     *
     * @see org.xml.sax.SAXException
     * @see org.xml.sax.Parser
     * @see org.xml.sax.helpers.AttributesImpl
     *
     * @param name The name of the skipped entity. If it is a parameter entity,
     *             the name will begin with '%'.
     * @throws SAXException Any SAX exception, possibly
     *                            wrapping another exception.
     */
    public void skippedEntity(java.lang.String name) throws SAXException {
    }

    /**
     * Return the final STRUCT object after endDocument
     * @return headerStruct the STRUCT object
     */
    public STRUCT getStruct() {
        if ( logger.isDebugEnabled() ) {
            logger.debug("XMLToOracleObjectParser.getStruct() - headerStruct = "+headerStruct);
        }
        return headerStruct;
    }

    /**
     * Provide a connection to the parser
     * @param conn the database connection
     */
    public void setDBConnection(Connection conn) {
        this.dbConn = conn;
    }

    /**
     * cleans up the instance for reuse
     *
     */
    public void cleanup() {
        // Resets all per-document state so the instance can parse another message.
        headerStruct = null;  // stores struct to be handed back after endDocument()
        int contextLen = currentContext.length();
        if (contextLen > 0) {
            currentContext.delete(0, contextLen);
        }
        currentFields = null;
        context.clear();
        if ( currentDateBuffer != null ) {
            gotAnyDateString = false;
            currentDateBuffer.reset();
        }
        // The connection is released here; setDBConnection must be called again before the next
        // parse.
        dbConn = null;
    }


    /**
     * Tells whether the given tag expects a date value.
     *
     * @param tagName the name of the xml element
     * @return true if the tag expects a date
     */
    protected boolean isTagExpectingDate(String tagName) {
        //
        // Default implementation returns false
        //
        return false;
    }


    /**
     * Indicates to the subclass that it needs to construct any descriptors
     *
     * @param conn
     * @throws SQLException
     */
    public abstract void constructDescriptors(Connection conn) throws SQLException;


    /**
     * Returns true if the Entity Name has an Oracle Field Map already created
     *
     * @param entityName the name of the xml element that needs an Oracle equivalent
     * @return true if the element has a fieldmap
     */
    protected abstract boolean containsFieldMap(String entityName);

    /**
     * returns the Oracle fieldmap for the name
     * @param name fieldname
     * @return Oracle field map if one was found.
     */
    protected abstract OracleFieldMap getFieldMap(String name);


}
