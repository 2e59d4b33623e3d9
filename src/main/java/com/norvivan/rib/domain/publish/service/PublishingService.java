package com.norvivan.rib.domain.publish.service;

import com.norvivan.rib.domain.ribmessage.bo.RibMessage;

import java.util.List;
import java.util.Map;

import oracle.retail.integration.framework.common.service.RetailService;

/**
 * Service interface that is used to invoke the publishing service provided.
 * 
 */
public interface PublishingService extends RetailService {

  /** Version String */
  public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/publish/service/PublishingService.java,v 1.7 2010/04/30 21:02:50 devuser1 Exp $";
  
  /**
   * Publishes multiple messages to a destination.
   * 
   * @param messageMap
   *          the map of key strings to lists of RibMessage objects
   * @param publishDestName
   *          the publishing destination name
   * @param isRestart
   *          the restart flag
   * @throws PublishingValidationException
   */
  public void publishMultipleMessages(Map<String, List<RibMessage>> messageMap, String publishDestName,
      boolean isRestart) throws PublishingValidationException;
}
