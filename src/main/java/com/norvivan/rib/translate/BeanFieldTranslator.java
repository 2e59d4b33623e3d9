package com.norvivan.rib.translate;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts a value taken from another field map (String, BigDecimal, Date) to the type the
 * settor of a bean field takes.
 */
public class BeanFieldTranslator {

    private static final Logger LOG = LoggerFactory.getLogger(BeanFieldTranslator.class);

    private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<Class<?>, Class<?>>();

    static {
        WRAPPERS.put(int.class, Integer.class);
        WRAPPERS.put(long.class, Long.class);
        WRAPPERS.put(short.class, Short.class);
        WRAPPERS.put(byte.class, Byte.class);
        WRAPPERS.put(double.class, Double.class);
        WRAPPERS.put(float.class, Float.class);
        WRAPPERS.put(boolean.class, Boolean.class);
        WRAPPERS.put(char.class, Character.class);
    }

    /** The settor's parameter type, primitives as their wrapper. */
    private final Class<?> targetType;

    public BeanFieldTranslator(Class<?> targetType) {
        this.targetType = WRAPPERS.containsKey(targetType) ? WRAPPERS.get(targetType) : targetType;
    }

    /**
     * Gives every plain (non-node) field of the map the translator for its settor's type.
     *
     * @param beanClass the bean class the map was built from.
     * @param bfm the fields of beanClass.
     */
    public static void createBeanFieldTranslatorsFromClass(Class<?> beanClass, BeanFieldMap bfm) {
        for (TypedFieldAccess field : bfm.getAllFields()) {
            BeanField beanField = (BeanField) field;
            if (!(beanField instanceof BeanNodeField)) {
                beanField.translator = new BeanFieldTranslator(beanField.settorMethod.getParameterTypes()[0]);
                LOG.debug(beanClass.getName() + "." + beanField.getName() + " takes " + beanField.translator.targetType.getName());
            }
        }
    }

    /**
     * @return the value as targetType; null stays null.
     * @throws IllegalArgumentException if the value can't be converted.
     */
    public Object translate(Object value) {
        if (value == null || targetType.isInstance(value)) {
            return value;
        }
        String text = value.toString();
        if (targetType == String.class) {
            return text;
        }
        if (value instanceof Date) {
            long time = ((Date) value).getTime();
            if (targetType == java.sql.Timestamp.class) {
                return new java.sql.Timestamp(time);
            }
            if (targetType == java.sql.Date.class) {
                return new java.sql.Date(time);
            }
            if (targetType == Date.class) {
                return new Date(time);
            }
        } else if (targetType == Boolean.class) {
            return Boolean.valueOf(text.trim());
        } else if (targetType == Character.class && text.length() == 1) {
            return text.charAt(0);
        } else if (Number.class.isAssignableFrom(targetType)) {
            BigDecimal number = new BigDecimal(text.trim());
            if (targetType == BigDecimal.class) return number;
            if (targetType == BigInteger.class) return number.toBigInteger();
            if (targetType == Integer.class) return number.intValue();
            if (targetType == Long.class) return number.longValue();
            if (targetType == Short.class) return number.shortValue();
            if (targetType == Byte.class) return number.byteValue();
            if (targetType == Double.class) return number.doubleValue();
            if (targetType == Float.class) return number.floatValue();
        }
        throw new IllegalArgumentException("Unable to translate " + value.getClass().getName() + "(" + value
                + ") to " + targetType.getName());
    }
}
