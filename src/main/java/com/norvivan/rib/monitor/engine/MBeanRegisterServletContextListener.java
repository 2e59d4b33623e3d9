/*
 * Servlet listener that prepares this application on startup and tears down its management bean on
 * shutdown. On start it derives the application name from the context path, passes it to
 * RibProperties and to Log4j, turns the slave-app property flag into a system property, and stores
 * request domain and referer values. It then schedules a one-shot task, run 5 seconds later on a
 * timer thread. That task loads the logger registry, registers the main MBean through a local EJB
 * and, unless the slave flag is set, refreshes config, registers the dynamic adapter MBeans and
 * polls for the flows file. The LOG field is shared by the container thread and the timer thread.
 */
package com.norvivan.rib.monitor.engine;

import com.oracle.retail.integration.common.k8s.OutboundProxyAuthenticator;
import com.oracle.retail.integration.common.k8s.RuntimeEnvironmentPlatform;
import com.oracle.retail.integration.common.webservice.consumer.WebServiceConsumerFactory;
import com.oracle.retail.rib.runtimeconfig.RuntimeConfigManager;
import com.norvivan.rib.app.messaging.flows.service.RibIntegrationFlowsFactory;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.log.monitor.mbeans.LogManager;
import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.AbstractAdapterMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.MgmtObjectRegisterManager;
import com.norvivan.rib.monitor.engine.impl.MBeanRegisterManagerLocal;
import com.norvivan.rib.monitor.engine.impl.MBeanRegisterManagerLocalHome;
import com.norvivan.rib.util.RibProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBeanRegisterServletContextListener implements ServletContextListener {

	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/engine/MBeanRegisterServletContextListener.java,v 1.16 2010/04/05 18:59:58 jdoe Exp $";

	/**
	 * Serves both as the logger name and as the key handed to the thread-aware logger manager in
	 * getSafeLog.
	 */
	private static final String PREFIX_MANAGEMENT = "management";

	/**
	 * Looked up through JNDI on the first call to getRuntimeConfigManager and reused after that.
	 */
	RuntimeConfigManager runtimeConfigMgr;

	/**
	 * Created in contextInitialized; the task cancels it after its single run, and
	 * contextDestroyed cancels it if the application stops first.
	 */
	private Timer timer;

	private RuntimeConfigManager getRuntimeConfigManager() {

		final String RUNTIME_CONFIG_EJB_JNDI_NAME = "java:app/rib-private-kernel-ejb/RuntimeConfigManager";
		// A failed lookup is wrapped in a RuntimeException; runtimeRefreshCache catches Throwable,
		// so that failure does not stop the timer task.
		if (runtimeConfigMgr == null) {
			try {
				Context context = new InitialContext();
				runtimeConfigMgr = (RuntimeConfigManager) context.lookup(RUNTIME_CONFIG_EJB_JNDI_NAME);
			} catch (Exception e) {
				String eMsg = "Unable to look up ejb: " + RUNTIME_CONFIG_EJB_JNDI_NAME;
				throw new RuntimeException(eMsg, e);
			}
		}

		return runtimeConfigMgr;
	}

	/**
	 * Used only by the constructor before any thread logger is set; getSafeLog reassigns it on
	 * every entry point.
	 */
	protected Logger LOG = LoggerFactory.getLogger(PREFIX_MANAGEMENT);

	public MBeanRegisterServletContextListener() {
		LOG.debug(VERSION_STR);
	}

	@Override
	public void contextInitialized(ServletContextEvent contextEvent) {

		LOG = getSafeLog();
		LOG.debug("contextInitialized begin.");

		ServletContext servletContext = contextEvent.getServletContext();

		// Order matters: registerAppNameForLog4j reads the name that setAppName stores, and
		// setAppName throws when the name cannot be derived, so startup stops before the timer is
		// scheduled.
		setAppName(servletContext);
		registerAppNameForLog4j();

		// Must run before the timer task, which reads the flag with Boolean.getBoolean.
		checkAndSetRemotePlsqlSlaveApp();

		populateDomainNameAndReqContext(servletContext);

		// The timer thread is not a daemon thread, so it is cancelled in the task itself and in
		// contextDestroyed.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// Catches Throwable so that MBean registration still runs when the logger
					// registry cannot be loaded; the error also goes to stdout in case logging
					// itself is broken.
					LogManager.initializeLoggerRegistryFromFile();
				} catch (Throwable ignore) {
					String msg = "Unable to create logger in memory.";
					System.out.println(msg);
					ignore.printStackTrace();
					LOG.error(msg, ignore);
				}
				// The thread logger set in contextInitialized belongs to the container thread, so
				// it is set again here for the timer thread.
				LOG = getSafeLog();

				// register with the mbean server
				try {
					Context jndiContext = new InitialContext();
					Object ref = jndiContext
							.lookup("java:comp/env/ejb/com/norvivan/rib/monitor/engine/impl/MBeanRegisterManagerLocalHome");

					MBeanRegisterManagerLocalHome home = (MBeanRegisterManagerLocalHome) ref;
					MBeanRegisterManagerLocal mBeanManager = home.create();
					mBeanManager.registerMBean();
					LOG.debug("MBean registration done.");
				} catch (Exception e) {
					LOG.error("Unable to call RegisterMBean EJB", e);
					e.printStackTrace();
				}

				// dynamic mbeans are not registered when running as a remote plsql slave app
				if (!Boolean.getBoolean("remote.plsql.slave.app"))
				{
					// Boolean.getBoolean is true only when the property holds "true", ignoring
					// case, which checkAndSetRemotePlsqlSlaveApp sets.
					try {
						// Update in memory representation of object representing content in soap-service-consumer-config.xml file.
						// Then update dynamic mbeans
						runtimeRefreshCache();

						LOG.debug("Registering dynamic mbeans.");
						ManagedAdaptersFactory managedAdaptersFactory = ManagedAdaptersFactory.getInstance();
						// Each set is registered under its own type key, in this order: hosp, pub,
						// tafr, req_pub, sub; an exception in any step skips the remaining steps,
						// including the flows poll.
						registerApplicationMBean (managedAdaptersFactory.getHospMBeans(), "hosp");
						LOG.debug("Finished hospital dynamic mbeans.");

						registerApplicationMBean (managedAdaptersFactory.getPubMBeans(), "pub");
						LOG.debug("Finished publisher dynamic mbeans.");

						registerApplicationMBean (managedAdaptersFactory.getTafrMBeans(), "tafr");
						LOG.debug("Finished tafr dynamic mbeans.");

						registerApplicationMBean (managedAdaptersFactory.getRequestDrivenMBeans(), "req_pub");
						LOG.debug("Finished request publisher dynamic mbeans.");
						
						registerApplicationMBean (managedAdaptersFactory.getSubscriberMBeans(), "sub");
						LOG.debug("Finished subscriber dynamic mbeans.");

						LOG.debug("Finished registering dynamic mbeans.");

						// poll for the latest rib-integration-flows.xml
						LOG.debug("Poll xml schema url for rib-integration-flows.xml file.");
						RibIntegrationFlowsFactory.pollUrlAndGetFlows();
						LOG.debug("Got rib-integration-flows.xml file.");

						LOG.debug("Setting LoggerRegistry.");
					} catch (Exception e) {
						LOG.error("Unable to call Register ManagedAdaptersFactory.", e);
						e.printStackTrace();
					} 
				}
				// Clears the timer thread's logger and ends the timer thread once the single run
				// is finished.
				releaseSafeLog();
				timer.cancel();
			}
		}, 5000);
		LOG.debug("contextInitialized end.");
		// Clears the container thread's logger before returning; the timer task sets its own.
		releaseSafeLog();
		// The outbound proxy authenticator is registered only when running on Kubernetes.
		if(RuntimeEnvironmentPlatform.isRunningOnKubernetes()) {
		    OutboundProxyAuthenticator.register();
		}
	}

	/**
	 * Registers each bean under its own id and the given type key; an empty set registers nothing.
	 */
	private void registerApplicationMBean (Set<AbstractAdapterMgmtBean> mBeans, String type) {

		Iterator<AbstractAdapterMgmtBean> iter = mBeans.iterator();
		while (iter.hasNext()) {
			AbstractAdapterMgmtBean mbean = iter.next();

			MgmtObjectRegisterManager.getInstance().registerManagementObject(mbean.getId(), type, mbean);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent contextEvent) {

		LOG = getSafeLog();

		LOG.debug("contextDestroyed begin.");
		// Null when contextInitialized threw before creating the timer; cancelling discards the
		// task if it has not yet run.
		if (timer != null) {
			timer.cancel();
		}
		// Here we are getting a reference to EJB Component "ejb/com/norvivan/rib/monitor/engine/impl/MBeanRegisterManagerLocalHome"
		try {
			// Get reference to mBeanManager EJB
			Context jndiContext = new InitialContext();
			// Same JNDI name that the timer task uses for registration, so the same session bean
			// home undoes that work.
			Object ref = jndiContext.lookup("java:comp/env/ejb/com/norvivan/rib/monitor/engine/impl/MBeanRegisterManagerLocalHome");
			MBeanRegisterManagerLocalHome home = (MBeanRegisterManagerLocalHome) ref;

			// unregister the mBeanInstance
			MBeanRegisterManagerLocal mBeanManager = home.create();
			mBeanManager.unregisterMBean();
			LOG.debug("MBean unregistration done.");
		} catch (Exception e) {
			LOG.error("Unable to call RegisterMBean EJB" + e, e);
			e.printStackTrace();
		}
		LOG.debug("contextDestroyed end.");

		releaseSafeLog();
	}

	private void checkAndSetRemotePlsqlSlaveApp() {
		// The property is only ever set here, never cleared.
		if (RibProperties.instance().isRemotePlsqlSlaveApp()) {
			System.setProperty("remote.plsql.slave.app", "true");
		}

	}

	public void setAppName(ServletContext servletContext) {
		try {
			String contextPath = servletContext.getContextPath();

			if (contextPath.contains("admin-gui")){
			    // Example: "/rib-tafr-admin-gui" becomes "rib-tafr-admin-gui" from the last "rib",
			    // then "rib-tafr" once "-admin-gui" and any "/" are removed; a path without "rib"
			    // makes substring throw, which the catch below rewraps.
			    String ribAppName = contextPath.substring(contextPath.lastIndexOf("rib"))
				    .replaceAll("-admin-gui", "")
				    .replaceAll("/",  "");
			    RibProperties.getInstance().setRibAppName(ribAppName);

			} else {
				// This exception is also caught by the enclosing catch, which logs the message
				// again and wraps it.
				String msg = "Unable to determine rib application name.";
				LOG.error(msg);
				throw new RuntimeException(msg);
			}
		} catch (Exception e) {
			String msg = "Unable to determine rib application name.";
			LOG.error(msg, e);
			throw new RuntimeException(msg, e);

		}

	}

	/** register rib app name with log4j via reflection
	 */
	void registerAppNameForLog4j()
	{
		try
		{
			// Loaded by reflection, so a missing Log4j core only prints a warning; the two
			// arguments form a key/value pair that Log4j resolves through its main-arguments
			// lookup.
			Class c = Class.forName("org.apache.logging.log4j.core.lookup.MainMapLookup");
			Method m = c.getDeclaredMethod("setMainArguments", String[].class);
			String[] args = new String[2];
			args[0] = "appName";
			args[1] = RibProperties.getInstance().getRibAppName();

			// The method is static, so the target argument is ignored; wrapping args in an
			// Object[] passes it as one String[] argument instead of spreading it as varargs.
			m.invoke(c, new Object[] { args});
			System.out.println("AppName(" + RibProperties.getInstance().getRibAppName() + ") was set into Log4j config.");
		} catch (Exception ignore) {
			System.out.println("Warning: AppName was not set into Log4J config.");
			ignore.printStackTrace();
		}
	}

	private void runtimeRefreshCache() {
		try {
			LOG.debug("Updating soap-service-consumer config in memory object.");
			// Initializes the consumer factory before the EJB refresh.
			WebServiceConsumerFactory.lazyInitialize();
			// Update in memory representation representing content in soap-service-consumer-config.xml
			getRuntimeConfigManager().refreshCache();
		} catch (Throwable ignore) {
			System.out.println("Warning: Issue in updating in memory soap-service-consumer-config xml object.");
			ignore.printStackTrace();
		}
	}

	/**
	 * Reads ORACLE_HOME/secret/rib/frontendHostUserAlias and returns its trimmed content; returns
	 * an empty string when ORACLE_HOME is unset or the file does not exist.
	 */
	private String getFrontEndHostFromSecret() {
		String pathSeparator = File.separator;
		String frontEndHost = "";

		try {
			if (System.getenv("ORACLE_HOME") != null) {
				String frontEndHostFilePath = System.getenv("ORACLE_HOME") + pathSeparator +
					"secret" + pathSeparator +
					"rib" + pathSeparator +
					"frontendHostUserAlias";
				File frontEndHostFile = new File(frontEndHostFilePath);
				if (frontEndHostFile != null && frontEndHostFile.exists()) {
					// Decoded with the platform default charset; trim removes a trailing newline
					// left in the file.
					String domainIP = new String(Files.readAllBytes(Paths.get(frontEndHostFile.getAbsolutePath())));
					frontEndHost = domainIP.trim();
				}
			}
		} catch (FileNotFoundException e) {
			String msg = "Unable to find frontEndHostFile.";
			LOG.error(msg, e);
			throw new RuntimeException(msg, e);
		} catch (IOException e) {
			String msg = "Unable to read frontEndHostFile.";
			LOG.error(msg, e);
			throw new RuntimeException(msg, e);
		}
		return frontEndHost;
	}

	private void populateDomainNameAndReqContext(ServletContext servletContext)
	{
		try {
			String frontEndHost = getFrontEndHostFromSecret();
			String contextPath = servletContext.getContextPath();

			// Falls back to the local host name when no front-end host was found.
			if (frontEndHost.isEmpty()) {
				frontEndHost = InetAddress.getLocalHost().getHostName();
			}

			RibProperties.getInstance().updateProperty("request.domain", frontEndHost, "request.domain");
			// Plain concatenation with no scheme added: host "apphost" and path
			// "/rib-tafr-admin-gui" give "apphost/rib-tafr-admin-gui".
			RibProperties.getInstance().updateProperty("request.referer", frontEndHost + contextPath, "request.referer");

		} catch (IOException e) {
			String msg = "Unable to get Rib properties.";
			LOG.error(msg, e);
			throw new RuntimeException(msg, e);
		}
	}

	/**
	 * Clears any logger left on the current thread, sets the management logger for it and
	 * reassigns the shared LOG field, which callers then use.
	 */
	private Logger getSafeLog() {
		releaseSafeLog();
		Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(PREFIX_MANAGEMENT);
		LOG = LoggerFactory.getLogger(PREFIX_MANAGEMENT);
		return LOG;
	}
	private void releaseSafeLog() {
		Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger();
	}
}
