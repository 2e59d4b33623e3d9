package com.norvivan.rib.app.messaging.service;

import com.oracle.retail.integration.payload.Payload;
import com.norvivan.rib.domain.payload.PayloadFactory;
import com.norvivan.rib.domain.xml.MarshalException;
import com.norvivan.rib.domain.xml.UnmarshalException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains the message that is to be sent. The message is represented by two
 * fields, the family and message type.
 *
 */
public final class RibMessageVO implements java.io.Serializable {

    /** Version String. */
    public static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/app/messaging/service/RibMessageVO.java,v 1.7 2010/05/07 00:41:23 devuser2 Exp $";

    /** Logger; transient, so it is recreated by resetLog() after deserialization. */
    private transient Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Kept at 1 so instances serialized by other deployments of this class still deserialize.
     */
    private static final long serialVersionUID = 1L;


    /** The RetailRib message family to which this message belongs. */
    private String family;

    /** The message type within the family. */
    private String type;

    /** The identifier of the business object of this message. */
    private String businessObjectId;

    /** The details of routing information for this pay load. */
    private List<RoutingInfoVO> routingInfos;



    /** The XML string for the payload. */
    private String payloadXml;

    /**
     * Constructor.
     */
    public RibMessageVO() {
        // Only runs for new instances; deserialization skips constructors and field initializers,
        // so LOG is null afterwards until resetLog() runs.
        LOG.debug(VERSION_STR);
    }

    /**
     * Get the RETK message family name.  Message families are categories of RETK messages.  Within
     * a family are various message types.
     *
     * @return the RETK message family name.
     */
    public String getFamily() {
        return family;
    }

    /**
     * List of ids that uniquely represent this message.
     *
     * @return list of ids represented by this message, null if none.
     * @deprecated Use {@link #getBusinessObjectId()}.
     */
    @Deprecated
    public List<String> getIds() {
        // Each call builds a new list, so changing the returned list does not change the stored
        // business object id.
        List<String> retValue = null;
        String localId = getBusinessObjectId();
        // With no business object id the result is null, not an empty list.
        if (localId != null) {
            retValue = new ArrayList<String>();
            retValue.add(localId);
        }
        return retValue;
    }

    /**
     * A value that uniquely represents the business entity associated with this
     * message.  It is the responsibility of the client to generate this value.
     *
     * @return BO identifier or null.
     */
    public String getBusinessObjectId() {
        return businessObjectId;
    }

    /**
     * Payload for message; unmarshalled from the payload XML when needed.
     * @return payload or null if not set.
     */
    public Payload getPayload() {
        // LOG is transient and null after deserialization, so it must be restored before the error
        // path below logs.
        resetLog();
        // The payload is derived from the XML only on first access; a payload set directly is
        // returned as is. If both are null, null is returned.
        if (payload == null && payloadXml != null) {
            // PayloadFactory needs both family and type to choose the payload class, so they must
            // be set before the payload is read.
            if (family == null) {
                throw new RuntimeException("family cannot be null when payloadXml is not null.");
            }
            if (type == null) {
                throw new RuntimeException("type cannot be null when payloadXml is not null.");
            }
            try {
                payload = PayloadFactory.unmarshalPayload(family, type, payloadXml);
            } catch (UnmarshalException e) {
                final String msg = "Unable to unmarshal Payload for family("
                        + family + ") type(" + type + ").";
                LOG.error(msg, e);
                // Unmarshalling failure is rethrown unchecked, so callers of this getter see no
                // checked exception.
                throw new RuntimeException(msg, e);
            }
        }
        return payload;
    }

    /**
     * Container object for associating routing (name:value) pairs to the
     * payload of this message.
     *
     * @return routing information or null if none.
     */
    public List<RoutingInfoVO> getRoutingInfos() {
        return routingInfos;
    }

    /**
     * The RETK sub message type that is to be published.
     *
     * @return String the RETK sub message type that is to be published.
     */
    public String getType() {
        return type;
    }

    /**
     * Set the RetailRib message family to which this message belong.
     *
     * @param family
     *            the RetailRib message family to which this message belong
     */
    public void setFamily(String family) {
        this.family = family;
    }



