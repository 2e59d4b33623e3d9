/*
 * Reads payload XML into beans by first scanning only the root element's namespace with a StAX
 * reader and turning it into a JAXB package name with packageOf. That package keys a shared cache
 * of JAXBContexts, and marshalling uses the same cache keyed by the bean's own package. The XML
 * string is therefore parsed twice, once for the namespace and once for the bean. JAXB and StAX
 * failures come back as UnmarshalException or MarshalException.
 */
package com.norvivan.rib.domain.payload;

import com.oracle.retail.integration.payload.Payload;
import com.norvivan.rib.domain.xml.ForwardCompatibleSchemaValidationHandler;
import com.norvivan.rib.domain.xml.MarshalException;
import com.norvivan.rib.domain.xml.UnmarshalException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

/**
 * Converts payload XML to and from the payload beans. The bean package is the JAXB package
 * derived from the namespace of the payload's root element.
 */
public final class PayloadFactory {

    /** JAXB contexts keyed by bean package. */
    private static final Map<String, JAXBContext> CONTEXTS = new ConcurrentHashMap<String, JAXBContext>();

    /**
     * Not instantiable; every member is static.
     */
    private PayloadFactory() {
    }

    /**
     * @return the payload bean that the XML of this family and type holds.
     * @throws UnmarshalException if the XML is no valid payload.
     */
    public static Payload unmarshalPayload(String family, String type, String payloadXml)
            throws UnmarshalException {
        // Used only in error messages and as the argument to handler.validate.
        String beanName = family + "/" + type;
        try {
            // The package comes from the document, not from family or type, so a namespace without
            // a matching bean package fails in JAXBContext.newInstance and is reported as
            // UnmarshalException.
            Unmarshaller unmarshaller = getContext(packageOf(rootNamespace(payloadXml)),
                    Thread.currentThread().getContextClassLoader()).createUnmarshaller();
            ForwardCompatibleSchemaValidationHandler handler = new ForwardCompatibleSchemaValidationHandler();
            unmarshaller.setEventHandler(handler);
            // JAXBIntrospector.getValue unwraps a JAXBElement root and returns any other object
            // unchanged.
            Object bean = JAXBIntrospector.getValue(unmarshaller.unmarshal(new StreamSource(new StringReader(payloadXml))));
            // Runs after unmarshal returns, so the handler has seen every event, and before the
            // Payload type check.
            handler.validate(beanName);
            if (!(bean instanceof Payload)) {
                throw new UnmarshalException("Payload of " + beanName + " is no "
                        + Payload.class.getName() + ": " + bean.getClass().getName());
            }
            return (Payload) bean;
        } catch (JAXBException | XMLStreamException e) {
            throw new UnmarshalException("Unable to unmarshal payload of " + beanName + ".", e);
        }
    }

    /**
     * @return the XML of the payload bean.
     * @throws MarshalException if the bean can't be written.
     */
    public static String marshalPayload(Payload payload) throws MarshalException {
        try {
            StringWriter writer = new StringWriter();
            // This shares the cache with unmarshalPayload, so a context built here for a package
            // is reused there, and the reverse.
            getContext(payload.getClass().getPackage().getName(), payload.getClass().getClassLoader())
                    .createMarshaller().marshal(payload, writer);
            return writer.toString();
        } catch (JAXBException e) {
            throw new MarshalException("Unable to marshal payload " + payload.getClass().getName() + ".", e);
        }
    }

    private static JAXBContext getContext(String beanPackage, ClassLoader loader) throws JAXBException {
        // The key is the package alone, so whichever class loader first builds a package's context
        // is kept. Because get and put are separate steps, two threads can both build a context,
        // and the later put replaces the earlier one.
        JAXBContext context = CONTEXTS.get(beanPackage);
        if (context == null) {
            context = JAXBContext.newInstance(beanPackage, loader);
            CONTEXTS.put(beanPackage, context);
        }
        return context;
    }

    private static String rootNamespace(String xml) throws XMLStreamException, UnmarshalException {
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
        try {
            // Moves to the root start element, skipping whitespace, comments and processing
            // instructions.
            reader.nextTag();
            String namespace = reader.getNamespaceURI();
            if (namespace == null || namespace.isEmpty()) {
                throw new UnmarshalException("Payload root element(" + reader.getLocalName() + ") has no namespace.");
            }
            return namespace;
        } finally {
            reader.close();
        }
    }

    /**
     * Package name JAXB gives a namespace, e.g. http://www.oracle.com/retail/integration/base/bo/ItemDesc/v1
     * gives com.oracle.retail.integration.base.bo.itemdesc.v1.
     */
    static String packageOf(String namespace) {
        String[] parts = namespace.replaceFirst("^[A-Za-z]+:/*", "").split("[/:]+");
        String[] host = parts[0].replaceFirst("^www\\.", "").split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = host.length - 1; i >= 0; i--) {
            appendPart(sb, host[i]);
        }
        for (int i = 1; i < parts.length; i++) {
            appendPart(sb, parts[i]);
        }
        return sb.toString();
    }

    private static void appendPart(StringBuilder sb, String part) {
        // Empty segments, such as the label between two adjacent dots, are skipped, so the name
        // never gets two dots in a row.
        if (part.isEmpty()) {
            return;
        }
        // The fixed English locale keeps the lower-casing independent of the default locale, and
        // every character outside a-z, 0-9 and _ becomes '_', so Pos-v becomes pos_v.
        String name = part.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9_]", "_");
        if (sb.length() > 0) {
            sb.append('.');
        }
        // A package segment cannot start with a digit, so "2" becomes "_2".
        sb.append(Character.isDigit(name.charAt(0)) ? "_" + name : name);
    }
}
