package com.oracle.retail.integration.payload;

/**
 * The business object carried by a message, unmarshalled from the payload XML of its family and
 * type.
 */
public interface Payload {
}
