/*
 * JPA entity for one row of RIB_RUNTIME_CONFIG_OVERRIDE: a value stored under a key pattern for
 * one configuration source and one rib application. Rows are created through the public
 * constructor. After that, the code here changes them only through setOverrideValue, which
 * RuntimeConfigOverrideDao.save uses to replace the value of an existing source, key and
 * application.
 */
package com.oracle.retail.rib.runtimeconfig.repository;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * One runtime override of a configuration value, kept per rib application and configuration
 * source in RIB_RUNTIME_CONFIG_OVERRIDE. The value wins over the one read from the source file.
 */
@Entity
@Table(name = "RIB_RUNTIME_CONFIG_OVERRIDE")
public class RuntimeConfigOverride {

    /** The configuration sources an override can belong to. */
    public enum ConfigSourceName {
        RIB_PROPERTIES,
        RIB_APP_ADAPTERS_IN_SCOPE_PROPERTIES,
        RIB_ADAPTERS_XML,
        RIB_LOGGER_LEVEL,
        SOAP_SERVICE_CONSUMER_CONFIG_XML,
        CREDENTIAL_STORE
    }

    /**
     * The id comes from the database sequence, and the constructor never sets it; with
     * allocationSize 1, each persist takes exactly one sequence value.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "RIB_RUNTIME_CONFIG_OVERRIDE_SEQ_GENERATOR")
    @SequenceGenerator(name = "RIB_RUNTIME_CONFIG_OVERRIDE_SEQ_GENERATOR",
        sequenceName = "RIB_RUNTIME_CONFIG_OVERRIDE_SEQ", allocationSize = 1)
    @Column(name = "OVERRIDE_ID", nullable = false)
    private long overrideId;

    @Column(name = "RIB_APP_NAME", nullable = false, length = 60)
    private String ribAppName;

    /**
     * Stored by constant name, so reordering the enum is harmless, but renaming a constant leaves
     * rows that hold the old name unreadable as that source.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "CONFIG_SOURCE_NAME", nullable = false, length = 60)
    private ConfigSourceName configSourceName;

    /**
     * Required and at most 500 characters; queries match it exactly, and the DAO also orders
     * results by it.
     */
    @Column(name = "KEY_PATTERN", nullable = false, length = 500)
    private String keyPattern;

    /**
     * The only nullable data column; RuntimeConfigManager skips logger-level rows whose value is
     * null.
     */
    @Column(name = "OVERRIDE_VALUE", length = 4000)
    private String overrideValue;

    /**
     * No-argument constructor for JPA; keeping it protected steers application code to the
     * four-argument constructor.
     */
    protected RuntimeConfigOverride() {
    }

    public RuntimeConfigOverride(ConfigSourceName configSourceName, String keyPattern, String overrideValue,
            String ribAppName) {
        this.configSourceName = configSourceName;
        this.keyPattern = keyPattern;
        this.overrideValue = overrideValue;
        this.ribAppName = ribAppName;
    }

    public String getKeyPattern() {
        return keyPattern;
    }

    public String getOverrideValue() {
        return overrideValue;
    }

    public void setOverrideValue(String overrideValue) {
        this.overrideValue = overrideValue;
    }

    @Override
    public String toString() {
        return "RuntimeConfigOverride(" + ribAppName + ", " + configSourceName + ", " + keyPattern + "="
            + overrideValue + ")";
    }
}
