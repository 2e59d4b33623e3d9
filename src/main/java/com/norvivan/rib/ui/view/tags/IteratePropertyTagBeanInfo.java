package com.norvivan.rib.ui.view.tags;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info of {@link IteratePropertyTag}: names setClass(String) as the write method of the tag's
 * "class" attribute, which plain introspection drops because getClass() returns a Class.
 */
public class IteratePropertyTagBeanInfo extends SimpleBeanInfo {

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			Class<?> tag = IteratePropertyTag.class;
			return new PropertyDescriptor[] {
					new PropertyDescriptor("id", tag),
					new PropertyDescriptor("beanName", tag),
					new PropertyDescriptor("property", tag),
					new PropertyDescriptor("size", tag),
					new PropertyDescriptor("class", tag, null, "setClass") };
		} catch (IntrospectionException e) {
			throw new IllegalStateException(e);
		}
	}
}
