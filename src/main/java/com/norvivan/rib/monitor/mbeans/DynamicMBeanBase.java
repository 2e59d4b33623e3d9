package com.norvivan.rib.monitor.mbeans;

import com.norvivan.rib.j2ee.JmsLocation;
import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for MBeans whose metadata is registered at run time through the add* methods. Attribute
 * reads and writes use a reflectively found get/set method and fall back to the attributes map
 * when none is declared.
 */
public abstract class DynamicMBeanBase extends NotificationBroadcasterSupport implements DynamicMBean, Serializable {
	
    private static final long serialVersionUID = -4309354270572608542L;
	
	private static final String VERSION_STR =
		"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/monitor/mbeans/DynamicMBeanBase.java,v 1.12 2010/03/29 20:05:21 devuser2 Exp $";

	/**
	 * Built on the first getMBeanInfo call and rebuilt only after clear, so metadata added
	 * afterwards without clear is neither reported nor seen by the notification checks.
	 */
	protected MBeanInfo mbeanInfo = null;
	/**
	 * These maps are keyed by name, so registering a name again replaces the earlier entry.
	 * Attributes and operations share the notification map, so the same name used for both
	 * overwrites one entry.
	 */
	protected Map<String,MBeanAttributeInfo> attributesInfo = new HashMap<String,MBeanAttributeInfo>();
	protected Map<String,Object> attributes = new HashMap<String,Object>();
	protected Map<String,MBeanConstructorInfo> constructorsInfo = new HashMap<String,MBeanConstructorInfo>();
	protected Map<String,MBeanOperationInfo> operationsInfo = new HashMap<String,MBeanOperationInfo>();
	protected Map<String,MBeanNotificationInfo> notificationsInfo = new HashMap<String,MBeanNotificationInfo>();
	
	/**
	 * Placeholder text; subclasses must set it before the first getMBeanInfo call, after which the
	 * cached info keeps it.
	 */
	protected String description = "mbeanDescription";
	
	protected String appName;
       protected JmsLocation jmsLocation;
	   
	protected transient final static Logger LOG = LoggerFactory.getLogger(DynamicMBeanBase.class);
	protected final static String ATTRIBUTE_CHANGED = "changed";
	protected final static String ATTRIBUTE_READ = "read";
   /*
    * Constructor
    */
	public DynamicMBeanBase() {
		LOG.debug(VERSION_STR);
		
		// Notification sequence numbers start at zero for each instance. Only the first public
		// constructor returned by reflection is registered; a subclass without one fails here with
		// ArrayIndexOutOfBoundsException.
		index = 0;

		// add default constructor
		addMBeanConstructor(getClass().getConstructors()[0], "Default MBean Constructor");
	}
	
	public Object getAttribute(String name)
    									throws AttributeNotFoundException,
                                             MBeanException,
                                             ReflectionException {

		Object obj = null;

		// Null means the name is unknown or was not registered as readable.
		String attrType = getAttributeType(name, true, false);
		
		if (null == attrType) {
			throw new AttributeNotFoundException(name);
		}
		
		try {

			// The type must be a loadable class name, so primitive names such as "int" end in
			// ClassNotFoundException. getDeclaredMethod sees only methods declared on the runtime
			// class, and looks for a "get" method with no parameters.
			Class.forName(attrType);
			Method method = this.getClass().getDeclaredMethod("get" + name);
			obj = method.invoke(this, (Object[])null);

			// Sent only after a successful read, and only if read notification is enabled for this
			// attribute.
			sendAttributeReadNotification(name, "NOTIFICATION: " + name + ATTRIBUTE_READ);
			
		} catch (NoSuchMethodException me) {
		    // The map holds the value given at registration until a direct write replaces it.
		    if (isAttributeDirectAccessAllowed(name)) {
	            obj = attributes.get(name);
	            sendAttributeReadNotification(name, "NOTIFICATION: " + name + ATTRIBUTE_READ);
		    } else {
                String errMesg = "ERROR: getAttribute for name " + name + " failed.";
                logError(errMesg, me);
                throw new MBeanException(me);
		    }
        } catch (ClassNotFoundException ce) {
			String errMesg = "ERROR: getAttribute for name " + name + " failed.";
			logError(errMesg, ce);
			throw new MBeanException(ce);
		} catch (Exception e) {
			String errMesg = "ERROR: getAttribute for name " + name + " failed.";
			logError(errMesg, e);
			throw new MBeanException(e);
		}

		return obj;
	}

