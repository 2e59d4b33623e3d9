package com.norvivan.rib.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for typesafe enum constants that can be looked up by name.
 */
public abstract class TypesafeEnumWithLookup {
	/** Instantiate a version string for this java */
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/TypesafeEnumWithLookup.java,v 1.7 2010/04/30 21:02:52 jdoe Exp $";
	
	/**
	 * Set before any subclass constructor body runs, so subclasses can log from their
	 * constructors. The logger is keyed by the runtime subclass.
	 */
	protected final Logger LOG = LoggerFactory.getLogger(getClass());

	// shared by all subclasses, keyed by constant field name
        private static Map<String, TypesafeEnumWithLookup> enumsByName = createMap();

        /**
         * Null until addValidPublicStaticFinalFieldsToMap names the constant, so toString and
         * getName return null before then.
         */
        private String name;
    	
    	protected TypesafeEnumWithLookup() {
    		LOG.debug(VERSION_STR);
    	}
        
        /**
         * Plain HashMap with no synchronization. All writes happen during class initialization of
         * the subclasses.
         */
        static Map<String, TypesafeEnumWithLookup> createMap() {
            return new HashMap();
        }
    	
    	/**
    	 * Returns null for an unknown name. The map is shared by all subclasses, so the caller
    	 * must cast to the expected type.
    	 */
    	protected static TypesafeEnumWithLookup getConstant(String name){
        	return enumsByName.get(name);
        }        
    	
    	/**
    	 * Despite the parameter name, this checks constant field names, not the numeric ids of
    	 * subclasses.
    	 */
    	static boolean isIdValid(String id){
    	    return enumsByName.containsKey(id);
        }
    	
    	public String getName(){
    		return this.name;
    	}
    	
    	void setName(String name){
    		this.name = name;
    	}
    	
    	/**
    	 * Live, unordered view holding the constants of every registered subclass together.
    	 */
    	static Collection<TypesafeEnumWithLookup> getTypesafeEnumConstantValuesFromMap() {
    		return enumsByName.values();
    	}
    	
    	public String toString() {
    		return getName();
    	}

        /**
         * Reads static fields, so it must run after all the constants are assigned, normally as
         * the last static block of the subclass.
         */
        protected static void addValidPublicStaticFinalFieldsToMap(Class<?> typesafeEnumClass) 
        {
            // Obtain all the fields for the given class
            Field fieldList[] = typesafeEnumClass.getDeclaredFields();
            for (int i = 0; i < fieldList.length; i++) 
            {
                if (isConstant(fieldList[i])) 
                {
                    // field is public, static and final, so add it to map
                    Field field = fieldList[i];
                    try 
                    {
                    	// Passing null is valid because the field is static.
                    	TypesafeEnumWithLookup localEnum = (TypesafeEnumWithLookup)field.get(null);
                    	
                    	/*
                    	 * Use reflection to give the TypesafeEnumWithLookup a name, i.e. string representation
                    	 */
                    	localEnum.setName(field.getName());

                    	// Keys are bare field names, so a same-named constant in another subclass
                    	// overwrites the earlier entry.
                    	enumsByName.put(field.getName(), ((TypesafeEnumWithLookup) field.get(null)));
                        
                    } 
                    catch (IllegalAccessException e) 
                    {
                        // Unchecked because static initializers cannot throw checked exceptions.
                        // Thrown there, it surfaces as ExceptionInInitializerError.
                        throw new RuntimeException("IllegalAccessException: " + e.getMessage());
                    }
                }
            }
        }        

        /**
         * Identifies the allowed fields for the given typesafeEnumClass.
         * In order to have the field included in the list, it must be public, static, and final
         * And be able to be cast to TypesafeEnumWithLookup
         *               
         * Returns true if the field is a public, static, final TypesafeEnumWithLookup field, false otherwise
         * @param field the field to be tested
         */
        private static boolean isConstant(Field field) {
            int modifiers = field.getModifiers();
            // The declared field type is tested, so only fields typed as this class or a subclass
            // are picked up. The int counter and the version strings are skipped.
            return ((TypesafeEnumWithLookup.class.isAssignableFrom(field.getType()) && Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)));
        }
}
