package com.norvivan.rib.translate;

/**
 * The fields of a Java Bean class (a BeanMapConverter), keyed by upper-cased property name,
 * with their values.
 */
public class BeanFieldMap extends TypedFieldMap {

    /** Name of the bean class these fields belong to. */
    protected String beanClassName;

    public BeanFieldMap(String beanClassName) {
        this.beanClassName = beanClassName;
    }

    public BeanField getBeanField(String fieldName) {
        return (BeanField) getField(fieldName);
    }

    /**
     * @return a new map of the same bean class holding copies of the fields, without values.
     */
    public BeanFieldMap copyBeanFieldMap() {
        BeanFieldMap copy = new BeanFieldMap(beanClassName);
        for (TypedFieldAccess field : fieldMap.values()) {
            copy.add(((BeanField) field).copyBeanField());
        }
        return copy;
    }

    /**
     * Reads every field's value from the bean.
     */
    public void getValuesFromBean(BeanMapConverter bean) {
        for (TypedFieldAccess field : fieldMap.values()) {
            ((BeanField) field).getValueFromBean(bean);
        }
    }

    /**
     * Sets every field that holds a value onto the bean.
     */
    public void setValuesOnBean(BeanMapConverter bean) {
        for (TypedFieldAccess field : fieldMap.values()) {
            BeanField beanField = (BeanField) field;
            if (beanField.value != null) {
                beanField.setDataOnObject(bean);
            }
        }
    }
}
