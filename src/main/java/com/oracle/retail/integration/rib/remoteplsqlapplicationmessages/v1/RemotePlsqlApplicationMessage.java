/*
 * JAXB model of a RemotePlsqlApplicationMessage element. Its seven String fields map, by field
 * access, to child elements of the same names in propOrder order. Message identity, routing info
 * and payload travel as strings, and the status fields carry the outcome of the PL/SQL call.
 */
package com.oracle.retail.integration.rib.remoteplsqlapplicationmessages.v1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>A message exchanged with the remote PL/SQL slave services: what the injector sends, and what
 * the publisher gets back with the status of its PL/SQL call.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "family",
    "type",
    "businessObjectId",
    "routingInfoXml",
    "payloadXml",
    "statusCode",
    "statusMessage"
})
@XmlRootElement(name = "RemotePlsqlApplicationMessage")
public class RemotePlsqlApplicationMessage {

    // These fields have no annotations, so with FIELD access each one becomes an optional element
    // named like the field. A null field is left out when marshalling.
    protected String family;
    protected String type;
    protected String businessObjectId;
    // routingInfoXml and payloadXml hold whole XML documents as text. They are escaped inside this
    // message rather than nested as elements and must be unmarshalled separately.
    protected String routingInfoXml;
    protected String payloadXml;
    // statusCode and statusMessage are carried as given; nothing here checks or interprets their
    // values.
    protected String statusCode;
    protected String statusMessage;

    public String getFamily() {
        return family;
    }

    public void setFamily(String value) {
        this.family = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getBusinessObjectId() {
        return businessObjectId;
    }

    public void setBusinessObjectId(String value) {
        this.businessObjectId = value;
    }

    public String getRoutingInfoXml() {
        return routingInfoXml;
    }

    public void setRoutingInfoXml(String value) {
        this.routingInfoXml = value;
    }

    public String getPayloadXml() {
        return payloadXml;
    }

    public void setPayloadXml(String value) {
        this.payloadXml = value;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String value) {
        this.statusCode = value;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String value) {
        this.statusMessage = value;
    }

}
