package com.norvivan.rib.util;

import com.norvivan.rib.util.formatters.DecimalFormatter;

import java.io.PrintStream;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 **************************************************************************************************
 * This class contains the aggregate data of timings.  The information that is tracked for each
 * StatsBucket is listed below.
 *  count - the number of samples taken for a set of timings
 *  sumOfTimesIntervals - the sum of the individual timings
 *  sumOfTimesIntervalsSquared - the sum of the squares of the individual intervals, this value
 *  is convenient because it will allow the script to use variance=E(x^2)-{E(x)}^2
 *  minTimeInInterval and maxTimeInInterval - these provide the min and max timings for a 
 *  set of timings
 *  stddeviation - computed as sqrt(sum(x^2) - sum(x)^2/n)/(n-1)
 *  threshold - the alert value to track the number of instances that a s specific time interval
 *  is overran.  Each threshold represents one statsbucket that can update itself.
 *  note: the default constructor sets the threshold to impossably low - Double.MIN_VALUE
 **************************************************************************************************
 */
public class StatsBucket {

	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/StatsBucket.java,v 1.5 2007/06/12 18:03:36 devuser Exp $";
	protected final Logger LOG = LoggerFactory.getLogger(getClass());
    
	private DecimalFormatter decForm;


	/**
	 * Counts are doubles so that averages and deviations need no cast. update adds 1.0 per sample.
	 */
	private double count;
	private double sumOfTimesInterval;
	private double sumOfTimesIntervalSquared;
	private double minTimeInInterval;
	private double maxTimeInInterval;

	private double averageTime;

	private double threshold;
	private double overThresholdCount;
	private double overThresholdSum;

    /**
     * Initializes variables
     */
	public StatsBucket() {
		super();
		LOG.debug(VERSION_STR);
		decForm = new DecimalFormatter("#############.#####");
		// Double.MIN_VALUE is the smallest positive double, not the most negative, so every
		// positive timing exceeds it. update(StatsBucket) also treats this value as "no threshold
		// set".
		threshold = java.lang.Double.MIN_VALUE;
		count = 0;
		sumOfTimesInterval = 0.0;
		sumOfTimesIntervalSquared = 0.0;
		// min starts at MAX_VALUE so the first sample replaces it. max starts at the positive
		// MIN_VALUE, so a bucket with only zero or negative timings keeps MIN_VALUE as its max. An
		// empty bucket reports these start values.
		minTimeInInterval = Double.MAX_VALUE;
		maxTimeInInterval = java.lang.Double.MIN_VALUE;
		averageTime = 0.0;
	}

    /**
     * Sets threshold value
     * 
     * @param threshold A double value which represents the threshold
     */
	public StatsBucket(double threshold) {
		super();
		LOG.debug(VERSION_STR);
		decForm = new DecimalFormatter("#############.#####");
		this.threshold = threshold;
		count = 0;
		sumOfTimesInterval = 0.0;
		sumOfTimesIntervalSquared = 0.0;
		minTimeInInterval =  Double.MAX_VALUE;
		maxTimeInInterval = java.lang.Double.MIN_VALUE;
		averageTime = 0.0;
	}

    /**
     * Returns threshold
     * 
     * @return A double value which represents the threshold
     */
	public double getStatsBucket() {
		return threshold;
	}

    /**
     * Updates this bucket
     * 
     * @param timeInterval A double value which represents the time interval
     */
	public void update(double timeInterval) {
		sumOfTimesInterval += timeInterval;
		sumOfTimesIntervalSquared += (timeInterval * timeInterval);
		//if this is the first inserted value it will always be min,max,and sum
		if (timeInterval < minTimeInInterval) {
			minTimeInInterval = timeInterval;
		}
		if (timeInterval > maxTimeInInterval) {
			maxTimeInInterval = timeInterval;
		}
		// The comparison is strict: a timing exactly equal to the threshold is not counted as over
		// it.
		if (timeInterval > threshold) {
			overThresholdCount += 1.0;
			overThresholdSum += timeInterval;
		}
		count += 1.0;
	}

