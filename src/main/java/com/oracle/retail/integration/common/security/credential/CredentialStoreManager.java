package com.oracle.retail.integration.common.security.credential;

import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverride;
import com.oracle.retail.rib.runtimeconfig.repository.RuntimeConfigOverrideDao;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;

/**
 * Saves and reads a user name and password by alias. The DB_STORE keeps them in the runtime config
 * table (source CREDENTIAL_STORE) of the rib application, under the keys
 * map/alias/user-name and map/alias/password. Reads look in the #runtime_override_alias map first,
 * then in the default map.
 */
public class CredentialStoreManager {
    private static final String RUNTIME_CONFIG_EJB_JNDI_NAME = "java:app/rib-private-kernel-ejb/RuntimeConfigOverrideDao";
    private static final String RUNTIME_OVERRIDE_MAP = "#runtime_override_alias";
    private static final String DEFAULT_MAP = "default";

    private final String appName;
    private RuntimeConfigOverrideDao runtimeConfigOverrideDao;

    /**
     * @param credentialStoreProperties credentialStoreType: DB_STORE, the one store there is.
     * @param appName the rib application whose credentials are kept.
     */
    public CredentialStoreManager(Map<String, String> credentialStoreProperties, String appName) {
        if (!"DB_STORE".equals(credentialStoreProperties.get("credentialStoreType"))) {
            throw new IllegalArgumentException("Unsupported credentialStoreType("
                + credentialStoreProperties.get("credentialStoreType") + ").");
        }
        this.appName = appName;
    }

    public void save(String alias, String userName, char[] password) {
        save(alias, userName, password, DEFAULT_MAP);
    }

    public void save(String alias, String userName, char[] password, String mapName) {
        getRuntimeConfigOverrideDao().save(RuntimeConfigOverride.ConfigSourceName.CREDENTIAL_STORE,
            mapName + "/" + alias + "/user-name", userName, appName);
        getRuntimeConfigOverrideDao().save(RuntimeConfigOverride.ConfigSourceName.CREDENTIAL_STORE,
            mapName + "/" + alias + "/password", new String(password), appName);
    }

    /**
     * @return the user name stored for the alias, or null.
     */
    public String getUserName(String alias) {
        return read(alias, "user-name");
    }

    /**
     * @return the password stored for the alias, or null.
     */
    public char[] getPassword(String alias) {
        String password = read(alias, "password");
        return password == null ? null : password.toCharArray();
    }

    private String read(String alias, String field) {
        Map<String, String> stored = new HashMap<String, String>();
        getRuntimeConfigOverrideDao().findRuntimeConfigOverride(RuntimeConfigOverride.ConfigSourceName.CREDENTIAL_STORE,
            appName).forEach(rec -> stored.put(rec.getKeyPattern(), rec.getOverrideValue()));
        String value = stored.get(RUNTIME_OVERRIDE_MAP + "/" + alias + "/" + field);
        return value != null ? value : stored.get(DEFAULT_MAP + "/" + alias + "/" + field);
    }

    private RuntimeConfigOverrideDao getRuntimeConfigOverrideDao() {
        if (runtimeConfigOverrideDao == null) {
            try {
                runtimeConfigOverrideDao = (RuntimeConfigOverrideDao) new InitialContext().lookup(RUNTIME_CONFIG_EJB_JNDI_NAME);
            } catch (Exception e) {
                throw new RuntimeException("Unable to look up ejb: " + RUNTIME_CONFIG_EJB_JNDI_NAME, e);
            }
        }
        return runtimeConfigOverrideDao;
    }
}
