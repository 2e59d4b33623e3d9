/*
 * Hands out timings loggers that write TimestampType text through Log4j loggers bound to the
 * current thread. createTimingsLogger builds the name "timings.<family>", creates the timings
 * registry in the thread-aware manager if it is missing, and records that name as the thread's
 * current timings logger; getTimingsLogger instead returns a wrapper cached per thread. Each
 * wrapper resolves its Log4j logger on first use and stores it in a static thread-local shared by
 * all wrappers, so the first wrapper used on a thread fixes the logger for later ones.
 * releaseTimingsLogger clears both thread-locals and the manager's entry, so a pooled thread
 * starts fresh.
 */
package com.norvivan.rib.log.timings;

import com.oracle.retail.integration.common.logging.LoggerRegistry;
import com.norvivan.rib.log.Slf4jThreadAwareLoggerManager;
import com.norvivan.rib.util.TimestampType;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for returning a timings logger for user adapters.
 */
public final class TimingsLoggerFactory
{
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/log/timings/TimingsLoggerFactory.java,v 1.8 2010/04/30 21:03:06 devuser1 Exp $";
    private static final Logger LOG = LoggerFactory.getLogger(TimingsLoggerFactory.class);
    private static final String TIMINGS_LOGGER_PREFIX = "timings";

    /**
     * Per-thread wrapper cache used only by getTimingsLogger; createTimingsLogger does not store
     * its result here.
     */
    private static final ThreadLocal<TimingsLogger> threadLocalTimingsLogger = new ThreadLocal<TimingsLogger>();

    static
    {
        LOG.debug(VERSION_STR);
    }

    private TimingsLoggerFactory()
    {
    }

    /**
     * Create a timings logger with the given family for user adapters.
     *
     * @param a_loggerFamily
     */
    public static TimingsLogger createTimingsLogger(String a_loggerFamily)
    {
        // Family "abc" gives the logger name "timings.abc".
        final String newLoggerName = TIMINGS_LOGGER_PREFIX + "." + a_loggerFamily;
        
        // The registry is created only when the manager has none for TIMINGS, so a registry set
        // earlier through setLoggerRegistry is kept.
        if (Slf4jThreadAwareLoggerManager.getLoggerRegistry(Slf4jThreadAwareLoggerManager.LogType.TIMINGS) == null)
        {
            Slf4jThreadAwareLoggerManager
                    .setLoggerRegistry(Slf4jThreadAwareLoggerManager.LogType.TIMINGS,
                                        LoggerRegistry.getLoggerRegistryInstanceOfType(LoggerRegistry.LogType.TIMINGS));
        }
        
        Slf4jThreadAwareLoggerManager.setCurrentThreadLogger(Slf4jThreadAwareLoggerManager.LogType.TIMINGS, newLoggerName);

        return new WrapperTimingsLogger(newLoggerName);
    }

    /**
     * Installs the given map, keyed by logger name with levels as values, as the timings registry.
     */
    public static void setLoggerRegistry(Map<String, String> a_loggerToLogLevelMap)
    {
        Slf4jThreadAwareLoggerManager.setLoggerRegistry(Slf4jThreadAwareLoggerManager.LogType.TIMINGS, a_loggerToLogLevelMap);
    }

    /**
     * Return the timings logger bound to the current thread, creating it if needed.
     */
    public static TimingsLogger getTimingsLogger(final Class<?> a_class)
    {
        // The argument only picks the name: null gives "NO_CLASS_NAME" and any class gives
        // "timings". The name matters only when the thread has no cached wrapper yet.
        return getInstance(a_class == null ? "NO_CLASS_NAME" : TIMINGS_LOGGER_PREFIX);
    }