	public void setAttribute(Attribute attribute)
       									throws AttributeNotFoundException,
													InvalidAttributeValueException,
													MBeanException,
													ReflectionException {
		
	    if (null == attribute) {
            throw new RuntimeOperationsException(new IllegalArgumentException("Attribute cannot be null"),
                    "Cannot invoke a setter of " + this.getClass().getName()
                            + " with null attribute");
        }

	    String attrName = attribute.getName();
	    Object newValue = attribute.getValue();
	    Object oldValue = null;

	    try {
		    // find the attribute type through the attribute metadata
		    String attrType = getAttributeType(attrName, false, true);
		    // An unknown name, or one not registered as writable, reaches the generic handler
		    // below and surfaces as MBeanException, not AttributeNotFoundException.
		    if (null == attrType) {
		        throw new Exception("Invalid attribute type for attribute name: " + attrName);
		    }
		    
            // save the old value of the attribute
            oldValue = attributes.get(attrName);

		    // find the setxxx method
		    Class<?>[] attrClasses = { Class.forName(attrType) };
		    Method method = this.getClass().getDeclaredMethod("set" + attrName, attrClasses);

			Object[] args = { newValue };
		    
		    // The old value comes from the attributes map, which holds the value last written
		    // through setAttribute, or the registered value.
		    method.invoke(this, args);
		    attributes.put(attrName, newValue);

            if(isNotificationEnabled(attrName, ATTRIBUTE_CHANGED)) {
                sendAttributeWriteNotification(attrName, "NOTIFICATION: " + attrName + ATTRIBUTE_CHANGED, oldValue, newValue);
            }

	    } catch (NoSuchMethodException me) {
            if (isAttributeDirectAccessAllowed(attrName)) {
                // Stored as given, with no check against the registered type.
                attributes.put(attrName, newValue);
                sendAttributeWriteNotification(attrName, "NOTIFICATION: " + attrName + ATTRIBUTE_CHANGED, oldValue, newValue);
            } else {
                String errMesg = "ERROR: setAttribute for name " + attrName + " failed.";
                logError(errMesg, me);
                throw new MBeanException(me);
            }
		} catch (Exception e) {
			String errMesg = "ERROR: setAttribute for name " + attrName + " failed.";
			logError(errMesg, e);
			throw new MBeanException(e);
		}
	}

	public AttributeList getAttributes(String[] names) {
		AttributeList list = new AttributeList();
		
		// A null array throws NullPointerException. The first failing name aborts the whole call;
		// no partial list is returned.
		for( int i=0; i<names.length; i++ ) {
			try {
				list.add( new Attribute( names[i], getAttribute( names[i] )));
			} catch( Exception e ) {
				logError("Error trying to get MBean attributes.", e);
				throw new RuntimeException("Error trying to get MBean attributes. " + e.toString());
			}	
		}	

		return list;
	}

	public AttributeList setAttributes(AttributeList attributeList) {

		Attribute attribute = null;

		// Attributes are set in list order; earlier ones stay set if a later one fails. The input
		// list is returned as is, not reread values.
		for( int i=0; i<attributeList.size(); i++ ) {
			
			attribute = (Attribute)attributeList.get(i);

			try {
				
				setAttribute( attribute );
				
			} catch( Exception e ) {
				logError("failed setting attributes.", e );
				throw new RuntimeException("Error trying to set MBean attributes. " + e.toString());
			}
		}

		return attributeList;
	}

	public MBeanInfo getMBeanInfo() {
		try {
			if (mbeanInfo != null) {
				return mbeanInfo;
			}
			
			MBeanConstructorInfo[] mBeanConsInfos = constructorsInfo.values().toArray(new MBeanConstructorInfo[constructorsInfo.size()]);
            MBeanAttributeInfo[] mBeanAttrInfos = attributesInfo.values().toArray(new MBeanAttributeInfo[attributesInfo.size()]);
            MBeanOperationInfo[] mBeanOpInfos = operationsInfo.values().toArray(new MBeanOperationInfo[operationsInfo.size()]);
            MBeanNotificationInfo[] notifInfos = notificationsInfo.values().toArray(new MBeanNotificationInfo[notificationsInfo.size()]);

			// build info
			mbeanInfo = new MBeanInfo(this.getClass().getName(), description,
								 mBeanAttrInfos,
								 mBeanConsInfos,
								 mBeanOpInfos,
								 notifInfos);
			return mbeanInfo;
		} catch( Exception e ) {
			logError("Error trying to getMBeanInfo", e );
			throw new RuntimeException("Error trying to getMBeanInfo. " + e.toString());
		}
	}