    /**
     * Add the specified StatsBucket to the current instance
     * 
     * @param sb A StatsBucket object
     */
	public void update(StatsBucket sb) {
		// Counts and sums add, e.g. count 2 / sum 3.0 merged with count 1 / sum 4.0 gives count 3
		// / sum 7.0, average 2.33333.
		count += sb.count;
		sumOfTimesInterval += sb.sumOfTimesInterval;

		sumOfTimesIntervalSquared += sb.sumOfTimesIntervalSquared;

		// If threshold is the default one (i.e StatsBucket(doubleThreashold) constructor is not used),
		//  then change it to the specified StatsBucket's threshold
		if (threshold== java.lang.Double.MIN_VALUE) {
			threshold = sb.threshold;
		}

		// Over-threshold totals are merged only when both thresholds are equal, so counts measured
		// against a different threshold are not mixed in.
		if ((threshold == sb.threshold) || (threshold == java.lang.Double.MIN_VALUE))
		{
			overThresholdCount += sb.overThresholdCount;
			overThresholdSum += sb.overThresholdSum;
		}

		if (sb.getMinTime()<minTimeInInterval) {
			minTimeInInterval = sb.getMinTime();
		}
		if (sb.getMaxTime()>maxTimeInInterval) {
			maxTimeInInterval = sb.getMaxTime();
		}

	}

    /**
     * Returns count value
     * 
     * @return A double value which represents the count
     */
	public double getCount() {
		return count;
	}

    /**
     * Returns sumOfTimesInterval value
     * 
     * @return A double value which represents the time sum
     */
	public double getTimeSum() {
		return sumOfTimesInterval;
	}

    /**
     * Returns sumOfTimesIntervalSquared value
     * 
     * @return A double value which represents the time sum squared
     */
	public double getTimeSquaredSum() {
		return sumOfTimesIntervalSquared;
	}

    /**
     * Returns minTimeInInterval value
     * 
     * @return A double value which represents the minimum time
     */
	public double getMinTime() {
		return minTimeInInterval;
	}

    /**
     * Returns maxTimeInInterval value
     * 
     * @return A double value which represents the maximum time
     */
	public double getMaxTime() {
		return maxTimeInInterval;
	}

    /**
     * Returns average time
     * 
     * @return double value
     */
	public double getAverageTime() {
		// With a count of zero this is 0.0/0.0, which is NaN.
		return sumOfTimesInterval / count;
	}

    /**
     * Returns threshold value
     * 
     * @return A double value which represents the threshold
     */
	public double getThreshold() {
		return threshold;
	}

    /**
	 *  Returns overThresholdCount
	 * 
     * @return A double value which represents the overThresholdCount
     */
	public double getOverThresholdCount() {
		return overThresholdCount;
	}

    /**
     *  Returns the threshold sum, i.e. the sum of the timings which are greater than the threshold
	 *  
     * @return A double value which represents the the threshold sum
     */
	public double getThresholdSum() {
		return overThresholdSum;
	}

    /**
     * Returns standard deviation
     * 
     * @return A double value which represents the STD deviation
     */
	public double getSTDDeviation() {
		// Returns 0.0 for a count of 0 or 1. For samples 1, 2, 3: the squared sum is 14 and the
		// sum is 6, so 14 - 36/3 = 2, dividing by 2 gives 1, and sqrt(1) = 1.0.
		double result = 0.0;
		if (count>1) {
		  result = Math.sqrt((sumOfTimesIntervalSquared - ((sumOfTimesInterval * sumOfTimesInterval) / count)) / (count - 1));
		}
		return result;
	}

    /**
     * Compare the specified object with this StatsBucket for equality
     * 
     * @return true if this StatsBucket is the same as the obj argument; false otherwise
     */
	@Override
	public boolean equals(Object other) {
		boolean retValue = false;

		if (other instanceof StatsBucket) {
			StatsBucket sb = (StatsBucket) other;
			// Fields are compared with exact double equality, so totals built up in a different
			// order may not compare equal.
			retValue = (this.count==sb.getCount()) && 
			           (this.sumOfTimesInterval==sb.getTimeSum()) && 
			           (this.sumOfTimesIntervalSquared==sb.getTimeSquaredSum()) && 
			           (this.minTimeInInterval==sb.getMinTime()) && 
			           (this.maxTimeInInterval==sb.getMaxTime()) && 
			           (this.averageTime==sb.averageTime) && 
			           (this.threshold==sb.getThreshold()) && 
			           (this.overThresholdCount==sb.getOverThresholdCount()) && 
			           (this.overThresholdSum==sb.getThresholdSum()); 
		}
		return retValue;
	}

