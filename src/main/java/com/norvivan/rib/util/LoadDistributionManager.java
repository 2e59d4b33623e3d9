/*
 * Maps a family and business object id to a channel number from 1 to maxChannelNumber, so that the
 * same pair gets the same channel while work spreads over the channels. One eagerly created
 * instance holds a synchronized cache of computed channels keyed by "family:id".
 * calculateChannelNumber checks its arguments, then picks a random channel (null id), reads the
 * cache, or sums the hex digits of an MD5 digest of the key and folds that sum into range. The
 * adapter-based overload only looks up the maximum and the family name before delegating.
 */
package com.norvivan.rib.util;

import com.norvivan.rib.j2ee.AdaptorClassDef;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadDistributionManager {

  public static final String VERSION_STR = "/cvs/Integration/RIB/Rib_Support/src/com/norvivan/rib/util/LoadDistributionManager.java,v 1.2 2007/02/12 03:08:31 rdev Exp";

  private Logger LOG = LoggerFactory.getLogger(LoadDistributionManager.class);
  private Map<String,Integer> boidToChannelNumberMap;
  /**
   * Created when the class loads, so getInstance needs no locking and hands the same object to
   * every caller.
   */
  private static LoadDistributionManager instance = new LoadDistributionManager();

  private LoadDistributionManager() {
    LOG.debug(VERSION_STR);

    // Get and put are separate calls, so two threads may both compute a missing key; the hash is
    // deterministic, so both normally store the same value.
    this.boidToChannelNumberMap = Collections.synchronizedMap(new HashMap<String,Integer>());
  }

  /**
   * Command-line check that prints the channel for a family, an id and a maximum; any other
   * argument count prints usage and exits with -1, and a non-numeric maximum throws
   * NumberFormatException.
   */
  public static void main(String[] args) {
    if (args.length != 3) {
      System.out.println("Usage: java " + LoadDistributionManager.class + " family businessObjectId maxChannelNumber");
      System.exit(-1);
    }

    System.out.println(LoadDistributionManager.getInstance().calculateChannelNumber(args[0], args[1], Integer.parseInt(args[2])));
  }

  public static LoadDistributionManager getInstance() {
    return instance;
  }

  public int calculateChannelNumber(String family, String businessObjectId, int maxChannelNumber) {


    // Default result, kept when maxChannelNumber is exactly 1 and when the MD5 algorithm is
    // unavailable.
    int retValue = 1;

    // The family check comes first, so a null family fails even when only one channel exists.
    if (family == null) {
      throw new NullPointerException("Family cannot be null.");
    }
    else if (maxChannelNumber < 1) {
      throw new IllegalArgumentException("maxChannelNumber cannot be < 1");
    }
    else if (maxChannelNumber > 1) {

        // Random channels are not cached, so repeated calls with a null id may each get a
        // different channel.
        if (businessObjectId == null) {

          //assign a random value between 1 and maxChannelNumber.
          Random random = new Random();
          retValue = random.nextInt(maxChannelNumber) + 1;

          if (LOG.isDebugEnabled())
            LOG.debug("Generating random channel number(" + retValue + ") as businessObjectId is null.");
        }
        else {
          String key = family + ":" + businessObjectId;
          Integer cachedValue = null;
          // The assignment inside the test reads the cache once; a hit skips hashing entirely.
          if ((cachedValue = boidToChannelNumberMap.get(key)) == null) {

            //The key is run through an MD5 digest and the sum of the digest's hex digits
            //is mapped onto a channel between 1 and maxChannelNumber.


            try {
              retValue = hash(key);
              // The digit sum is never negative, so the modulo gives 0..max-1 and adding 1 gives
              // 1..max; for example a sum of 250 with maxChannelNumber 4 gives 250 % 4 = 2, which
              // is channel 3.
              retValue = (retValue % maxChannelNumber) + 1;
              LOG.debug("Calculated channel number is (" + retValue + ") for key(" + key + ").");
            }
            catch (NoSuchAlgorithmException ignore) {
              LOG.warn("Unable to calculate hash, falling back to single channel.", ignore);
            }

            // Also caches the fallback value 1 after a digest failure, so that key keeps channel 1
            // on later calls.
            boidToChannelNumberMap.put(key, new Integer(retValue));
          }
          else {
            retValue = cachedValue.intValue();
            LOG.debug("Returning cached channel number(" + retValue + ")");
          }
        }
    }

    LOG.info(
        "Calculated channelNumber for family(" + family + ") businessObjectId(" +
        businessObjectId + ") maxChannelNumber(" + maxChannelNumber + ") is channelNumber(" +
        retValue + ")");

    return retValue;

  }


  public int calculateChannelNumber(AdaptorClassDef adapterClassDef, String businessObjectId) {
      ManagedAdaptersFactory fac = ManagedAdaptersFactory.getInstance();
      int maxChannelNumber = fac.getMaxChannelNumber(adapterClassDef);
      int channelNumber = calculateChannelNumber(adapterClassDef.getFamilyName(), businessObjectId, maxChannelNumber);

      return channelNumber;
  }

  /**
   * Sums the 32 hex digit values of the 16-byte MD5 digest of the input, so the result lies
   * between 0 and 480; the input bytes come from the platform default charset.
   */
  private int hash(String input) throws NoSuchAlgorithmException {
    int total = 0;

    MessageDigest md5 = MessageDigest.getInstance("MD5");
    if (LOG.isDebugEnabled())
      LOG.debug(md5.getProvider().toString());

    md5.update(input.getBytes());

    byte[] hash = md5.digest();

    int j = hash.length;
    char[] ac = new char[hash.length * 2];
    // The hex characters only feed the debug message; the total comes from the parallel table,
    // where each nibble maps to its own value.
    char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    int[] hexDigit = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
    int k = 0;

    for (int l = 0; l < j; l++) {
      byte byte0 = hash[l];
      // The shift runs before the mask, and the mask drops sign-extended bits of negative bytes,
      // so the index always stays within 0..15.
      ac[k++] = hexDigits[byte0 >>> 4 & 0xf];
      ac[k++] = hexDigits[byte0 & 0xf];

      byte0 = hash[l];
      total += hexDigit[byte0 >>> 4 & 0xf];
      total += hexDigit[byte0 & 0xf];
    }
    String hexValue = new String(ac);
    if (LOG.isDebugEnabled())
      LOG.debug("Hash value for input(" + input + ") is hash(" + hexValue + ") decimal sum(" + total + ")");

    return total;
  }
}
