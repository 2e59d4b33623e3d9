package com.oracle.retail.rib.integration.services.injectorservice.v1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the com.oracle.retail.rib.integration.services.injectorservice.v1 package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _InjectorException_QNAME = new QName(
            "http://www.oracle.com/retail/rib/integration/services/InjectorService/v1",
            "InjectorException");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.oracle.retail.rib.integration.services.injectorservice.v1
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link InjectorException }
     *
     * @return the newly created {@link InjectorException }
     */
    public InjectorException createInjectorException() {
        // Returns an empty bean whose required shortErrorMessage is still null.
        return new InjectorException();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link InjectorException }{@code >}}
     *
     * @param value the {@link InjectorException }
     * @return the newly created {@link JAXBElement }{@code <}{@link InjectorException }{@code >}}
     */
    @XmlElementDecl(
            namespace = "http://www.oracle.com/retail/rib/integration/services/InjectorService/v1",
            name = "InjectorException")
    public JAXBElement<InjectorException> createInjectorException(InjectorException value) {
        // The null scope declares a global element, so InjectorException can be the root of a
        // fault detail.
        return new JAXBElement<>(_InjectorException_QNAME, InjectorException.class,
                                 null, value);
    }

}
