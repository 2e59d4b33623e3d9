package com.norvivan.rib.domain.ribmessage.bo.impl;

import com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoDetail;
import com.norvivan.rib.util.RibMessagesXMLTags;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoDetail
 * 
 */
public class RibMessageRoutingInfoDetailImpl implements
		RibMessageRoutingInfoDetail {
	/** This variable holds the VERSION info of the class. */
	private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/impl/RibMessageRoutingInfoDetailImpl.java,v 1.6 2010/04/30 21:02:48 rroe Exp $";

	protected final Logger LOG = LoggerFactory.getLogger(getClass());

	/** name */
	private String name = null;
	/** value */
	private String value = null;

	/**
	 * Constructor.
	 */
	public RibMessageRoutingInfoDetailImpl() {
		super();
		LOG.debug(VERSION_STR);
	}

	/**
	 * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoDetail#getDtlName()
	 */
	public String getDtlName() {
		return name;
	}

	/**
	 * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoDetail#getDtlValue()
	 */
	public String getDtlValue() {
		return value;
	}

	/**
	 * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoDetail#setDtlName(java.lang.String)
	 */
	public void setDtlName(String name) {
		this.name = name;
	}

	/**
	 * @see com.norvivan.rib.domain.ribmessage.bo.RibMessageRoutingInfoDetail#setDtlValue(java.lang.String)
	 */
	public void setDtlValue(String value) {
		this.value = value;
	}

	/**
	 * Generates and returns a String representation of this object. It outputs
	 * "<detail>" in legacy format.
	 * 
	 * @return a String containing the XML representation of this object.
	 */
	public String toStringXML() {

		StringBuffer s = new StringBuffer();
		// An empty indent still produces newlines; only null gives the compact form.
		toXML(s, "");
		return s.toString();
	}

	/**
	 * Creates an XML representation of the RibMessageRoutingInfoDetailImpl
	 * object in the provided StringBuffer.
	 */
	public void toXML(StringBuffer s, String indentString) {
		String indent, indent2, nl, nlAndIndent;

		// Support indentation
		if (indentString == null) {
			indent = indent2 = nl = nlAndIndent = "";
		} else {
			indent = indentString;
			indent2 = "  " + indent;
			nlAndIndent = "\n" + indent2;
			nl = "\n";
			s.append(indent);
		}

		// With a null indent, name "a" and value "b" give
		// <detail><dtl_name>a</dtl_name><dtl_value>b</dtl_value></detail>.
		s.append("<detail>");
		s.append(nlAndIndent);
		s.append("<dtl_name>");
		// A null name or value is written as an empty element, never as the text "null".
		s.append(RibMessagesXMLTags.charReplace(checkNull(getDtlName())));
		s.append("</dtl_name>");
		s.append(nlAndIndent);
		s.append("<dtl_value>");
		s.append(RibMessagesXMLTags.charReplace(checkNull(getDtlValue())));
		s.append("</dtl_value>");

		// The closing tag goes on its own line at the outer indent; with a null indent this adds
		// nothing.
		s.append(nl + indent);
		s.append("</detail>");
		s.append(nl);
	}// end toXML

	/**
	 * Support method to handle null string
	 * 
	 * @param val
	 * @return
	 */
	private String checkNull(String val) {
		if (val != null) {
			return val;
		} else {
			return "";
		}
	}
}
