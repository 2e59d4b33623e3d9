package com.oracle.retail.rib.integration.services.applicationmessagepublishingservice.v1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.oracle.retail.rib.integration.services.applicationmessagepublishingservice.v1 package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * These QNames must equal the global element names in the schema. JAXB uses them to name root
     * elements when marshalling and to pick the type when unmarshalling.
     */
    private final static QName _ApplicationMessagePublishingWSFaultException_QNAME = new QName("http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", "ApplicationMessagePublishingWSFaultException");
    private final static QName _PingResponse_QNAME = new QName("http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", "pingResponse");
    private final static QName _PublishMessagesResponse_QNAME = new QName("http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", "publishMessagesResponse");
    private final static QName _Ping_QNAME = new QName("http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", "ping");
    private final static QName _PublishMessages_QNAME = new QName("http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", "publishMessages");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.oracle.retail.rib.integration.services.applicationmessagepublishingservice.v1
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PublishMessagesResponse }
     * 
     */
    public PublishMessagesResponse createPublishMessagesResponse() {
        // Each no-argument creator returns an empty bean with all fields null.
        return new PublishMessagesResponse();
    }

    /**
     * Create an instance of {@link Ping }
     * 
     */
    public Ping createPing() {
        return new Ping();
    }

    /**
     * Create an instance of {@link PublishMessages }
     * 
     */
    public PublishMessages createPublishMessages() {
        return new PublishMessages();
    }

    /**
     * Create an instance of {@link PingResponse }
     * 
     */
    public PingResponse createPingResponse() {
        return new PingResponse();
    }

    /**
     * Create an instance of {@link ApplicationMessagePublishingWSFaultException }
     * 
     */
    public ApplicationMessagePublishingWSFaultException createApplicationMessagePublishingWSFaultException() {
        return new ApplicationMessagePublishingWSFaultException();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ApplicationMessagePublishingWSFaultException }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", name = "ApplicationMessagePublishingWSFaultException")
    public JAXBElement<ApplicationMessagePublishingWSFaultException> createApplicationMessagePublishingWSFaultException(ApplicationMessagePublishingWSFaultException value) {
        // The null third argument is the scope, which marks a global element declaration. The same
        // pattern holds for each JAXBElement creator below.
        return new JAXBElement<ApplicationMessagePublishingWSFaultException>(_ApplicationMessagePublishingWSFaultException_QNAME, ApplicationMessagePublishingWSFaultException.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PingResponse }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", name = "pingResponse")
    public JAXBElement<PingResponse> createPingResponse(PingResponse value) {
        // Wrap a PingResponse this way when it must be marshalled as a root element, since the
        // class has no @XmlRootElement.
        return new JAXBElement<PingResponse>(_PingResponse_QNAME, PingResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PublishMessagesResponse }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", name = "publishMessagesResponse")
    public JAXBElement<PublishMessagesResponse> createPublishMessagesResponse(PublishMessagesResponse value) {
        return new JAXBElement<PublishMessagesResponse>(_PublishMessagesResponse_QNAME, PublishMessagesResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Ping }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", name = "ping")
    public JAXBElement<Ping> createPing(Ping value) {
        // The element name ping matches the @RequestWrapper localName on PortType.ping.
        return new JAXBElement<Ping>(_Ping_QNAME, Ping.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PublishMessages }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/retail/rib/integration/services/ApplicationMessagePublishingService/v1", name = "publishMessages")
    public JAXBElement<PublishMessages> createPublishMessages(PublishMessages value) {
        // The element name publishMessages matches the @RequestWrapper localName on
        // PortType.publishMessages.
        return new JAXBElement<PublishMessages>(_PublishMessages_QNAME, PublishMessages.class, null, value);
    }

}