    /**
     * Sets the business object identifier.
     *
     * @param businessObjectId A value that uniquely identifies the business entity associated with this message.  If null
     * then it is assumed that there is no way to uniquely identify this entity.
     * Throws IllegalArgumentException if businessObjectId length is more than 255.
     */
    public void setBusinessObjectId(final String businessObjectId) {
        // Null is allowed and means the entity has no unique id. A 255-character id is accepted; a
        // 256-character one is rejected and the previous value is kept.
        if (businessObjectId != null && businessObjectId.length() > 255) {
            throw new IllegalArgumentException("Length of businessObjectId("
                    + businessObjectId + ") cannot be more than 255.");
        }
        this.businessObjectId = businessObjectId;
    }

    /**
     * List of ids that uniquely represent this message; only the first id is kept.
     *
     * @param businessObjectIdList List of ids that uniquely represent this message or null if you do not know exactly what values uniquely represent this data.
     * @deprecated Use {@link #setBusinessObjectId(String)}.
     */
    @Deprecated
    public void setIds(List<String> businessObjectIdList) {
        String localBOId = null;
        // Only the first element is kept; a null or empty list clears the business object id. The
        // same 255-character limit applies through setBusinessObjectId.
        if (businessObjectIdList != null && businessObjectIdList.size() > 0) {
            localBOId = businessObjectIdList.get(0);
        }
        setBusinessObjectId(localBOId);
    }

    /**
     * Sets payload for this message.
     * @param payload the payload.
     */
    public void setPayload(final Payload payload) {
        // Payload and payloadXml must describe the same message, so setting one clears the other;
        // the cleared form is rebuilt lazily from the one kept.
        this.payload = payload;
        this.payloadXml = null;
    }

    /**
     * The RETK sub message type that is to be published.
     *
     * @param messageType
     *            the RETK sub message type that is to be published.
     */
    public void setType(String messageType) {
        this.type = messageType;
    }

    /** The payload of this message; not serialized, the payload XML is. */
    private transient Payload payload;

    /**
     * Obtains the payloadXML or marshals the payload to XML.
     * @return the payload XML.
     */
    public String getPayloadXml() {
        resetLog();
        // The XML is cached after the first marshal, so later changes made inside the same payload
        // object are not reflected.
        if (payloadXml == null && payload != null) {
            try {
                payloadXml = PayloadFactory.marshalPayload(payload);
            } catch (MarshalException e) {
                final String msg = "Unable to marshal Payload for family("
                        + family + ") type(" + type + ").";
                LOG.error(msg, e);
                // Marshalling failure is rethrown unchecked; if this happens during serialization,
                // writeObject is aborted.
                throw new RuntimeException(msg, e);
            }
        }
        return payloadXml;
    }

    /**
     * Sets payloadXML for this message.
     * @param payloadXml the payload XML.
     */
    public void setPayloadXml(final String payloadXml) {
        // Clearing the payload makes the next getPayload() unmarshal this XML.
        this.payloadXml = payloadXml;
        this.payload = null;
    }

    /**
     * Container for routing information for the payload of this message.
     */
    public final class RoutingInfoVO implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Constructor - name and value cannot be null.
         *
         * @param name The name. Cannot be null.
         * @param value The value. Cannot be null.
         */
        public RoutingInfoVO(final String name, final String value) {
            // RoutingInfoVO is an inner class, so it can only be created through an existing
            // message, as in message.new RoutingInfoVO(name, value).
            this(name, value, null, null);
        }

        /**
         * Constructor - name and value cannot be null.
         *
         * @param name The name. Cannot be null.
         * @param value The value. Cannot be null.
         * @param detail1Name The name of the dtl_name.
         * @param detail1Value The value of dtl_name.
         */
        public RoutingInfoVO(final String name, final String value, final String detail1Name, final String detail1Value) {
            this(name, value, detail1Name, detail1Value, null, null);
        }

        /**
         * Constructor - name and value cannot be null. Adds itself to the routing
         * information of the enclosing message.
         *
         * @param name The name. Cannot be null.
         * @param value The value. Cannot be null.
         * @param detail1Name The name of the dtl_name.
         * @param detail1Value The value of dtl_name.
         * @param detail2Name The name of the second dtl_name.
         * @param detail2Value The value of the second dtl_name.
         */
        public RoutingInfoVO(final String name, final String value, final String detail1Name, final String detail1Value, final String detail2Name, final String detail2Value) {
            // Validation runs before the instance is added to the message, so a rejected argument
            // leaves routingInfos unchanged.
            setName(name);
            setValue(value);
            // Detail1 must be set before detail2, because setDetail2 rejects a detail2 name while
            // detail1 has no name.
            setDetail1(detail1Name, detail1Value);
            setDetail2(detail2Name, detail2Value);
            // Every construction adds a new entry; building the same name and value twice gives
            // two entries in the list.
            if (routingInfos == null) {
                routingInfos = new ArrayList<RoutingInfoVO>();
            }
            routingInfos.add(this);
        }

