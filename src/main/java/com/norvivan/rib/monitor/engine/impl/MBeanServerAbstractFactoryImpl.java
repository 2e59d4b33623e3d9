/*
 * Picks an MBeanServer from those registered with MBeanServerFactory in this JVM, using the
 * defaultDomain field as the match key, and hands out connections that wrap it.
 * getMBeanServerConnection relies on getMBeanServer, and when nothing matches it creates a server
 * under that domain, so later lookups find it instead of creating another. Call setDefaultDomain
 * before looking up, because a null domain makes getMBeanServer take whichever server is listed
 * first. The inner LocalMBeanServerConnection forwards each connection call straight to the
 * wrapped server, except unregisterMBean, which always fails.
 */
package com.norvivan.rib.monitor.engine.impl;

import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.monitor.engine.MBeanServerAbstractFactory;
import com.norvivan.rib.monitor.engine.MBeanServerConnection;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the MBeanServer of the configured default domain, or creates one, and
 * wraps it in a local MBeanServerConnection.
 */
public class MBeanServerAbstractFactoryImpl
    implements MBeanServerAbstractFactory
{
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/engine/impl/MBeanServerAbstractFactoryImpl.java,v 1.3 2010/05/15 01:03:44 jdoe Exp $";
    
    /**
     * Protected and fetched per runtime class, so a subclass logs under its own class name.
     */
    protected Logger LOG = LoggerFactory.getLogger(getClass());
    /**
     * Null until setDefaultDomain is called, and read again on every lookup; no server is cached
     * alongside it.
     */
    private String defaultDomain;
    
    public MBeanServerAbstractFactoryImpl()
    {
        LOG.debug(VERSION_STR);
    }
    
    /**
     * Returns the registered MBeanServer whose default domain matches the configured one,
     * or the first one found when no default domain is set.
     * 
     * @exception Exception the servers cannot be looked up
     * 
     * @return MBeanServer reference, or null if none matches
     * 
     * @see javax.management.MBeanServerFactory#findMBeanServer(java.lang.String) 
     * @see #getMBeanServerConnection()
     */
    @Override
    public MBeanServer getMBeanServer() 
        throws Exception
    {
        MBeanServer server = null;
        try
        {
            // findMBeanServer(null) lists each server created through
            // MBeanServerFactory.createMBeanServer in this JVM and not yet released; servers made
            // with newMBeanServer do not appear.
            List<MBeanServer> mBeanServers = MBeanServerFactory.findMBeanServer(null);
            for(int i=0; i<mBeanServers.size(); i++) {
                MBeanServer localServer = mBeanServers.get(i);
                // Checked inside the loop, so with no default domain the first listed server is
                // taken; with an empty list the loop never runs and null is returned.
                if(getDefaultDomain()== null) {
                   server = localServer;
                   break;
                }
                
                // Exact, case-sensitive match: a default domain of rib-app matches a server whose
                // default domain is rib-app, but not one whose default domain is RIB-APP.
                if(localServer.getDefaultDomain().equals(getDefaultDomain())) {
                   server = localServer;
                   break;
                }
            }
        } 
        catch(Exception e) 
        {
            LOG.error("Unable to get MBeanServer from container.", e);
            // Logged here and rethrown unchanged, so the caller also receives the original
            // exception.
            throw e;
        }
        return server;
    }
    
    /**
     * Returns an MBeanServerConnection to the caller of this method.
     * 
     * @param clientType tells the implementation of method what type of MBeanServerConnection is
     *                   needed; only local connections are supported
     * 
     * @exception Exception the MBeanServer cannot be found or created
     * @exception IllegalArgumentException invalid type of client connection requested.
     * 
     * @return MBeanServerConnection reference
     * 
     * @see javax.management.MBeanServerFactory#createMBeanServer(java.lang.String domain) 
     * @see #getMBeanServerConnection()
     */
    @Override
    public MBeanServerConnection getMBeanServerConnection(MBeanAbstractFactory.ClientConnectionType clientType) 
        throws Exception
    {
        
        MBeanServerConnection client = null;
        try
        {
            // LOCAL_CLIENT is the receiver of equals, so a null clientType is compared without
            // error and falls into the else branch.
            if(MBeanAbstractFactory.LOCAL_CLIENT.equals(clientType)) {
                MBeanServer server = getMBeanServer();
                
                if(server!=null) {
                    client = new LocalMBeanServerConnection(server);
                } else {
                	// createMBeanServer keeps a reference in MBeanServerFactory, so the next
                	// getMBeanServer call with the same domain returns this server; a null domain
                	// makes JMX use its own default domain name.
                	server = MBeanServerFactory.createMBeanServer(getDefaultDomain());  
                    client = new LocalMBeanServerConnection(server);
                }
                
            }  else {
                // Every type other than LOCAL_CLIENT ends up here, and the
                // IllegalArgumentException is then caught by the catch below, logged and rethrown.
                throw new IllegalArgumentException("MBeanAbstractFactory.REMOTE_CLIENT " +
                      	                           "not supported"
                                                   + "as we do not want WebSphere dependencies.");
            }
        } catch(Exception e) {
            LOG.error("Unable to get MBeanServerConnection.", e);
            throw e;
        }
        // A fresh wrapper is built on each call; this factory keeps no connection.
        return client;
    }
    
    /** 
     * Returns a local MBeanServerConnection for the default MBeanServer.
     *  
     * @exception Exception the MBeanServer cannot be found or created
     *            
     * @return MBeanServerConnection reference 
     */ 
    @Override
    public MBeanServerConnection getMBeanServerConnection() 
        throws Exception
    {
        return getMBeanServerConnection(MBeanAbstractFactory.LOCAL_CLIENT);
    }
    
    /**
     * Adapter that exposes a local MBeanServer through the connection interface; each method
     * passes its arguments on unchanged, and checked JMX exceptions from the server reach the
     * caller as they are.
     */
    private class LocalMBeanServerConnection 
        implements MBeanServerConnection 
    {
        
        /**
         * The wrapped server, set once by the constructor; several connections may wrap the same
         * server.
         */
        MBeanServer client;
        LocalMBeanServerConnection(MBeanServer client) {
            this.client = client;
        }
        
   
        @Override
	      public ObjectInstance createMBean(String className, ObjectName name) 
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, 
                   MBeanException, NotCompliantMBeanException, IOException
        {
            // Per JMX, the class is loaded through the server's default loader repository and
            // registered under name; an existing name surfaces as InstanceAlreadyExistsException.
            return client.createMBean(className, name);
        }
    
   
        @Override
	      public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, 
                   MBeanException, NotCompliantMBeanException, InstanceNotFoundException, IOException
        {
            // loaderName names a class loader that is itself registered as an MBean, and
            // InstanceNotFoundException means no such loader is registered.
            return client.createMBean(className, name ,loaderName);
        }
        
   
        @Override
	      public ObjectInstance createMBean(String className, ObjectName name, 
                                          Object[] params, String[] signature) 
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, 
                   MBeanException, NotCompliantMBeanException, IOException
        {
            return client.createMBean(className, name, params, signature);
        }
        
   
        @Override
	      public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, 
                                          Object[] params, String[] signature)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, 
                   MBeanException, NotCompliantMBeanException, InstanceNotFoundException, IOException
        {
            return client.createMBean(className, name, loaderName, params, signature);
        }
        
   
        @Override
	      public void unregisterMBean(ObjectName name) 
            throws InstanceNotFoundException, MBeanRegistrationException, IOException
        {
            // Always fails without contacting the server, so MBeans cannot be removed through this
            // connection; removal has to go through an MBeanServer directly, as
            // MBeanRegisterManagerEjb does.
            throw new IOException("unregisterMBean() not supported by JMXAgent.");
        }
        
   
        @Override
	      public ObjectInstance getObjectInstance(ObjectName name) 
            throws InstanceNotFoundException, IOException
        {
            return client.getObjectInstance(name);
        }
        
   
        @Override
	      public Set<ObjectInstance> queryMBeans(ObjectName name, QueryExp query) 
            throws IOException
        {
            // With a null name and a null query, every registered MBean is returned.
            return client.queryMBeans(name, query);
        }
    
   
        @Override
	      public Set<ObjectName> queryNames(ObjectName name, QueryExp query) 
            throws IOException
        {
            return client.queryNames(name, query);
        }
        
   
        @Override
	      public boolean isRegistered(ObjectName name) 
    	  throws IOException 
    	  {
            return client.isRegistered(name);
        }
        
   
        @Override
	      public Integer getMBeanCount() 
            throws IOException
        {
            return client.getMBeanCount();
        }
        
   
        @Override
	      public Object getAttribute(ObjectName name, String attribute) 
            throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, 
                   ReflectionException, IOException
        {
            return client.getAttribute(name, attribute);
        }
    
   
        @Override
	      public AttributeList getAttributes(ObjectName name, String[] attributes) 
            throws InstanceNotFoundException, ReflectionException, IOException
        {
            return client.getAttributes(name, attributes);
        }
        
   
        @Override
	      public void setAttribute(ObjectName name, Attribute attribute) 
            throws InstanceNotFoundException, AttributeNotFoundException, 
                   InvalidAttributeValueException, MBeanException, ReflectionException, IOException
        {
            client.setAttribute(name, attribute);
        }
        
   
        @Override
	      public AttributeList setAttributes(ObjectName name, AttributeList attributes) 
            throws InstanceNotFoundException, ReflectionException, IOException
        {
            return client.setAttributes(name, attributes);
        }
        
   
        @Override
	      public Object invoke(ObjectName name, String operationName, Object[] params, 
                                    String[] signature) 
            throws InstanceNotFoundException, MBeanException, ReflectionException, IOException
        {
            // Per JMX, signature holds the fully qualified parameter type names, which select
            // among overloaded operations.
            return client.invoke(name, operationName, params, signature);
        }
        
   
        @Override
	      public String getDefaultDomain() 
            throws IOException
        {
            // The domain the server was created with, which is what getMBeanServer compares
            // against defaultDomain.
            return client.getDefaultDomain();
        }
        
   
        @Override
	      public String[] getDomains() 
            throws IOException
        {
            // Returns every domain in which the server holds MBeans.
            return client.getDomains();
        }
        
   
        @Override
	      public void addNotificationListener(ObjectName name, NotificationListener listener,
                                            NotificationFilter filter, Object handback) 
            throws InstanceNotFoundException, IOException
        {
            client.addNotificationListener(name, listener, filter, handback);
        }        
        
   
        @Override
	      public void addNotificationListener(ObjectName name, ObjectName listener, 
                                            NotificationFilter filter, Object handback) 
            throws InstanceNotFoundException, IOException
        {
            client.addNotificationListener(name, listener, filter, handback);
        }
        
   
        @Override
	      public void removeNotificationListener(ObjectName name, ObjectName listener) 
            throws InstanceNotFoundException, ListenerNotFoundException, IOException
        {
            // Per JMX, this removes every registration of that listener MBean on the named MBean,
            // whatever filter and handback were used.
            client.removeNotificationListener(name, listener);
        }
        
   
        @Override
	      public void removeNotificationListener(ObjectName name, ObjectName listener, 
                                               NotificationFilter filter, Object handback) 
            throws InstanceNotFoundException, ListenerNotFoundException, IOException
        {
            // Removes only the registration made with exactly this filter and handback.
            client.removeNotificationListener(name, listener, filter, handback);
        }
        
   
        @Override
	      public void removeNotificationListener(ObjectName name, NotificationListener listener) 
            throws InstanceNotFoundException, ListenerNotFoundException, IOException
        {
            client.removeNotificationListener(name, listener);
        }
        
   
        @Override
	      public void removeNotificationListener(ObjectName name, NotificationListener listener, 
                                            NotificationFilter filter, Object handback) 
            throws InstanceNotFoundException, ListenerNotFoundException, IOException
        {
            client.removeNotificationListener(name, listener, filter, handback);
        }
        
   
        @Override
	      public MBeanInfo getMBeanInfo(ObjectName name) 
            throws InstanceNotFoundException, IntrospectionException, 
			   ReflectionException, IOException 
		{
            return client.getMBeanInfo(name);
        }
        
   
        @Override
	      public boolean isInstanceOf(ObjectName name, String className) 
            throws InstanceNotFoundException, IOException
        {
            return client.isInstanceOf(name, className);
        }
        
    }
    
    /**
     * Lets caller of this method know the domain name which is used to look up or create
     * the MBeanServer.
     * 
     * @return domain returns the name of domain which will be used to maintain MBeans
     * 
     * @see #setDefaultDomain(java.lang.String) 
     */
    @Override
	public String getDefaultDomain() 
	{
        return this.defaultDomain;
    }
    
    /**
     * Caller needs to set the domain name which they would like to use to look up or
     * create the MBeanServer.
     * 
     * @param domain default mbean server domain name.
     * 
     * @see #getDefaultDomain() 
     */
    @Override
	public void setDefaultDomain(String domain) 
    {
        // Takes effect on the next lookup, while connections already returned keep the server they
        // wrapped.
        this.defaultDomain = domain;
    }
}
