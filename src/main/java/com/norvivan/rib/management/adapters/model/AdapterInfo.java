/*
 * Holds one adapter's id, name, state, start time, JMS server id and in-scope flag, for display
 * lists. Only the in-scope flag has a setter. The other fields are fixed by a constructor.
 * toString shows only the id and the name.
 */
package com.norvivan.rib.management.adapters.model;

import java.io.Serializable;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdapterInfo implements Serializable {
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/model/AdapterInfo.java,v 1.8 2010/04/30 21:02:51 devone Exp $";
	protected final Logger LOG = LoggerFactory.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;
	private String ID;
	private String name;
	private String state;
	/**
	 * This may be null. AdapterSelection and AdapterTypes always pass null here, and AdapterList
	 * passes a time only while the adapter is running.
	 */
	private Date start_time;
	private String jmsServerId;
private boolean inScope;
	
	
	public boolean isInScope() {
		return inScope;
	}
	public void setInScope(boolean inScope) {
		this.inScope = inScope;
	}
	/**
	 * This constructor leaves inScope at its default of false, so callers that need the scope flag
	 * use the six-argument form.
	 */
	public AdapterInfo(String ID, String name, String state, Date start_time, String jmsServerId) {
		LOG.debug(VERSION_STR);
		this.ID = ID;
		this.name = name;
		this.state = state;
		this.start_time = start_time;
		this.jmsServerId = jmsServerId;
	}	
	
	public AdapterInfo(String ID, String name, String state, Date start_time, String jmsServerId, boolean inScope) {
	LOG.debug(VERSION_STR);
	this.ID = ID;
	this.name = name;
	this.state = state;
	this.start_time = start_time;
	this.jmsServerId = jmsServerId;
	this.inScope = inScope;
}

	
	public String getID() {
		return ID;
	}
	
    public String getName()
    {
        return name;
    }
	
    public String toString()
    {
        String toString = "id(" + this.ID + ") name(" + this.name + ")";

        return toString;
    }
    
    public String getState()
    {
        return state;
    }
    
    public Date getStartTime()
    {
        return start_time;
    }
    
    public String getJMSServerId()
    {
        return jmsServerId;
    }
    
}
