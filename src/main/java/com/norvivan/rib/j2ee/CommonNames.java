package com.norvivan.rib.j2ee;

/**
 * A constant interface used for common J2EE names shared by multiple classes.
 */
public interface CommonNames
{
    /**
     * Interface fields are implicitly public, static and final, so every implementer and importer
     * shares these values.
     */
    String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/CommonNames.java,v 1.4 2005/12/30 19:51:15 devuser5 Exp $";

    /**
     * The JNDI name of the topic connection factory.
     */
    String TOPIC_CONNECTION_FACTORY_JNDI_NAME = "java:comp/env/jms/Generic/Topic/XAConnectionFactory";

    /**
     * The JNDI name of the datasource.
     */
    String DATASOURCE_JNDI_NAME = "jdbc/OracleRibDs";

}
