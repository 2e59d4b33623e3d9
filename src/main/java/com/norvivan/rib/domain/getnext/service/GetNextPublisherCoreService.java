/*
 * Declares a service contract, extending RetailService, with two operations: one that takes a
 * table name, package type, record count, publisher view and JDBC connection and may throw
 * PublishException, and a string-in, string-out ping.
 */
package com.norvivan.rib.domain.getnext.service;

import com.norvivan.rib.app.messaging.publisher.service.ApplicationMessagePublisherLocalView;
import com.norvivan.rib.binding.exception.PublishException;

import java.sql.Connection;

import oracle.retail.integration.framework.common.service.RetailService;

public interface GetNextPublisherCoreService
     extends RetailService
{

    /**
     * Being declared in an interface, this constant is implicitly public, static and final.
     */
    static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/getnext/service/GetNextPublisherCoreService.java,v 1.4 2010/04/30 21:03:01 devtwo Exp $";


    /**
     * The caller supplies the connection.
     */
    boolean getNextAndPublishMessages( String inTableName,
                                       String inPackageType,
                                       int inNumberOfRecordsToPublish,
                                       ApplicationMessagePublisherLocalView localViewService,
                                       Connection connection ) throws PublishException;


    String ping( String in );
}
