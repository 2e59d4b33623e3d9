/*
 * Declares to the JSP compiler the scripting variable the iteration tag creates, named by the id
 * attribute and typed by the class attribute.
 */
package com.norvivan.rib.ui.view.tags;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IteratePropertyTei extends TagExtraInfo {

	private static final java.lang.String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/ui/view/tags/IteratePropertyTei.java,v 1.4 2010/04/30 21:03:06 tsmith Exp $";

	protected final Logger LOG = LoggerFactory.getLogger(this.getClass());

	public IteratePropertyTei() {
		LOG.debug(VERSION_STR);
	}

	public VariableInfo[] getVariableInfo(TagData data) {
		String varName = data.getAttributeString("id");
		String className = data.getAttributeString("class");
		// The variable is declared as new and NESTED, so it is visible only inside the tag's body.
		VariableInfo info = new VariableInfo(varName,
				className, true, VariableInfo.NESTED);
		VariableInfo[] infos = { info };
		return infos;
	}

	/**
	 * Every attribute combination is accepted, with no check at translation time.
	 */
	public boolean isValid(TagData data) {
		return true;
	}

}
