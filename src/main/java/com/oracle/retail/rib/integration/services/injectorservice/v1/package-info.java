/**
 * Marks locally declared elements in this package as namespace-qualified in XML.
 */
@XmlSchema(elementFormDefault = XmlNsForm.QUALIFIED)
package com.oracle.retail.rib.integration.services.injectorservice.v1;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
