/*
 * Singleton helper for enterprise beans and message-driven beans. It turns JMS messages into raw
 * bytes or Readers, and looks up JNDI resources such as data sources, topic connection factories
 * and typed environment entries with defaults. It reads JMS host, port and per-family limits from
 * RibProperties, and keeps one HospitalController per sub-module. Checked JMS, naming, I/O and
 * reflection failures are rethrown as unchecked EJBException, apart from the debug-only JNDI
 * listing methods, which log or drop them. The single instance also holds an indent level and a
 * set of visited names, which those listing methods share across calls.
 */
package com.norvivan.rib.j2ee;

import com.norvivan.rib.collab.HospitalController;
import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.collab.tafr.TafrHelperIface;
import com.norvivan.rib.collab.tafr.TafrIface;
import com.norvivan.rib.domain.ribmessage.bo.RibMessageHandler;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.RibStringUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.ejb.EJBException;
import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EjbUtil
{
    /**
     * Logged once at debug level when the single instance is built.
     */
    private static final String VERSION_STR
                = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/EjbUtil.java,v 1.29 2009/05/11 19:26:15 devuser Exp $";
    private static final Logger LOG = LoggerFactory.getLogger(EjbUtil.class);

    //one source for all things
    private static final EjbUtil instance = new EjbUtil();
    
    /**
     * Chunk size for each readBytes call and the starting capacity of the output buffer.
     */
    private static final int BUFLEN = 1024; // used by getBinaryPayload() in obtaining message payload
    /**
     * Bare child context names already listed by listJndiNames. Only add() is ever called on it,
     * so a name stays skipped for every later listing made through the shared instance.
     */
    private HashSet<String> recurseList;
    /**
     * Current number of leading spaces for printJNDITree output, raised and lowered by four around
     * each nested level.
     */
    private int indentLevel;


    /**
     * Private so that getInstance() hands out the one shared object built in the static field.
     */
    private EjbUtil() {
        LOG.debug(VERSION_STR);

        recurseList = new HashSet<String>();
        indentLevel = 0;
    }



    /**
     * Drains the message body from its current read position into a byte array. For example, a
     * 2500-byte body is read as 1024, 1024 and 452 bytes, and then -1 ends the loop.
     */
    private byte[] getBinaryPayload(BytesMessage msg) {
        byte[] buf = new byte[BUFLEN];
        ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFLEN);
        BufferedOutputStream bos = new BufferedOutputStream(baos);

        try {
            // readBytes returns -1 once no bytes remain, which is the loop's only exit apart from
            // an exception.
            int bytesRead = msg.readBytes(buf);
            while (bytesRead > -1) {
                bos.write(buf, 0, bytesRead);
                bytesRead = msg.readBytes(buf);
            }
            // Flushing pushes any bytes still held by the BufferedOutputStream into baos, or
            // toByteArray() could miss the tail of the body.
            bos.flush();
            bos.close();
        } catch (Exception e) {
            // Any failure, JMS or I/O, leaves the method as an unchecked EJBException.
            throw new EJBException(e);
        }

        return baos.toByteArray();
    }



    /**
     * deployedAs only prefixes the error text. Because the parameter is typed BytesMessage, a
     * non-null argument takes the first branch and null takes the second.
     */
    public byte[] getBytesFromMessage(BytesMessage msg, String deployedAs) {
        byte[] result = null;

        try {
            if (msg instanceof BytesMessage) {
                result = getInstance().getBinaryPayload(msg);
            } else if (msg == null) {
                String err = deployedAs + ".onMessage()...No Message received.";
                LOG.error(err);
                throw new JMSException(err);
            } else {
                String err = deployedAs + ".onMessage()...Message of"
                        + " wrong type: " + msg.getClass().getName();
                LOG.error(err);
                throw new JMSException(err);
            }
        } catch (JMSException e) {
            throw new EJBException(e);
        }

        return result;
    }



    /**
     * Chooses the Reader from the runtime message type: bytes are drained fully into memory, and
     * text is wrapped directly. Errors go to the caller-supplied logger rather than this class's
     * LOG. Null or any other message type ends in EJBException.
     */
    public Reader getMessageReader(Message msg, String deployedAs, Logger logger) {
        try {
            Reader result;

            if (msg instanceof BytesMessage) {          // go for byte form
                BytesMessage bytesMsg = (BytesMessage) msg;
                byte[] bArray = getInstance().getBinaryPayload(bytesMsg);
                // InputStreamReader without a charset decodes the bytes with the platform default
                // charset.
                result = new InputStreamReader(new ByteArrayInputStream(bArray));
            } else if (msg instanceof TextMessage) {    // go for text form
                TextMessage textMsg = (TextMessage) msg;
                String text = textMsg.getText();
                result = new StringReader(text);
            } else if (msg == null) {
                String err = deployedAs + ".onMessage()...No Message received.";
                logger.error(err);
                throw new JMSException(err);
            } else {
                String err = deployedAs + ".onMessage()...Message of"
                        + " wrong type: " + msg.getClass().getName();
                logger.error(err);
                throw new JMSException(err);
            }

            return result;
        } catch (JMSException e) {
            throw new EJBException(e);
        }
    }



    /**
     * Looks the name up in the given context and casts the result. A lookup failure is logged with
     * the name and rethrown as EJBException carrying the same text.
     */
    public DataSource getDataSource(Context jndiContext, String jndiName) {
        try {
            // Null or empty names fall back to the default RIB data source name.
            if (RibStringUtil.isNullOrEmpty(jndiName)) {
                jndiName = "jdbc/OracleRibDs";
            }

            if (LOG.isDebugEnabled()) { LOG.debug("Trying to lookup data source " + jndiName); }
            DataSource ds = (DataSource) jndiContext.lookup(jndiName);
            LOG.debug("Got data source " + ds);
            return ds;
        } catch (NamingException ne) {
            String msg = "Unable to lookup " + jndiName;
            LOG.error(msg, ne);
            throw new EJBException(msg, ne);
        }
    }



    /**
     * Builds a fresh InitialContext just for this lookup and closes it afterwards.
     */
    public DataSource getDataSource(String jndiName) {
    	Context ctx = getContext();
    	try {
    		return getDataSource(ctx, jndiName);
    	} finally {
    		// Runs whether the lookup returned or threw. A failure to close is only logged, so it
    		// never replaces the lookup's result or exception.
    		try {
    			ctx.close();
    		} catch (NamingException e) {
    			LOG.warn("Unable to close naming context", e);
    		}
    	}
    }



    /**
     * Passes the default name explicitly, the same name the two-argument lookup substitutes for
     * null or empty input.
     */
    public DataSource getDataSource() {
    	return getDataSource("jdbc/OracleRibDs");
    }


    /**
     * NamingException from creating the InitialContext is wrapped so callers need no checked
     * handling.
     */
    public Context getContext() throws EJBException {
    	try {
			return new InitialContext();
		} catch (NamingException e) {
			throw new EJBException(e);
		}
    }
    
    
    /**
     * Eagerly created in a static field, so every caller shares the same instance and its listing
     * state.
     */
    public static EjbUtil getInstance() {
        return instance;
    }



    ////////////////////////////////////////////////////////////////////////
    // convenience methods
    
    public int getEnvEntryInt(Context jndiContext, String name, int defaultValue) {
    	// The default is boxed so that getEnvEntry can return it when the JNDI value is null.
    	Integer result = getEnvEntryInteger(jndiContext, name, new Integer(defaultValue));
    	return result.intValue();
    }

    /**
     * With no default, a null JNDI value reaches intValue() on null, so the entry must be present
     * and non-null.
     */
    public int getEnvEntryInt(Context jndiContext, String name) {
    	Integer result = getEnvEntryInteger(jndiContext, name);
    	return result.intValue();
    }



    /**
     * The cast assumes the bound object is an Integer. Any other bound type raises
     * ClassCastException, which is not wrapped.
     */
    public Integer getEnvEntryInteger(Context jndiContext, String name
    								, Integer defaultValue) {
    	return (Integer) getEnvEntry(jndiContext, name, defaultValue);
    }
   


    /**
     * Passes null as the default, so a null JNDI value is returned as null.
     */
    public Integer getEnvEntryInteger(Context jndiContext, String name) {
    	return getEnvEntryInteger(jndiContext, name, null);
    }



    public String getEnvEntryString(Context jndiContext, String name) {
    	return getEnvEntryString(jndiContext, name, null);
    }



    /**
     * Like the Integer variant, the bound object must be a String or the cast fails.
     */
    public String getEnvEntryString(Context jndiContext, String name, String defaultValue) {
    	return (String) getEnvEntry(jndiContext, name, defaultValue);
    }

    
	/**
	 * Passes no TAFR helper to the four-argument form.
	 */
	public HospitalController getHospitalController( Context jndiContext
												   , RibContext ribContext
												   , RibMessageHandler handler) {
		return getHospitalController(jndiContext, ribContext, handler, null);
	}

	
    
	/**
	 * Synchronized on the shared instance so that the check and the insert below happen together.
	 * Two concurrent calls for the same sub-module therefore create only one controller. The cache
	 * is keyed by ribContext.getSubModuleName().
	 */
	public synchronized HospitalController getHospitalController( Context jndiContext
												   , RibContext ribContext
												   , RibMessageHandler handler
												   , TafrHelperIface tafrHandler) {
		// try to get existing object
		HospitalController result = MDBHospitalControllers.getInstance()
		                                                  .getHospitalController(ribContext.getSubModuleName());

		// Only the first call for a sub-module decides which handler the controller gets; later
		// calls with a different handler receive the cached one.
		if (result == null) {
			// none found; instantiate a new one
			result = new HospitalController(ribContext, handler);
			// Stored so that later calls for the same sub-module name return this same controller.
			MDBHospitalControllers.getInstance()
			                      .putHospitalController( ribContext.getSubModuleName()
			                    		               , result);
		}
		
		return result;
	}

    
	/**
	 * Looks up a topic connection factory, substituting the generic XA factory name when jndiName
	 * is null or empty. NamingException is logged and wrapped in EJBException.
	 */
	public TopicConnectionFactory getTopicConnectionFactory( Context jndiContext
														   , String jndiName) {
	    if (RibStringUtil.isNullOrEmpty(jndiName)) {
	         jndiName = "java:comp/env/jms/Generic/Topic/XAConnectionFactory";
	    }

	    try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Looking up TopicConnectionFactory (" + jndiName + ") from jndi."); }
			Object connectionFactory = jndiContext.lookup(jndiName);
			if (LOG.isDebugEnabled()) {
				LOG.debug( "Got TopicConnectionFactory from jndi "
						 + connectionFactory.getClass().getName()); }

			// A bound object of another type fails here with ClassCastException, which the catch
			// does not wrap.
			return (TopicConnectionFactory)connectionFactory;
		} catch (NamingException e) {
			String errMsg = "Unable to find jndi name(" + jndiName + ").";
			LOG.error(errMsg, e);
			throw new EJBException(errMsg, e);
		}
	}


    
	/**
	 * The IOException from loading properties becomes an unchecked EJBException.
	 */
	public String getJmsHostName(String jmsServerID) {
	    try {
            return RibProperties.getInstance().getRibJmsHostname(jmsServerID);
        } catch (IOException e) {
            throw new EJBException(e);
        }
	}

    
	/**
	 * The port is returned as the String held in the properties; no parsing happens here.
	 */
	public String getJmsPort(String jmsServerID) {
	    try {
            return RibProperties.getInstance().getRibJmsPort(jmsServerID);
        } catch (IOException e) {
            throw new EJBException(e);
        }
	}

    
	/**
	 * The env entry under name holds a class name, and the class is built reflectively through its
	 * accessible no-argument constructor. Each of the three reflective failures is wrapped in
	 * EJBException.
	 */
	public TafrIface getTafrImpl(Context jndiContext, String name) {
		// obtain the implementation name of the tafr service from jndi
		String implName = getEnvEntryString(jndiContext, name);

		try {
			if (LOG.isDebugEnabled()) { LOG.debug("Instantiating TAFR Impl of class:" + implName); }
			// Class.forName loads through the caller's class loader, so the implementation class
			// must be visible to this class.
			Class<?> implClass = Class.forName(implName);
			return (TafrIface)implClass.newInstance();
		} catch (ClassNotFoundException e) {
			throw new EJBException(e);
		} catch (InstantiationException e) {
			throw new EJBException(e);
		} catch (IllegalAccessException e) {
			throw new EJBException(e);
		}
	}

	
    
	/**
	 * Shared lookup for all typed getters. It returns the bound object, or dfltObject when the
	 * lookup yields null. A NamingException, including a name that is not bound at all, is thrown
	 * as EJBException rather than answered with the default.
	 */
	private Object getEnvEntry(Context jndiContext, String name, Object dfltObject) {
	    if (LOG.isDebugEnabled()) {
	        LOG.debug("jndiContext object is " + jndiContext);
	        LOG.debug("getting entry from jndi context, name:  " + name + ", default value: "
	                + (dfltObject==null ? "null" : dfltObject.toString()));
	    }
	
	    Object result;
	    
	    try {
			result = jndiContext.lookup(name);
		} catch (NamingException e) {
			LOG.error("Caught EJBException on lookup()" + "of " + name, e);
			throw new EJBException(e);
		}
	    
		// Only a null bound value selects the default. For example, a lookup returning null with a
		// default of 5 returns 5.
		if (result == null) {
			if (LOG.isDebugEnabled()) {
		        LOG.debug("Null or missing value in JNDI for lookup on name: "
		                                                      + name 
		                                                      + ", using default value");
			}
		    result = dfltObject;
		}
		
	    if (LOG.isDebugEnabled()) {
	        LOG.debug("returning entry from jndi context, name:  " + name + ", value: "
	                + (result==null ? "null" : result.toString()));
	    }
	
		// return default value if no corresponding entry
	    return result;
	}
	
	
	  
	/**
	 * Reads the publisher force-hospital property and turns it into a boolean. If the properties
	 * cannot be loaded, it prints the stack trace and answers false.
	 */
	public boolean shouldForceToHospital() {
		String forceHospital = "";
		try {
			forceHospital = RibProperties.getInstance().getPublisherForceHospital();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return RibStringUtil.asBooleanValue(forceHospital);
	}



	// Reads the per-family limit from the RIB properties; defaults to 1 if it is missing or not a number.
	public int getMaxNodesPerMessages(String family) {
		// For example, family "order" gives the key "ORDER.maxNodesPerMessages", because only the
		// family part is upper-cased.
		String key = family.toUpperCase() + ".maxNodesPerMessages";
		try {
			String result = RibProperties.getInstance().getStringProp(key);
			// A null or non-numeric property makes parseInt throw NumberFormatException, which
			// selects the default below.
			return Integer.parseInt(result);
		} catch (IOException e) {
			throw new EJBException(e);
		} catch (NumberFormatException nfe) {
			LOG.warn("Unable to find property(" + key + ") in "
					+ RibProperties.APPLICATION_PROPS_FILE_NAME
					+ ". Defaulting to 1.");
			// no usable entry found in properties! return default 
			return 1;
		}
	}
	
	
	
    /**
     * Does nothing unless debug logging is on. It logs the class loader's URLs when it is a
     * URLClassLoader, then walks java:comp/env. Every Throwable is logged and swallowed, so
     * callers never see a failure.
     */
    public void listComponentJndiNames(Context ctx) {
        if (LOG.isDebugEnabled()) {
            try {
                LOG.debug("Begin list of all names in context");

                ClassLoader cloader = this.getClass().getClassLoader();
                if (cloader instanceof URLClassLoader) {
                    URLClassLoader ucl = (URLClassLoader) cloader;
                    URL[] urls = ucl.getURLs();
                    for (int i = 0; i < urls.length; i++) {
                        LOG.debug("url in path is :" + urls[i].toString());
                    }
                   
                } else {
                     LOG.debug("class loader is of type " + cloader.getClass().getName());
                }
                
                // Starts the recursive walk at the component environment root.
                listJndiNames(ctx, "java:comp/env");

            } catch (Throwable t) {

            	LOG.error(t.getMessage(), t);
            	LOG.error("uncaught exception, retunring");
            }
        }
    }
    
    /**
     * Logs every binding under ct, recursing through printNE. A NamingException ends that branch
     * with no output, which also stops recursion at leaf entries that cannot be listed.
     */
    public void printJNDITree(Context ctx, String ct) {
        try {
            printNE(ctx.list(ct), ct, ctx);
        } catch (NamingException ex) {
        }
    }

    /**
     * For each binding, logs it at the current indent, then descends one level four spaces deeper.
     * The indent is restored after the recursive call returns.
     */
    private void printNE(NamingEnumeration<?> ne, String parentctx, Context ctx) throws NamingException {
        while (ne.hasMoreElements()) {
            NameClassPair next = (NameClassPair) ne.nextElement();
            printEntry(next);
            increaseIndent();
            // Builds the child path: an empty parent with child "env" gives "env", and parent
            // "java:comp" gives "java:comp/env".
            printJNDITree(ctx, parentctx.length() == 0 ? next.getName() : parentctx + "/" + next.getName());
            decreaseIndent();
        }
    }

    private void printEntry(NameClassPair next) {
        LOG.debug(printIndent() + "-->" + next);
    }
    
    /**
     * Must be paired with decreaseIndent() so that indentLevel returns to its starting value after
     * each subtree.
     */
    private void increaseIndent() {
        indentLevel+=4;
    }
    
    private void decreaseIndent() {
        indentLevel-=4;
    }
    
    /**
     * Produces indentLevel spaces; at depth two, indentLevel is 8, so eight spaces precede the
     * arrow.
     */
    private String printIndent() {
        StringBuffer buf = new StringBuffer(indentLevel);
        for (int i=0;i<indentLevel;i++) {
            buf.append(" ");
        }
        return buf.toString();
    }

    

// the idea is to follow only Contexts when recursing
    public void listJndiNames(Context ctx, String startingName) throws Throwable {
        // Debug-only walk that logs each name and class. String and Integer values are also looked
        // up and logged, and each subcontext name is queued for recursion. Any Throwable for this
        // name is logged and the walk returns.
        if (LOG.isDebugEnabled()) {
            try {
                LOG.debug("List name class pairs for '" + startingName + "'");
    
                LOG.debug("Context is " + ctx);
                // A null context or empty name stops the walk before any listing.
                if ((ctx == null) || (startingName.length() == 0)) {
                    return;
                }

    
                NamingEnumeration<NameClassPair> ne = ctx.list(startingName);
                List<String> al = new ArrayList<String>();
    
                // runtime exceptions during the enumeration are logged and ignored
                try {
                    while (ne.hasMoreElements()) {
                        NameClassPair ncp = ne.nextElement();
                        String name = ncp.getName();
                        LOG.debug("name " + name + ", paired class: " + ncp.getClassName());
                        // A class name that cannot be loaded throws ClassNotFoundException. That
                        // exception is not a RuntimeException, so it skips the inner catch and
                        // ends the whole listing for this name at the outer catch.
                        Class<?> c = Class.forName(ncp.getClassName());
    
                        // Contexts are enlisted for recursion; String and Integer entries are looked up and logged
    
                        if (Context.class.isAssignableFrom(c)) {
                            // Recursion is deferred until enumeration finishes, so every entry at
                            // this level is logged first.
                            al.add(name);
                        } else if (ncp.getClassName().equals(String.class.getName())) {
    
                            try {
                                String lookup = startingName + "/" + name;
                                LOG.debug("lookup on " + lookup);
                                // getEnvEntry wraps lookup failures in EJBException, which the
                                // Throwable catch below logs before moving to the next entry.
                                String value = (String) getEnvEntry(ctx, lookup, null);
                                LOG.debug("name: " + name + ", value: " + ((value == null) ? "null String"
                                                                                                  : value));
                            } catch (Throwable t) {
                                // ignore
                                LOG.debug("Cannot get String value of " + name + ", caught exception"
                                                        + t.getMessage());
                                LOG.error(t.getMessage(), t);
                            }
    
                        } else if (ncp.getClassName().equals(Integer.class.getName())) {
                            try {
                                // Looked up directly instead of through getEnvEntry, so no default
                                // applies.
                                Integer value = (Integer) ctx.lookup(startingName + "/" + name);
                                LOG.debug("name: " + name + ", value: " + ((value == null) ? "null Integer"
                                                                                                  : value.toString()));
                            } catch (Throwable t) {
                                // ignore
                                LOG.debug("Cannot get Integer value of " + name + ", caught exception"
                                                        + t.getMessage());
                                LOG.error(t.getMessage(), t);
                            }
                        }
                    }
                } catch (RuntimeException ignoreForTimeBeing) {
                    // ignored for the moment
                    LOG.error(ignoreForTimeBeing.getMessage(), ignoreForTimeBeing);
                }
    
                // Each queued subcontext is visited depth-first, unless its bare name was already
                // seen in any earlier walk.
                String[] names = al.toArray(new String[0]);
                for (int i = 0; i < names.length; i++) {
                    // The check uses the bare child name, not the full path. A same-named
                    // subcontext under a different parent is therefore skipped too.
                    if (recurseList.contains(names[i])) {
                        LOG.debug("skipping due to possible recursion: " + names[i]);
                    } else {
                        recurseList.add(names[i]);
                        String newName = startingName + "/" + names[i];
                        // A blank starting name would give a leading slash, so the child name is
                        // used alone instead.
                        if (startingName.trim().length() == 0) {
                            newName = names[i];
                        }
                        listJndiNames(ctx, newName);
                    }
                }
    
            } catch (Throwable t) {
                LOG.error("listAllJNDINames caught exception on name '" + startingName
                                        + "'", t);
            }
        }
    }
}
