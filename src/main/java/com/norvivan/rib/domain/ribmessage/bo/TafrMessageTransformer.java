package com.norvivan.rib.domain.ribmessage.bo;

/**
 * Responsible for transforming an in-memory RibMessage.
 *
 */
public interface TafrMessageTransformer extends TafrMessageTransformerBase {

  /**
   * RCS version string
   */
  public static final String VERSION_STR =
      "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/TafrMessageTransformer.java,v 1.2 2010/04/30 21:03:00 devuser3 Exp $";

  /**
   * Transforms the given message in memory; any failure reaches the caller as a checked Exception.
   */
  public void transformMessage(RibMessage ribMessage) throws Exception;

}  // end interface TafrMessageTransformer
