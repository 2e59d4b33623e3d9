/*
 * Holds the adapters of one type. The list is built either from a ready array or from an XML
 * status document that is parsed lazily with a validating SAX parser. Each "adapter" element
 * becomes an AdapterInfo with its JMS server id and scope flag, and the results are ordered by id.
 * A static table, shared by every instance, records when each adapter id was first seen running,
 * so start times carry over from one list to the next. For an XML-built list, getAdapterListSize
 * must be called before getAdapter, because only the size call stores the parsed array.
 */
package com.norvivan.rib.management.adapters.model;

import com.norvivan.rib.j2ee.AdapterSelectionManager;
import com.norvivan.rib.j2ee.AdaptorClassDef;
import com.norvivan.rib.j2ee.AdaptorInstance;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdapterList
    implements Serializable
{
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/model/AdapterList.java,v 1.10 2008/08/01 12:21:35 devfour Exp $";
	
	protected transient Logger LOG = LoggerFactory.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;
    private AdapterInfo[] adapters;
    private String adapterTypeName;
    private String adapterXml;
    /**
     * This map is keyed by adapter id. Because it is static, it is shared across all lists and
     * threads and is not part of the serialized form. Hashtable synchronizes each single call.
     */
    private static Hashtable<String, Date> startTime = new Hashtable<String, Date>();
    private transient SAXParser parser;
    private static SAXParserFactory factory;
    /**
     * The factory is configured once for the class, and every parser it creates requests
     * validation and ignores namespaces.
     */
    static
    {
        factory = SAXParserFactory.newInstance();
        factory.setValidating(true);
        factory.setNamespaceAware(false);
    }

    public AdapterList(String adapType, String adapXml)
    {
    	LOG.debug(VERSION_STR);
        adapterTypeName = adapType;
        adapterXml = adapXml;
    }
    
    public AdapterList(String adapType, AdapterInfo[]  adapters)
    {
    	LOG.debug(VERSION_STR);
        adapterTypeName = adapType;
        this.adapters = adapters;
        
    }

    /**
     * The handler collects results in a map keyed by id, so when an id is repeated, only the last
     * element for it is kept.
     */
    private class AdapterListHandler
        extends DefaultHandler
    {

	
        Map<String,AdapterInfo> adapterInfoMap = new HashMap<String,AdapterInfo>();

        public void startElement(String ns, String localName, String elementName, Attributes atts)
        {
            AdapterInfo adapinfobj = null;
            if(elementName.equals("adapter"))
            {
                Date start_time = startTime.get(atts.getValue("id"));
                // Start time rules. A running adapter with no recorded time is stamped now. A
                // non-running adapter loses its record. Example: id "a" seen running at t1 gets t1
                // and keeps it on later running reports; one report of "stopped" clears it, and
                // the next running report stamps a new time.
                if(start_time == null && atts.getValue("state").equalsIgnoreCase("running"))
                {
                    startTime.put(atts.getValue("id"), new Date());
                    start_time = new Date();
                } else
                if(start_time != null && !atts.getValue("state").equalsIgnoreCase("running"))
                {
                    startTime.remove(atts.getValue("id"));
                    start_time = null;
                }
				String adapterInstance = atts.getValue("id");
				// The adapter id is turned into its class definition only so the scope check below
				// can be made.
				AdaptorClassDef adapterClassDef = new AdaptorInstance(adapterInstance).getAdaptorClassDef();
					adapinfobj = new AdapterInfo(atts.getValue("id"), atts.getValue("name"), atts
                    		.getValue("state"), start_time, 
                		ManagedAdaptersFactory.getInstance().getJmsServerID(new AdaptorInstance(adapterInstance)),
                		AdapterSelectionManager.currentInstance().isAdapterClassDefInScope(adapterClassDef));
               
                adapterInfoMap.put(atts.getValue("id"), adapinfobj);
            }
        }

    }
     
    private AdapterInfo[] getAdapters()
        throws Exception
    {
        
    	try
        {
            AdapterInfo[] adapters_list = null;
            // When a ready array exists, it is returned as it is and no XML is parsed.
            if(adapters == null)
            {
                AdapterListHandler handler = new AdapterListHandler();
                // A new parser is created for each parse and kept in a transient field, so it is
                // never serialized.
                parser = factory.newSAXParser();
                if (LOG.isDebugEnabled()) {
                	LOG.debug(VERSION_STR);
					
                	LOG.debug("xml parser class ="+parser.getClass().getName());               
                }

                parser.parse(new InputSource(new StringReader(adapterXml)), handler);
                // TreeMap orders entries by the natural string order of their ids; for example,
                // "a_10" comes before "a_2".
                Map<?, ?> sortedMap = new TreeMap(handler.adapterInfoMap);
                adapters_list = sortedMap.values().toArray(new AdapterInfo[sortedMap.values().size()]);
            } else
            {
            	LOG.debug("Returning cached adapter list.");               
                adapters_list = adapters;
            }
            
            return adapters_list;
        }
        catch(ParserConfigurationException e)
        {
            LOG.error("The underlying parser does not support the requested features.", e);            
            throw new Exception("The underlying parser does not support the requested features.....................");
        }
        catch(SAXException e)
        {
            LOG.error("Error occurred during parsing.", e);			
            throw new Exception("Error occurred during parsing................. ");
        }
        catch(IOException e)
        {
			LOG.error("Error getting output handle.", e);           
            throw new Exception("Error getting output handle...............");
        }
    }

    /**
     * The first call parses the XML (when there is no ready array) and stores the result, so later
     * calls reuse that array. A document with no adapter elements gives 0.
     */
    public int getAdapterListSize()
    	throws Exception {
        if(adapters == null)
            adapters = getAdapters();
        return adapters == null ? 0 : adapters.length;
    }
    
   
    /**
     * The adapters array must already be filled. For an XML-built list that has not yet been
     * sized, this throws NullPointerException, and an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public AdapterInfo getAdapter(int index)
    {
        return adapters[index];
    }
    
    /**
     * LOG is transient and is null after deserialization, so it is recreated here. adapterXml is
     * serialized, so a deserialized list that was never sized can still parse.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        LOG = LoggerFactory.getLogger(this.getClass());
    }

    public String getAdapterTypeName()
    {
        return adapterTypeName;
    }
}
