/*
 * Reads decimal fields from fixed-width records and normalises them: leading zeros go, as do
 * trailing zeros after the point. toString renders the stored value with an explicit sign,
 * zero-padded to b4 digits before the point and aft digits after it. getValue ignores b4 and aft.
 */
package com.norvivan.rib.translate;

public class DecimalFlatFileField extends FlatFileField {
    private static final String VERSION_STR =
        "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/DecimalFlatFileField.java,v 1.5 2007/06/12 18:03:31 devuser Exp $";
    
    /**
     * Target digit counts before and after the point. They are used only by toString to decide how
     * many zeros to pad.
     */
    protected int b4;
    protected int aft;
    
    public DecimalFlatFileField(String name, int start, int end, int b4, int aft) {
        super(name, start, end);
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/DecimalFlatFileField.java,v 1.5 2007/06/12 18:03:31 devuser Exp $");

        this.b4 = b4;
        this.aft = aft;
    }
    public DecimalFlatFileField(String name, int start, int end, String fixedValue, int b4, int aft) {
        super(name, start, end, fixedValue);
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/translate/DecimalFlatFileField.java,v 1.5 2007/06/12 18:03:31 devuser Exp $");

        this.b4 = b4;
        this.aft = aft;
    }
    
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
        		int decimal = thisField.indexOf(".");
        		if ( decimal == -1 ){
            		// Integer.parseInt drops leading zeros, so "007" becomes "7". Text that is not
            		// an int throws NumberFormatException out of getValue.
            		int outputValue = Integer.parseInt( thisField);
            		return Integer.toString(outputValue);
            	} 
        		else {
        			String b4DecValue = thisField.trim().substring(0, decimal);
        			int b4OutputValue = Integer.parseInt(b4DecValue);
        			String aftDecValue = thisField.trim().substring(decimal + 1);
        			// Trailing fraction zeros are removed, so "1.500" gives "1.5". "1.000" gives
        			// "1." with an empty fraction.
        			while ( aftDecValue.endsWith("0") ){
        				aftDecValue = aftDecValue.substring(0, aftDecValue.length() - 1 );
        			}
        			// parseInt("-0") is 0, which loses the sign, so it is added back. "-0.25"
        			// stays "-0.25" and "-012.50" becomes "-12.5".
        			return ( b4OutputValue == 0 && b4DecValue.startsWith("-") ? "-" : "" ) + Integer.toString(b4OutputValue) + "." + aftDecValue;
        		}
        	} else {
        		return thisField;
        	}
    }
    
    public String toString() {
		if ( value != null) {
			int decimal = value.indexOf(".");
			int b4NumberZeros;
			int aftNumberZeros;
			String b4DecValue;
			String aftDecValue;
			String outputValue;
			// Example with b4=5 and aft=3: "-12.5" becomes "-00012.500". With b4=3 and aft=2, "42"
			// has no point and becomes "+042.00".
			if ( decimal == -1 ){
				b4DecValue = value.trim();
				aftDecValue = "";
			} else {
				b4DecValue = value.trim().substring(0, decimal);
				aftDecValue = value.trim().substring(decimal + 1);
			}
			String sign = "+";
			if ( b4DecValue.startsWith("-") ){
				sign = "-";
				b4DecValue = b4DecValue.substring(1);
			}
			// If the value is longer than b4 or aft, the count is negative. The loops then add
			// nothing and the digits are kept whole, not cut.
			b4NumberZeros = b4 - b4DecValue.length();
			aftNumberZeros = aft - aftDecValue.length();
			outputValue = sign;
			for (int i = 0; i < ( b4NumberZeros); i++){
				outputValue = outputValue + "0";
			}
			outputValue = outputValue + b4DecValue + "." + aftDecValue ;
			for (int i = 0; i < ( aftNumberZeros); i++){
				outputValue = outputValue + "0";
			}
			return outputValue;
		}
		else {
			return value;
		}
    }
}
