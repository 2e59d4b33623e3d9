/*
 * Four string constants name the role-based security roles; the class holds no methods or state.
 */
package com.oracle.retail.rib.common;

/**
 * Define the role-based security roles.
 */
public class RoleType {
	public static final String OPERATOR_ROLE = "OperatorRole";
	public static final String ADMIN_ROLE = "AdminRole";
	public static final String MONITOR_ROLE = "MonitorRole";
	public static final String INTEGRATION_ROLE = "IntegrationRole";
}
