/**
 * Puts this package's JAXB classes in one namespace, and qualified form makes child elements carry
 * it too.
 */
@XmlSchema(namespace = "http://www.oracle.com/retail/integration/rib/RemotePlsqlApplicationMessages/v1", elementFormDefault = XmlNsForm.QUALIFIED)
package com.oracle.retail.integration.rib.remoteplsqlapplicationmessages.v1;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
