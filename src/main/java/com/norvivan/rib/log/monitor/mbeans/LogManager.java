/*
 * Exposes logging levels over JMX: it reads the name and level attributes of each Logger element
 * in the log4j2.xml classpath resource and keeps them in LoggerRegistry maps, split into timings,
 * audit and system groups by name prefix. readLog4j2FileAndPopulateRegistry fills those maps from
 * the file and hands them to Slf4jThreadAwareLoggerManager. findCurrentLogInfos and
 * findCurrentLoggersAsXML read the maps back as sorted LogInfo objects or as an XML string.
 * changeLogLevel first saves a new level through a RuntimeConfigOverrideDao found by JNDI, then
 * puts it into the matching map. A successful parse of log4j2.xml is cached per instance in doc,
 * and construction needs that resource on the classpath because the constructor derives a file
 * name from its URL.
 */
package com.norvivan.rib.log.monitor.mbeans;

import com.oracle.retail.integration.common.logging.LoggerRegistry;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverride;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverrideDao;
import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.log.monitor.model.LogInfo;
import com.norvivan.rib.util.RibProperties;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanNotificationInfo;
import javax.management.NotificationBroadcasterSupport;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * NotificationBroadcasterSupport supplies the JMX notification support, and getNotificationInfo
 * below declares the two notification types.
 */
