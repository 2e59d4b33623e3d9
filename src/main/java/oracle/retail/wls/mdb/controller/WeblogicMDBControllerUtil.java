/*
 * Runs JMX operations on a message-driven bean and reads its status, picking the bean by the
 * application name given to the constructor and an adapter-instance prefix. Each public method
 * follows the same order: getMBeanServer loads the server credentials into static fields once,
 * login opens a naming context with them, getMDBMBeanObjectName finds the bean's ObjectName, and
 * the context is closed in a finally block. Found ObjectNames go into a static map shared by all
 * instances, so later calls skip the walk through the runtime MBean tree. Every failure reaches
 * the caller as a RuntimeException.
 */
package oracle.retail.wls.mdb.controller;

import com.oracle.retail.integration.common.security.credential.CredentialStoreManager;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.util.RibProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.enterprise.deploy.shared.factories.DeploymentFactoryManager;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weblogic.deploy.api.tools.SessionHelper;

public class WeblogicMDBControllerUtil {
    
    
    /**
     * Static, so every instance shares it; getMBeanServer fills it, and while it is null the
     * credentials have not been loaded yet.
     */
    private static String userName;

    /**
     * Password to use
     */
    private static char[] password;

    /**
     * Weblogic specific Jar and EAR file entails.
     */
    private TargetModuleID[] targetIds = null;

    /**
     * Session helper to establish session with the remote Weblogic server.
     */
    private static SessionHelper helper = null;
    
    /**
     * Info required for remote Weblogic session helper.
     */
    private static String targetInstance;
    private static String adminServerHost;
    private static int adminServerPort;
    private static String appEarFileName;
        
    /**
     * Absolute path of the deployment package in DFS.
     */
    private String appSrcPath = null;

    /**
     * Absolute path of the deployment plan in DFS.
     */
    private String planPath = null;

    /**
     * Module id of this application
     */
    private String appName = null;

    /**
     * DeplymentFactoryManager instance to work with the application server.
     */
    private DeploymentFactoryManager dfm = null;
    
    /**
     * Map of adaptor instance name to ObjectName as log in to weblogic and
     * looking up MDB status is expensive
     */
    private static Map<String, ObjectName> adaptorInstanceToObjectNameMap = Collections
        .synchronizedMap(new HashMap<String, ObjectName>());
    
    // Logging information
    private static final Logger LOG = LoggerFactory
        .getLogger(WeblogicMDBControllerUtil.class);
    
    /**
     * The name is matched case-insensitively against deployed application runtime names, after
     * their last extension is removed, and is also passed to the credential store.
     */
    public WeblogicMDBControllerUtil(String appName){
        this.appName = appName;
    }
    
