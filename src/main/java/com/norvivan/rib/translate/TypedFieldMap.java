package com.norvivan.rib.translate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains an array consisting of the fields of an object. Has to be
 * abstracted to generic type, since in the Implementation classes of this
 * class, the methods have implementated with a generic access having generic
 * data types, i.e. putValueObj(Object o) not with specific values, similar to
 * putValueObj(OracleNumber o)
 */
public abstract class TypedFieldMap {

	private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/TypedFieldMap.java,v 1.8 2008/01/15 18:55:38 jdoe Exp $";

	/**
	 * Holds all the fields, keyed by their upper-cased field name.
	 */
	protected Map<String, TypedFieldAccess> fieldMap = new HashMap<String, TypedFieldAccess>();

	private static final Logger logger = LoggerFactory.getLogger(TypedFieldMap.class);

	static {
		logger.debug(VERSION_STR);
	}

	/**
	 * The getField method will search the HashMap. If the value is not present,
	 * it will return null; otherwise, it will return the Field.
	 * 
	 * @param fieldName
	 *            the field name for retrieval
	 * @return TypedFieldAccess The TypedFieldAccess object
	 */
	public TypedFieldAccess getField(String fieldName) {
		// The name is upper-cased before lookup, so any case finds the field. A null fieldName
		// throws NullPointerException rather than returning null.
		return fieldMap.get(fieldName.toUpperCase());
	}

	public void add(TypedFieldAccess field) {
		// Keys are upper-cased, so a field whose name differs only in case replaces the one added
		// earlier.
		fieldMap.put(field.getName().toUpperCase(), field);
	}

	public void addAll(TypedFieldAccess[] fields) {
		for (int i = 0; i < fields.length; i++) {
			this.add(fields[i]);
		}
	}

	/**
	 * Sets the Object value of the inputted field name.
	 * 
	 * @param fieldName
	 *            the field name where the data must be set
	 * @param value
	 *            the field data
	 * @throws NoSuchFieldException
	 *             if the field does not exist and is not RIB_OID
	 */
	public void putValueObj(String fieldName, Object value) throws NoSuchFieldException {
		// The RIB_OID exception below compares the name as passed, so only that exact upper-case
		// spelling is let through.
		TypedFieldAccess field = getField(fieldName.toUpperCase());
		if (field != null) {
			field.putValueObj(value);
		} else if (!fieldName.equals("RIB_OID")) { // a missing RIB_OID field is silently ignored
			throw new NoSuchFieldException("Field : " + fieldName + " does not exist in this OracleFieldMap Object, can't set the value");
		}

	}

	/**
	 * Sets the String value of the inputted field name.
	 * 
	 * @param fieldName
	 *            the field name where the data must be set
	 * @param value
	 *            the field data
	 * @throws NoSuchFieldException
	 *             if fieldName is not recognized
	 */
	public void putValue(String fieldName, String value) throws NoSuchFieldException {
		TypedFieldAccess field = getField(fieldName.toUpperCase());
		if (field != null) {
			field.putValue(value);
		} else {
			throw new NoSuchFieldException("Field : " + fieldName + " does not exist in this OracleFieldMap Object, can't set the value");
		}
	}

	public TypedFieldAccess[] getAllFields() {
		// Order follows HashMap iteration and is unspecified.
		return fieldMap.values().toArray(new TypedFieldAccess[0]);
	}

	/**
	 * copies field data from this TypedFieldMap to another one. Doesn't care
	 * about ordering as it works with names
	 * 
	 * @param newMap
	 *            the new field map to copy data into.
	 * @throws ObjectCreationException
	 *             if error occurs
	 */
	public void copyDataToTypedFieldMap(TypedFieldMap newMap) throws ObjectCreationException {
		TypedFieldAccess[] currField = this.getAllFields();
		// Values are matched by name, so the reverse walk does not change which target field
		// receives each value.
		for (int i = currField.length - 1; i >= 0; --i) {
			String nameOfField = currField[i].getName();
			Object value = currField[i].getObject();

			// A name the target lacks is reported and skipped, and the copy goes on with the
			// remaining fields.
			try {
				newMap.putValueObj(nameOfField, value);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				if (logger.isDebugEnabled()) 
				    logger.debug("Field found in Field Map being copied to, fieldName: " + nameOfField);
			}
		}
	}

	/**
	 * A utility method that returns all the field Names and field values, for
	 * troubleshooting purposes
	 * 
	 * 
	 * @return Returns all the field Names and field values
	 */
	@SuppressWarnings("rawtypes")
	public String toString() {
		try {
			StringBuffer sbuf = new StringBuffer();
			Iterator iter = fieldMap.keySet().iterator();

			while (iter.hasNext()) {
				String name = (String) iter.next();
				Object fieldObj = fieldMap.get(name).getObject();

				if (fieldObj == null) {
					sbuf.append(name + ": null\n");
				} else {
					// Each array element gets its own line, repeating the field name.
					if (fieldObj.getClass().isArray()) {
						Object[] objArray = (Object[]) fieldObj;
						for (int i = 0; i < objArray.length; i++) {
							sbuf.append(name + ": " + objArray[i].toString() + "\n");
						}
					} else {
						sbuf.append(name + ": " + fieldObj.toString() + "\n");
					}
				}
			}

			return sbuf.toString();
		} catch (ObjectCreationException oce) {
			oce.printStackTrace();
			return "";
		}

	}

}