        /** Name. */
        private String name;

        /**
         * Get the name.
         *
         * @return name The name.
         */
        public String getName() {
            return name;
        }

        /**
         * Set the name property.
         *
         * @param name The name.  Cannot be null.  Throws NullPointerException if null.
         */
        private void setName(String name) {
            if (name == null) {
                throw new NullPointerException("name property cannot be null.");
            }
            this.name = name;
        }

        /** Value. */
        private String value;

        /**
         * Get the value property.
         *
         * @return The value.
         */
        public String getValue() {
            return value;
        }

        /**
         * Set the value property.
         *
         * @param value The value.  Cannot be null.  Throws NullPointerException if null.
         */
        private void setValue(final String value) {
            if (value == null) {
                throw new NullPointerException("value cannot be null.");
            }
            this.value = value;
        }

        /** The detail1Name property. */
        private String detail1Name;

        /** The detail1Value property. */
        private String detail1Value;

        /**
         * Get the detail1Name property.
         *
         * @return The detail1Name.
         */
        public String getDetail1Name() {
            return detail1Name;
        }

        /**
         * Get the detail1Value property.
         *
         * @return The detail1Value.
         */
        public String getDetail1Value() {
            return detail1Value;
        }

        /**
         * Set detail1.
         *
         * @param detail1Name The detail1Name property
         * @param detail1Value The detail1Value property
         */
        public void setDetail1(String detail1Name, String detail1Value) {
            this.detail1Name = detail1Name;
            this.detail1Value = detail1Value;
        }

        /** The detail2Name property */
        private String detail2Name;
        /** The detail2Value property */
        private String detail2Value;

        /**
         * Get the detail2Name property
         *
         * @return The detail2Name property
         */
        public String getDetail2Name() {
            return detail2Name;
        }

        /**
         * Get the detail2Value property
         *
         * @return The detail2Value property.
         */
        public String getDetail2Value() {
            return detail2Value;
        }

        /**
         * Set detail2.
         *
         * @param detail2Name The detail2Name property
         * @param detail2Value The detail2Value property
         */
        public void setDetail2(String detail2Name, String detail2Value) {
            // A detail2 value with a null detail2 name passes this check; only a non-null detail2
            // name needs detail1.
            if (getDetail1Name() == null && detail2Name != null) {
                throw new IllegalArgumentException("Cannot set detail2 without setting detail1.");
            }
            this.detail2Name = detail2Name;
            this.detail2Value = detail2Value;
        }

        /**
         * Convenience method for getting a String representation of the state of this
         * object.
         *
         * @return String representation of the state of this object.
         */
        public String toString() {
            // Null details are written as the text "null" by string concatenation; the output is
            // meant for logging.
            return "<routingInfo><name>" + getName() + "</name><value>"
                    + getValue() + "</value><detail><dtl_name>"
                    + getDetail1Name() + "</dtl_name><dtl_value>"
                    + getDetail1Value() + "</dtl_value></detail><detail><dtl_name>"
                    + getDetail2Name() + "</dtl_name><dtl_value>"
                    + getDetail2Value() + "</dtl_value></detail></routingInfo>";
        }
    }

    /**
     * Marshals the payload to XML before serializing, as the payload itself is transient.
     */
    private void writeObject(final ObjectOutputStream stream) throws IOException {
        // Payload is transient, so it is marshalled to XML first; otherwise a message set only by
        // setPayload would arrive with no payload at all. If both are null, nothing is marshalled.
        if (payloadXml == null) {
            getPayloadXml();
        }
        stream.defaultWriteObject();
    }

    /**
     * Only the default fields are restored; LOG stays null here and is recreated by resetLog() in
     * the getters.
     */
    private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
    }

    /**
     * Recreates the transient logger lost in deserialization; called at the start of each method
     * that may log.
     */
    private void resetLog() {
        if (LOG == null) {
            LOG = LoggerFactory.getLogger(getClass());
        }
    }
}
