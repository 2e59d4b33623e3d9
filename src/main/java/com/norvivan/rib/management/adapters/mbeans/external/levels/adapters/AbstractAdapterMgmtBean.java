package com.norvivan.rib.management.adapters.mbeans.external.levels.adapters;

import com.norvivan.rib.j2ee.JmsLocation;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.management.adapters.mbeans.internal.levels.adapters.AdapterManager;
import com.norvivan.rib.monitor.mbeans.DynamicMBeanBase;

import javax.management.Attribute;

/**
 * Base MBean exposing the id, name and description of a managed adapter
 * along with an operation to query its JMS server id.
 * 
 */
public abstract class AbstractAdapterMgmtBean extends DynamicMBeanBase
		implements AdapterManager {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -1088249204569793307L;

	/**
	 * CVS header of this source file.
	 */
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/mbeans/external/levels/adapters/AbstractAdapterMgmtBean.java,v 1.7 2010/04/30 21:03:07 jdoe Exp $";

	private static final String ID = "ID";
	private static final String ID_DESC = "A read only attribute of this MBean specifying the id "
			+ "of the adapter being managed by this specific instance of this class.";

	private static final String NAME = "Name";
	private static final String NAME_DESC = "A read only instance variable "
			+ "with a description string for the adapter being managed "
			+ "by this specific instance of this class.";

	private static final String DESC = "Description";
	/**
	 * The Description attribute reuses the Name attribute's description text.
	 */
	private static final String DESC_DESC = NAME_DESC;

	protected String id;

	protected String name;

	/**
	 * Sets the id, name, and description of the managed adapter, registers
	 * them as read only attributes and registers the getJmsServerId
	 * operation.
	 * 
	 * @param id
	 *            the id of the adapter being managed
	 * @param name
	 *            the name of the adapter being managed
	 * @param desc
	 *            the description of the adapter being managed
	 * 
	 */
	protected AbstractAdapterMgmtBean(String id, String name, String desc) {
		super();
		LOG.debug(VERSION_STR);
		// The fields must be set before the attributes are registered, because each Attribute is
		// built from the current field value. The subclass constructor also reads id through
		// getJmsLocation().
		this.id = id;
		this.name = name;
		this.description = desc;

		addMBeanAttribute(new Attribute(ID, this.id),
				"java.lang.String", true, false, false,
				ID_DESC);

		addMBeanAttribute(new Attribute(NAME, this.name),
				"java.lang.String", true, false, false,
				NAME_DESC);

		addMBeanAttribute(new Attribute(DESC, this.description),
				"java.lang.String", true, false, false,
				DESC_DESC);

		String getJMSServerIdOperationName = "getJmsServerId";
		String[] getJMSServerIdParamaterNames = new String[0];
		String[] getJMSServerIdParameterTypes = new String[0];
		String[] getJMSServerIdParameterDescs = new String[0];
		String getJMSServerIdDescription = "Queries for the JMS server id that this adapter is bound to.";
		String getJMSServerIdReturnType = "java.lang.String";
		// Impact 0 matches the other query operations. Operations that change the timer are
		// registered with 1.
		int getJMSServerIdImpact = 0;
		addMBeanOperation(getJMSServerIdOperationName,
				getJMSServerIdParamaterNames, getJMSServerIdParameterTypes,
				getJMSServerIdParameterDescs, getJMSServerIdDescription,
				getJMSServerIdReturnType, getJMSServerIdImpact);

	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Built once per instance and then reused. The name is the application name, "_" and the id;
	 * for example, application "app" and id "7" give "app_7".
	 */
	protected JmsLocation getJmsLocation() {
		
		// lazily create the JMS location for this adapter
		if (jmsLocation == null) {
		    jmsLocation = new JmsLocation(getAppName() + "_" + this.id);
		}
		return jmsLocation;
	}
	
	public String getJmsServerId() {
		// Asked of the factory on every call. The result is not cached here.
		return ManagedAdaptersFactory.getInstance().getJmsServerID(this.id);
	}
}
