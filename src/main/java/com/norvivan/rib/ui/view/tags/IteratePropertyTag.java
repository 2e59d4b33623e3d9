/*
 * Repeats its body once per element of an indexed bean property, exposing each element as a page
 * attribute named by id. doStartTag looks up the bean under beanName in page scope, parses size,
 * and finds the indexed read method whose element type equals the class set through the class
 * attribute. doAfterBody then writes out the buffered body, clears it, and fetches the next
 * element until index reaches size. Element lookup goes through the JavaBeans introspector, so the
 * bean must expose an indexed getter for property.
 */
package com.norvivan.rib.ui.view.tags;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * The IteratePropertyTag can be used to iterate over the elements of an
 * indexed property of a bean. Each iteration can either be made over all
 * elements in the given array, or any sub set of these, i.e. the value of
 * <i>size</i> can be made to be smaller than the actual number of elements in
 * the array. However, the value of <i>size</i> cannot be larger than the
 * actual array size, if it is, and exception will be thrown
 * </p>
 */
public class IteratePropertyTag extends BodyTagSupport {

	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/ui/view/tags/IteratePropertyTag.java,v 1.7 2007/12/04 17:56:30 jdoe Exp $";

	protected final Logger LOG = LoggerFactory.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Resolved from page scope in each doStartTag and read by assignElement on every pass.
	 */
	private Object bean;
	private java.lang.String property;

	// internal
	private Class<?> elementClass;
	/**
	 * Indexed getter taking an int position, found once per tag start and invoked for each
	 * element.
	 */
	private Method elementMethod;
	/**
	 * index is the position of the element currently exposed; sizeInt is how many passes to make,
	 * parsed from size.
	 */
	private int index, sizeInt;

	// public properties
	private java.lang.String beanName;
	private java.lang.String id;
	private java.lang.String size; // The number of elements of the array that
									// should be displayed.

	public IteratePropertyTag() {
		LOG.debug(VERSION_STR);
	}

	@SuppressWarnings("deprecation")
	public int doStartTag() throws JspException {
		bean = pageContext.getAttribute(beanName);
		if (bean == null) {
			String errMsg = "No bean \"" + beanName
					+ "\" available for <IterateProperty> tag.";
			LOG.error(errMsg);
			throw new JspTagException(errMsg);
		}
		Class<?> beanClass = bean.getClass();
		// A null or empty size leaves sizeInt at its previous value, which is zero after
		// construction or release, so the body is then skipped; a non-numeric size throws
		// NumberFormatException.
		if (size != null && !size.equals("")) {
			sizeInt = java.lang.Integer.parseInt(size);
		}
		// With size "3" the first element is exposed here and the body runs, then doAfterBody
		// exposes elements 1 and 2, for three passes in all.
		if (sizeInt > 0) {
			initIndexedElementMethod(beanClass);
			index = 0;
			assignElement();
			return EVAL_BODY_AGAIN;
		} else {
			return SKIP_BODY;
		}
	}

	private void initIndexedElementMethod(Class<?> beanClass)
			throws JspException {
		// elementClass must be set before this point, through setClass or setElementClass, because
		// it selects which indexed property matches.
		elementMethod = getIndexedReader(beanClass, property, elementClass);
	}

	private Method getIndexedReader(Class<?> beanClass, String property,
			Class<?> returnType) throws JspException {
		try {
			BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
			PropertyDescriptor[] descriptors = beanInfo
					.getPropertyDescriptors();
			PropertyDescriptor descriptor = null;
			for (int i = 0; i < descriptors.length; i++) {
				descriptor = descriptors[i];
				if (descriptor instanceof IndexedPropertyDescriptor
						&& descriptor.getName().equals(property)) {
					IndexedPropertyDescriptor indexedDesc = (IndexedPropertyDescriptor) descriptor;
					// Matching compares Class objects for identity, so a property whose element
					// type is a subtype or supertype of elementClass is not accepted.
					if (indexedDesc.getIndexedPropertyType() == returnType) {
						return indexedDesc.getIndexedReadMethod();
					}
				}
			}
			// Reached when no indexed property has both the requested name and element type.
			String errMsg = "Bean \""
					+ beanName
					+ "\" + has no indexed property named \""
					+ property
					+ "\" of type "
					+ returnType.getName()
					+ " for <IterateProperty> tag.";
			LOG.error(errMsg);
			throw new JspTagException(errMsg);
		} catch (IntrospectionException e) {
			throw new JspTagException(e.getMessage());
		}
	}

	private void assignElement() throws JspException {
		try {
			// Any exception from the reflective call, such as one the getter throws for a position
			// past its data, becomes a JspTagException carrying the cause's message.
			Object element = elementMethod.invoke(bean,
					new Object[] { new Integer(index) });
			// Each element replaces the previous value under id, so after the loop the attribute
			// holds the last element exposed.
			pageContext.setAttribute(id, element);
		} catch (Exception e) {
			String errMsg = "error in assignElement. " + e.getMessage();
			LOG.error(errMsg);
			throw new JspTagException(errMsg);
		}
	}

	public int doAfterBody() throws JspException {
		BodyContent body = getBodyContent();
		try {
			// Body output is buffered per pass; writing it to the enclosing writer and then
			// clearing it emits each pass's output exactly once.
			body.writeOut(getPreviousOut());
		} catch (IOException ex) {
			throw new JspTagException("unexpected IO error");
		}
		body.clearBody();
		// index is advanced before the check, so a pass runs for each index from zero up to
		// sizeInt minus one.
		if (++index < sizeInt) {
			assignElement();
			return EVAL_BODY_AGAIN;
		} else {
			return SKIP_BODY;
		}
	}

	public java.lang.String getId() {
		return id;
	}

	public void setId(java.lang.String id) {
		this.id = id;
	}

	@SuppressWarnings("deprecation")
	public void setClass(String className) throws ClassNotFoundException {
		setElementClass(Class.forName(className));
	}

	public Class<?> getElementClass() {
		return elementClass;
	}

	public void setElementClass(Class<?> elementClass) {
		this.elementClass = elementClass;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public java.lang.String getBeanName() {
		return beanName;
	}

	public void setBeanName(java.lang.String beanName) {
		this.beanName = beanName;
	}

	public java.lang.String getProperty() {
		return property;
	}

	public void setProperty(java.lang.String property) {
		this.property = property;
	}

	public void setParent(Tag tag) {
		super.setParent(tag);
	}

	/**
	 * Resets the parsed size and index as well as the attributes, so a reused instance with no
	 * size attribute skips its body.
	 */
	public void release() {
		super.release();
		bean = null;
		beanName = null;
		property = null;
		id = null;
		elementClass = null;
		elementMethod = null;
		index = 0;
		size = null;
		sizeInt = 0;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
