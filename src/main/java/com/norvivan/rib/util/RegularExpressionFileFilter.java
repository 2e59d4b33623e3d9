/*
 * Accepts files whose names match a regular expression from the Apache regexp library, rejecting
 * directories unless told otherwise. By default directories are rejected and case is ignored. The
 * compiled expression is built lazily in accept and thrown away whenever the pattern or case
 * setting changes, so the next accept recompiles it with the current flags.
 */
package com.norvivan.rib.util;

import java.io.File;
import java.io.FileFilter;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.apache.regexp.REUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegularExpressionFileFilter implements FileFilter {
	protected final Logger LOG = LoggerFactory.getLogger(this.getClass());
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/RegularExpressionFileFilter.java,v 1.4 2007/06/12 18:03:37 devuser Exp $";

	/**
	 * Cached compiled form; null means it must be rebuilt on the next accept.
	 */
	private RE re;
	private String regExpr;
	private boolean filterDirectories;
	private boolean matchCase;

	public RegularExpressionFileFilter(String regExpr){
		LOG.debug(VERSION_STR);
		this.regExpr = regExpr;
		filterDirectories = true;
		matchCase = false;
	}

	public boolean filterDirectories(){
		return filterDirectories;
	}

	public void filterDirectories(boolean indicator){
		this.filterDirectories = indicator;
	}
	
	public boolean matchCase(){
		return matchCase;
	}

	public void setMatchCase(boolean matchCase){
		this.matchCase = matchCase;
		// Cleared because the match flags are fixed when the expression is compiled.
		re = null;
	}	

	public String getRegExpr(){
		return regExpr;
	}

	public void setRegExpr(String regExpr){
		this.regExpr = regExpr;
		re = null;
	}

	public String toString(){
		return "Regular expression: " + getRegExpr() + "; fiter directories: " 
		+ filterDirectories() + "; match case: " + matchCase()
		;
	}

	public boolean accept(File pathname){
		String fileName;
		if(matchCase()){
			fileName = pathname.getName();
		}else{
			// The name is lower-cased and the pattern matches case-independently when case is ignored.
			fileName = pathname.getName().toLowerCase();
		}
		// Compiled before the directory check, so a bad pattern throws even when a directory is
		// tested.
		initializeRE();
		if(filterDirectories() && pathname.isDirectory()){
			return false;
		}
		return re.match(fileName);
	}

	private void initializeRE(){
		if(re == null){
			try{
				re = REUtil.createRE(getRegExpr());
				re.setMatchFlags(matchCase() ? RE.MATCH_NORMAL : RE.MATCH_CASEINDEPENDENT);
			}catch(RESyntaxException e){
				// Wrapped as unchecked because FileFilter.accept cannot throw checked exceptions.
				throw new RuntimeException("Regular expression syntax exception: " + e.getMessage());
			}
		}
	}
}
