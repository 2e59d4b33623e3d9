/*
 * Reads and writes text fields at fixed positions in a record line. A field either slices its
 * value out of each line, or, when built with a fixed value, always returns that stored value.
 * Reads may re-decode non-ASCII text with an encoding looked up at construction. Written values
 * are right-padded with spaces to the field width.
 */
package com.norvivan.rib.translate;

import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlatFileField implements FieldAccess {
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/FlatFileField.java,v 1.6 2010/04/30 21:02:55 builduser Exp $";
    protected final Logger LOG = LoggerFactory.getLogger(getClass());
    
    protected int start;
    protected int end;
    protected String name;
    protected String value;
    protected boolean fixed;
    /**
     * Static, so every instance shares it. Each constructor overwrites it: first from
     * RibProperties, then from the FixedRecordEncoding system property, then from a hard-coded
     * name.
     */
    protected static String encoding;

    public FlatFileField(String name, int start, int end) {
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/FlatFileField.java,v 1.6 2010/04/30 21:02:55 builduser Exp $");
        try {
            // An IOException from the property lookup counts as "not set", so the fallbacks still
            // apply.
            encoding = RibProperties.getInstance().getFixedRecordEncoding();
        } catch (IOException ioe) { 
            encoding = null;
        }
        if (encoding == null) {
            encoding = System.getProperty("FixedRecordEncoding");
        }
        if (encoding == null) {
            encoding = "ksc5601";
        }
        this.start = start;
        this.end = end;
        this.name = name;
        fixed = false;
    }
    
    /**
     * fixed stays false while putValue stores the padded fixedValue, then turns true. After that,
     * putValue returns without changing anything and getValue ignores the line.
     */
    public FlatFileField(String name, int start, int end, String fixedValue) {
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/FlatFileField.java,v 1.6 2010/04/30 21:02:55 builduser Exp $");
        try {
            encoding = RibProperties.getInstance().getFixedRecordEncoding();
        } catch (IOException ioe) { 
            encoding = null;
        }
        if (encoding == null) {
            encoding = System.getProperty("FixedRecordEncoding");
        }
        if (encoding == null) {
            encoding = "ksc5601";
        }
        this.start = start;
        this.end = end;
        this.name = name;
        fixed = false;
        putValue(fixedValue);
        fixed = true;
    }

    public void putValue(String newValue) {
        if( fixed) {
            return;
        }

        if(newValue == null) {
            newValue = "";
        }
        
        // Width is end-start. With start=1 and end=6, "ab" becomes "ab   " and null becomes five
        // spaces. Longer values are stored uncut.
        int length = end - start ;
        if( newValue.length() < length ){
            StringBuffer sb = new StringBuffer() ;
            sb.append(newValue) ;
            for(int i = newValue.length() ; i < length ; i++){
                sb.append(' ');
            }
            newValue = sb.toString();
        }
        value = newValue ;
    }
                
    public String getName() {
        return name;
    }

    public String getValue(String line) {
        if( fixed ){
            return value;
        }
        // Positions are 1-based: with start=3 and end=7, substring(2, 6) returns characters 3
        // through 6. A line shorter than start gives "", and a line shorter than end is cut at its
        // length.
        int endpos = end-1 ;
        int startpos = start-1 ;
        int linelength = line.length();
        if( linelength < start){
            return "";
        }
        else if( linelength < end ){
            endpos = linelength ;
        }
    	String retString = line.substring(startpos, endpos).trim();
			// A value holding a comma is wrapped in double quotes, so a,b comes back as "a,b".
			if ( retString.indexOf(",") != -1 ) {
				retString = "\"" + retString + "\"";
			}
		// Re-decode with the fixed record encoding when any non-ASCII byte is present
		if ( encoding != null ) {
	    	try {
				// getBytes uses the platform default charset, and a negative byte marks one at or
				// above 0x80. If the encoding name is not supported, the exception is swallowed
				// and the trimmed string is returned as it was.
				byte[] bArray = retString.getBytes();
				for ( int i=0; i<bArray.length; i++ ) {
	    			if ( bArray[i] < 0 ) {
						retString = new String(bArray, encoding);
						break;
					}
				}
			} catch (UnsupportedEncodingException uee) {}
		}
		return retString;
    }

    public String toString() {
        return value;
    }

    /**
     * Same width as putValue pads to and as the number of characters getValue slices.
     */
    public int getLength() {
        int length = (end - start) ;
        return length;
    }
}
