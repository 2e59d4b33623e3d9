package oracle.retail.integration.framework.common.service;

/**
 * Marker for the service interfaces that RetailServiceFactory hands out.
 */
public interface RetailService {
}
