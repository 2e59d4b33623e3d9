/*
 * Reads and writes date fields in fixed-width records, reusing FlatFileField's positions, fixed
 * flag and stored value. A trimmed 8-character date is extended with six zeros to a 14-character
 * value, both when read from a line and when the stored value is rendered.
 */
package com.norvivan.rib.translate;

public class DateFlatFileField extends FlatFileField {
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/DateFlatFileField.java,v 1.4 2007/06/12 18:03:32 devuser Exp $";
    
    public DateFlatFileField(String name, int start, int end) {
        super(name, start, end);
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/DateFlatFileField.java,v 1.4 2007/06/12 18:03:32 devuser Exp $");

    }
    public DateFlatFileField(String name, int start, int end, String fixedValue) {
        super(name, start, end, fixedValue);
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/DateFlatFileField.java,v 1.4 2007/06/12 18:03:32 devuser Exp $");

   }
    
    /**
     * Positions are 1-based: the slice covers characters start through end-1. For start=1 and
     * end=9 that is substring(0, 8), eight characters. A line shorter than start gives "", and a
     * line shorter than end is cut at its length.
     */
    public String getValue(String line) {
        if(fixed) {
            return value;
        }
        int endpos = end-1;
        int startpos = start-1;
        int linelength = line.length();
        if( linelength < start){
        	return "";
        }
        else if( linelength < end ){
        	endpos = linelength;
        }
        String thisField = line.substring(startpos, endpos).trim();
        if ( ! thisField.equals("") ){
        	// Only exactly 8 characters are widened, e.g. "12345678" becomes "12345678000000". Any
        	// other length passes through unchanged.
        	if ( thisField.length() == 8 ){
        		thisField = thisField + "000000";
        	} 
        	return thisField;
        } else {
        	return thisField;
        }
    }
    
    public String toString() {
		if ( value != null) {
			// This rewrites the stored value itself, so later calls see 14 characters and add
			// nothing more.
			if ( value.trim().length() == 8 ) {
				value = value.trim() + "000000";
			}
			return value;
		}
		else {
			return value;
		}
    }
}
