/*
 * Creates RibPublisher instances by reflection. The one static factory instance is built when the
 * class initializes. It reads the ribPublisherImpl property once, checks that the chosen class
 * implements RibPublisher, and caches that class's no-arg constructor. Each createRibPublisher
 * call then builds a fresh instance from the cached constructor. Failures in either stage are
 * printed and rethrown as RuntimeException. A failure in the private constructor happens during
 * static initialization, so callers see it as ExceptionInInitializerError.
 */
package com.norvivan.rib.messaging;

import com.norvivan.rib.j2ee.J2eeJMSPublisher;
import com.norvivan.rib.util.RibProperties;
import com.norvivan.rib.util.RibStringUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RibPublisherFactory {
    private static final String VERSION_STR =
            "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/messaging/RibPublisherFactory.java,v 1.9 2008/02/15 22:29:44 devuser2 Exp $";
protected final Logger LOG = LoggerFactory.getLogger(this.getClass());
         /**
          * Set only in the constructor and read by constructRibPublisher; it holds the public
          * no-arg constructor of the chosen implementation.
          */
         private Constructor ribPublisherConstructor;
	private static final RibPublisherFactory factory = new RibPublisherFactory();



	/**
	 * Returns a new publisher on each call, never a shared one.
	 */
	public static RibPublisher createRibPublisher() {
		return factory.constructRibPublisher();
	}

	private RibPublisherFactory() {
		LOG.debug(VERSION_STR);
		String className = null;
		try {
			className = RibProperties.getInstance().getRibPublisherImpl();
			// J2eeJMSPublisher is the default when the property is null or empty.
			Class ribPublisherClass = J2eeJMSPublisher.class;
			if(!RibStringUtil.isNullOrEmpty(className)) {
				ribPublisherClass = Class.forName(className);
			}
			// Checking the type here means the cast in constructRibPublisher cannot fail later.
			if( !(RibPublisher.class.isAssignableFrom(ribPublisherClass)) ) {
				throw (new RuntimeException("RibInjectorFactory()...The class " +
				className + " doesn't implement RibInjector please see " + RibProperties.APPLICATION_PROPS_FILE_NAME + " property 'ribPublisherImpl'"));
			}
			// A null parameter-type array selects the no-arg constructor, and getConstructor finds
			// only public ones; any other case ends in NoSuchMethodException.
			ribPublisherConstructor = ribPublisherClass.getConstructor((Class[])null);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw (new RuntimeException("RibPublisherFactory()...Unable to retreive data from " + RibProperties.APPLICATION_PROPS_FILE_NAME + ": " + ioe.toString()));
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
			throw (new RuntimeException("RibPublisherFactory()...Class of name " +
			 className + " not found."));
		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
			throw (new RuntimeException("RibPublisherFactory()...Constructor not found for className: " + className));
		}
	}

	/**
	 * InvocationTargetException wraps whatever the implementation's own constructor threw.
	 */
	private synchronized RibPublisher constructRibPublisher() {
		try {
			return (RibPublisher)ribPublisherConstructor.newInstance((Object[])null);
		} catch (InstantiationException ie) {
			ie.printStackTrace();
			throw(new RuntimeException("RibPublisherFactory.constructRibPublisher()...Error trying to construct RibPublisher: " + ie.toString(), ie));
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
			throw(new RuntimeException("RibPublisherFactory.constructRibPublisher()...Error trying to construct RibPublisher: " + iae.toString(), iae));
		} catch (InvocationTargetException ite) {
			ite.printStackTrace();
			throw(new RuntimeException("RibPublisherFactory.constructRibPublisher()...Error trying to construct RibPublisher: " + ite.toString(), ite));
		}
	}
}
