package com.norvivan.rib.domain.ribmessage.bo;

/**
 * Just a marker interface.
 *
 */
public interface TafrMessageTransformerBase {

}
