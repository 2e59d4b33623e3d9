package com.norvivan.rib.translate;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BeanMapConverter is used to translate the contents of a Java Bean
 * to and from a BeanFieldMap.
 *
 */

public class BeanMapConverter {
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/BeanMapConverter.java,v 1.6 2007/12/04 17:56:28 devuser Exp $";

    protected final Logger LOG = LoggerFactory.getLogger(getClass());
     
    //All of the BeanFieldMaps, keyed by bean class name
    protected static Object staticLockObj = new Object();
    /**
     * Keyed by the runtime class name, so each subclass gets its own map. Entries are added only
     * inside the staticLockObj block and are never removed.
     */
    protected static Map<String, BeanFieldMap> mapOfBeanFieldMaps = new ConcurrentHashMap<String, BeanFieldMap>();


    /**
     * getFieldValueFromBean is used to access all of the field values from data structures
     * derived from Java Beans.
     * 
     * @param fieldName is the field name whose value is to be retrieved.
     * @return the value for the specified field.
     * @exception - Runtime exception is thrown if bean itself is improperly formed.
     */

    public Object getFieldValueFromBean(String fieldName) {
        Object retVal; 
        
        // Field names are the upper-cased names built by getBeanField, such as "FOO" or "FOO_TBL"
        // for an array getter.
        BeanFieldMap bfm = mapOfBeanFieldMaps.get(this.getClass().getName());
        if(bfm != null) {
            BeanField bf = bfm.getBeanField(fieldName);
            if (bf == null) {
                // A name missing from the map is an error, not a null result.
                throw new RuntimeException("Unable to find BeanField named: " + fieldName + " in the BeanFieldMap for class: " + this.getClass().getName());
            }
            try {
                retVal = bf.gettorMethod.invoke(this);
            }
            catch (IllegalArgumentException e) {
                // Only the message goes into the RuntimeException; the original exception is
                // printed here and not chained as a cause.
                e.printStackTrace();
                throw new RuntimeException("unable to run gettor method: " + e.toString());
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new RuntimeException("unable to run gettor method: " + e.toString());
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
                throw new RuntimeException("unable to run gettor method: " + e.toString());
            }
        }
        else {
            throw new RuntimeException("Unable to find BeanFieldMap for bean: "+this.getClass().getName());
        }
        return retVal;
    }
  
    /**
     * setFieldValueOntoBean is used to set all of the field values on data structures
     * derived from Java Beans.
     * 
     * @param fieldName is the field name whose value is to be placed.
     * @param value is the value to be placed onto the bean
     * @exception - Runtime exception is thrown if bean itself is improperly formed.
     */
    
    public void setFieldValueOntoBean(String fieldName, Object value) {
        BeanFieldMap bfm = mapOfBeanFieldMaps.get(this.getClass().getName());
        if(bfm != null) {
            BeanField bf = bfm.getBeanField(fieldName);
            
            if (bf == null) {
                throw new RuntimeException("Unable to find BeanField named: " + fieldName + " in the BeanFieldMap for class: " + this.getClass().getName());
            }
            try {
                // The settor takes exactly one argument, so the value is wrapped in a one-element
                // array for Method.invoke.
                Object[] args = new Object[1];
                args[0] = value;
                bf.settorMethod.invoke(this, args);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
                throw new RuntimeException("unable to run settor method: " + e.toString());
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new RuntimeException("unable to run settor method: " + e.toString());
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
                throw new RuntimeException("unable to run settor method: " + e.toString());
            }
        }
        else {
            throw new RuntimeException("Unable to find BeanFieldMap for bean: "+this.getClass().getName());
        }
    }
    
    /**
     * getMainBeanFieldMap is used to get the main BeanFieldMap for the this instance of the class.
     * @return a reference to the Main BeanFieldMap.
     */
    
    BeanFieldMap getMainBeanFieldMap() {
        return mapOfBeanFieldMaps.get(this.getClass().getName());
    }
    
    /**
     * getBeanFieldMap will generate a new Bean Field Map from the data
     * currently in the Java Bean.
     * @return is a BeanFieldMap constructed from the information in this Java Bean.
     * @exception - Runtime exception is thrown if bean itself is improperly formed.
     */
    
    public BeanFieldMap getBeanFieldMap() {
        // This is non-null for any instance created through the constructor, which registers the
        // map first.
        BeanFieldMap bfm = getMainBeanFieldMap();
        
        // Values from this bean are loaded into the object copyBeanFieldMap returns, not into the
        // per-class map.
        BeanFieldMap newBfm = bfm.copyBeanFieldMap();
        
        newBfm.getValuesFromBean(this);
        
        return newBfm;
    }

    /**
     * createBeanFieldMapObj will create a set of BeanFieldObjects as per
     * the class specification provided to this object via inheritance.  it's
     * meant to be called from the base BeanMapConverter's constructor.
     */
    protected void createBeanFieldMapObj() {
        // getClass() gives the concrete subclass, so the metadata describes the subclass's public
        // methods, not this base class.
        Class<?> thisClass = this.getClass();
        String className = thisClass.getName();
        
        // The first check skips the lock once the class is registered. The second check inside the
        // lock stops two threads from both building the map for the same class.
        if(!mapOfBeanFieldMaps.containsKey(className)) {
            synchronized(staticLockObj) {
                if(!mapOfBeanFieldMaps.containsKey(thisClass.getName())) {
                    Method[] beanMethods = thisClass.getMethods();
                    
                    BeanFieldMap bfMap = new BeanFieldMap(thisClass.getName());
                    
                    // Only setters that have a matching no-argument getter produce a field;
                    // getBeanField returns null for all other methods.
                    for(int i=beanMethods.length-1; i>=0; i--) {
                        BeanField beanField = getBeanField(thisClass, beanMethods[i]);
                        if(beanField != null) {
                            bfMap.add(beanField);
                        }
                    }
                    
                    //At this point, we have all of the BeanField Objects cooked - we
                    //now need to create the BeanFieldTranslator Objects
                    
                    BeanFieldTranslator.createBeanFieldTranslatorsFromClass(this.getClass(), bfMap);
                
                    mapOfBeanFieldMaps.put(className, bfMap);
                }
            } //synchronized
        }
    }
    
