package com.norvivan.rib.translate;

/**
 * <p>Title: TypedFieldAccess </p>
 * <p>Description: Interface for data access methods for a specific field
 * associated with creating specific object types </p>
 *
 */
public interface TypedFieldAccess
    extends FieldAccess
{
    /**
     * Fields convert between stored data and typed objects. getObject may return null, as the
     * array and struct fields do when they hold no data.
     */
    String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/TypedFieldAccess.java,v 1.2 2004/04/21 14:54:38 dev_b Exp $";

    /**
     * Creates from Object metadata
     * @param value Object typed for underlying Java Object description
     */
    void putValueObj(Object value);

    /**
     * Returns data stored in field data as object specific typed representation
     * @return the typed object for the field data
     * @throws ObjectCreationException if the typed object cannot be created
     */
    Object getObject()
        throws ObjectCreationException;
}