	/**
	 * By default, this method does not take in the Locale parameter and simply delegates to the method without the Locale
	 * parameter. It is upto the derived classes to take care of the locale specific information
	 */
    public MBeanInfo getMBeanInfo(Locale locale) {
        return getMBeanInfo();
    }

	public Object invoke(String methodName, Object[] params, String[] signatures)
		throws MBeanException, ReflectionException {
		try {
			
            Class<?>[] paramClasses = null;
            
            // A null signature array means a method with no parameters. Each entry must be a
            // loadable class name, so primitive types cannot be named.
            if (null != signatures) {
                paramClasses = new Class[signatures.length];
    			// find signature classes
    			for(int i=0; i<paramClasses.length; i++) {
    				paramClasses[i] = Class.forName( signatures[i] );
    			}
            }
            
			// invoke method
			Method method = this.getClass().getMethod(methodName, paramClasses);
			// getMethod finds public methods, including inherited ones. Any failure, including an
			// exception thrown by the method itself, is wrapped in MBeanException.
			Object retVal = method.invoke(this, params);
			return retVal;
		} catch (Exception e) {
			logError("failed invoking method " + methodName, e);
			throw new MBeanException(e);
		}
	}
	
	// add the specified constructor
	protected void addMBeanConstructor(Constructor<?> constructor, String desc) {
		// The key is the constructor's name, which is the class name, so every constructor added
		// this way shares one entry and the last one wins.
		constructorsInfo.put(constructor.getName(), 
        					new MBeanConstructorInfo(desc, constructor));
	}

	protected void addMBeanConstructor(String name, String desc, String[] paramNames, String[] paramTypes, String[] paramDescs) {
		// add the specified constructor
		MBeanParameterInfo[] params = createMBeanPrametersInfo( paramNames, paramTypes, paramDescs );
		constructorsInfo.put(name, new MBeanConstructorInfo(name, desc, params));
	}

	protected void addMBeanAttribute(Attribute attribute, String type, boolean isReadable, boolean isWritable, boolean isIs, String desc) {
		addMBeanAttribute(attribute, type, isReadable, isWritable, isIs, desc, false, false);
	}
	
	/**
	 * Adds the attribute corresponding the specified name to the list of attributes that can be managed using this MBean
	 * @param attribute - Attribute to be managed
	 * @param type - data type of the attribute
	 * @param isReadable - is the attribute is readable mark as true else false
     * @param isWritable - is the attribute is writable mark as true else false
	 * @param isIs - If the returned type of the attribute is boolean its value can be 'get' or 'is'. By default using 'get'.
     * @param readNotify - Enable ATTRIBUTE_READ notification
     * @param writeNotify - Enable ATTRIBUTE_CHANGED notification
	 */
	protected void addMBeanAttribute(Attribute attribute, String type, boolean isReadable, boolean isWritable, boolean isIs, String desc, boolean readNotify, boolean writeNotify) {
		// create attribute info
        String attrName = attribute.getName();
		MBeanAttributeInfo info = new MBeanAttributeInfo(attrName, type, desc, isReadable, isWritable, isIs);
		
		// add to attributes map
		attributesInfo.put(attrName, info);
		// This value seeds the map used for direct access and for the old value in change
		// notifications.
		attributes.put(attrName, attribute.getValue());

		// add notification info
        String[] notifyTypes = null;        
        // Types take the form "<name>.changed" and "<name>.read"; for attribute "Status" with both
        // enabled: "Status.changed" and "Status.read".
        if (readNotify && writeNotify) {
            notifyTypes = new String[]{attrName + "." + ATTRIBUTE_CHANGED, attrName + "." + ATTRIBUTE_READ};
        } else if (readNotify) {
            notifyTypes = new String[]{attrName + "." + ATTRIBUTE_READ};
        } else if (writeNotify) {
            notifyTypes = new String[]{attrName + "." + ATTRIBUTE_CHANGED};
        }

        if (null != notifyTypes) {
    		addNotificationInfo(notifyTypes, attrName, "NotificationInfo for " + attrName);
        }

    }
	
