package com.norvivan.rib.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class sets up the intervals that are used for the timings analysis.
 * These intervals are built from a list of start timings and a list of end
 * timings.  Each list resolves to the latest timing present from that list,
 * so the beginning timing does not always have to be the same.
 * 
 * @see TimingsBucket
 */
public class TimingsIntervals
{
	private static final String VERSION_STR =
		"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/TimingsIntervals.java,v 1.4 2007/12/16 08:31:10 asmith Exp $";

	protected final Logger LOG = LoggerFactory.getLogger(this.getClass()); 

	/**
	 * Shared by all instances and keyed by end type. Each constructor adds its own instance and
	 * nothing removes it, so building the same interval twice registers it twice.
	 */
	private static Hashtable<TimestampType, List<TimingsIntervals>> intervalsLookup = new Hashtable<>();

	private TimingsType timings;
	private TimestampType startlist[];
	private TimestampType endlist[];
	private boolean typeSpecific;

	/**
	 * Returns null when no interval ends at this timestamp's type, but an empty list when such
	 * intervals exist and tg contains none of them.
	 */
	public static List<TimingsIntervals> getIntervals(RIBTimestamp ts, MessageIntervals tg)
	{
		List<TimingsIntervals> returnArray = null;
		TimestampType type = ts.getType();
		List<TimingsIntervals> al = intervalsLookup.get(type);
		if (al != null)
		{
			returnArray = new ArrayList<>();
			Iterator<TimingsIntervals> itor = al.iterator();
			while (itor.hasNext())
			{
				TimingsIntervals ti = itor.next();
				if (tg.contains(ti))
					returnArray.add(ti);
			}
		}

		return returnArray;		
	}



	public TimingsIntervals(
		TimingsType timings,
		TimestampType startlist[],
		TimestampType endlist[],
		boolean typeSpecific)
	{
		LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/TimingsIntervals.java,v 1.4 2007/12/16 08:31:10 asmith Exp $");
		this.timings = timings;
		this.startlist = startlist;
		this.endlist = endlist;

		// register this interval under each of its end timing types
		for (int i=0;i<endlist.length;i++)
		{
			// An endlist with a repeated type registers this interval twice under that type.
			List<TimingsIntervals> al = intervalsLookup.get(endlist[i]); 
			if (al == null)
			{
				al = new ArrayList<>();
				intervalsLookup.put(endlist[i], al);
			}
			al.add(this);
		}
		
		this.typeSpecific = typeSpecific;
	}
	public boolean isTypeSpecific()
	{
		return typeSpecific;
	}

	private RIBTimestamp getLatest(
		Map<TimestampType, RIBTimestamp> ribTimings,
		TimestampType typelist[])
	{
		RIBTimestamp latest = null;
		for (int i=0;i<typelist.length;i++)
		{
			RIBTimestamp temp = ribTimings.get(typelist[i]);
			if (temp != null)
			{
				// Uses a strict comparison, so on equal times the type listed first wins. Returns
				// null when none of the listed types is in the map.
				if ((latest == null) || (latest.getDateTime().getTime() < temp.getDateTime().getTime()))
				{
					latest = temp;
				}
			}
		}

		return latest;
	}
	
	public double getIntervalValue(Map <TimestampType, RIBTimestamp> ribTimings)
	{
		RIBTimestamp endTiming = getLatest(ribTimings, endlist);
		RIBTimestamp startTiming = getLatest(ribTimings, startlist);
		
		if ((endTiming != null) && (startTiming != null))
		{
			// The difference of the getTime() values divided by 1000.0; for example, 1500 and 250
			// give 1.25. A return of -1 means the start or end timing is missing.
			double timingValue =
				(endTiming.getDateTime().getTime() - startTiming.getDateTime().getTime()) / 1000.0;
			return timingValue;
		}
		else
		{
			return -1;
		}
	}

	public TimingsType getTimingsType()
	{
		return timings;
	}

	public static void main(String[] args)
	{
	}

}
