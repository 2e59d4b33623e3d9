package com.norvivan.rib.domain.ribmessage.bo;

/**
 *
 * PublishMessageProducerBase
 *
 */

public interface PublishMessageProducerBase {

}