	/*
	 * Adds operation name and params to the operationsInfo map
	 */
	protected void addMBeanOperation(String name, String[] paramNames, String[] paramTypes, String[] paramDescs, String desc, String type, String[] notifyTypes, int impact) {
		MBeanParameterInfo[] params = createMBeanPrametersInfo( paramNames, paramTypes, paramDescs );        
        LOG.debug("adding mbean operation and notification info for " + name + " operation");
        operationsInfo.put(name, new MBeanOperationInfo(name, desc, params, type, impact));
        if (notifyTypes != null) {
            addNotificationInfo(notifyTypes, name, desc);
        }
	}
	
	protected void addMBeanOperation(String name, String[] paramNames, String[] paramTypes, String[] paramDescs, String desc, String type, int impact) {
        addMBeanOperation(name, paramNames, paramTypes, paramDescs, desc, type, null, impact);
    }

	/**
	 * paramNames and paramDescs must be at least as long as paramTypes, or this throws
	 * ArrayIndexOutOfBoundsException. A null paramTypes gives null rather than an empty array.
	 */
	private MBeanParameterInfo[] createMBeanPrametersInfo(String[] paramNames, String[] paramTypes, String[] paramDescs) {
		MBeanParameterInfo[] params = null;

		// create param info
		if (paramTypes != null) {
			params = new MBeanParameterInfo[paramTypes.length];
			for(int i=0; i<paramTypes.length; i++) {
				params[i] = new MBeanParameterInfo(paramNames[i], paramTypes[i], paramDescs[i]);
			}
		}
		
		return params;
	}
	
    private void addNotificationInfo(String[] notifTypes, String name, String description) {
        //add notifications info
        MBeanNotificationInfo notifInfo = new MBeanNotificationInfo(notifTypes, name, description);
        notificationsInfo.put(name, notifInfo);
    }
    
    /*
	 * Lookup attribute type from attributes map
	 */	
	private String getAttributeType(String attributeName, boolean read, boolean write) {
		MBeanAttributeInfo attributeInfo = attributesInfo.get(attributeName);
		
		if (!isAttributeValid(attributeInfo, read, write)) {
			return null;
		}

		return attributeInfo.getType();
	}
	
	/*
	 * check if attribute is valid
	 */
	private boolean isAttributeValid(MBeanAttributeInfo attributeInfo, boolean read, boolean write) {
		// When both read and write are requested, both must hold.
		boolean valid = true;
		
		// attribute not found?
		if (attributeInfo == null) {
			return false;
		}

		// read and not is readable?
		if (read && !attributeInfo.isReadable()) {
			valid = false;
		}

		// write and not is writable?
		if (write && !(attributeInfo.isWritable())) {
			valid = false;
		}
		
		return valid;
	}

    /*
     * returns true for given attribute if object name matches with the notify type.
     * Mainly used to determine if a notification is enable for a given attribute/ notify type combination.
     */
    protected boolean isNotificationEnabled(String attributeName, String notifyType) {
        LOG.debug("checking if notification is enabled for " + attributeName);
        boolean notifEnabled = false;
        MBeanNotificationInfo notifInfo = null;
        // Uses the cached MBeanInfo, so notifications registered after it was built are not
        // reported as enabled until clear is called.
        MBeanNotificationInfo[] notifInfos = getMBeanInfo().getNotifications();
        for(int i=0; i<notifInfos.length; i++) {
            notifInfo = notifInfos[i];
            if (isNotifyTypeMatch(attributeName, notifInfo.getNotifTypes(), notifyType)) {
                notifEnabled = true;
                break;
            }
        }

        return notifEnabled;
    }

    /*
     * returns true if notify type matches with the notifyTypes
     */
    private boolean isNotifyTypeMatch(String attributeName, String[] notifyTypes, String notifyType) {
        boolean match = false;
        for (int i=0; i < notifyTypes.length; i++) {
            // Only a type string equal to "<attributeName>.<notifyType>" counts, e.g.
            // "Status.read".
            if (notifyTypes[i].equals(attributeName + "." + notifyType)) {
                match = true;
                break;
            }
        }
        return match;
    }
    