    /**
     * Returns hash code value
     */
	@Override
	public int hashCode() {
		int hash = 7;
              hash = 71 * hash + Objects.hashCode(this.LOG);
              hash = 71 * hash + Objects.hashCode(this.decForm);
              // Folds the 64-bit pattern of each double into an int, as Double.hashCode does.
              hash = 71 * hash + (int) (Double.doubleToLongBits(this.count) ^ (Double.doubleToLongBits(this.count) >>> 32));
              hash = 71 * hash + (int) (Double.doubleToLongBits(this.sumOfTimesInterval) ^ (Double.doubleToLongBits(this.sumOfTimesInterval) >>> 32));
              hash = 71 * hash + (int) (Double.doubleToLongBits(this.sumOfTimesIntervalSquared) ^ (Double.doubleToLongBits(this.sumOfTimesIntervalSquared) >>> 32));
              hash = 71 * hash + (int) (Double.doubleToLongBits(this.minTimeInInterval) ^ (Double.doubleToLongBits(this.minTimeInInterval) >>> 32));
              hash = 71 * hash + (int) (Double.doubleToLongBits(this.maxTimeInInterval) ^ (Double.doubleToLongBits(this.maxTimeInInterval) >>> 32));
              hash = 71 * hash + (int) (Double.doubleToLongBits(this.averageTime) ^ (Double.doubleToLongBits(this.averageTime) >>> 32));
              hash = 71 * hash + (int) (Double.doubleToLongBits(this.threshold) ^ (Double.doubleToLongBits(this.threshold) >>> 32));
              hash = 71 * hash + (int) (Double.doubleToLongBits(this.overThresholdCount) ^ (Double.doubleToLongBits(this.overThresholdCount) >>> 32));
              hash = 71 * hash + (int) (Double.doubleToLongBits(this.overThresholdSum) ^ (Double.doubleToLongBits(this.overThresholdSum) >>> 32));
		return hash;
	}

    /**
     * Prints StatsBucket object
     * 
     * @param ps PrintStream object
     */
	public void printBucketInfo(PrintStream ps) {
		ps.println();
		ps.println("Count              : " + decForm.format(getCount()));
		ps.println("AverageTime        : " + decForm.format(getAverageTime()));
		ps.println("STDDeviation       : " + decForm.format(getSTDDeviation()));
		ps.println("TimeSum            : " + decForm.format(getTimeSum()));
		ps.println("TimeSquaredSum     : " + decForm.format(getTimeSquaredSum()));
		ps.println("Threshold          : " + decForm.format(getThreshold()));
		ps.println("OverThresholdCount : " + decForm.format(getOverThresholdCount()));
		// The over-threshold sum and average are printed only when at least one sample crossed the
		// threshold, avoiding a division by zero.
		if(getOverThresholdCount() > 0.0)	{
			ps.println("OverThresholdSum   : " + decForm.format(getThresholdSum()));
			ps.println("OverThresholdAvg   : " + decForm.format(getThresholdSum()/getOverThresholdCount()));
		}
		ps.println("MinTime            : " + decForm.format(getMinTime()));
		ps.println("MaxTime            : " + decForm.format(getMaxTime()));
		ps.println("========================================================");
	}
	
    /**
     * Prints object
     * 
     * @return String object
     */
    @Override
    public String toString() {
            return "count=" + this.count
               + ", sumOfTimesInterval=" + this.sumOfTimesInterval
               + ", sumOfTimesIntervalSquared=" + this.sumOfTimesIntervalSquared
               + ", minTimeInInterval=" + this.minTimeInInterval
               + ", maxTimeInInterval=" + this.maxTimeInInterval
               + ", averageTime=" + this.averageTime
               + ", threshold=" + this.threshold
               + ", overThresholdCount=" + this.overThresholdCount
               + ", overThresholdSum=" + this.overThresholdSum;
    }

}
