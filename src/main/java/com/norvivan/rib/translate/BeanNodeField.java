package com.norvivan.rib.translate;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * This object presents access to a BeanMapConverter Object as a field.
 *
 */

public class BeanNodeField extends BeanField implements TypedFieldAccess {
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/BeanNodeField.java,v 1.5 2007/12/04 17:56:29 devuser Exp $";

    Method addMethod;
    Class<?> nodeBean;
    boolean isArray;
    
    /** 
     * copyBeanField Makes a copy of the currentBeanField Object.  Returns
     * a new BeanNodeField with the same name, methods, node bean class,
     * add method and array flag.
     * 
     * @returns a copy of the Object with all the same data - replicated in a new address.
     */
       
    public BeanField copyBeanField() {
        // addMethod is passed on as it is and may be null, because only the six-argument
        // constructor sets it.
        return new BeanNodeField(name, settorMethod, gettorMethod, nodeBean, addMethod, isArray);
    }
    
    /**
     * Constructor to create a BeanNodeField from a field name
     * 
     * @param name is the name of the gettor/settor pair will all house an object of the sub Node type.
     */
    
    public BeanNodeField(String name) {
        super(name);
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/BeanNodeField.java,v 1.5 2007/12/04 17:56:29 devuser Exp $");

        isArray = false;
    }

    /**
     * Constructor to create a BeanNodeField from a given set of gettor/settor methods.
     * 
      *@param name name of the Node represented
     * @param aSettorMethod
     * @param aGettorMethod
     * @param aNodeBean
     */
    
    public BeanNodeField(String name, Method aSettorMethod, Method aGettorMethod, Class<?> aNodeBean) {
        super(name, aSettorMethod, aGettorMethod);
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/BeanNodeField.java,v 1.5 2007/12/04 17:56:29 devuser Exp $");

        isArray = false;
        // An array class is unwrapped here, so nodeBean always holds the element class and isArray
        // records the array form.
        if(aNodeBean.isArray()) {
            aNodeBean = aNodeBean.getComponentType();
            isArray = true;
        }
        nodeBean = aNodeBean;
    }

    /**
     * Constructor to create a BeanNodeField from a given set of gettor/settor methods.
     * 
      *@param name name of the Node represented
     * @param aSettorMethod
     * @param aGettorMethod
     * @param aNodeBean
     * @param aAddMethod
     * @param aIsArray
     */
    
    public BeanNodeField(String name, Method aSettorMethod, Method aGettorMethod,
            Class<?> aNodeBean, Method aAddMethod,
            boolean aIsArray) {
        super(name, aSettorMethod, aGettorMethod);
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/BeanNodeField.java,v 1.5 2007/12/04 17:56:29 devuser Exp $");

        isArray = false;
        // The caller decides isArray, and aNodeBean is stored without unwrapping.
        nodeBean = aNodeBean;
        addMethod = aAddMethod;
        isArray = aIsArray;
    }

    /**
     * inValue is transformed from the TypedFieldMap representation of the object created
     * for this context to the Object style datastructure, which is understood by the
     * settor.
     * 
     * @param inValue the value Object to be set on this node.
     */
    
    public void putValueObj(Object inValue) {
        try {
            // The instance is built only to obtain BeanFieldMaps in the layout of nodeBean.
            BeanMapConverter bmc = createBeanMapConverter();
    
            if(isArray && inValue.getClass().isArray()) {
                Object[] valArray = (Object[])inValue;
                BeanFieldMap[] bfmArray = new BeanFieldMap[valArray.length];
                
                for(int i=0; i<(valArray.length); i++) {
                    // Each element must be a TypedFieldMap, or the cast throws ClassCastException.
                    TypedFieldMap tfm = (TypedFieldMap)valArray[i];
                    bfmArray[i] = bmc.getBeanFieldMap();
                    tfm.copyDataToTypedFieldMap(bfmArray[i]);
                }
                value = bfmArray;
            }
            else {
                BeanFieldMap bfm = bmc.getBeanFieldMap();
                TypedFieldMap tfm = (TypedFieldMap)inValue;
                tfm.copyDataToTypedFieldMap(bfm);
                bfm.setValuesOnBean(bmc);
                value = bfm;
            }
        }
        catch(ObjectCreationException oce) {
            oce.printStackTrace();
            throw new RuntimeException(oce.toString());
        }
    }
    
    /**
     * Creates a BeanMapConverter.
     * 
     * @return a BeanMapConverter
     */
    
    public BeanMapConverter createBeanMapConverter() {
        BeanMapConverter bmc = null;
        
        try {
            // nodeBean needs an accessible no-argument constructor and must extend
            // BeanMapConverter. Creating it also registers its field map on first use.
            bmc = (BeanMapConverter)nodeBean.newInstance();
        }
        catch (InstantiationException ie) {
            ie.printStackTrace();
            throw new RuntimeException("Unable to create subBean: " + nodeBean.getName() + " : " + ie.toString());                        
        }
        catch (IllegalAccessException iae) {
            iae.printStackTrace();
            throw new RuntimeException("Unable to create subBean: " + nodeBean.getName() + " : " + iae.toString());                                    
        }
        
        return bmc;
    }

    /**
     * Sets the data we've built up in our Bean Node onto an Object.  This
     * is done through a single call to the settor method for proper encapsulation.
     * 
     * @param obj is the Object to have data set on it through it's settor method for this
     * BeanNodeField
     */
    
    public void setDataOnObject(Object obj) {
        Object newValue = null;
        try {
            //We need to try to determine whether this is an array or not
            if(value.getClass().isArray()) {
                Object[] objArray = (Object[])value;
                // The array is created with nodeBean as its element type, so a settor declared
                // with nodeBean[] accepts it.
                Object[] bmcArray = (Object[])Array.newInstance(nodeBean, objArray.length);
                for(int i=0; i<objArray.length; i++) {
                    bmcArray[i] = nodeBean.newInstance();
                    ((BeanFieldMap)objArray[i]).setValuesOnBean((BeanMapConverter)bmcArray[i]);
                }
                newValue = bmcArray;
            }
            else {
                BeanMapConverter bmc = (BeanMapConverter)nodeBean.newInstance();
                ((BeanFieldMap)value).setValuesOnBean(bmc);      
                newValue = bmc;
            }
            Object[] args = new Object[1];
            args[0] = newValue;

            // The whole node or array goes into one settor call, after every element has been
            // filled.
            settorMethod.invoke(obj, args);
        }
        catch (InstantiationException e) {
            e.printStackTrace();
            System.err.println("Invoking settorMethod: " + settorMethod.getName() + " with value: " + value);
            throw new RuntimeException("Unable to instantiate nodeBean with empty constructor: " + nodeBean.getName() + " : " + e.toString());                                    
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            System.err.println("Invoking settorMethod: " + settorMethod.getName() + " with value: " + newValue);
            throw new RuntimeException("Invalid Arguement of Type: " + newValue.getClass().getName() + " used for settor method " + settorMethod.getName() + " expecting type: " + settorMethod.getParameterTypes()[0].getName());                                    
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to Access method: " + settorMethod.getName() + " : " + e.toString());                                    
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to call method: " + settorMethod.getName() + " on object : " + obj.getClass().getName() + " : " + e.toString());                                    
        }
    }
}