    /**
     * Function invokes the operation(start, stop etc) for the specified
     * adapter.
     */
    public void invokeJMXOperation(String operationName, String adapterInstance)
        throws RuntimeException {
        // Kept outside the try so the finally block can close it even when login or the lookup
        // fails.
        InitialContext ctx = null;
        try {
            MBeanServer server = getMBeanServer();
            ctx = login();
            ObjectName objectName = null;
            
            // Only an ObjectName found in the cache or by walking the runtime tree ends the wait
            // at once; a null result sends the code into the polling loop below.
            objectName = getMDBMBeanObjectName(server, adapterInstance);
            
            int counter = 0;
            
            /*
             * Keep checking for the MDBs to be available for 3 mins. this is
             * especially required after redeploy operation because the undeploy
             * of the old application returns immediately and deploy takes some
             * time to complete. Hence till the deploy is complete, we won't see
             * the MDBs available for this application.
             */
            int totalTime = 3 * 60 * 1000;
            // Polls every 5000 ms within a 180000 ms budget, so loopCount is 180000 / 5000 = 36
            // extra lookups, not counting the first one above.
            int waitInterval = 5 * 1000;
            int loopCount = totalTime / waitInterval;          
            
            while (objectName == null && counter < loopCount) {
                LOG.debug("MDB is not present yet. Will wait for " + waitInterval
                          / 1000 + " more seconds");
                // Reports time already spent after this sleep: on the first pass counter is 0, so
                // it logs (0 + 1) * 5000 / 1000 = 5 seconds.
                LOG.debug("Total wait time consumed  is "
                          + (counter + 1) * waitInterval / 1000 + " seconds till now");
                Thread.sleep(waitInterval);
                
                // A miss is not cached, so each retry walks the whole runtime tree again and can
                // pick up a newly deployed application.
                objectName = getMDBMBeanObjectName(server, adapterInstance);
                counter++;
            }
            
            // This exception is thrown inside the try, so the catch below wraps it again under the
            // generic operation message, with this text as the cause.
            if (objectName == null) {
                String msg = "Unable to find the object name in MBeanServer for application("
                             + this.appName
                             + "), adapter instance("
                             + adapterInstance
                             + ").";
                LOG.error(msg);
                throw new RuntimeException(msg);
            }
            
            LOG.debug("MDB object name to lookup(" + objectName + ")");
            
            // Empty parameter and signature arrays mean only operations that take no arguments can
            // be invoked this way.
            Object[] params = new Object[0];
            String sig[] = new String[0];
            
            if (LOG.isDebugEnabled()) {
                LOG.debug("Invoking operation(" + operationName
                          + ") on adapter(" + adapterInstance
                          + ") with object name(" + objectName.toString()
                          + ").");
            }
            
            // The start time is read only when debug logging is on, so the elapsed time is
            // computed only in that case.
            long startTime = 0l;
            
            if (LOG.isDebugEnabled()) {
                startTime = System.currentTimeMillis();
            }
            server.invoke(objectName, operationName, params, sig);
            
            if (LOG.isDebugEnabled()) {
                long estimatedTime = System.currentTimeMillis() - startTime;
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Took a total of (" + estimatedTime
                              + ") milliseconds for the operation("
                              + operationName + ").");
                }
            }
            
        } catch (Exception e) {
            // Thread.sleep clears the interrupt flag when it throws, so the flag is set again
            // before the exception is wrapped; callers can then still see the interrupt.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            String msg = "Exception encountered while trying invoke operation("
                         + operationName + ").";
            LOG.error(msg, e);
            throw new RuntimeException(msg, e);
        } finally {
            close(ctx);
        }
    }
    
    private ObjectName getMDBMBeanObjectName(MBeanServer mbeanServer, String adapterInstance)
        throws InstanceNotFoundException, MalformedObjectNameException, NullPointerException, AttributeNotFoundException, MBeanException, ReflectionException {

        // A cached entry is returned without checking that the MBean is still registered.
        if (adaptorInstanceToObjectNameMap.containsKey(adapterInstance)) {
            ObjectName objectName =
                adaptorInstanceToObjectNameMap.get(adapterInstance);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Returning ObjectName(" + objectName + ") from cache.");
            }
            return objectName;
        }
        // The WebLogic runtime service MBean is the root of the walk: server runtime, then
        // application runtimes, then component runtimes, then EJB runtimes.
        ObjectName runtimeServiceMBean = new ObjectName(
            "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");

        ObjectName serverRuntime =
            (ObjectName) mbeanServer.getAttribute(runtimeServiceMBean,
                                                  "ServerRuntime");
        
        ObjectName[] applicationRuntime =
            (ObjectName[]) mbeanServer.getAttribute(serverRuntime,
                                                                   "ApplicationRuntimes");
        
        int appLength = applicationRuntime.length;
        for (int x = 0; x < appLength; x++) {
            LOG.debug("Application runtime is "
                      + applicationRuntime[x].toString());
            String name = (String) mbeanServer.getAttribute(applicationRuntime[x],"Name");
            LOG.debug("Name is " + name + " appName is " + appName);
            // Removes the text after the last dot when the name has a dot after its first
            // character, so "ribapp.ear" becomes "ribapp" and "a.b.ear" becomes "a.b"; a name
            // starting with a dot is left unchanged.
            if (name.indexOf(".") > 0) {
                name = name.substring(0, name.lastIndexOf('.'));
            }
            
            if (name.equalsIgnoreCase(this.appName) == true) {
                LOG.debug("appName(" + this.appName
                          + ") matched. Looking for ComponentRuntimes.");
                ObjectName[] componentRuntime =
                    (ObjectName[]) mbeanServer.getAttribute(applicationRuntime[x],
                                                                           "ComponentRuntimes");
                
                LOG.debug("Found componentRuntime(" + componentRuntime
                          + ") with length(" + componentRuntime.length + ").");
                for (int y = 0; y < componentRuntime.length; y++) {
                    String componentType = (String) mbeanServer.getAttribute(componentRuntime[y],"Type");
                    LOG.debug("Found componentType("+componentType+"). Looking for Type as EJBComponentRuntime.");
                    // Only components whose Type is exactly EJBComponentRuntime are searched; web
                    // and other modules of the same application are skipped.
                    if (componentType.toString().equals("EJBComponentRuntime") == true) {
                        LOG.debug("Found EJBComponentRuntime. Looking for EJBRuntimes.");
                        ObjectName[] ejbRuntime =
                            (ObjectName[]) mbeanServer.getAttribute(componentRuntime[y],
                                                                       "EJBRuntimes");
                        LOG.debug("Found ejbRuntime("+ejbRuntime+") with length("+ejbRuntime.length+").");
                        for (int i = 0; i < ejbRuntime.length; i++) {

                            String s =
                                (String) mbeanServer.getAttribute(ejbRuntime[i],
                                                                  "Name");
                            LOG.debug("Found ejbName("+s+").");
                            // The underscore keeps adapter "foo" from matching the bean "foobar_x"
                            // while still matching "foo_x"; the first bean in runtime order that
                            // matches wins.
                            if (s.startsWith(adapterInstance + "_") == true) {
                                LOG.debug("Found ejbName("+s+") that match with adapterName("+adapterInstance+"). Stop looking.");
                                // Only successful lookups are cached, keyed by adapter instance
                                // alone, so two instances built with different application names
                                // share one entry per adapter.
                                adaptorInstanceToObjectNameMap.put(adapterInstance, ejbRuntime[i]);
                                return (ejbRuntime[i]);
                            }else{
                                LOG.debug("ejbName("+s+") does not match with adapterName("+adapterInstance+"). Continue looking.");
                            }
                        }
                    }
                }
            }
        }     
        // Reached when no application matches, it has no EJB component, or none of its bean names
        // start with the prefix.
        return null;
    }
    
    /**
     * This method is used to fetch the current state of the RIB
     * EJB.
     */
    public String getJMXState(String adapterInstance) throws Exception {
        String state = null;
        InitialContext ctx = null;
        try {     
            
            MBeanServer server = getMBeanServer();
            ctx = login();
            // Unlike invokeJMXOperation this makes one lookup and does not wait for a deployment
            // to finish.
            ObjectName objectName = getMDBMBeanObjectName(server, adapterInstance);
            if (objectName == null) {
                String msg = "Unable to find the object name in MBeanServer for application("
                             + this.appName
                             + "), adapter instance("
                             + adapterInstance
                             + ").";
                LOG.error(msg);
                throw new RuntimeException(msg);
            }
            
            // MDBStatus is read and cast to String; the value is returned to the caller unchanged.
            state = (String) server.getAttribute(objectName, "MDBStatus");           
        } catch (Exception e) {
            String msg =
                "Exception encountered while trying to get the state of the MDB.";
            LOG.error(msg, e);
            throw new RuntimeException(msg, e);
        } finally {
            close(ctx);
        }
        // Reached only after a successful read, because every failure above leaves through the
        // catch.
        return state;
    }
    
    /**
     * Must run before login in each call, since login builds its environment from the static
     * userName and password filled here.
     */
    private MBeanServer getMBeanServer() throws Exception {
        
        long startTime = 0l;
        startTime = System.currentTimeMillis();
        
        // The class lock makes sure only one thread loads the credentials when several instances
        // make their first call at the same time.
        synchronized (WeblogicMDBControllerUtil.class) {
            if (userName == null) { 
                
                // These properties give the credential map name and the user alias; only the alias
                // is passed to the store below.
                String mapName = RibProperties.getInstance().getWlsWalletMapName();
                String userAlias = RibProperties.getInstance().getWlsWalletUserAlias();
                // An anonymous HashMap subclass whose instance initializer adds the single
                // store-type entry.
                Map<String, String> credsPropertyMap = new HashMap<String, String>()
                { 
                  {  
                    /*
                     * Map containing WLS Credential store information.
                     * There are two ways of keeping the passwords
                     * 1.) In the file system
                     * 2.) In the database
                     * Currently the database store is used.
                     */
                    put("credentialStoreType", "DB_STORE");                  
                  }  
                }; 
                
                // The store is built with the application name of whichever instance gets here
                // first; since the result is static, later instances reuse those credentials.
                CredentialStoreManager mgr = new CredentialStoreManager(credsPropertyMap, this.appName);
                char passChar[] = mgr.getPassword(userAlias);
                // The password is set before userName, and userName is what the null check above
                // tests.
                password = passChar;
                userName =  mgr.getUserName(userAlias);  
            }
        }
        
        MBeanServer server = ManagedAdaptersFactory.getApplicationMBeanServer();

        // The elapsed time includes the credential load on the first call, so the first logged
        // value can be much larger than later ones.
        long endTime = System.currentTimeMillis();
        LOG.info("time taken to find MBeanServer="
                    + (endTime - startTime) + " milliseconds.");       
        return server;
    }

    /**
     * Logs in with the stored credentials. The returned context holds the login until it is
     * closed, so it stays open while the MBeans are used.
     */
    private InitialContext login() throws NamingException {
        /*
         * For MBEANSERVER to get MBeans and their attributes,
         * username and password of the weblogic server is needed
         */
        Hashtable<String, String> env = new Hashtable<String, String>();
        // These keys are the standard JNDI principal and credentials properties, the values of
        // Context.SECURITY_PRINCIPAL and Context.SECURITY_CREDENTIALS.
        env.put("java.naming.security.principal", userName);
        // Builds a String from the password chars on every login.
        env.put("java.naming.security.credentials", new String(password));

        return new InitialContext(env);
    }

    /**
     * Does nothing for null, which happens when getMBeanServer or login failed before a context
     * was made.
     */
    private static void close(InitialContext ctx) {
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException e) {
                // A close failure is only logged, so it never hides the result or the exception of
                // the operation that used the context.
                LOG.warn("Unable to close the naming context.", e);
            }
        }
    }

}
