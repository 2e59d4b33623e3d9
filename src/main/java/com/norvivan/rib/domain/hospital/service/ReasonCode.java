package com.norvivan.rib.domain.hospital.service;

import com.norvivan.rib.util.EnumeratedType;

/**
 * Reason code.
 * <p>Title: ReasonCode</p>
 */
final public class ReasonCode extends EnumeratedType {

  /**
   * Version string.
   */
  private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/hospital/service/ReasonCode.java,v 1.3 2007/08/29 20:06:53 bjones Exp $";

  /**
   * Reason code for SUB.
   */
  final static public ReasonCode SUB =
                                 new ReasonCode("SUB");
  /**
   * Reason code for ORACLE_PUB.
   */
  final static public ReasonCode ORACLE_PUB =
                                 new ReasonCode("PUB");
  /**
   * Reason code for JMS_PUB.
   */
  final static public ReasonCode JMS_PUB =
                                 new ReasonCode("JMS");
  /**
   * Reason code for NONE.
   */
  final static public ReasonCode NONE =
                                 new ReasonCode("NONE");

  /**
   * @param name
   *            enumerated name of the type of message source
   */
  private ReasonCode(String name) {
    // The constants pass names that differ from their field names: ORACLE_PUB is built with "PUB"
    // and JMS_PUB with "JMS".
    super(name);
    // Runs once per constant, so the version is logged four times when the class initializes.
    LOG.debug(VERSION_STR);
  }
}
