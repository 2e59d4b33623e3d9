/*
 * Runs the subscribe inside a local JDBC transaction: autocommit is turned off before the
 * statement is prepared, and end commits when the call succeeded or rolls back otherwise, then
 * turns autocommit back on. subscribe does not do the work itself but hands this component, the
 * context and the message to a NonTransactionalSubscriberCoreService looked up from the service
 * factory.
 */
package com.norvivan.rib.collab.general;

import com.norvivan.rib.binding.subscriber.NonTransactionalSubscriberCoreService;
import com.norvivan.rib.collab.RibAPIException;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.retail.integration.framework.common.service.RetailServiceFactory;

public class OracleObjectSubscriberComponentNonXAImpl
        extends OracleObjectSubscriberComponentImpl {
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/" +
        "src/com/norvivan/rib/collab/general/" +
        "OracleObjectSubscriberComponentNonXAImpl.java,v 1.8 2010/05/06 01:37:13 cvsdev Exp $";

    public OracleObjectSubscriberComponentNonXAImpl() {
        super();
        LOG.debug(VERSION_STR);
    }

    @Override
    public void initCallableStatement(Connection connection, String msgType)
            throws RibAPIException {
        try {
            // Must happen before the superclass prepares the statement so the procedure call runs
            // inside the transaction that end closes.
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            LOG.error("Could not turn off AutoCommit", e);
            throw createRibAPIException("initStmt", e);
        }
        super.initCallableStatement(connection, msgType);
    }

    @Override
    public void end(boolean successful) {        
        // The superclass end runs first; commit or rollback then acts on the connection held in
        // conn.
        super.end(successful);
        
        try {
            if (successful) {
                conn.commit();
            } else {
                conn.rollback();
            }
            // Autocommit is switched back on so the connection returns to performSubscribe in its
            // default mode before being closed.
            conn.setAutoCommit(true);
        } catch (SQLException sqle) {
            String errorString = "Error occurred during commit/rollback";
            LOG.error(errorString, sqle);
            
            // A commit or rollback failure is rethrown unchecked.
            throw new RuntimeException(errorString, sqle);
        }
    }

    @Override
    public void subscribe(RibContext ribContext, RibMessage inRibMessage)
            throws RibAPIException {
        
        // The service is looked up on every subscribe call.
        NonTransactionalSubscriberCoreService nonTransactionalSubscriberCoreService      = (NonTransactionalSubscriberCoreService) RetailServiceFactory.getService(NonTransactionalSubscriberCoreService.class);
        
        LOG.debug("NonTransactionalConsumeInjector lookup EJB:" + nonTransactionalSubscriberCoreService.getClass());
        nonTransactionalSubscriberCoreService.subscribe(this,ribContext, inRibMessage);
    }
}
