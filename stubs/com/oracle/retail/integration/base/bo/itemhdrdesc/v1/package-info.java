// Stand-in: the namespace of the ItemHdr payload, http://www.oracle.com/retail/integration/base/bo/ItemHdrDesc/v1,
// whose package name PayloadFactory derives.
@XmlSchema(namespace = "http://www.oracle.com/retail/integration/base/bo/ItemHdrDesc/v1", elementFormDefault = XmlNsForm.QUALIFIED)
package com.oracle.retail.integration.base.bo.itemhdrdesc.v1;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
