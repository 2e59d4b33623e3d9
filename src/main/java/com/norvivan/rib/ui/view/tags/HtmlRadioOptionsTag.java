/*
 * Renders a group of HTML radio inputs from comma-separated value and label strings paired by
 * position, each input carrying the name given in groupName. doStartTag splits the strings,
 * generateOptions builds the markup, and the result is written to the page without evaluating a
 * body. Matching against paramValue ignores case and marks the input checked, and each input's
 * click handler calls changeReasonCodeAction with the group name and that input's value.
 */
package com.norvivan.rib.ui.view.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlRadioOptionsTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/ui/view/tags/HtmlRadioOptionsTag.java,v 1.1 2008/07/30 08:32:50 mmajor Exp $";

	public HtmlRadioOptionsTag() {
		LOG.debug(VERSION_STR);

	}

	private String optionValues;
	private String optionLabels;
	private String paramValue;
	private String groupName;

	static Logger LOG =  LoggerFactory.getLogger(HtmlListOptionsTag.class);

	private String isSelected(String paramValue, String optionValue) {
		if (paramValue == null || paramValue.equals("")) {
			return "";
		}
		// Unlike the list tag, this comparison ignores case, so paramValue "yes" checks an option
		// with value "YES"; a null or empty paramValue checks none.
		if (paramValue.equalsIgnoreCase(optionValue)) {
			return "checked";
		} else {
			return "";
		}
	}

	public int doStartTag() throws JspException {
		try {
			// Trailing empty entries are dropped by split, and labels must number at least as many
			// as values because both are read by the same index.
			String[] optionList = optionValues.split(",");
			String[] optionLabelList = optionLabels.split(",");

			JspWriter out = pageContext.getOut();
			String options = generateOptions(optionList, optionLabelList);
			LOG.debug("Generating radio button list with options "
					+ optionLabels);
			out.print(options.toString());
			return SKIP_BODY;
		} catch (IOException ioe) {
			String errMsg = "Error generating option list.";
			LOG.error("Error generating option list.");
			throw new JspTagException("Error generating option list.");
		}

	}

	private String generateOptions(String[] optionList, String[] optionLabelList) {
		StringBuffer buf = new StringBuffer("");

		if (optionValues == null) {
			return buf.toString();
		}

		String isSelected = "";

		// For group "reason" and value "R1", each pass emits an input named reason whose onClick
		// passes 'reason' and 'R1' to changeReasonCodeAction, then the label and a closing input
		// tag.
		for (int i = 0; i < optionList.length; i++) {
			isSelected = isSelected(paramValue, optionList[i]);
			buf
					.append(
							" <input type=radio name=" + groupName + "  value=\"")
					.append(optionList[i])
					.append(
							"\" onClick=\"changeReasonCodeAction('"
									+ groupName + "' , '" + optionList[i] + "')\"")
					.append(isSelected).append("> ").append(
							optionLabelList[i]).append("</input>");
		}
		return buf.toString();
	}

	/**
	 * groupName is cleared too, so an instance used again does not keep the previous group's name.
	 */
	public void release() {
		super.release();
		optionValues = null;
		optionLabels = null;
		paramValue = null;
		groupName = null;
	}

	public String getOptionLabels() {
		return optionLabels;
	}

	public void setOptionLabels(String optionLabels) {
		this.optionLabels = optionLabels;
	}

	public String getOptionValues() {
		return optionValues;
	}

	public void setOptionValues(String optionValues) {
		this.optionValues = optionValues;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