    /*
     * returns true if any registered notification info contains the given notify type.
     * Mainly used to determine if a notification is enabled for an operation.
     */
    private boolean isNotificationEnabledForOperation(String notifyType) {
        LOG.debug("checking if notification is enabled for " + notifyType);
        boolean notifEnabled = false;
        MBeanNotificationInfo notifInfo = null;
        MBeanNotificationInfo[] notifInfos = getMBeanInfo().getNotifications();
        for(int i=0; i<notifInfos.length; i++) {
            notifInfo = notifInfos[i];
            if (isNotificationTypeMatchForOperation(notifyType, notifInfo.getNotifTypes())) {
                notifEnabled = true;
                break;
            }
        }
        
        return notifEnabled;
    }
    
    /*
     * returns true if notify type matches with the notifyTypes
     */
    private boolean isNotificationTypeMatchForOperation(String notifyType,String[] notifyTypes) {
        boolean match = false;
        
        if ((notifyTypes == null) || (notifyType == null)) {
            return match;
        }
        
        for (int j = 0 ; j < notifyTypes.length; j++) {
            // Any registered type containing notifyType as a substring matches, whether it came
            // from an attribute or an operation.
            if(notifyTypes[j].indexOf(notifyType) > -1) {
                match = true;
                break;
            }
        }
        return match;
    }
    
    /*
     * sends read notification if its enabled for the given attribute.
     */
    protected void sendAttributeReadNotification(String attributeName, String message) {
        if (isNotificationEnabled(attributeName,ATTRIBUTE_READ)) {
            Notification notif = new Notification(attributeName + "." + ATTRIBUTE_READ, this,
                    index++, System.currentTimeMillis(), message);
            sendNotification(notif);
        }
    }
    
    /*
     * sends write notification if its enabled for the given attribute.
     */
    protected void sendAttributeWriteNotification(String attributeName,String message, Object oldValue, Object newValue) {
        // Whatever the registered type string, the notification sent has type
        // AttributeChangeNotification.ATTRIBUTE_CHANGE.
        if (isNotificationEnabled(attributeName, ATTRIBUTE_CHANGED)) {
            //AttributeChangeNotification is only for the type AttributeChangeNotification.ATTRIBUTE_CHANGE
            AttributeChangeNotification notif = new AttributeChangeNotification(this,
                    index++, System.currentTimeMillis(), attributeName, message,AttributeChangeNotification.ATTRIBUTE_CHANGE,oldValue,newValue);
            sendNotification(notif);
        }
    }
    
    /*
     * sends operation notification if its enabled for the given operation name.
     */
    protected void sendOperationNotification(String notifyType,String message) {
        if (isNotificationEnabledForOperation(notifyType)) {
            Notification notif = new Notification(notifyType, this,
                    index++, System.currentTimeMillis(), message);
            sendNotification(notif);
        }
    }
    
    /**
     * Subclasses return false to require a declared getter or setter; with true, unmatched reads
     * and writes use the attributes map.
     */
    protected boolean isAttributeDirectAccessAllowed(String attributeName)
    {
        return true;
    }
    
    /**
     * Clears the attribute, constructor, operation and notification metadata.
     */
    protected void clear() {
        // The cached mbeanInfo is reset, so getMBeanInfo and the notification checks rebuild
        // from the metadata registered afterwards.
        this.mbeanInfo = null;
        this.attributesInfo.clear();
        this.attributes.clear();
        this.constructorsInfo.clear();
        this.operationsInfo.clear();
        this.notificationsInfo.clear();
    }
    /**
	 * Log the error message along with the exception.
	 */
    protected void logError(String errorMsg, Throwable e) {
		LOG.error(errorMsg,e);
		
	}
	protected   String getAppName() {
		try {
			 // Refreshed on every call; on IOException the previous value is returned, or null if
			 // none was ever read.
			 appName =RibProperties.getInstance().getRibAppName();
		} catch (IOException e) {
		    	   		String errorDesc = "Could not get the rib appName ";
		    	   		LOG.error(errorDesc,e);
		}
		return appName;
	}
	
   /*
    * Sequence number for the notifications sent by this MBean
    */
    int index;
}