    /**
     * getBeanField - will create a BeanField Object from a settor method on the class
     * 
     * @param aClass is the class to be mined for BeanField Objects.
     * @param aMethod is a specific method - if it's a settor method, we can derive
     * a BeanField out of it.
     * @return a new BeanField Object if aMethod represents a settor.
     */
    
    protected BeanField getBeanField(Class<?> aClass, Method aMethod) {
        BeanField retBF = null;
        String methodName = aMethod.getName();
                
        //Huh, let's see if methodName has set as the first three chars
        
        if(methodName.startsWith("set")) { //attempt to create a BeanField
            String fieldName;
            Method gettorMethod;
            Class<?>[] settorArgs;
            Class<?> returnTypeClass;

            // The getter is looked up with no parameters.
            settorArgs = new Class[0]; //no arguments
            
            // Example: "setItemId" gives "ItemId". The getter must then be "getItemId", and the
            // field is stored as "ITEMID".
            fieldName = methodName.substring(3);

            //Attempt to locate a get<fieldName> method

            try {
                gettorMethod =
                        aClass.getMethod("get" + fieldName, settorArgs);
                if(gettorMethod == null) {
                    return null;
                }
                returnTypeClass = gettorMethod.getReturnType();
                // An array getter such as "Item[] getItem()" makes a BeanNodeField named
                // "ITEM_TBL" whose node class comes from getNodeBeanClass.
                if(returnTypeClass.isArray()) {
                    fieldName = fieldName + "_TBL";
                    returnTypeClass = returnTypeClass.getComponentType();
                    retBF = new BeanNodeField(fieldName.toUpperCase(), aMethod, gettorMethod, getNodeBeanClass(gettorMethod));
                }
                else {
                    fieldName = fieldName.toUpperCase();
                    retBF = new BeanField(fieldName, aMethod, gettorMethod);
                }
                
            }
            catch (SecurityException e) {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e) {
                // A setter without a matching getter is reported here and skipped; retBF stays
                // null.
                System.err.println("Unable to find get" + fieldName + "(String str) method.");
            }
        }

        return retBF;
    }
    
    /**
     * Constructor for BeanMapConverter.  Upon calling this constructor for
     * the first time for the class, a static BeanFieldMap object is built
     * for the BeanMapConverter.  The underlying bean is mined to create
     * individual BeanField objects.
     */

    public BeanMapConverter() {
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/BeanMapConverter.java,v 1.6 2007/12/04 17:56:28 devuser Exp $");

        // This runs before subclass field initializers, so an override of getBeanClassForSubNode
        // must not depend on instance fields.
        createBeanFieldMapObj();
    }

    public String toString() {
        String className = this.getClass().getName();
        
        StringBuffer sbuf = new StringBuffer(className);
        sbuf.append(" contents:\n");
        
        BeanFieldMap bfm = mapOfBeanFieldMaps.get(className);
        if(bfm != null) {
            // Each field is read through getFieldValueFromBean. Object-array values are appended
            // element by element with no separator.
            Iterator<String> fieldNameIter = bfm.fieldMap.keySet().iterator();
            while(fieldNameIter.hasNext()) {
                String fieldName = fieldNameIter.next();
                sbuf.append(fieldName);
                sbuf.append(" : \t");
                Object obj = this.getFieldValueFromBean(fieldName);
                if(obj != null && obj.getClass().isArray()) {
                    Object[] oArray = (Object[])obj;
                    for(int i=0; i<oArray.length; i++) {
                        sbuf.append(oArray[i]);
                    }
                }
                else {
                    sbuf.append(obj);
                }
                sbuf.append("\n");
            }
        }
        else {
            sbuf.append("Error.... BeanMapConverter shouldn't ever not have BeanFieldMap");
        }
        
        return sbuf.toString();
    }
    
    /**
     * Maps a getter's return type to the bean class that represents it. An array return type gives
     * an array of the mapped class, which BeanNodeField unwraps again.
     */
    protected Class<?> getNodeBeanClass(Method aGettorMethod) {
        Class<?> aClass = aGettorMethod.getReturnType();
        boolean isArray = false;
        
        if(aClass.isArray()) {
            aClass = aClass.getComponentType();
            isArray = true;
        }
        
        // The lookup uses the component class name when the getter returns an array.
        Class<?> mappedClass = getBeanClassForSubNode(aClass.getName());
        if(mappedClass == null) {
            throw new RuntimeException("No mapped class for Node Class: " + aClass.getName());
        }
        
        if(isArray) {
            // Only the array class is needed; the zero-length instance is thrown away.
            mappedClass = Array.newInstance(mappedClass,0).getClass();
        }
        
        return mappedClass;
    }
    
    /**
     * Returns null here, so any bean with array getters must override this, or getNodeBeanClass
     * throws.
     */
    protected Class<?> getBeanClassForSubNode(String subNodeClassName) {
        return null;
    }
}
