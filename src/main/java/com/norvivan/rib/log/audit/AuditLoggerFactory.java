/*
 * Hands out audit loggers that write through Log4j at debug level and tags the current thread's
 * MDC with the audit routing name and level. createAuditLogger returns a fresh wrapper each call,
 * while getAuditLogger returns one wrapper cached per thread. releaseAuditLogger clears that
 * cache, the wrappers' per-thread Log4j logger and the audit MDC keys, so it should end each unit
 * of work on a pooled thread.
 */
package com.norvivan.rib.log.audit;

import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager.LogType;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for getting audit loggers... 
 *
 */
public final class AuditLoggerFactory {
	public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/log/audit/AuditLoggerFactory.java,v 1.5 2009/03/12 17:43:27 devuser Exp $";

	private static final Logger LOG = LoggerFactory.getLogger(AuditLoggerFactory.class);

	private static final String AUDIT_LOGGER_PREFIX = "audit";

	/**
	 * Filled by getInstance and kept until releaseAuditLogger, so a thread keeps the first name it
	 * was given.
	 */
	private static final ThreadLocal<WrapperAuditLogger> threadLocalAuditLogger = new ThreadLocal<>();

	static {
		LOG.debug(VERSION_STR);
	}

	private AuditLoggerFactory() {
		// prevent instantiation
	}

	public static AuditLogger createAuditLogger(String loggerName) {
		// For example "orders" becomes "audit.orders", used as both MDC routing value and Log4j
		// logger name; the MDC level comes from the audit registry, or debug if the name or
		// registry is absent.
		String newLoggerName = AUDIT_LOGGER_PREFIX + "." + loggerName;
		Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(LogType.AUDIT, newLoggerName);

		return new WrapperAuditLogger(newLoggerName);
	}

	/**
	 * Call before createAuditLogger, or the audit MDC level falls back to debug with a warning.
	 */
	public static void setLoggerRegistry(Map<String, String> loggerToLogLevelMap) {
		Slf4jThreadAwareLoggerManager.setLoggerRegistry(LogType.AUDIT, loggerToLogLevelMap);
	}

	public static AuditLogger getAuditLogger(Class<?> clazz) {
		// Any non-null class gives the name "audit"; the name only matters if this thread has no
		// cached wrapper yet.
		return getInstance(clazz == null ? "NO_CLASS_NAME" : AUDIT_LOGGER_PREFIX);
	}

	private static AuditLogger getInstance(String name) {
		//
		// Create new audit logger for each thread.. need to release audit logger
		// at the end of
		// every activity..
		//
		WrapperAuditLogger wrapperLog = threadLocalAuditLogger.get();

		if (wrapperLog == null) {
			wrapperLog = new WrapperAuditLogger(name);

			threadLocalAuditLogger.set(wrapperLog);

			LOG.debug(
					"Created a new WrapperAuditLogger(" + wrapperLog + ") with name(" + name + ") and set to currentThread("
							+ Thread.currentThread().getName() + ").");
		} else {
			LOG.debug("Returning previously set audit logger WrapperAuditLogger(" + wrapperLog + ") for" + " thread("
					+ Thread.currentThread().getName() + ").");
		}

		return wrapperLog;
	}

	public static void releaseAuditLogger() {
		LOG.debug("Release audit logger name for thread(" + Thread.currentThread().getName() + ").");
		threadLocalAuditLogger.set(null);
		WrapperAuditLogger.reset();

		Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger(LogType.AUDIT);
	}

	private static class WrapperAuditLogger implements AuditLogger {

		private String threadIndependentName;
		/**
		 * Static, so every wrapper on one thread shares whichever logger currentLogger resolves
		 * first, until reset clears it.
		 */
		private static ThreadLocal<org.apache.logging.log4j.Logger> threadLocalLogger = new ThreadLocal<>();

		private org.apache.logging.log4j.Logger currentLogger() {
			org.apache.logging.log4j.Logger localLogger = threadLocalLogger.get();

			if (localLogger == null) {
				String name = threadIndependentName;

				if (name == null) {
					LOG.debug(
							"Getting root audit logger name for thread(" + Thread.currentThread().getName() + ") as"
									+ " name is null.");
					localLogger = LogManager.getRootLogger();
				} else {
					LOG.debug("Use new audit logger name(" + name + ") for thread(" + Thread.currentThread().getName()
							+ ").");
					localLogger = LogManager.getLogger(name);
				}

				LOG.debug("Setting new logger(" + localLogger + ") with name(" + name + ") to threadLocalLogger.");
				threadLocalLogger.set(localLogger);

			} else {
				LOG.debug("Reusing old logger(" + localLogger + ") with name(" + threadIndependentName + ") in thread("
						+ Thread.currentThread().getName() + ").");
			}

			return localLogger;
		}

		WrapperAuditLogger(String name) {
			this.threadIndependentName = name;
		}

		@Override
		public void writeAuditEntry(String auditMessage) {
			// Resolves the logger by name on each call and writes at debug, so output depends on
			// that logger's configured level.
			org.apache.logging.log4j.Logger l = LogManager.getLogger(this.threadIndependentName);
			l.debug(auditMessage);
		}

		@Override
		public boolean isAuditEnabled() {
			return true;
		}

		private static void reset() {
			LOG.debug("Resetting WrapperAuditLogger for thread(" + Thread.currentThread().getName() + ").");
			threadLocalLogger.set(null);
		}
	}
}