    private static TimingsLogger getInstance(String a_name)
    {
        // The cast holds because getInstance stores nothing but WrapperTimingsLogger instances
        // here.
        WrapperTimingsLogger wrapperLog = (WrapperTimingsLogger)threadLocalTimingsLogger.get();
        if (wrapperLog == null)
        {
            wrapperLog = new WrapperTimingsLogger(a_name);
            threadLocalTimingsLogger.set(wrapperLog);
            LOG.debug("Created a new WrapperTimingsLogger(" + wrapperLog + ") with name(" + a_name 
                    + ") and set to currentThread(" + Thread.currentThread().getName() + ").");
        }
        else
        {
            LOG.debug(new StringBuilder().append("Returning previously set timings logger WrapperTimingsLogger(")
                    .append(wrapperLog).append(") for").append(" thread(").append(Thread.currentThread().getName())
                    .append(").").toString());
        }
        return wrapperLog;
    }

    /**
     * Clean up the timings logger name from current thread.
     * Note: This must be called  before the thread is getting out of scope or before thread pool
     *       puts it to inactive state.
     */
    public static void releaseTimingsLogger()
    {
        LOG.debug("Release timings logger name for thread(" + Thread.currentThread().getName() + ").");
        // All three clears act on per-thread state, so only the calling thread is released.
        threadLocalTimingsLogger.set(null);
        WrapperTimingsLogger.reset();
        Slf4jThreadAwareLoggerManager.clearCurrentThreadLogger(Slf4jThreadAwareLoggerManager.LogType.TIMINGS);
    }


    /**
     * A wraper class to provide thread aware log4j logger
     * This thread useful for getting log4j logger specific to the current thread.
     */
    private static class WrapperTimingsLogger implements TimingsLogger
    {
        /**
         * Used only when this thread has no cached Log4j logger yet.
         */
        private String threadIndependentName;
        /**
         * Static, so every wrapper shares one Log4j logger per thread.
         */
        private static ThreadLocal<org.apache.logging.log4j.Logger> threadLocalLogger = new ThreadLocal<org.apache.logging.log4j.Logger>();

        private org.apache.logging.log4j.Logger currentLogger()
        {

            org.apache.logging.log4j.Logger localLogger = threadLocalLogger.get();
            if (localLogger == null)
            {
                // This is a new thread. Set threadlocal log4j logger for this thread.
                String name = threadIndependentName;
                // A null name falls back to the root logger.
                if (name == null)
                {
                    LOG.debug(new StringBuilder().append("Getting root timings logger name for thread(")
                            .append(Thread.currentThread().getName()).append(") as").append(" name is null.")
                            .toString());
                    localLogger = LogManager.getRootLogger();
                }
                else
                {
                    LOG.debug("Use new timings logger name(" + name + ") for thread("
                            + Thread.currentThread().getName() + ").");
                    localLogger = LogManager.getLogger(name);
                }
                LOG.debug("Setting new logger(" + localLogger + ") with name(" + name
                        + ") to threadLocalLogger.");
                threadLocalLogger.set(localLogger);
            }
            else
            {
                LOG.debug("Reusing old logger(" + localLogger + ") with name(" + threadIndependentName
                        + ") in thread(" + Thread.currentThread().getName() + ").");
            }
            // Returns the value found or just stored for this thread.
            return threadLocalLogger.get();
        }
        
        WrapperTimingsLogger(String a_name)
        {
            this.threadIndependentName = a_name;
        }

        /**
         * {@inheritDoc}
         * 
         * @param a_timestamp
         */
        public void debug(TimestampType a_timestamp)
        {
            // Writes the timestamp's log text at debug level through the thread's logger;
            // a_timestamp must not be null.
            currentLogger().debug(a_timestamp.getLogText());
        }

        /**
         * @see com.norvivan.rib.log.timings.TimingsLogger#isInfoEnabled
         */
        @Override
        public boolean isInfoEnabled()
        {
            // Reports the info setting of the logger bound to this thread, which may come from
            // another wrapper.
            return currentLogger().isInfoEnabled();
        }

        /**
         * Reset the threadLocalLogger variable so a new logger will be created.
         */
        private static void reset()
        {
            LOG.debug("Resetting WrapperTimingsLogger for thread(" + Thread.currentThread().getName() + ").");
            threadLocalLogger.set(null);
        }

    }

 }
