package com.norvivan.rib.log.audit;

/**
 * Sink for audit entries. Callers can check isAuditEnabled before building a message.
 */
public interface AuditLogger {

    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/log/audit/AuditLogger.java,v 1.1 2007/10/12 22:11:16 devuser Exp $";
    /**
     * Write audit Message into audit logger
     * 
     * @param auditMessage
     */
    public void writeAuditEntry(String auditMessage);

    /**
     * Is audit log enabled or disabled
     * 
     * @return true if audit logging is enabled
     */
    public boolean isAuditEnabled();
   
}
