/*
 * Builds a filter expression over message properties and hands the finished text to a subclass
 * through the protected setMessageSelector(String). The two public setters join clauses made by
 * the static helpers with " and ". A static factory maps a middleware provider type to a concrete
 * class name, loads that class by reflection, checks that it implements MessageSelector, and calls
 * its public no-argument constructor. Reflection failures come back as unchecked
 * RuntimeExceptions.
 */
package com.norvivan.rib.collab;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MessageSelectorImpl implements MessageSelector {
	
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/collab/MessageSelectorImpl.java,v 1.8 2008/02/15 22:29:44 devuser2 Exp $";
	/**
	 * getClass() gives the runtime subclass, so log lines carry the concrete selector's name.
	 */
	protected final Logger LOG = LoggerFactory.getLogger(getClass());

	public MessageSelectorImpl() {
		LOG.debug(VERSION_STR);
	}	
	
    /**
     * Each provider type is compared by identity against the shared constants, and JUNIT and NULL
     * reuse the J2EE class.
     */
    public static MessageSelector createMessageSelector(MiddlewareProviderType mom){
    
    	
		String className;
    	
        /**
         * establish the type of MessageSelector 
         * to return base on the MOM type      
         */
    	if (mom == null) {
    		throw new IllegalArgumentException("Parameter, \"mom\"," +
    				"cannot be null.");
    		
    	} else if (mom == MiddlewareProviderType.CHELSEA) {
    		className = "com.norvivan.rib.iso.ChelseaMessageSelector";  
    		
    	} else if (mom == MiddlewareProviderType.J2EE) {
    		className = "com.norvivan.rib.j2ee.J2EEMessageSelector";
    		
       } else if (mom == MiddlewareProviderType.NULL) {
    		// This class is abstract; NULL, like JUNIT, takes the empty J2EE selector.
    		className = "com.norvivan.rib.j2ee.J2EEMessageSelector";
		} else if (mom == MiddlewareProviderType.SBYN) {
			className = "com.norvivan.rib.sbyn.collab.SbynMessageSelector";	
		} else if (mom == MiddlewareProviderType.JUNIT){
			className = "com.norvivan.rib.j2ee.J2EEMessageSelector";
		} else {
			className = "";
		}       
    	
    	/**
    	 * Create an instance of the MessageSelector
    	 */
		try {
			Class msgSlctrClass = Class.forName(className);			
	    	// The type check runs before any constructor lookup, so a wrong class fails without
	    	// being instantiated.
	    	if (!MessageSelector.class.isAssignableFrom(msgSlctrClass)) {
	    		throw new RuntimeException("The class " + (className) + " doesn't implement RibMessage " +
	    				"please see rib-system.properties property 'ribMessageImpl'");
	    	} 			
			// The empty parameter array asks for a public no-argument constructor; without one,
			// NoSuchMethodException is wrapped below.
			Constructor msgSlctrConstr = msgSlctrClass.getConstructor(new Class[] {});
			return constructNewMessageSelector(msgSlctrConstr);
			
		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
			throw new RuntimeException("Constructor not found for className: " + className);
		
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
			throw new RuntimeException("Class of name " + className + " not found.");
		}
		
    }    
	
    public abstract String getMessageSelector();
    
	public void setMessageSelector(String retryLocation, String groupKey) {
		// For retry location "R" and group "a.b" this gives (retryLocation is null or
		// retryLocation = 'R') and (groupKey is null or groupKey in ('a', 'a.b')).
		String selector = getRetryLocationMessageSelector(retryLocation) + " and " + 
				getGroupMessageSelector(groupKey);
		
		setMessageSelector(selector);		
	}
	
	public void setMessageSelector(int threadValue, String retryLocation, String groupKey) {
		// The thread clause is an exact match, so only messages whose threadValue equals this
		// value pass. The other two clauses also let through messages that lack the property.
		String selector = getThreadValueMessageSelector(threadValue) + " and " +
				getRetryLocationMessageSelector(retryLocation) + " and " + 
				getGroupMessageSelector(groupKey);
		
		setMessageSelector(selector);
		
	}
	
	/**
	 * Receives the complete joined expression; the subclass decides how to store it.
	 */
	protected abstract void setMessageSelector(String selector);
	
	public static String getThreadValueMessageSelector(int threadValue) {
		// The number is quoted and compared as text, for example 3 gives threadValue = '3'.
		return MSG_PROP_NAME_THREADVALUE + " = '" + String.valueOf(threadValue) + "'";
	}
	
	public static String getRetryLocationMessageSelector(String retryLocation) {
		
		// The value is inserted as it is; a null argument becomes the text null through string
		// concatenation.
		return "(" + MSG_PROP_NAME_RETRYLOCATION + " is null or " +
				MSG_PROP_NAME_RETRYLOCATION + 
				" = '" + retryLocation + "')";
	}
	
	public static String getGroupMessageSelector(String groupKey) {
		
		/*
		 * Build list for group key.
		 */
		String selectorGroupList = buildSelectorGroupList(groupKey, 0);
		
		/*
		 * Build message selector for group keys
		 */
		return "(" + MSG_PROP_NAME_GROUPKEY + " is null or " +
				 MSG_PROP_NAME_GROUPKEY + " in (" +
				selectorGroupList + "))";
		
	}
	
	/*
	 * Lists every dot-separated prefix of the group key, e.g. "a.b" gives 'a', 'a.b'.
	 */
	private static String buildSelectorGroupList(String groupKey, int startingIndex) {
		
		StringBuffer bffr = new StringBuffer();
		
		// The search for each dot starts after the previous one and recurses once per dot. For
		// "a.b.c" it finds the dot at 1, giving 'a', then the dot at 3, giving 'a.b', then none,
		// giving 'a.b.c'. A null key throws NullPointerException here.
		int dotIndex = groupKey.indexOf(".", startingIndex);
		
		if (dotIndex < 0 ) {
			dotIndex = groupKey.length();
			bffr.append("'");
			bffr.append(groupKey);
			bffr.append("'");
		
		} else {
			bffr.append("'");
			// Cutting from index 0 makes every entry a prefix of the whole key, not a single
			// segment.
			String whereClause = groupKey.substring(0, dotIndex);
			bffr.append(whereClause);
			bffr.append("', ");
			bffr.append(buildSelectorGroupList(groupKey, dotIndex+1));
        
		}
		
		
		return bffr.toString();
	}
 
  
	/**
	 * Used to create an instance of a MessageSelector object.
	 * 
	 * @param constr The Constructor object to use to obtain the
	 *  new class instance.
	 * @return The new MessageSelector object.
	 */
	private static MessageSelector constructNewMessageSelector(Constructor constr){
	    MessageSelector msgSlctr = null;
	    try{
	    	// The cast cannot fail for classes passed through the assignability check in the
	    	// factory. Any exception thrown inside the constructor arrives wrapped as
	    	// InvocationTargetException.
	    	msgSlctr = (MessageSelector)constr.newInstance(new Object[] {});
	    	return msgSlctr;
	    }catch(InstantiationException ie){
	        ie.printStackTrace();
	        throw new RuntimeException("Error trying to construct RoutingInfo: "
								+ ie.toString());
	    }catch(IllegalAccessException iae){
	        iae.printStackTrace();
	        throw new RuntimeException("Error trying to construct RoutingInfo: "
								+ iae.toString());
	    }catch(InvocationTargetException ite){
	        ite.printStackTrace();
			throw new RuntimeException("Error trying to construct RoutingInfo: "
								+ ite.toString());
	    }
	}
	

}
