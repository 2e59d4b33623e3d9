/*
 * Fetches the current logger configuration as XML from an MBean operation, turns each rib-logger
 * element into a LogInfo, and caches the array for indexed access. getLoggerSize loads that array
 * on first call and rereads a comma-separated property naming adapters whose log levels must not
 * be updated; isCustomerFlow matches logger names against that list. getLoggerSize or getLoggers
 * must run before getLogger(int) and isCustomerFlow, because both read state those calls set. One
 * parser factory is shared by all instances and set up once to skip external entities and DTDs.
 */
package com.norvivan.rib.log.monitor.model;

import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LoggerList implements Serializable
{
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/log/monitor/model/LoggerList.java,v 1.9 2010/11/23 07:17:37 devuser2 Exp $";
    protected final Logger LOG = LoggerFactory.getLogger(getClass());
    /**
     * Static, so the feature settings made below apply to every parse.
     */
    private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

    static
    {
        // Do not resolve external entities or DTDs in the parsed logger XML.
        try
        {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (ParserConfigurationException e)
        {
            // The parser does not support these features; keep its defaults.
        }
        // XInclude is turned off and entity references are left unexpanded for the same reason.
        documentBuilderFactory.setXIncludeAware(false);
        documentBuilderFactory.setExpandEntityReferences(false);
    }

    /**
     * The property under this key holds a comma-separated list of adapter names.
     */
    private static final String DISABLE_LOG_LEVEL_UPDATES_KEY = "disableLogLevelUpdatesForAdapter";
    /**
     * Null until populateAdapterNamesToDisableUpdate finds a non-empty property; when the property
     * is absent later, the previous list is kept.
     */
    List<String> adapterNameList = null;
    
    public LoggerList()
    {
        super();
        LOG.debug(VERSION_STR);
    }

    private static final long serialVersionUID = 1L;

    /**
     * Cache filled by getLoggers and read by getLogger(int) and getLoggerSize.
     */
    private LogInfo[] loggers;


    /**
     * Each call invokes the MBean again and replaces the cache; on failure the stack trace is
     * printed, the same exception is rethrown and the cache keeps its previous value.
     */
    public LogInfo[] getLoggers() throws Exception
    {
        final List<LogInfo> loggers = new ArrayList<LogInfo>();

        try
        {
            final String mbeanDomainName = RibProperties.getInstance().getRibAppName();
            // The result is cast to String; any other result type raises ClassCastException, which
            // the catch rethrows.
            String loggersXml = (String)MBeanAbstractFactory.invokeMBeanMethod("findCurrentLoggersAsXML", mbeanDomainName, "name=ribLogManager", null, null);
            populateLoggerList(loggers, loggersXml);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Operation findCurrentLoggersAsXML invoked successfully got:" + loggersXml);
            }

            // The array keeps the document order of the rib-logger elements.
            this.loggers = loggers.toArray(new LogInfo[loggers.size()]);
            return this.loggers;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Reads the name, level and effectiveLevel children of each rib-logger element, matching tag
     * names case-insensitively; a later duplicate child overwrites an earlier one. A LogInfo for
     * every element is appended to the given list in document order, and that same list is
     * returned. Names are also sorted into otherLoggers and adaptersNameSet, both local to this
     * method.
     */
    private static List<?> populateLoggerList(List<LogInfo> loggers, String loggersXml) throws IOException, ParserConfigurationException, SAXException
    {
        List<LogInfo> otherLoggers = new ArrayList<LogInfo>();
        // Case-insensitive ordering, so "Foo" and "foo" count as one adapter.
        Set<String> adaptersNameSet = new TreeSet<String>(new Comparator<String>() {
            public int compare(String first, String second)
            {
                String aStr, bStr;
                aStr = first;
                bStr = second;
                return aStr.compareToIgnoreCase(bStr);
            }
        });

        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        InputSource inputSource = new InputSource(new StringReader(loggersXml));
        Document document = documentBuilder.parse(inputSource);
        NodeList loggerNodesLst = document.getElementsByTagName("rib-logger");
        for (int loggerCnt = 0 ; loggerCnt < loggerNodesLst.getLength() ; loggerCnt++)
        {
            Node loggerNode = loggerNodesLst.item(loggerCnt);
            NodeList loggerNodeElementsLst = loggerNode.getChildNodes();
            // Starts as "" so the name checks and substring below never see null when a logger has
            // no name child.
            String loggerName = "";
            String level = null;
            String effectiveLevel = null;
            String inheritedLevel = null;
            for (int loggerElementsCnt = 0 ; loggerElementsCnt < loggerNodeElementsLst.getLength(); loggerElementsCnt++)
            {
                Node subnode = loggerNodeElementsLst.item(loggerElementsCnt);
                if("name".equalsIgnoreCase(subnode.getNodeName()))
                {
                    loggerName = subnode.getTextContent();
                }
                if("level".equalsIgnoreCase(subnode.getNodeName()))
                {
                    level = subnode.getTextContent();
                    // The level element is expected to carry an inherited attribute; its text is
                    // passed on unchanged.
                    inheritedLevel = subnode.getAttributes().getNamedItem("inherited").getNodeValue();
                }
                if("effectiveLevel".equalsIgnoreCase(subnode.getNodeName()))
                {
                    effectiveLevel = subnode.getTextContent() ;
                }

            }
            // Missing level or effectiveLevel stay null and are resolved by the LogInfo getters; a
            // missing inherited value stays null.
            LogInfo logInfo = new LogInfo(loggerName, level, effectiveLevel, inheritedLevel);
            
            if (loggerName.equalsIgnoreCase("root") ||
                loggerName.equalsIgnoreCase("norvivan") ||
                loggerName.equalsIgnoreCase("norvivan.management"))
            {
                otherLoggers.add(logInfo);
            }
            else
            {
                // Keeps the last dot-separated segment: "a.b.c_sub_x" gives "c_sub_x"; a name with
                // no dot is kept whole, since lastIndexOf returns -1.
                adaptersNameSet.add(loggerName.substring(loggerName.lastIndexOf(".") + 1, loggerName.length()));
            }
            loggers.add(logInfo);
        }
        return loggers;
    }

  
    /**
     * Puts otherLoggers first, then the pub, sub, tafr and hosp groups in that order, with
     * adapters in the set's case-insensitive order. Each adapter joins only the first group whose
     * marker it contains, so "x_pub_sub_y" goes to pub.
     */
    private static List<LogInfo> mergeAndSortLoggers(List<LogInfo> allLoggers, 
                                                     List<LogInfo> otherLoggers, 
                                                     Set<String> adaptersNameSet )
    {
        List<LogInfo> loggers = new ArrayList<LogInfo>();
        List<LogInfo> pubLoggers = new ArrayList<LogInfo>();
        List<LogInfo> subLoggers = new ArrayList<LogInfo>();
        List<LogInfo> hospLoggers = new ArrayList<LogInfo>();
        List<LogInfo> tafrLoggers = new ArrayList<LogInfo>();
        for (int i = 0; i < otherLoggers.size(); i++)
        {
            loggers.add(otherLoggers.get(i));
        }
        String[] adapters = new String[adaptersNameSet.size()];
        adaptersNameSet.<String> toArray(adapters);
        for (int i = 0; i < adapters.length; i++)
        {
            String adapter = adapters[i];
            if (adapter.indexOf("_pub_") != -1)
            {
                // One lookup each for the system, audit and timings loggers of this adapter.
                pubLoggers.add(getLogger(allLoggers, adapter, "system"));
                pubLoggers.add(getLogger(allLoggers, adapter, "audit"));
                pubLoggers.add(getLogger(allLoggers, adapter, "timings"));
            }
            else if (adapter.indexOf("_sub_") != -1)
            {
                subLoggers.add(getLogger(allLoggers, adapter, "system"));
                subLoggers.add(getLogger(allLoggers, adapter, "audit"));
                subLoggers.add(getLogger(allLoggers, adapter, "timings"));
            }
            else if (adapter.indexOf("hosp") != -1)
            {
                // An empty type makes getLogger match by adapter name or by "hosp" alone.
                hospLoggers.add(getLogger(allLoggers, adapter, ""));
                hospLoggers.add(getLogger(allLoggers, adapter, ""));
            }
            else if (adapter.indexOf("_tafr_") != -1)
            {
                tafrLoggers.add(getLogger(allLoggers, adapter, "system"));
                tafrLoggers.add(getLogger(allLoggers, adapter, "audit"));
                tafrLoggers.add(getLogger(allLoggers, adapter, "timings"));
            }
        }
        for (int i = 0; i < pubLoggers.size(); i++)
        {
            loggers.add(pubLoggers.get(i));
        }
        for (int i = 0; i < subLoggers.size(); i++)
        {
            loggers.add(subLoggers.get(i));
        }
        for (int i = 0; i < tafrLoggers.size(); i++)
        {
            loggers.add(tafrLoggers.get(i));
        }
        for (int i = 0; i < hospLoggers.size(); i++)
        {
            loggers.add(hospLoggers.get(i));
        }
        return loggers;
    }

    
    /**
     * Linear scan that returns the first logger whose name ends with the adapter name and contains
     * the type; for example, adapter "x_pub_y" with type "audit" matches "audit.x_pub_y". An empty
     * type is contained in every name, and for hosp adapters any name containing "hosp" also
     * matches. If nothing matches, the last element scanned is returned, or null for an empty
     * list.
     */
    private static LogInfo getLogger(List<LogInfo> allLoggers, String adapterName, String type)
    {
        LogInfo logInfo = null;
        for (int i = 0; i < allLoggers.size(); i++)
        {
            logInfo = allLoggers.get(i);
            if (logInfo.getName().endsWith(adapterName) && 
               logInfo.getName().indexOf(type) != -1 )
            {
                return logInfo;
            }
            else if (type.isEmpty() && logInfo.getName().equals(adapterName) )
            {
               return logInfo;
            }
            else if (type.isEmpty() && adapterName.contains("hosp") && logInfo.getName().contains("hosp") )
            {
              return logInfo;
            }
        }
        return logInfo;
    }
    
    /**
     * Loads the loggers only on the first call, but rereads the disabled-adapter property on every
     * call.
     */
    public int getLoggerSize() throws Exception
    {
        if (loggers == null)
        {
            loggers = getLoggers();
        }
        populateAdapterNamesToDisableUpdate();
        return loggers == null ? 0 : loggers.length;
    }

    /**
     * No bounds check: an index outside the cached array throws ArrayIndexOutOfBoundsException,
     * and an unloaded cache throws NullPointerException.
     */
    public LogInfo getLogger(int index)
    {
        return loggers[index];
    }
    
    /**
     * Case-insensitive substring match; for the list ["abc"], "x.ABC_sub" gives true. Null or
     * empty entries are skipped, and a null or empty list gives false.
     */
    public boolean isCustomerFlow(String logName)
    {
   	  if (null != adapterNameList && !adapterNameList.isEmpty())
   	  {
   		  for (String adapterName : adapterNameList)
   		  {
  	        if (null != adapterName && !adapterName.isEmpty() && logName.toUpperCase().contains(adapterName.toUpperCase()))
  	        {
  	        	return true;
  		    }
   		  }
	  }
   	  return false;
    }
    
    private void populateAdapterNamesToDisableUpdate()
    {
   	   Properties props = RibProperties.instance().getProps();
   	   // Properties is a Hashtable of Object keys and values, so this raw cast fails only when a
   	   // non-String value is read as a String.
   	   final Map<String, String> propsMap = (Map)props;
   	   if (null != props && !propsMap.isEmpty())
   	   {
   		   if (null != propsMap.get(DISABLE_LOG_LEVEL_UPDATES_KEY) && !propsMap.get(DISABLE_LOG_LEVEL_UPDATES_KEY).isEmpty())
   		   {
   			   // Trimming drops the outer whitespace: " a, b " becomes "a, b" before the split.
   			   String adapterNames = propsMap.get(DISABLE_LOG_LEVEL_UPDATES_KEY).trim();
   			   // Whitespace around each comma is dropped, so "a, b" yields "a" and "b".
   			   // Arrays.asList returns a fixed-size list.
   			   adapterNameList = Arrays.asList(adapterNames.split("\\s*,\\s*"));
   		   }
   	   }
    }
}
