package com.norvivan.rib.collab;

/**
 * <p>Static helper for HospitalController.
 */
public class HospitalControllerHelper {

    /**
     * <p>
     * Truncates a string so that its UTF-8 encoding fits in the given
     * number of bytes, counting each char of a surrogate pair range as
     * a four-byte sequence and skipping the following char.
     * 
     * @param orig
     * @param length maximum number of UTF-8 bytes
     * @return the original string, or its longest prefix that fits
     */
    public static String truncateUTF8Str(String orig, int length) {
        // Returned unchanged when the whole string fits. A null input throws at orig.length().
        String truncateStr = orig;
        int              bytes = 0;    /* cumulative # of UTF-8 bytes      */
    
        /*-------------------------------------------------------*
         * loop over the UTF-16 chars, summing the UTF-8 length  *
         *-------------------------------------------------------*/
        for (int i   = 0;            i < orig.length();                ++i) {

            char    c = orig.charAt(i);            int    n = 0;                /* -> amt to increment by           */
            // Bytes per char follow the UTF-8 ranges, so "aé€" counts 1 + 2 + 3 = 6 bytes. Any
            // char from 0xD800 to 0xDFFF counts 4 bytes, and the char after it is skipped.
            boolean skip = false;            if ( c             <= 0x007F) n  = 1;  /* 0x00000000 -> 0x0000007F         */
            else if ( c        <= 0x07FF) n  = 2;  /* 0x00000080 -> 0x000007FF         */
            else if ( c <= 0xD7FF) n  = 3;  /* 0x00000800 -> 0x0000D7FF         */
            else if ( c <= 0xDFFF) {    n  = 4;  /* 0x0000D800 -> 0x0000DFFF         */
                        skip  = true;         /* surrogate pair                   */
            }
            else                               n  = 3;  /* 0x0000E000 -> 0x0000FFFF         */
    
                // The cut falls before the char that would overflow, so a counted pair is never
                // split. For "aé€" with length 5, the result is "aé".
                if ((bytes + n) > length)      {     /* adding this char overflows       */
                    truncateStr = orig.substring(0, i);
                    break;
                }
    
                bytes += n;
                // The second half was already counted in the 4 bytes.
                if     (skip)           i    += 1; /* skip the second half of the pair */
    
        }
        return truncateStr;
    }

    

}
