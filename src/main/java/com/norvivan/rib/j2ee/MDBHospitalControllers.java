package com.norvivan.rib.j2ee;

import com.norvivan.rib.collab.HospitalController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide registry of HospitalController objects keyed by name. The single instance is
 * created when the class loads.
 */
public final class MDBHospitalControllers {

  private static final String VERSION_STR =
    "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/MDBHospitalControllers.java,v 1.4 2007/11/16 06:35:47 cvsuser Exp $";
  
  protected final Logger LOG = LoggerFactory.getLogger(getClass());
  
  private static final MDBHospitalControllers INSTANCE = new MDBHospitalControllers();
  
  private Map<String, HospitalController> hospitalControllers ;
  
  private MDBHospitalControllers() {
    LOG.debug(VERSION_STR); // NOPMD
    // Each get, put and remove is atomic, but a get followed by a put is not.
    hospitalControllers = Collections.synchronizedMap(new HashMap<String, HospitalController>());
  }
  
  /**
   * @return instance of MDBHospitalControllers class.
   */
  public static MDBHospitalControllers getInstance() {
    return INSTANCE;
  }
  
  /**
   * 
   * Get HospitalController associted with the specified name.
   * 
   * @param name Name of the HospitalController
   * 
   * @return HospitalController
   */
  public HospitalController getHospitalController(String name) {
    // Returns null when no controller is registered under the name.
    return hospitalControllers.get(name);
  }
  
  /**
   * 
   * Put HospitalController under the specified name.
   * 
   * @param name Name of the HospitalController
   * @param hc HospitalController to store.
   */
  public void putHospitalController(String name, HospitalController hc) {
    // Replaces any controller already stored under that name.
    hospitalControllers.put(name, hc);
  }
  
  /**
   * 
   * Remove the HospitalController with the specified name.
   * 
   * @param name Name of the HospitalController
   */
  public void delHospitalController(String name) {
    hospitalControllers.remove(name);
  }
}
