package com.oracle.retail.integration.common.logging;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory logger name to level map of one log type. There is one registry per type for the
 * whole JVM.
 */
public final class LoggerRegistry extends ConcurrentHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public enum LogType {
        SYSTEM, AUDIT, TIMINGS
    }

    private static final Map<LogType, LoggerRegistry> registries = new EnumMap<LogType, LoggerRegistry>(LogType.class);

    static {
        for (LogType logType : LogType.values()) {
            registries.put(logType, new LoggerRegistry());
        }
    }

    private LoggerRegistry() {
    }

    public static LoggerRegistry getLoggerRegistryInstanceOfType(LogType logType) {
        return registries.get(logType);
    }
}
