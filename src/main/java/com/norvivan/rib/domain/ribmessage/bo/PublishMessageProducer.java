/*
 * Extends the empty base interface with one method that builds a RibMessage; its throws clause
 * lets an implementation fail with any checked exception.
 */
package com.norvivan.rib.domain.ribmessage.bo;

/**
 *
 * PublishMessageProducer
 */
public interface PublishMessageProducer extends PublishMessageProducerBase {


    String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/PublishMessageProducer.java,v 1.2 2010/04/30 21:03:00 jdoe Exp $";

    /**
    * <code> produceMessage</code>
    *
    * @return the produced <code>RibMessage</code>
    */
    RibMessage produceMessage() throws Exception;

}
