/*
 * Holds timing statistics for one group of messages, keyed by module name, instance name, timings
 * type and message status, with the threshold passed through to StatsBucket. makeIDString joins
 * the four keys into one string, so callers can build the same key without an instance.
 * getIDString and equals read the current field values, so the two setters change both results.
 * printBucketInfo prints the keys and then the base class statistics.
 */
package com.norvivan.rib.util;

import java.io.PrintStream;

/**
 * This class represents a group of messages that went through a common processing
 * segment.
 */
public class TimingsBucket extends StatsBucket
{
	private static final String VERSION_STR =
		"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/TimingsBucket.java,v 1.4 2007/06/12 18:03:36 asmith Exp $";

	private String moduleName;
	private String instanceName;
	private TimingsType timingsType;
	/**
	 * Mutable through its setter, which changes what getIDString and equals return afterwards.
	 */
	private String messageProcessStatus;

	public TimingsBucket(
		String moduleName,
		String instanceName,
		TimingsType timingsType,
		String messageProcessStatus,
		double threshold)
	{
		// The threshold goes to StatsBucket unchanged; this class stores only the keys.
		super(threshold);
		LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/TimingsBucket.java,v 1.4 2007/06/12 18:03:36 asmith Exp $");
		this.moduleName = moduleName;
		this.instanceName = instanceName;
		this.timingsType = timingsType;
		this.messageProcessStatus = messageProcessStatus;
	}

	/**
	 * Rebuilt from the current fields on every call, so the result changes after
	 * setMessageProcessStatus or setInstanceName.
	 */
	public String getIDString()
	{
		return makeIDString(moduleName, instanceName, timingsType, messageProcessStatus);
	}

	/**
	 * Joins the four keys with '|': module "A", instance "B", a type whose toString gives "X" and
	 * status "OK" give "A|B|X|OK"; a null string prints as "null", but a null timingsType throws
	 * NullPointerException.
	 */
	public static String makeIDString(
		String moduleName,
		String instanceName,
		TimingsType timingsType,
		String messageProcessStatus)
	{
		return moduleName + '|' + instanceName + '|' + timingsType.toString() + '|' + messageProcessStatus;
	}

	public String getModuleName()
	{
		return moduleName;
	}
	public String getInstanceName()
	{
		return instanceName;
	}
	public TimingsType getTimingsType()
	{
		return timingsType;
	}
	public String getMessageProcessStatus()
	{
		return messageProcessStatus;
	}
	public void setMessageProcessStatus(String messageProcessStatus)
	{
		this.messageProcessStatus = messageProcessStatus;
	}

	public void setInstanceName(String instanceName)
	{
		this.instanceName = instanceName;
	}

	/**
	 * Compares the three string keys by content and timingsType by reference; it overloads
	 * Object.equals, and a null argument or a null field on this bucket throws
	 * NullPointerException.
	 */
	public boolean equals(TimingsBucket tb)
	{
		if (moduleName.equals(tb.getModuleName())
			&& instanceName.equals(tb.getInstanceName())
			&& timingsType == tb.getTimingsType()
			&& messageProcessStatus.equals(tb.getMessageProcessStatus()))
			return true;
		else
			return false;
	}

	/**
	 * Prints the four keys first and then the base class output to the same stream.
	 */
	@Override
	public void printBucketInfo(PrintStream ps)
	{
		ps.println("getModuleName() : " + this.getModuleName());
		ps.println("getInstanceName() : " + this.getInstanceName());
		ps.println("getTimingsType() : " + this.getTimingsType().toString());
		ps.println("getMessageProcessStatus() : " + this.getMessageProcessStatus());
		super.printBucketInfo(ps);

	}
}
