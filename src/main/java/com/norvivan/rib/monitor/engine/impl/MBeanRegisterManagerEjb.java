/*
 * Registers and unregisters JMX MBeans from inside a session bean. The no-argument registerMBean
 * and unregisterMBean read a classpath XML list of MBean entries, create an instance of each
 * class, and register or remove it on an MBeanServer found by the entry's domain. The two
 * ObjectName overloads act on a single bean in the server named after the RIB application. Each
 * public operation first switches the thread's logger to the management log through getSafeLog and
 * ends with releaseSafeLog in a finally block, so that the thread logger is cleared again. The
 * inner MBeanConfiguration parses the file again on every bulk call and builds MBeanConfig records
 * that hold the object name, domain, default domain and bean instance.
 */
package com.norvivan.rib.monitor.engine.impl;

import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.monitor.engine.MBeanRegisterManager;
import com.norvivan.rib.util.RibProperties;

import java.beans.Beans;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.retail.rib.common.exception.RetailConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MBeanRegisterManagerEjb 
    implements MBeanRegisterManager, SessionBean
{
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/engine/impl/MBeanRegisterManagerEjb.java,v 1.17 2010/05/20 22:21:42 jdoe Exp $";
    private static final long serialVersionUID = 1L;
    private static final String logName = "management";
    /**
     * Not final, because every public operation reassigns it through getSafeLog to the logger
     * named by logName, fetched after the thread logger is set.
     */
    private Logger LOG = LoggerFactory.getLogger(logName);
    
    /**
     * Stored by the container through setSessionContext and only handed back by getSessionContext;
     * nothing else in this class reads it.
     */
    private SessionContext mySessionCtx;
    
    // logs which logging configuration and library this class loader picks up
    static{
    	System.out.println("Loading commons-logging.properties from " + MBeanRegisterManagerEjb.class.getResource("/commons-logging.properties"));
    	System.out.println("Loading log4j2 Logger from " + org.apache.logging.log4j.Logger.class.getProtectionDomain().getCodeSource().getLocation());
    }
    
    public MBeanRegisterManagerEjb()
    {

        LOG.debug(VERSION_STR);
    }
    
    public SessionContext getSessionContext() 
    {
        return mySessionCtx;
    }
    
    public void setSessionContext(SessionContext ctx)
    {
        mySessionCtx = ctx;
    }
    
    
    /**
     * Nothing is set up per instance; the MBean operations read everything they need from the XML
     * resource or RibProperties when they are called.
     */
    public void ejbCreate() 
        throws CreateException
    {
    }
    
    public void ejbActivate() 
    {
    }
    
    public void ejbPassivate() 
    {
    }
    
    public void ejbRemove()
    {
    }
    
    
    @Override
    public boolean registerMBean() 
        throws Exception
    {
        // Stays true unless an exception other than InstanceAlreadyExistsException ends the loop;
        // such failures are reported only through the return value and are not rethrown.
        boolean retValue = true;
        try 
        {
            LOG = getSafeLog();
            // The file is parsed on each call, so each invocation creates fresh MBean instances;
            // an absent file yields an empty list and the loop does nothing.
            List<MBeanConfig> mbeanList = new MBeanConfiguration().getAllMBeans();
            int size = mbeanList.size();
            MBeanServer server = null;
            if(LOG.isDebugEnabled()) {
            	LOG.debug("before create new server, server count = " + MBeanServerFactory.findMBeanServer(null).size());	
            }            
            for(int i=0; i<size;i++)
            {
                MBeanConfig config = mbeanList.get(i);
                // The server for the entry's own domain is looked up first and created under that
                // domain if missing, so each distinct mbean-domain in the file gets its own
                // server.
                server = MBeanAbstractFactory.getMBeanServer(config.domainName);
                if(server == null) {
                   server = MBeanServerFactory.createMBeanServer(config.domainName);
                }
                if(server == null) {
                   server = MBeanAbstractFactory.getMBeanServer(config.defaultDomain);
                }
                
                if(server!=null)
                {
                    // Names already registered are skipped, which makes a repeated call harmless,
                    // and also a repeated entry in the list.
                    if(!server.isRegistered(config.objectName)) {
                       server.registerMBean(config.mBean, config.objectName);
                       if(LOG.isDebugEnabled()) {
                    	   LOG.debug("mbean server default domain is " + server.getDefaultDomain());   
                    	   LOG.debug("MBean object name("+config.objectName+") class("+config.mBean+") registration done.");
                       }
                    }
                }
                else{                                                	
                	LOG.error("Unable to register MBean");
                }

            }
            
            if(LOG.isDebugEnabled()) {
            	LOG.debug("after create new server, server count = " + MBeanServerFactory.findMBeanServer(null).size());
            }
        }        
        catch(InstanceAlreadyExistsException e) 
        {
        	  // Raised when the name is already taken at registration time despite the
        	  // isRegistered check; the loop stops here, so later entries are not registered in
        	  // this call, yet the method still returns true.
        	  LOG.warn("Unable to register MBean as there is already an MBean registerd with the same name.", e);        		
        } 
        catch(Exception e) 
        {
            retValue = false;
            LOG.error("Unable to register MBean",e);
        }
        finally 
        {
            LOG.debug("All MBean registration done.");
            // Clears the thread logger set by getSafeLog, and it runs even when parsing fails.
            releaseSafeLog();
        }
        
        return retValue;
    }
    
    
    @Override
    public boolean unregisterMBean() 
        throws Exception
    {
        boolean retValue = true;
        try 
        {
            LOG = getSafeLog();
            List<MBeanConfig> mbeanList = new MBeanConfiguration().getAllMBeans();
            int size = mbeanList.size();   
            for(int i=0; i<size;i++)
            {
                MBeanConfig config = mbeanList.get(i);
                // Unlike registerMBean, no server is created here; an entry whose domain has no
                // server, and no default-domain server either, is simply skipped.
                MBeanServer server = MBeanAbstractFactory.getMBeanServer(config.domainName);
                if(server == null) {
                   server = MBeanAbstractFactory.getMBeanServer(config.defaultDomain);
                }
                
                if(server!=null && server.isRegistered(config.objectName)) 
                {                    
                    server.unregisterMBean(config.objectName);
                    if(LOG.isDebugEnabled()) {
                    	LOG.debug("MBean object name("+config.objectName+") class("+config.mBean+") unregistration done.");
                	}
                }
            }
        } 
        catch(InstanceNotFoundException nfe)
        {
            // A missing instance ends the loop and makes the result false but is not rethrown,
            // whereas any other exception is logged and rethrown after retValue is set.
            retValue = false;
            LOG.warn("MBean instance not found, mbean might have been removed." + nfe.getMessage());
        }
        catch(Exception e) 
        {
            retValue = false;
            LOG.error("Unable to unregister MBean",e);
            throw e;
        }
        finally 
        {
            releaseSafeLog();
        }
        
        return retValue;
    }
    

    @Override
    public boolean registerMBean(ObjectName name, Object obj) 
        throws Exception
    {
    	// Called before the try, so if setting the thread logger fails, releaseSafeLog does not
    	// run.
    	LOG = getSafeLog();
        LOG.debug("Trying to register MBean: " + name);
        try {
            // Every Exception, including a name that is already registered, is only logged by the
            // inner catch, so the method returns true even when nothing was registered; only
            // Errors reach the outer catch and are rethrown.
            try {
                // registers with the server of the RIB application domain, creating it if missing
                String mbeanDomain = RibProperties.getInstance().getRibAppName();
                MBeanServer server = MBeanAbstractFactory.getMBeanServer(mbeanDomain);
                if(server == null) {
                	server = MBeanServerFactory.createMBeanServer(mbeanDomain);
                }
                    
                // There is no isRegistered check here, so registering an existing name throws
                // InstanceAlreadyExistsException, which the inner catch logs.
                server.registerMBean(obj, name);
                if(LOG.isDebugEnabled()) {
                	LOG.debug("MBean object name("+name+") class("+obj+") registration done.");
            	}
            } catch (Exception e) {
                LOG.error("Could not register bean: " + name, e);
            }
        } catch (Throwable e) {
            throw e;
        } finally {
            releaseSafeLog();
        }
        return true;
    }
    
    
    @Override
    public boolean unregisterMBean(ObjectName name) 
    	throws Exception
    {
    	// Printed to standard output as well as the log, and before the thread logger is set.
    	System.out.println("TRYING TO UNREGISTER MBEAN:"+name.toString() );
    	
		LOG = getSafeLog();
    	try{
	    	// unregisters from the server of the RIB application domain, creating it if missing
	    	String mbeanDomain = RibProperties.getInstance().getRibAppName();
	    	MBeanServer server = MBeanAbstractFactory.getMBeanServer(mbeanDomain);	
	        if(server == null) {
	        	// A server created here holds none of the caller's MBeans, so unregistering the
	        	// caller's name on it fails and is only logged by the catch below.
	        	server = MBeanServerFactory.createMBeanServer(mbeanDomain);
	        }

	    	server.unregisterMBean(name);
	        if(LOG.isDebugEnabled()) {
	        	LOG.debug("MBean object name("+name+") unregistration done.");
	    	}
    	}
    	catch(Exception e){
    		LOG.error("Could not register bean: " + name, e);
    	}
    	finally 
        {
            releaseSafeLog();
        }
        
    	// Returns true whatever happened, so callers cannot learn from the result whether the bean
    	// was removed.
    	return true;
    }
    
    
    
    /**
     * Sets the per-thread logger to the management log and then refreshes the LOG field from the
     * factory; each call must be paired with releaseSafeLog, or the setting stays on the calling
     * thread.
     */
    private Logger getSafeLog()
    {    	
    	Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(logName);
    	LOG = LoggerFactory.getLogger(logName);
    	 
    	return LOG;
    }
    
    private void releaseSafeLog()
    {
    	Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
    }
    
    /**
     * One parsed mbean entry: its ObjectName already built from domainName, the domain used to
     * find or create its server, the file-wide default domain used as a fallback lookup, and the
     * bean object that was created.
     */
    private class MBeanConfig {
        
        ObjectName objectName;
        String domainName;
        String defaultDomain;
        Object mBean;
        MBeanConfig(ObjectName objectName, String domainName, String defaultDomain, Object mBean) {
            this.objectName = objectName;
            this.domainName = domainName;
            this.defaultDomain = defaultDomain;
            this.mBean = mBean;
        }
    }
    
    /**
     * Reads the MBean list from the classpath resource, and its constants name the XML elements
     * and attributes it looks for; as a non-static inner class it can only be created through an
     * MBeanRegisterManagerEjb instance.
     */
    private class MBeanConfiguration {
        
        private Logger LOG = LoggerFactory.getLogger(getClass());
        
        private String MBEAN_CONFIG = "/retail/mbeans_rib.xml";
        
        private static final String MBEAN = "mbean";
        private static final String MBEAN_CLASS = "mbean-class";
        private static final String OBJECT_NAME_PROPERTIES = "object-name-properties";
        private static final String PROPERTY = "property";
        private static final String NAME = "name";
        private static final String VALUE = "value";
        private static final String DEFAULT_DOMAIN = "default-domain";
        private static final String MBEAN_DOMAIN = "mbean-domain";
        private static final String TEXT_NODE = "#text";
        
        /**
         * Callers build a new MBeanConfiguration for each operation, so this factory serves a
         * single parse, and its entity features are set just before that parse.
         */
        private DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        
        private List<MBeanConfig> getAllMBeans() {
            List<MBeanConfig> mbeans = new ArrayList<MBeanConfig>();
            InputStream in = null;
            try
            {
                in = getClass().getResourceAsStream(MBEAN_CONFIG);
                // A missing resource is not an error: the method logs at debug level and returns
                // an empty list.
                if(in != null) {
                    LOG.debug("mbeans_rib.xml loaded from " + getClass().getResource(MBEAN_CONFIG));
                    // external entities are not resolved
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    documentBuilderFactory.setExpandEntityReferences(false);
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    InputSource inputSource = new InputSource(new InputStreamReader(in));
                    Document doc = documentBuilder.parse(inputSource);
                    NodeList rootNodeList = doc.getElementsByTagName("mbeans");
                    // The first mbeans element must carry default-domain; the RuntimeException
                    // thrown here, and the failure when there is no mbeans element at all and
                    // item(0) is null, are both caught below and rethrown as
                    // RetailConfigurationException.
                    if(rootNodeList.item(0).getAttributes().getNamedItem(DEFAULT_DOMAIN) == null) {
                        throw new RuntimeException("Attribute default-domin not found in " + getClass().getResource(MBEAN_CONFIG));
                    }
                    String defaultDomain =  rootNodeList.item(0).getAttributes().getNamedItem(DEFAULT_DOMAIN).getNodeValue();                     
                    // Matches mbean elements at any depth in the document by their exact,
                    // case-sensitive tag name.
                    NodeList mBeanNodeList = doc.getElementsByTagName("mbean");
                    for( int mBeanNodeLstCnt=0; mBeanNodeLstCnt< mBeanNodeList.getLength(); mBeanNodeLstCnt++ ) {
                        Node mBeanNode = mBeanNodeList.item( mBeanNodeLstCnt );
                        String mbeanDomain = null;
                        if(mBeanNode.getAttributes().getNamedItem(MBEAN_DOMAIN) != null) {
                            mbeanDomain =  mBeanNode.getAttributes().getNamedItem(MBEAN_DOMAIN).getNodeValue();
                        }
                        // An mbean without mbean-domain goes into the domain named after the RIB
                        // application, not default-domain; for example, with no attribute and an
                        // application name of rib-app, both its ObjectName domain and its server
                        // domain are rib-app.
                        if(mbeanDomain==null) {
                            mbeanDomain = RibProperties.getInstance().getRibAppName();
                        }
                            
                        NodeList mBeanElementsLst = mBeanNode.getChildNodes();
                        String objectNameProperties = null;
                        Object mBean = null;
                        for( int mBeanElementsCnt=0; mBeanElementsCnt< mBeanElementsLst.getLength(); mBeanElementsCnt++ ) {
                            Node mBeanElement = mBeanElementsLst.item( mBeanElementsCnt );
                            // Whitespace text between elements is skipped, but comment nodes are
                            // not text nodes and so go through the checks below.
                            if(!mBeanElement.getNodeName().equals(TEXT_NODE)){
                                // Child element names are compared ignoring case, unlike the mbean
                                // tag itself.
                                if(OBJECT_NAME_PROPERTIES.equalsIgnoreCase(mBeanElement.getNodeName())) {
                                    objectNameProperties = mBeanElement.getTextContent();
                                }
                                if(MBEAN_CLASS.equalsIgnoreCase(mBeanElement.getNodeName()))  {
                                    String mbeanClass = mBeanElement.getTextContent();
                                    LOG.debug("Loading mbeanClass("+mbeanClass+")");
                                    // Beans.instantiate first looks for a serialized .ser resource
                                    // of that name and otherwise calls the class's public
                                    // no-argument constructor through this class loader; any
                                    // failure aborts the whole parse.
                                    mBean =  Beans.instantiate(getClass().getClassLoader(), mbeanClass);
                                }
                                
                                if(mbeanDomain==null) {
                                    mbeanDomain=defaultDomain;
                                }
                                // This check runs after each non-text child, so once both values
                                // are set, every further child element adds the same ObjectName
                                // and bean again; with the children object-name-properties,
                                // mbean-class and description the list gets two equal entries, and
                                // registerMBean skips the second because the name is then
                                // registered.
                                if(objectNameProperties!=null && mBean!=null){
                                    ObjectName objectName = MBeanAbstractFactory.getMBeanObjectName(mbeanDomain, objectNameProperties);
                                    mbeans.add(new MBeanConfig(objectName, mbeanDomain, defaultDomain, mBean));
                                }
                            }
                        }
                    }
                }
                else {
                    LOG.debug("Unable to find mbean config file " + MBEAN_CONFIG);
                }
            }
            catch(Exception e) {
            	// Any parse, class-loading or naming failure is logged once here and rethrown as
            	// the unchecked RetailConfigurationException, so a partial list is never returned.
            	String msg = "Unable to parse mbean config input stream. Please double check mbeans_rib.xml exists";
                LOG.error(msg, e);
                throw new RetailConfigurationException(msg, e);
            } 
            finally {
                try {
                    // A failure to close is only logged at debug level, so it does not hide the
                    // result or a parse exception.
                    if(in!=null) in.close();
                } catch(Exception e) {
                    LOG.debug("Problem while closing mbean config file("+MBEAN_CONFIG+")");
                }
            }
            
            if(LOG.isDebugEnabled()) {
                LOG.debug("MBeans configuration loaded " + mbeans);
            }
            
            return mbeans;
        }
    }
}
