package com.norvivan.rib.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Routes the current thread's log output by putting a logger name and level into SLF4J's MDC, one
 * key pair per log type. The values stay on the thread until they are cleared.
 */
public class Slf4jThreadAwareLoggerManager {
	private static Logger logger = LoggerFactory.getLogger(Slf4jThreadAwareLoggerManager.class);

	/**
	 * Each type has its own pair of MDC keys, so system, timings and audit settings on one thread
	 * don't overwrite each other.
	 */
	public enum LogType {
		SYSTEM("SYSTEM_ROUTING_KEY", "level"), TIMINGS("TIMINGS_ROUTING_KEY", "timingsLevel"), AUDIT(
				"AUDIT_ROUTING_KEY", "auditLevel");

		private String routingKey;
		private String levelKey;

		private LogType(final String routingKey, final String levelKey) {
			this.routingKey = routingKey;
			this.levelKey = levelKey;
		}

		public String getRoutingKey() {
			return routingKey;
		}

		public String getLevelKey() {
			return levelKey;
		}
	}

	private Slf4jThreadAwareLoggerManager() {
	}

	/**
	 * Holds logger name to level registries per type. It may be written and read from different
	 * threads, and it rejects null keys and values.
	 */
	private static Map<LogType, Map<String, String>> loggerTypeToLoggerNameLevelMap = new ConcurrentHashMap<>();

	/**
	 * Sets current thread's logger to the given loggerName
	 * 
	 * @param loggerName
	 *            - name of the desired sysLogger
	 */
	public static void setCurrentThreadLogger(String loggerName) {
		setCurrentThreadLogger(LogType.SYSTEM, loggerName);
	}

	/**
	 * Sets current thread's logger to the given loggerName
	 * 
	 * @param logType
	 *            - type of log like system/timing/audit
	 * @param loggerName
	 *            - name of the desired sysLogger
	 */
	public static void setCurrentThreadLogger(LogType logType, String loggerName) {

		logger.debug("Looking for logType(" + logType + ") in loggerTypeToLoggerNameLevelMap("
				+ loggerTypeToLoggerNameLevelMap + ").");

		logger.debug("Will look for loggerName(" + loggerName + ").");

		Map<String, String> loggerToLogLevelMap = null;

		// There is no registry for this type until setLoggerRegistry has been called for it. Both
		// branches still set the routing key and level, so the thread always ends up with both.
		if ((loggerToLogLevelMap = loggerTypeToLoggerNameLevelMap.get(logType)) != null) {

			Map<String, String> lMap = loggerToLogLevelMap;
			final String mapAsString = lMap.keySet().stream().map(key -> key + "=" + lMap.get(key))
					.collect(Collectors.joining(", ", "{", "}"));

			String level = loggerToLogLevelMap.get(loggerName);

			MDC.put(logType.getRoutingKey(), loggerName);

			// unknown logger names fall back to debug
			if (level == null) {
				level = "debug";
			}

			MDC.put(logType.getLevelKey(), level);

		} else {
			MDC.put(logType.getRoutingKey(), loggerName);
			MDC.put(logType.getLevelKey(), "debug");

			logger.warn(
					"WARINING, WARNING, WARNING: Make sure setLoggerRegistry() is called before trying to use setCurrentThreadLogger(). Defaulting log level to debug.");
		}
	}

	/**
	 * Clears the log level stored in the thread context for current thread
	 */
	public static void clearCurrentThreadLogger() {
		clearCurrentThreadLogger(LogType.SYSTEM);
	}

	/**
	 * Clears the log level stored in the thread context for current thread
	 * 
	 * @param logType
	 *            - type of log like system/timing/audit
	 */
	public static void clearCurrentThreadLogger(LogType logType) {
		logger.debug("clearCurrentThreadLogger logType(" + logType + ").");

		// MDC is per thread, so a pooled thread keeps these keys into its next task unless they
		// are removed here.
		MDC.remove(logType.getRoutingKey());
		MDC.remove(logType.getLevelKey());
	}

	/**
	 * Sets the logger map
	 * 
	 * @param loggerToLogLevelMap
	 *            - Map containing logger name, level
	 */
	public static void setLoggerRegistry(LogType logType, Map<String, String> loggerToLogLevelMap) {

		// The map is stored by reference and replaces any earlier registry for the type, so later
		// changes by the caller are seen by lookups.
		loggerTypeToLoggerNameLevelMap.put(logType, loggerToLogLevelMap);

		Map<String, String> lMap = loggerToLogLevelMap;
		final String mapAsString = lMap.keySet().stream().map(key -> key + "=" + lMap.get(key))
				.collect(Collectors.joining(", ", "{", "}"));
	}

	/**
	 * Gets the logger map
	 * 
	 * @return - Map containing logger name , level
	 */
	public static Map<String, String> getLoggerRegistry(LogType logType) {
		// Returns null when no registry has been set for the type.
		return loggerTypeToLoggerNameLevelMap.get(logType);
	}
}
