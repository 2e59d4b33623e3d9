/*
 * Renders the option elements of an HTML drop-down from two comma-separated attribute strings, one
 * for values and one for labels, paired by position. doStartTag splits both strings, builds the
 * markup in generateOptions, writes it to the page's JspWriter and skips any tag body. isSelected
 * marks the option whose value exactly equals paramValue, and release resets the three attributes.
 */
package com.norvivan.rib.ui.view.tags;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlListOptionsTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/ui/view/tags/HtmlListOptionsTag.java,v 1.8 2007/12/16 08:31:14 jdoe Exp $";

    public HtmlListOptionsTag() {
    	LOG.debug(VERSION_STR);

    }

    private String optionValues;
    private String optionLabels;
    private String paramValue;
    
    static Logger LOG = LoggerFactory.getLogger(HtmlListOptionsTag.class);;

    /**
     * Returns "selected" only on a case-sensitive exact match, and a null or empty paramValue
     * selects nothing; with paramValue "B" and values "A,B" only the second option gets the
     * marker.
     */
    private String isSelected(String paramValue, String optionValue) {
        if (paramValue == null || paramValue.equals("")) {
            return "";
        }
        if (paramValue.equals(optionValue)) {
            return "selected";
        } else {
            return "";
        }
    }

    public int doStartTag() throws JspException {
    	try {
            // Splitting keeps empty middle entries but drops trailing empty ones, so "A,,B" gives
            // three entries while "A,B," gives two.
            String[] optionList = optionValues.split(",");
            // Labels are paired with values by index, so this list must have at least as many
            // entries as the value list.
            String[] optionLabelList = optionLabels.split(",");

            JspWriter out = pageContext.getOut();
            String options = generateOptions(optionList, optionLabelList);
            LOG.debug("Generating drop down list with options " + Arrays.toString(optionLabelList));
            out.print(options.toString());
            // The tag writes all its output itself, so any body content is not evaluated.
            return SKIP_BODY;
    	} catch(IOException ioe) {
    		String errMsg = "Error generating option list.";
    		LOG.error("Error generating option list.");
    		// An IOException from the writer is reported with a fixed message, and the original
    		// exception is not attached.
    		throw new JspTagException("Error generating option list.");
        }

    }
    
    private String generateOptions(String[] optionList, String[] optionLabelList) {
        StringBuffer buf = new StringBuffer("");

        if (optionValues == null) {
            return buf.toString();
        }

        String isSelected = "";

        // With values "A,B", labels "Apple,Banana" and paramValue "A", the first pass appends
        // <option value="A"selected> Apple</option> and the second appends the Banana option with
        // an empty marker.
        for (int i = 0; i < optionList.length; i++) {
            isSelected = isSelected(paramValue, optionList[i]);
            buf.append(" <option value=\"").append(optionList[i]).append("\"")
            		.append(isSelected).append("> ")
            		.append(optionLabelList[i]).append("</option>");
        } 
        return buf.toString();
    }

    /**
     * Clears the attributes as well as the inherited state, so an instance used again starts with
     * no values, labels or selection.
     */
    public void release() {
        super.release();
        optionValues = null;
        optionLabels = null;
        paramValue = null;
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

}
