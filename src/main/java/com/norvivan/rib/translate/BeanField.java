package com.norvivan.rib.translate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A property of a Java Bean, reached through its gettor/settor pair, presented as a field.
 */
public class BeanField implements TypedFieldAccess {

    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    protected String name;
    Method settorMethod;
    Method gettorMethod;
    /** Converts values to the settor's type; null for node fields. */
    BeanFieldTranslator translator;
    protected Object value;

    public BeanField(String name) {
        this.name = name;
    }

    public BeanField(String name, Method aSettorMethod, Method aGettorMethod) {
        this.name = name;
        settorMethod = aSettorMethod;
        gettorMethod = aGettorMethod;
    }

    /**
     * @return a new BeanField with the same name, methods and translator, without the value.
     */
    public BeanField copyBeanField() {
        BeanField copy = new BeanField(name, settorMethod, gettorMethod);
        copy.translator = translator;
        return copy;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the input line unchanged; a bean field has no position in a line.
     */
    public String getValue(String line) {
        return line;
    }

    /**
     * -1 means no fixed length applies to this field.
     */
    public int getLength() {
        return -1;
    }

    public void putValue(String aValue) {
        putValueObj(aValue);
    }

    /**
     * Stores the value, converted to the type the settor takes.
     */
    public void putValueObj(Object aValue) {
        value = translator == null ? aValue : translator.translate(aValue);
    }

    public Object getObject() throws ObjectCreationException {
        return value;
    }

    /**
     * Reads the value from the bean through the gettor. A sub-bean is held as its BeanFieldMap.
     */
    void getValueFromBean(Object bean) {
        try {
            value = gettorMethod.invoke(bean);
            if (value instanceof BeanMapConverter) {
                value = ((BeanMapConverter) value).getBeanFieldMap();
            } else if (value instanceof BeanMapConverter[]) {
                BeanMapConverter[] nodes = (BeanMapConverter[]) value;
                BeanFieldMap[] maps = new BeanFieldMap[nodes.length];
                for (int i = 0; i < nodes.length; i++) {
                    maps[i] = nodes[i] == null ? null : nodes[i].getBeanFieldMap();
                }
                value = maps;
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Unable to call method: " + gettorMethod.getName() + " : " + e, e);
        }
    }

    /**
     * Sets the value on the object through the settor.
     */
    public void setDataOnObject(Object obj) {
        try {
            settorMethod.invoke(obj, value);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Unable to call method: " + settorMethod.getName() + " on object : "
                    + obj.getClass().getName() + " : " + e, e);
        }
    }

    public String toString() {
        return value == null ? "" : value.toString();
    }
}
