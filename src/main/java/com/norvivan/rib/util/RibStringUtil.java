package com.norvivan.rib.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RibStringUtil
{
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/RibStringUtil.java,v 1.3 2007/04/16 06:07:57 bjones Exp $";

	protected final Logger LOG = LoggerFactory.getLogger(getClass());

	private RibStringUtil()
	{
		LOG.debug(VERSION_STR);
	}

	public static boolean isNullOrEmpty(String target)
	{
		// A string of blanks is not treated as empty.
		return target == null || target.equals("");
	}

	public static String getDefault(String target, String dflt)
	{
		if (isNullOrEmpty(target))
		{
			return dflt;
		}
		else
		{
			return target;
		}
	}

	/**
	 * The match on "t", "true", "y" and "yes" ignores case, but "1" must match exactly. Every
	 * other value, including "", is false, and null throws NullPointerException.
	 */
	public static boolean asBooleanValue(String value)
	{
		return value.equalsIgnoreCase("t")
			|| value.equalsIgnoreCase("true")
			|| value.equalsIgnoreCase("y")
			|| value.equalsIgnoreCase("yes")
			|| value.equals("1");
	}


	/**
	 * Logic to return the value of a substring based on the value of the other
	 * passed in parameters.  The basic algorithm is as follows:
	 * <ol>
	 * <li>find the subString in sourceString given startIdx</li>
	 * <li>throw exception if not found</li>
	 * <li>find endSubString after subString</li>
	 * <li>throw exception if not found</li>
	 * <li>return value between subString and endSubString</li>
	 * </ol>
	 * 
	 * @return Value between startSubString and endSubString in
	 *         sourceString.
	 * @throws Exception
	 *             If startSubString or endSubString cannot be found in
	 *             sourceString.
	 */
	public static String returnBetweenStrings
		(
			String sourceString,
			String startSubString,
			String endSubString,
			int startIdx
		) 
		throws Exception
	{
		// For example, ("key=value;rest", "key=", ";", 0) returns "value". The end string is
		// searched only after the start string, and the first match wins.
		int curSeqIdx = -1;
		// See if subString can be found in remaining sourceString. Throw
		// exception if not found.
		curSeqIdx = sourceString.indexOf(startSubString, startIdx);

		if (curSeqIdx == -1)
		{
			throw new Exception
			(
				"Couldn't find '"
					+ startSubString
					+ "' in '"
					+ sourceString
					+ "'"
			);
		}
		curSeqIdx = curSeqIdx + startSubString.length();
		// See if endSubString can be found in remaining sourceString after
		// startSubString. Throw exception if not found.
		int endCurSeqIdx = sourceString.indexOf(endSubString, curSeqIdx);
		if (endCurSeqIdx == -1)
		{
			// Changes only the message text, so a line feed shows as readable text.
			if (endSubString.equals("\n")) endSubString = "<line-feed>";
			throw new Exception
			(
				"Couldn't find '"
					+ endSubString
					+ "' in '"
					+ sourceString
					+ "'"
			);
		}
		
		return sourceString.substring(curSeqIdx, endCurSeqIdx);
	}
}