public class LogManager extends NotificationBroadcasterSupport implements LogManagerMBean, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String LOG_MANAGER_MBEAN_NAME_PROPERTY = "name=ribLogManager";
	
	/**
	 * Notification type strings that getNotificationInfo declares, one for a level change and one
	 * for a save.
	 */
	private  static final String TYPE_CHANGE_LEVEL="rib.log.monitor.mbeans.levelChanged";	
    private  static final String TYPE_SAVE_LOG="rib.log.monitor.mbeans.logSaved";  
    private int index=0;
 
    private static final String ROOT = "Root";
	private static final String LOG_4_J_XML = "/log4j2.xml";
	/**
	 * Set by the static initializer to the URL string of log4j2.xml, or left null when the
	 * resource is not on the classpath.
	 */
	private static String LOG_4_J_FILE_PATH;
	private static final String COMMONS_LOGGING_PROPERTIES_FILE = "/commons-logging.properties";
	/**
	 * Stays null when commons-logging.properties is absent, and retrieveLogConfiguration then
	 * leaves its entry out.
	 */
	private static String COMMONS_LOGGING_FILE_PATH;
	

    private static final String currentLoggerRootName = "rib-loggers";
	private static final String currentLoggerElement = "rib-logger";
	/**
	 * "name" and "level" also serve as the attribute names read from each Logger element in
	 * getStaticLoggerNames, so renaming them changes the parsing as well as the XML output.
	 */
	private static final String currentLoggerNameElement = "name";
	private static final String currentLoggerLevelElement = "level";
	private static final String inheritedAttribute = "inherited";
	private static final String effectiveLevelElement = "effectiveLevel";
	private static final String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	
	/**
	 * Looked up through JNDI on first use by getRuntimeConfigOverrideDao and then reused.
	 */
	RuntimeConfigOverrideDao runtimeConfigOverrideDao;
	/**
	 * Inline DTD placed at the top of findCurrentLoggersAsXML output; the level element carries an
	 * inherited attribute that is either true or false and defaults to false.
	 */
	private static final String DOC_TYPE_CURRENT_LOG_XML = "<!DOCTYPE " + currentLoggerRootName 
														+ "[" 
														+ "<!ELEMENT " + currentLoggerRootName + " (" + currentLoggerElement + "+)> \n"
														+ "<!ELEMENT " + currentLoggerElement + " (" + currentLoggerNameElement + ", " + currentLoggerLevelElement + ", " + effectiveLevelElement + ")> \n"
														+ "<!ELEMENT " + currentLoggerNameElement + " (#PCDATA)> \n"
														+ "<!ELEMENT " + currentLoggerLevelElement + " (#PCDATA)> \n"
														+ "<!ATTLIST " + currentLoggerLevelElement + " " + inheritedAttribute + " (true|false) \"false\" > \n"
														+ "<!ELEMENT " + effectiveLevelElement + " (#PCDATA)> \n "
														+ "] > \n";
	/**
	 * Parsed log4j2.xml. Once it is set, later getStaticLoggerNames calls on this instance reuse
	 * it and do not read the file again.
	 */
	private Document doc = null;
	private transient static Logger LOG;
    /**
     * Snapshot of logger names and levels taken at construction; changeLogLevel does not update
     * it.
     */
    private final Map<String, String> loggerNamesMap;
    private Map<String, String> loggerNamesToLog4jLoggerMap;
    String fileName;
    File f;
    
	static {
		// The leading slash makes getResource resolve from the classpath root rather than from
		// this class's package.
		URL pathUrl = LogManager.class.getResource(LOG_4_J_XML);
		if (pathUrl != null)
			LOG_4_J_FILE_PATH = pathUrl.toString();
		System.out.println("Loading log4j2.xml from "+LOG_4_J_FILE_PATH);
		
		pathUrl = LogManager.class.getResource(COMMONS_LOGGING_PROPERTIES_FILE);
		if (pathUrl != null)
			COMMONS_LOGGING_FILE_PATH = pathUrl.toString();
		// LOG is assigned last, so the earlier message in this block goes to System.out.
		LOG = LoggerFactory.getLogger(LogManager.class);
	}
	
	/**
	 * Constructor
	 */
	public LogManager() {
		
		LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/log/monitor/mbeans/LogManagerMBean.java,v 1.5 2010/04/30 21:03:06 devuser Exp $");
		// This is the first call, so it parses log4j2.xml and caches the document in doc.
		loggerNamesMap = getStaticLoggerNames();
		// loggerNamesToLog4jLoggerMap is still null at this point, so this builds a second copy of
		// the same names, using the document already cached.
		loggerNamesToLog4jLoggerMap = findCurrentLog4jLoggers();
		// Drops everything up to and including the first colon, so "file:/opt/app/log4j2.xml"
		// (colon at index 4) becomes "/opt/app/log4j2.xml".
		fileName = LOG_4_J_FILE_PATH.substring(LOG_4_J_FILE_PATH.indexOf(":")+1);
		f = new File(fileName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norvivan.rib.log.monitor.mbeans.LogManagerMBean#getCurrentLoggerNames()
	 */
	public String[] getCurrentLoggerNames() {
		// Order follows the HashMap iteration order, which is unspecified.
		return loggerNamesMap.keySet().toArray(new String[0]);
	}

	/**
	 * @return the audit, timings and system loggers from the logger registry, sorted by name.
	 */
	public List<LogInfo> findCurrentLogInfos() {
		
		List<LogInfo> list = new ArrayList<LogInfo>();
		// The three maps come from LoggerRegistry, which changeLogLevel and
		// readLog4j2FileAndPopulateRegistry write into; here they are only read.
		Map<String, String> auditLoggerMap = LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.AUDIT);
		Map<String, String> timingLoggerMap = LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.TIMINGS);
		Map<String, String> systemLoggerMap = LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.SYSTEM);
		//Add audit loggers.
		for (String auditLogger: auditLoggerMap.keySet()) {
			// Audit and timings keys get only "rib-" put in front, so an audit key "orders" is
			// listed as "rib-orders".
			LogInfo logInfo = new LogInfo("rib-"+auditLogger, auditLoggerMap.get(auditLogger));
			list.add(logInfo);
		}
		for (String timingsLogger: timingLoggerMap.keySet()) {
			LogInfo logInfo = new LogInfo("rib-"+timingsLogger, timingLoggerMap.get(timingsLogger));
			list.add(logInfo);
		}
		
		for (String systemLogger: systemLoggerMap.keySet()) {
			// System keys get the full "rib-system." prefix, so "alpha" is listed as
			// "rib-system.alpha".
			LogInfo logInfo = new LogInfo("rib-system."+systemLogger, systemLoggerMap.get(systemLogger));
			list.add(logInfo);
		}
		
		Comparator<LogInfo> comp = new LoggerComparator();
		// With LoggerComparator, an empty name sorts as "Root", which comes before every "rib-"
		// name because 'R' (82) is less than 'r' (114).
		Collections.sort(list, comp);
		return list;
	}
	
	/**
	 * Builds the map once, from a fresh read of the static names, and returns the same map on
	 * every later call.
	 */
	private Map<String, String> findCurrentLog4jLoggers() {
		if (loggerNamesToLog4jLoggerMap == null) {
			loggerNamesToLog4jLoggerMap = new HashMap<String, String>();
			final Map<String, String> loggerNames = getStaticLoggerNames();
			loggerNames.keySet().stream()
			.forEach (loggerName -> loggerNamesToLog4jLoggerMap.put(loggerName, loggerNames.get(loggerName)));
		}
		return loggerNamesToLog4jLoggerMap;
	}

	
	/**
	 * @param className
	 * @param level
	 */
	public String changeLogLevel(String className, String level) throws Exception {

		String message = "Log level for logger(" + className + ") set to ("
				+ level + ")";
		System.out.println(message);
		String oldValue = null;
		try {
			
			// The comparison ignores case, so "root" or "ROOT" skips both the save and the
			// registry update, but the success message is still returned.
			if (!className.equalsIgnoreCase(ROOT)) {
				// Update our pojo model so that consumer can get updated model
				// without parsing whole log4j2.xml.
				// Look for whether it is timings, audit or system and depending on it put it in appropriate loggerregistry.
				//First persist into the database.
				LOG.debug("Saving changed log levels to database runtime");
				// The database save comes before the in-memory update, so a failed save leaves the
				// registry unchanged. A lookup failure in getRuntimeConfigOverrideDao also lands
				// in the catch below.
				getRuntimeConfigOverrideDao().save(RuntimeConfigOverride.ConfigSourceName.RIB_LOGGER_LEVEL, className, level, RibProperties.getInstance().getRibAppName());
				String loggerNameInLog4J2XmlFile = className;
				String inMemoryLoggerName = null; 
				// For example, "rib-timings.orders" with "info" puts "orders" -> "info" into the
				// TIMINGS map. replace removes every occurrence of the prefix, not only the
				// leading one. A name with none of the three prefixes is saved but not put into
				// any map.
				if (loggerNameInLog4J2XmlFile.startsWith("rib-timings.")) {
					inMemoryLoggerName = loggerNameInLog4J2XmlFile.replace("rib-timings.", "");
					System.out.println("Setting logger(" + inMemoryLoggerName + ") with level("+level+").");
					LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.TIMINGS).put(inMemoryLoggerName, level);
				} else if (loggerNameInLog4J2XmlFile.startsWith("rib-audit.")) {
					inMemoryLoggerName = loggerNameInLog4J2XmlFile.replace("rib-audit.", "");
					System.out.println("Setting logger(" + inMemoryLoggerName + ") with level("+level+").");
					LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.AUDIT).put(inMemoryLoggerName, level);
				} else if (loggerNameInLog4J2XmlFile.startsWith("rib-system.")) {
					inMemoryLoggerName = loggerNameInLog4J2XmlFile.replace("rib-system.", "");
					System.out.println("Setting logger(" + inMemoryLoggerName + ") with level("+level+").");
					LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.SYSTEM).put(inMemoryLoggerName, level);
				}
			}
		} catch (Exception e) {
			// Any failure, including a null className failing on equalsIgnoreCase, is logged and
			// rethrown wrapped, with this message and the original cause.
			message = "Error: Unable to set level(" + level
					+ ") for logger(" + className + ")" + e;
			LOG.error(message, e);
			throw new Exception(message, e);
		}

		return message;
	}

	/**
	 * Orders LogInfo entries by name, treating an empty name as "Root".
	 */
	private class LoggerComparator implements Comparator<LogInfo> {
		public int compare(LogInfo o1, LogInfo o2) {
			LogInfo logger1 = o1;
			LogInfo logger2 = o2;
			String logger1Name = "";
			String logger2Name = null;

			if (logger1 != null) {
				// A null first entry is compared as the empty string.
				logger1Name = logger1.getName().equals("") ? ROOT : logger1
						.getName();
			}

			if (logger2 != null) {
				logger2Name = logger2.getName().equals("") ? ROOT : logger2
						.getName();
			}

			return logger1Name.compareTo(logger2Name);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof LoggerComparator;
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}
	}

	/**
	 * @return the locations of the logging configuration files and the content of log4j2.xml.
	 */
	public Properties retrieveLogConfiguration() {
		Properties config = new Properties();
		
		// Keys are the resource paths themselves, and values are the URL strings found by the
		// static initializer.
		if (COMMONS_LOGGING_FILE_PATH != null) {
			config.put(COMMONS_LOGGING_PROPERTIES_FILE, COMMONS_LOGGING_FILE_PATH);
		}
		config.put(LOG_4_J_XML, LOG_4_J_FILE_PATH);
		StringBuffer buf = new StringBuffer();
		InputStream in = null;
		BufferedReader reader = null;
		try {
			in = getClass().getResourceAsStream(LOG_4_J_XML);
			if (in != null) {
				reader = new BufferedReader(
						new InputStreamReader(in));
				String line = null;
				// Each line gets "\n" appended, so line endings are normalised and a final newline
				// is always present when the file has at least one line.
				while ((line = reader.readLine()) != null) {
					buf.append(line).append("\n");
				}
				reader.close();
			}
		} catch (IOException e) {
			LOG.error("Unable to read file.", e);
			// On a read error, the exception text is added to whatever content was read, and that
			// becomes the "log4j_content" value.
			buf.append(e);
		} finally {
			// reader may already be closed in the try; closeResource swallows any second-close
			// error.
			closeResource(in);
			closeResource(reader);
		}

		config.put("log4j_content", buf.toString());

		return config;
	}

	/**
	 * @return a document representation of the log4j2.xml file.
	 * @throws Exception
	 */
	private Document parseDocument() throws Exception {
		DocumentBuilderFactory dbf = null;
		Document doc = null;

		InputStream in = null;
		try {
			// Failure to create the factory is logged and rethrown as is.
			dbf = DocumentBuilderFactory.newInstance();

			LOG.debug("Standard DocumentBuilderFactory search succeded.");
			LOG.debug("DocumentBuilderFactory class is "
					+ dbf.getClass().getName());
		} catch (Exception e) {
			LOG.error("Could not instantiate a DocumentBuilderFactory.", e);
			throw (e);
		}

		try {
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			// The handler only logs the line and column of each problem; fatalError passes on to
			// error.
			docBuilder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException ex) throws SAXException {
					LOG.warn("Parsing error on line " + ex.getLineNumber()
							+ " and column " + ex.getColumnNumber());
					LOG.warn(ex.getMessage(), ex.getException());
				}

				public void error(SAXParseException ex) throws SAXException {
					LOG.error("Parsing error on line " + ex.getLineNumber()
							+ " and column " + ex.getColumnNumber());
					LOG.error(ex.getMessage(), ex.getException());
				}

				public void fatalError(SAXParseException ex)
						throws SAXException {
					error(ex);
				}
			});

			Class<? extends LogManager> clazz = this.getClass();
			in = clazz.getResourceAsStream(LOG_4_J_XML);
			// When the resource is missing, doc stays null and null is returned without an
			// exception.
			if (in != null) {
				LOG.debug("log4j2.xml loaded from "
						+ clazz.getResource(LOG_4_J_XML));

				InputSource inputSource = new InputSource(in);
				doc = docBuilder.parse(inputSource);
			} 

		} catch (Exception e) {
			LOG.error("Could not parse input log4j2.xml file.", e);
			throw (e);
		} finally {
			closeResource(in);
		}

		return doc;
	}

	/**
	 * @return the logger names declared in log4j2.xml mapped to their levels.
	 */
	private Map<String, String> getStaticLoggerNames() {
		Map<String, String> localLoggerNamesMap = new HashMap<String, String>();

		try {
			// A null result from parseDocument is not cached, so the next call tries to parse
			// again.
			if (doc == null) {
				doc = parseDocument();
			}
			LOG.debug("Reading logger from log4j.xml file. Begin.");
			Element root = doc.getDocumentElement();
			// Matches every descendant element named exactly "Logger". Log4j2's Root element is
			// not included.
			NodeList nl = root.getElementsByTagName("Logger");
			if (nl != null) {
				int size = nl.getLength();
				Node attribute = null;
				for (int i = 0; i < size; i++) {
					NamedNodeMap attributes = null;
					attribute = null;
					if (Node.ELEMENT_NODE == nl.item(i).getNodeType()) {
						if ((attributes = nl.item(i).getAttributes()) != null) {
							if ((attribute = attributes
									.getNamedItem(currentLoggerNameElement)) != null) {
								String loggerName = attribute.getNodeValue();
								// A Logger that has a name but no level attribute is skipped,
								// and the scan goes on with the next one.
								Node levelAttribute = attributes.getNamedItem(
										currentLoggerLevelElement);
								// A Logger with a name but no level attribute adds nothing to the
								// map.
								if (levelAttribute == null) {
									continue;
								}
								String loggerLevel = levelAttribute.getNodeValue();
								LOG.debug("Loading " + i
										+ " logger(" + loggerName
										+ ") loggerLevel(" + loggerLevel
										+ ").");
								// For example, <Logger name="rib-system.alpha" level="info"/> adds
								// "rib-system.alpha" -> "info". A repeated name keeps the level of
								// the later element.
								localLoggerNamesMap.put(loggerName, loggerLevel);
							}
						}
					}
				}
			}
			LOG.debug("Reading logger from log4j.xml file. End.");
		} catch (Exception e) {
			// Any failure, including a null doc from a missing resource, is only logged, and the
			// entries added before the failure are still returned.
			String msg = "Unable to parse log4j2.xml";
			LOG.error(msg, e);
		} 
		return localLoggerNamesMap;
	}

	/* (non-Javadoc)
	 * @see com.norvivan.rib.log.monitor.mbeans.LogManagerMBean#retrieveLogLevel(java.lang.String)
	 */
	public String retrieveLogLevel(String className) {
		String loggerNameInLog4J2XmlFile = className;
		String inMemoryLoggerName = null; 
		// "debug" is returned only when the name has none of the three prefixes. A matching prefix
		// returns whatever the registry map holds for the stripped name.
		String logLevel = "debug";
		if (loggerNameInLog4J2XmlFile.startsWith("rib-timings.")) {
			// Same prefix stripping as changeLogLevel, so "rib-timings.orders" is looked up as
			// "orders".
			inMemoryLoggerName = loggerNameInLog4J2XmlFile.replace("rib-timings.", "");
			System.out.println("Getting log level for logger(" + inMemoryLoggerName + ").");
			logLevel = LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.TIMINGS).get(inMemoryLoggerName);
		} else if (loggerNameInLog4J2XmlFile.startsWith("rib-audit.")) {
			inMemoryLoggerName = loggerNameInLog4J2XmlFile.replace("rib-audit.", "");
			System.out.println("Getting log level for logger(" + inMemoryLoggerName + ").");
			logLevel = LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.AUDIT).get(inMemoryLoggerName);
		} else if (loggerNameInLog4J2XmlFile.startsWith("rib-system.")) {
			inMemoryLoggerName = loggerNameInLog4J2XmlFile.replace("rib-system.", "");
			System.out.println("Getting log level for logger(" + inMemoryLoggerName + ").");
			logLevel = LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.SYSTEM).get(inMemoryLoggerName);
		}
		return logLevel;
	}

	/** (non-Javadoc)
	 * @see com.norvivan.rib.log.monitor.mbeans.LogManagerMBean#findCurrentLoggersAsXML()
	 */
	public String findCurrentLoggersAsXML() throws IOException {
		List<LogInfo> currentLoggers = findCurrentLogInfos();

		// Create a StringBuffer to house the xml output
		StringBuffer xmlOut = new StringBuffer(xmlDeclaration).append("\n");

		// Lets append a Document Type Definition to help validate the output,
		// as well as just self document what the file should look like.
		xmlOut.append(
				LogManager.DOC_TYPE_CURRENT_LOG_XML).append("\n");

		// Create all required XML starter tags and begin building XML.
		int indentLevel = 0;
		// Each indent level is one space, as written by appendIndent.
		appendIndent(xmlOut, indentLevel).append("<").append(
				currentLoggerRootName).append(">").append("\n");
		LogInfo logInfo = null;
		boolean inherited = false;
		for (int i = 0; i < currentLoggers.size(); i++) {
			// Create the logger node
			indentLevel = 0;
			
			logInfo = currentLoggers.get(i);

			indentLevel = 1;

			appendIndent(xmlOut, indentLevel).append("<").append(
					currentLoggerElement).append(">").append("\n");

			indentLevel = 2;

			appendIndent(xmlOut, indentLevel).append("<").append(
					currentLoggerNameElement).append(">");
			xmlOut.append(logInfo.getName());
			xmlOut.append("</").append(currentLoggerNameElement).append(">")
					.append("\n");

			// A LogInfo with no level of its own is marked inherited="true", and its effective
			// level is written as the level text instead.
			inherited = logInfo.getLevel() == null;

			appendIndent(xmlOut, indentLevel).append("<").append(
					currentLoggerLevelElement).append(" ").append(
					inheritedAttribute).append("=").append(
					inherited ? "\"true\"" : "\"false\"").append(">");
			// For an inherited entry, the level and effectiveLevel elements carry the same text.
			xmlOut
					.append(inherited ? logInfo.getEffectiveLevel().toString()
							: logInfo.getLevel().toString());
			xmlOut.append("</").append(currentLoggerLevelElement).append(">")
					.append("\n");


			appendIndent(xmlOut, indentLevel).append("<").append(
					effectiveLevelElement).append(">");
			xmlOut.append(logInfo.getEffectiveLevel());
			xmlOut.append("</").append(effectiveLevelElement).append(">")
					.append("\n");

			indentLevel = 1;
			appendIndent(xmlOut, indentLevel).append("</").append(
					currentLoggerElement).append(">").append("\n");
		}

		// Add the root end tag
		indentLevel = 0;
		appendIndent(xmlOut, indentLevel).append("</").append(
				currentLoggerRootName).append(">").append("\n");

		return xmlOut.toString();

	}

	/**
	 * Appends indentLevel spaces into the given buffer in place and returns that same buffer, so
	 * calls can be chained; zero or a negative value appends nothing.
	 */
	private StringBuffer appendIndent(StringBuffer xmlOut, int indentLevel) {
		StringBuffer xml = xmlOut;
		for (int i = 0; i < indentLevel; i++) {
			xml.append(" ");
		}
		return xml;
	}

	public MBeanNotificationInfo[] getNotificationInfo() {
		// Declares the level-change and save notification types to JMX clients.
		MBeanNotificationInfo[] info = new MBeanNotificationInfo[2];
		info[0] = new MBeanNotificationInfo (new String [] {TYPE_CHANGE_LEVEL}, 
				"javax.management.Notification", "Change log level notification");
		info[1] = new MBeanNotificationInfo (new String [] {TYPE_SAVE_LOG}, 
				"javax.management.Notification", "Save log notification");
		return info;
	}
	
	/**
	 * Accepts null and swallows close failures, so cleanup in finally blocks never replaces the
	 * exception that is already being thrown.
	 */
	private void closeResource(final Closeable closeableResource) {
		try {
			if (closeableResource != null) {
				closeableResource.close();
			}
		} catch (Exception e) {
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norvivan.rib.log.monitor.mbeans.LogManagerMBean#save()
	 */
	public void save() throws Exception {
		try {
            // Callers receive a checked Exception whose cause is this
            // UnsupportedOperationException, after it has been logged.
            throw new UnsupportedOperationException("Save of log4j2.xml is not support.");
			
		} catch (Exception e) {
			LOG.error("Could not persist log4j2.xml file.", e);
			throw new Exception(e);
		}
	}
	
	/**
	 * Public entry point for loading the registry from log4j2.xml.
	 */
	public static void initializeLoggerRegistryFromFile() {
		//If the intent is to use log4j2.xml values, then complete copy all loggers at one place from there.
		readLog4j2FileAndPopulateRegistry();
	}

	private static void readLog4j2FileAndPopulateRegistry() {
		// Builds a throwaway LogManager, whose constructor parses log4j2.xml and caches it, so
		// this call reuses the cached document.
		Map<String, String> loggerNameToLevelMap = new LogManager().getStaticLoggerNames();
		final Map<String, String> auditLoggerMap = LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.AUDIT);
		final Map<String, String> timingLoggerMap = LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.TIMINGS);
		final Map<String, String> systemLoggerMap = LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.SYSTEM);
		for (String loggerName: loggerNameToLevelMap.keySet()) {
			String loggerNameInLog4J2XmlFile = loggerName;
			// The value is the level attribute exactly as written in the file, for example "info"
			// or "warn".
			String level = loggerNameToLevelMap.get(loggerName);
			String inMemoryLoggerName = ""; 
			// contains matches the prefix anywhere in the name, and the prefixes are tested in the
			// order timings, audit, system. For example, "rib-audit.orders" with level "warn" adds
			// "orders" -> "warn" to the audit map. Names with no prefix are ignored.
			if (loggerNameInLog4J2XmlFile.contains("rib-timings.")) {
				inMemoryLoggerName = loggerNameInLog4J2XmlFile.replace("rib-timings.", "");
				timingLoggerMap.put(inMemoryLoggerName, level);
			} else if (loggerNameInLog4J2XmlFile.contains("rib-audit.")) {
				inMemoryLoggerName = loggerNameInLog4J2XmlFile.replace("rib-audit.", "");
				// Only puts entries, so registry entries that are not in the file stay as they
				// were.
				auditLoggerMap.put(inMemoryLoggerName, level);
			} else if (loggerNameInLog4J2XmlFile.contains("rib-system.")) {
				inMemoryLoggerName = loggerNameInLog4J2XmlFile.replace("rib-system.", "");
				systemLoggerMap.put(inMemoryLoggerName, level);
			} 
		}
        
		// Hands the same three registry maps to Slf4jThreadAwareLoggerManager, one for each log
		// type.
		Slf4jThreadAwareLoggerManager.setLoggerRegistry(Slf4jThreadAwareLoggerManager.LogType.SYSTEM, systemLoggerMap);
        Slf4jThreadAwareLoggerManager.setLoggerRegistry(Slf4jThreadAwareLoggerManager.LogType.AUDIT, auditLoggerMap);
        Slf4jThreadAwareLoggerManager.setLoggerRegistry(Slf4jThreadAwareLoggerManager.LogType.TIMINGS, timingLoggerMap);
	}
	
	public static void mergeLoggerRegistryFromDb() {

	}
	
	private RuntimeConfigOverrideDao getRuntimeConfigOverrideDao() {
		final String RUNTIME_CONFIG_EJB_JNDI_NAME = "java:app/rib-private-kernel-ejb/RuntimeConfigOverrideDao";
		// Looks up the DAO once, then reuses it. A failed lookup is rethrown as a RuntimeException
		// naming the JNDI name, and because nothing is cached the next call tries again.
		if (runtimeConfigOverrideDao == null) {
			try {
				Context context = new InitialContext();
				runtimeConfigOverrideDao = (RuntimeConfigOverrideDao) context.lookup(RUNTIME_CONFIG_EJB_JNDI_NAME);
			} catch (Exception e) {
				String eMsg = "Unable to look up ejb: " + RUNTIME_CONFIG_EJB_JNDI_NAME;
				throw new RuntimeException(eMsg, e);
			}
		}
		return runtimeConfigOverrideDao;
	}

}
