/**
 * Sets the default XML namespace for the type and element names JAXB maps in this package.
 */
@XmlSchema(namespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1")
package com.oracle.retail.rib.integration.services.applicationmessagepublishingservice.v1;

import javax.xml.bind.annotation.XmlSchema;
