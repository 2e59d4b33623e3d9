/*
 * Reads the application's adapters XML once, when the class initialises, and turns it into adapter
 * identities, management beans, JMX object name strings and per-adapter settings. The private
 * constructor loads the document named after the RIB app, counts timer-driven entries per family
 * and module into threadCountMap, and collects hospital family names. The instance queries then
 * walk the same root element by tag name. The bean getters create management beans and, except for
 * request-driven publishers, start them on the spot; timer beans get a task class built by
 * reflection and configured through setProperty and convertToParamType. Channel counts and JMS
 * server ids are built lazily into static maps guarded by one shared lock.
 */
package com.norvivan.rib.j2ee;

import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.AbstractAdapterMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.AbstractTimerAdapterMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.HospitalMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.MdbAdapterMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.PublisherMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.RequestPublisherMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.SubscriberMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.TafrMgmtBean;
import com.norvivan.rib.management.adapters.mbeans.external.levels.adapters.WebLogicSubscriberMgmtBean;
import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.util.ManagedAdaptersResourcesProperties;
import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;

import oracle.retail.integration.framework.service.util.ConfigUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The <code>ManagedAdaptersFactory</code> is a factory class that is used
 * to return a list or adapters present during boot time
 */
public class ManagedAdaptersFactory {
  private static final String VERSION_STR =
      "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/ManagedAdaptersFactory.java,v 1.33 2010/06/28 21:02:49 devuser Exp $";
  private static final Logger LOG = LoggerFactory.getLogger(ManagedAdaptersFactory.class);

  /* xml file */
  private static final String MANAGED_ADAPTERS_XML = "adapters.xml";

  /* xml elements */
  private static final String SUBSCRIBERS_ELEMENT = "subscribers";
  private static final String PUBLISHERS_ELEMENT = "publishers";
  private static final String HOSPITALS_ELEMENT = "hospitals";
  private static final String TAFRS_ELEMENT = "tafrs";

  /**
   * Adapter kinds nested under the family elements; getElementsByTagName matches them at any depth
   * below each family element, in document order.
   */
  private static final String MESSAGE_DRIVEN_ELEMENT = "message-driven";
  private static final String TIMER_DRIVEN_ELEMENT = "timer-driven";
  private static final String TIMER_TASK_ELEMENT = "timer-task";
  private static final String REQUEST_DRIVEN_ELEMENT = "request-driven";

  /**
   * Attribute and child names read from adapter elements; CLASS_NAME and PROPERTY_NAME share the
   * text name but are read from different elements (class and property).
   */
  private static final String ID = "id";
  private static final String INITIAL_STATE = "initialState";
  private static final String TIME_DELAY = "timeDelay";
  private static final String CLASS = "class";
  private static final String CLASS_NAME = "name";
  private static final String PROPERTY = "property";
  private static final String PROPERTY_NAME = "name";
  private static final String PROPERTY_VALUE = "value";
  /**
   * Absent or blank jms-server-id attributes fall back to DEFAULT_JMS_SERVER_ID only in
   * loadJmsServerIdMap; the AdaptorInstance objects built in this class get the raw attribute,
   * which DOM returns as an empty string when absent.
   */
  private static final String JMS_SERVER_ID = "jms-server-id";
  private static final String DEFAULT_JMS_SERVER_ID = "jms1";
  /* to store number of timer driven adapters for each family and module in adapters.xml */
  private Map<String, Integer> threadCountMap = null;
  
  /**
   * Adapter id to JMS server id, built once on the first getJmsServerID call; volatile so the
   * unsynchronised null test sees either null or a fully built map.
   */
  private static volatile Map<String,String> jmsServerIDsMap = null;
  

  /*
   * List (of String instances) with family names of the retry (hospital) adapters
   */
  private static List<String> retryAdapterFamilies = null;

  /* root node element */
  private Element root = null;

  /**
   * Adapter class definition text to its number of configured instances, built lazily by
   * getMaxChannelNumber with the same volatile double-checked pattern as jmsServerIDsMap.
   */
  private static volatile Map<String,Integer> adapterClassDefAndMaxChannelNumber;
  /**
   * Shared by both lazy maps, so their first builds never run at the same time. Static
   * initialisers run in textual order and the singleton below is created after this line; its
   * constructor assigns retryAdapterFamilies, so that field's null initialiser must stay above the
   * singleton or it would wipe the freshly loaded list.
   */
  private static Object lock = new Object();

  /* singleton */
  private static final ManagedAdaptersFactory instance = new ManagedAdaptersFactory();

  /**
   * Returns manged adapter factory.
   */
  public static ManagedAdaptersFactory getInstance() {
    // The instance is created eagerly during class initialisation, so the XML is read on first use
    // of the class; a constructor failure then surfaces as ExceptionInInitializerError, and later
    // uses of the class as NoClassDefFoundError.
    return instance;
  }

  /**
   * Creates a new <code>ManagedAdaptersFactory</code> instance.
   */
  private ManagedAdaptersFactory() {
    LOG.debug(VERSION_STR);

    // Must exist before setupTimerThreadCount fills it; getTimerDrivenElements later reads it to
    // give each publisher task its thread count.
    threadCountMap = new HashMap<String, Integer>();

    Document doc = null;
    String ribAppName = null;

    try {
      // The app name is needed for the config file name, so failing to read it aborts construction
      // of the singleton.
      ribAppName = RibProperties.getInstance().getRibAppName();
    } catch (IOException e) {
      String errorMsg = "Unable to get RIB app name ";
      LOG.error(errorMsg, e);
      throw new RuntimeException(errorMsg, e);
    }
    // With an app name of app, this loads the configuration named app-adapters.xml.
    doc = ConfigUtils.getXmlConfigAsW3CDocument(ribAppName +"-"+ MANAGED_ADAPTERS_XML);
    root = doc.getDocumentElement();

    // Both steps read the root field, so root must be assigned first; they run once, here, and are
    // not refreshed later.
    this.setupTimerThreadCount(root);
    loadHospFamilyNames();
  }
  /**
   * Returns the shared parsed root itself, so any change made through it is seen by every later
   * query of this factory.
   */
  public Element getAdaptersXml() {
    return root;
  }

  /**
   * Puts all the timer elements into a list.  Then for each
   * timer element, it stores the number of threads there should be for each module.
   *
   * @param configRoot root element of adapters.xml
   */
  private void setupTimerThreadCount(Element configRoot) {
    // Publishers and hospitals are counted into one map; subscribers and tafrs hold no
    // timer-driven adapters here and are left out.
    NodeList pubTimerElements = configRoot.getElementsByTagName(PUBLISHERS_ELEMENT);
    NodeList hospTimerElements = configRoot.getElementsByTagName(HOSPITALS_ELEMENT);

    List<NodeList> timerElements = new ArrayList<NodeList>();
    timerElements.add(pubTimerElements);
    timerElements.add(hospTimerElements);

    Iterator<NodeList> iter = timerElements.iterator();
    while(iter.hasNext()) {
      createTimerThreadCount(iter.next());
    }
  }

  /**
   * Stores the number of threads there should be for each module
   * that is on adapters.xml.
   *
   * @param inputElement elements from adapters.xml
   */
  private void createTimerThreadCount(NodeList inputElement) {
    // Counts timer-driven ids per family.module. For ids aa_bb_1, aa_bb_2 and aa_cc_1 the map ends
    // as aa.bb=2 and aa.cc=1.
    for (int i = 0; i < inputElement.getLength(); i++) {
      Element timerElement = (Element) inputElement.item(i);
      NodeList timerDrivenElements = timerElement.getElementsByTagName(TIMER_DRIVEN_ELEMENT);
      for (int j = 0; j < timerDrivenElements.getLength(); j++) {
        Element timerDrivenElement = (Element) timerDrivenElements.item(j);
        String id = timerDrivenElement.getAttribute(ID);
        String[] split = id.split("_");
        // Each timer-driven id needs at least one underscore; an id without one makes split[1]
        // throw ArrayIndexOutOfBoundsException and the singleton fails to build.
        String threadCountKey = split[0] + "." + split[1];

        Integer count = threadCountMap.get(threadCountKey);
        if (count != null) {
          int value = count;
          threadCountMap.put(threadCountKey, new Integer(++value));
        } else {
          threadCountMap.put(threadCountKey, new Integer(1));
        }

      }
    }
  }

  /**
   * Returns a set of subsciber MBeans. Used to register all subscriber management beans with
   * the MBean Manager during init.
   */
  public Set<AbstractAdapterMgmtBean> getSubscriberMBeans() {
    Set<AbstractAdapterMgmtBean> mBeans = new HashSet<AbstractAdapterMgmtBean>();

    // Each subscribers element, at any depth, contributes its message-driven children; every call
    // creates and starts new beans rather than returning earlier ones.
    NodeList elements = root.getElementsByTagName(SUBSCRIBERS_ELEMENT);
    for (int i = 0; i < elements.getLength(); i++) {
      mBeans.addAll(getMessageDrivenMBeans((Element) elements.item(i)));
    }
    return mBeans;
  }

  /**
   * Returns a set of TAFR MBeans. Used to register all TAFR management beans with
   * the MBean Manager during init.
   */
  public Set<AbstractAdapterMgmtBean> getTafrMBeans() {
    Set<AbstractAdapterMgmtBean> mBeans = new HashSet<AbstractAdapterMgmtBean>();

    // Same path as getSubscriberMBeans; getMessageDrivenMBeans picks the TAFR bean class because
    // the parent element is named tafrs.
    NodeList elements = root.getElementsByTagName(TAFRS_ELEMENT);
    for (int i = 0; i < elements.getLength(); i++) {
      mBeans.addAll(getMessageDrivenMBeans((Element) elements.item(i)));
    }
    return mBeans;
  }

  /**
   * Returns a set of Hospital MBeans. Used to register all Hosp adapters with
   * the MBean Managerduring init.
   */
  public Set<AbstractAdapterMgmtBean> getHospMBeans() {
    Set<AbstractAdapterMgmtBean> mBeans = new HashSet<AbstractAdapterMgmtBean>();

    // Hospital beans are started inside getTimerDrivenElements and, unlike publishers, get no
    // family, module or thread count settings.
    NodeList elements = root.getElementsByTagName(HOSPITALS_ELEMENT);
    for (int i = 0; i < elements.getLength(); i++) {
      Element hospElement = (Element) elements.item(i);
      mBeans.addAll(getTimerDrivenElements(hospElement, HOSPITALS_ELEMENT));
    }
    return mBeans;
  }

  /**
   * Returns a set of Pub MBeans. Used to register all Pub adapters with
   * the MBean Managerduring init.
   */
  public Set<AbstractAdapterMgmtBean> getPubMBeans() {
    Set<AbstractAdapterMgmtBean> mBeans = new HashSet<AbstractAdapterMgmtBean>();

    // Each publisher timer bean is started before it is returned; request-driven publishers are
    // handled separately by getRequestDrivenMBeans.
    NodeList elements = root.getElementsByTagName(PUBLISHERS_ELEMENT);
    for (int i = 0; i < elements.getLength(); i++) {
      Element pubElement = (Element) elements.item(i);
      mBeans.addAll(getTimerDrivenElements(pubElement, PUBLISHERS_ELEMENT));
    }
    return mBeans;
  }

  /**
   * Returns a set of AdapterInstance(s) - id's for all managed
   * Pub adapters in adapters.xml
   * @return Set (of AdapterInstance) instances
   */
  public Set<AdaptorInstance> getAllPubAdapterInstances() {
    Set<AdaptorInstance> adapterInstanceSet = new HashSet<AdaptorInstance>();
    adapterInstanceSet.addAll(getRequestDrivenPubAdapterInstances());
    adapterInstanceSet.addAll(getTimerDrivenPubAdapterInstances());

    return adapterInstanceSet;
  }

  /**
   * Returns a set of AdapterInstance(s) - id's for all managed
   * Sub adapters in adapters.xml
   * @return Set (of AdapterInstance) instances
   */
  public Set<AdaptorInstance> getAllSubAdapterInstances() {
    return getMessageDrivenSubAdapterInstances();
  }

  /**
   * Returns a set of AdapterInstance(s) - id's for all managed
   * Hosp adapters in adapters.xml
   * @return Set (of AdapterInstance) instances
   */
  public Set<AdaptorInstance> getAllHospAdapterInstances() {
    return getTimerDrivenHospAdapterInstances();
  }

  /**
   * Returns a set of AdapterInstance(s) - id's for all managed
   * TAFR adapters in adapters.xml
   * @return Set (of AdapterInstance) instances
   */
  public Set<AdaptorInstance> getAllTafrAdapterInstances() {
    Set<AdaptorInstance> adapterInstanceSet = new HashSet<AdaptorInstance>();
    adapterInstanceSet.addAll(getMessageDrivenTafrAdapterInstances());

    return adapterInstanceSet;
  }

  /**
   * This method returns a list of managed adapters present in adapters.xml
   * @param type adapter type
   * @return Set (of AdapterInstance) instances
   */
  public Set<AdaptorInstance> getAllAdapterInstances(String type) {
    Set<AdaptorInstance> adapterInstanceSet = new HashSet<AdaptorInstance>();
    // Matching is exact and case-sensitive, and the checks are independent; an unknown or null
    // type yields an empty set.
    if ("tafr".equals(type)) {
      adapterInstanceSet.addAll(getMessageDrivenTafrAdapterInstances());
    }

    if ("pub".equals(type)) {
      adapterInstanceSet.addAll(getAllPubAdapterInstances());
    }

    if ("sub".equals(type)) {
      adapterInstanceSet.addAll(getAllSubAdapterInstances());
    }

    if ("hosp".equals(type)) {
      adapterInstanceSet.addAll(getAllHospAdapterInstances());
    }

    return adapterInstanceSet;
  }

  /**
   * This method returns a list of managed adapters present in adapters.xml
   * @return Set (of AdapterInstance) instances
   */
  public Set<AdaptorInstance> getAllAdapterInstances() {
    // Union of all four groups; TAFR and hospital instances are built from the id alone, the
    // others also carry their raw jms-server-id attribute.
    Set<AdaptorInstance> adapterInstanceSet = new HashSet<AdaptorInstance>();
    adapterInstanceSet.addAll(getMessageDrivenTafrAdapterInstances());
    adapterInstanceSet.addAll(getAllPubAdapterInstances());
    adapterInstanceSet.addAll(getAllSubAdapterInstances());
    adapterInstanceSet.addAll(getAllHospAdapterInstances());

    return adapterInstanceSet;
  }

  /**
   * This method returns a list of managed pub adapters of the passed family present in adapters.xml
   * @param family adapter family eg RMS
   * @return List (of AdapterInstance) instances
   */
  public List<AdaptorInstance> getAllPubAdapterInstancesByFamily(String family) {
    Set<AdaptorInstance> adapterInstanceSet = new HashSet<AdaptorInstance>();
    List<AdaptorInstance> retValue = new ArrayList<AdaptorInstance>();

    // Rebuilds the full publisher set from the XML on every call, then filters it.
    adapterInstanceSet.addAll(getRequestDrivenPubAdapterInstances());
    adapterInstanceSet.addAll(getTimerDrivenPubAdapterInstances());
    Iterator<AdaptorInstance> it = adapterInstanceSet.iterator();
    while (it.hasNext()) {
      AdaptorInstance aInstance = it.next();
      // The match ignores case, and a null family throws NullPointerException once there is any
      // publisher. The list order follows HashSet iteration and is not defined.
      if (family.equalsIgnoreCase(aInstance.getAdaptorClassDef().getFamilyName())) {
        retValue.add(aInstance);
      }
    }

    return retValue;
  }

  /**
   * Returns the adapter instances of all message driven TAFR adapters.
   */
  private Set<AdaptorInstance> getMessageDrivenTafrAdapterInstances() {
    Set<AdaptorInstance> adapterInstanceSet = new HashSet<AdaptorInstance>();

    // TAFR instances are built from the id only, without a JMS server id.
    NodeList elements = root.getElementsByTagName(TAFRS_ELEMENT);
    for (int i = 0; i < elements.getLength(); i++) {
      Element inputElement = null;
      inputElement = (Element) elements.item(i);
      NodeList messageDrivenElements = inputElement.getElementsByTagName(MESSAGE_DRIVEN_ELEMENT);
      for (int j = 0; j < messageDrivenElements.getLength(); j++) {
        Element requestDrivenElement = (Element) messageDrivenElements.item(j);
        String id = requestDrivenElement.getAttribute(ID);
        AdaptorInstance aInstance = new AdaptorInstance(id);
        adapterInstanceSet.add(aInstance);
      }
    }

    return adapterInstanceSet;
  }

  /**
   * Returns the adapter instances of all message driven subscriber adapters.
   */
  private Set<AdaptorInstance> getMessageDrivenSubAdapterInstances() {
    Set<AdaptorInstance> adapterInstanceSet = new HashSet<AdaptorInstance>();

    NodeList elements = root.getElementsByTagName(SUBSCRIBERS_ELEMENT);
    for (int i = 0; i < elements.getLength(); i++) {
      Element inputElement = null;
      inputElement = (Element) elements.item(i);
      NodeList messageDrivenElements = inputElement.getElementsByTagName(MESSAGE_DRIVEN_ELEMENT);
      for (int j = 0; j < messageDrivenElements.getLength(); j++) {
        Element requestDrivenElement = (Element) messageDrivenElements.item(j);

        String id = requestDrivenElement.getAttribute(ID);
        // An absent jms-server-id attribute is passed on as an empty string; no default is applied
        // here.
        String jmsServerId = requestDrivenElement.getAttribute(JMS_SERVER_ID);

        AdaptorInstance aInstance = new AdaptorInstance(id, jmsServerId);
        adapterInstanceSet.add(aInstance);
      }
    }

    return adapterInstanceSet;
  }

  /**
   * Returns the adapter instances of all request driven publisher adapters.
   */
  public Set<AdaptorInstance> getRequestDrivenPubAdapterInstances() {
    Set<AdaptorInstance> adapterInstanceSet = new HashSet<AdaptorInstance>();

    // Request-driven publishers are taken from the same publishers elements as timer-driven ones,
    // so an element can contribute to both methods.
    NodeList elements = root.getElementsByTagName(PUBLISHERS_ELEMENT);
    for (int i = 0; i < elements.getLength(); i++) {
      Element inputElement = null;
      inputElement = (Element) elements.item(i);
      NodeList requestDrivenElements = inputElement.getElementsByTagName(REQUEST_DRIVEN_ELEMENT);
      for (int j = 0; j < requestDrivenElements.getLength(); j++) {
        Element requestDrivenElement = (Element) requestDrivenElements.item(j);

        String id = requestDrivenElement.getAttribute(ID);
        String jmsServerId = requestDrivenElement.getAttribute(JMS_SERVER_ID);

        AdaptorInstance aInstance = new AdaptorInstance(id, jmsServerId);
        adapterInstanceSet.add(aInstance);
      }
    }

    return adapterInstanceSet;
  }

  /**
   * Returns the adapter instances of all timer driven publisher adapters.
   */
  public Set<AdaptorInstance> getTimerDrivenPubAdapterInstances() {
    Set<AdaptorInstance> adapterInstanceSet = new HashSet<AdaptorInstance>();

    NodeList elements = root.getElementsByTagName(PUBLISHERS_ELEMENT);
    for (int i = 0; i < elements.getLength(); i++) {
      Element inputElement = null;
      inputElement = (Element) elements.item(i);
      NodeList timerDrivenElements = inputElement.getElementsByTagName(TIMER_DRIVEN_ELEMENT);
      for (int j = 0; j < timerDrivenElements.getLength(); j++) {
        Element timerDrivenElement = (Element) timerDrivenElements.item(j);

        String id = timerDrivenElement.getAttribute(ID);
        String jmsServerId = timerDrivenElement.getAttribute(JMS_SERVER_ID);

        AdaptorInstance aInstance = new AdaptorInstance(id, jmsServerId);
        adapterInstanceSet.add(aInstance);
      }
    }

    return adapterInstanceSet;
  }

  /**
   * Returns the adapter instances of all timer driven hospital adapters.
   */
  public Set<AdaptorInstance> getTimerDrivenHospAdapterInstances() {
    // Hospital instances, like TAFR ones, carry only the id.
    Set<AdaptorInstance> adapterInstanceSet = new HashSet<AdaptorInstance>();

    NodeList elements = root.getElementsByTagName(HOSPITALS_ELEMENT);
    for (int i = 0; i < elements.getLength(); i++) {
      Element inputElement = null;
      inputElement = (Element) elements.item(i);
      NodeList timerDrivenElements = inputElement.getElementsByTagName(TIMER_DRIVEN_ELEMENT);
      for (int j = 0; j < timerDrivenElements.getLength(); j++) {
        Element timerDrivenElement = (Element) timerDrivenElements.item(j);

        String id = timerDrivenElement.getAttribute(ID);
        AdaptorInstance aInstance = new AdaptorInstance(id);
        adapterInstanceSet.add(aInstance);
      }
    }

    return adapterInstanceSet;
  }

  /**
   * Returns the request Driven MBeans
   */
  public Set<AbstractAdapterMgmtBean> getRequestDrivenMBeans() {
    // Unlike the other bean getters, request-driven publisher beans are only created here, never
    // started.
    Set<AbstractAdapterMgmtBean> mBeans = new HashSet<AbstractAdapterMgmtBean>();

    NodeList elements = root.getElementsByTagName(PUBLISHERS_ELEMENT);
    for (int i = 0; i < elements.getLength(); i++) {
      mBeans.addAll(getRequestDrivenElements((Element) elements.item(i)));
    }
    return mBeans;
  }



  /**
   * Returns a set of Mbeans based on the input elements.  Used to register
   * the MBean Manager during init.
   */
  private Set<AbstractAdapterMgmtBean> getMessageDrivenMBeans(Element inputElement) {

    Set<AbstractAdapterMgmtBean> returnMBeans = new HashSet<AbstractAdapterMgmtBean>();
    NodeList messageDrivenElements = inputElement.getElementsByTagName(MESSAGE_DRIVEN_ELEMENT);
    for (int i = 0; i < messageDrivenElements.getLength(); i++) {
      Element messageDrivenElement = (Element) messageDrivenElements.item(i);
      String id = messageDrivenElement.getAttribute(ID);
      // When the RIB app is disabled every message-driven adapter starts out as stopped, whatever
      // its initialState attribute says.
      String initialState = RibProperties.instance().isRibAppEnabled() ? messageDrivenElement.getAttribute(INITIAL_STATE) : "stopped";
      LOG.debug("Setting the initial state of MDB's as "+
              initialState);
      // Display name and description are looked up by adapter id in the resource properties, not
      // read from the XML.
      String name = ManagedAdaptersResourcesProperties.getInstance().getResourceName(id);
      String desc = ManagedAdaptersResourcesProperties.getInstance().getResourceDesc(id);

      MdbAdapterMgmtBean mdbMgmtBean = null;
      if (inputElement.getNodeName().equals(SUBSCRIBERS_ELEMENT)) {
        // Either system property marks a WebLogic server; only when both are unset is the default
        // subscriber bean used.
        if (System.getProperty("weblogic.home") ==null
                && System.getProperty("wls.home") ==null){
          LOG.debug("Using default impl :SubscriberMgmtBean...");
          // default subscriber management bean
          mdbMgmtBean = new SubscriberMgmtBean(id, name, desc, initialState);
        }else{
          // weblogic subscriber management bean
          LOG.debug("This is Weblogic server, so using WebLogicSubscriberMgmtBean...");
          mdbMgmtBean = new WebLogicSubscriberMgmtBean(id, name, desc, initialState);
        }
      } else if (inputElement.getNodeName().equals(TAFRS_ELEMENT)) {
        // Same WebLogic test as for subscribers; on WebLogic a TAFR also gets a
        // WebLogicSubscriberMgmtBean.
        if (System.getProperty("weblogic.home") ==null
                && System.getProperty("wls.home") ==null){
          LOG.debug("Using default impl :TafrMgmtBean...");
          // default tafr management bean
          mdbMgmtBean = new TafrMgmtBean(id, name, desc, initialState);
        }else{
          LOG.debug("This is Weblogic server, so using WebLogicSubscriberMgmtBean...");
          // weblogic tafr mgmt bean
          mdbMgmtBean = new WebLogicSubscriberMgmtBean(id, name, desc, initialState);
        }
      }

      // start message driven adapter
      try {
        // The sleep and the start run once per adapter, so startup time grows linearly: with the
        // default 100 ms and 20 adapters, at least 2 seconds. An interrupted sleep or a failing
        // start is wrapped in a RuntimeException naming the id, which stops the remaining adapters
        // of this element from being created.
        if (mdbMgmtBean != null) {
          // configurable delay before starting each message driven adapter
          Thread.sleep(Integer.getInteger("mdbStartupDelayMilliSeconds", 100).intValue());
          LOG.debug("Introduced Sleep for getMessageDrivenMBeans: " + Integer.getInteger("mdbStartupDelayMilliSeconds", 100));
          mdbMgmtBean.start();
        }
      } catch (Exception e) {
        String errorString = "Unable to start MgmtBean " + id;
        LOG.error(errorString, e);
        throw new RuntimeException(errorString, e);
      }

      // add new management bean to returned list
      returnMBeans.add(mdbMgmtBean);
    }

    return returnMBeans;
  }

  /**
   * Returns a set of Mbeans based on the input elements.  Used to register
   * the MBean Manager during init.
   */
  private Set<AbstractAdapterMgmtBean> getRequestDrivenElements(Element inputElement) {

    Set<AbstractAdapterMgmtBean> returnMBeans = new HashSet<AbstractAdapterMgmtBean>();

    // Each request-driven entry gets a bean with id, name and description only; there is no
    // initial state or timer.
    NodeList requestDrivenElements = inputElement.getElementsByTagName(REQUEST_DRIVEN_ELEMENT);
    for (int i = 0; i < requestDrivenElements.getLength(); i++) {
      Element requestDrivenElement = (Element) requestDrivenElements.item(i);
      String id = requestDrivenElement.getAttribute(ID);

      String name = ManagedAdaptersResourcesProperties.getInstance().getResourceName(id);
      String desc = ManagedAdaptersResourcesProperties.getInstance().getResourceDesc(id);

      RequestPublisherMgmtBean requestPublisherMgmtBean = new RequestPublisherMgmtBean(id, name, desc);

      returnMBeans.add(requestPublisherMgmtBean);
    }
    return returnMBeans;
  }

  /**
   * Collects the family names of the hospital (retry) adapters
   */
  private void loadHospFamilyNames() {
    // Replaced wholesale on each call; only the constructor calls this, so the list reflects the
    // XML as loaded at startup.
    retryAdapterFamilies = new ArrayList<String>();

    NodeList elements = root.getElementsByTagName(HOSPITALS_ELEMENT);
    for (int i = 0; i < elements.getLength(); i++) {
      Element inputElement = (Element) elements.item(i);
      NodeList timerDrivenElements = inputElement.getElementsByTagName(TIMER_DRIVEN_ELEMENT);
      for (int j = 0; j < timerDrivenElements.getLength(); j++) {
        Element timerDrivenElement = (Element) timerDrivenElements.item(j);
        String id = timerDrivenElement.getAttribute(ID);

        // The family is the text before the first underscore: aa_bb_cc gives aa, and an id without
        // an underscore is used whole.
        String familyName = id.split("_")[0];
        // pub, sub and jms are excluded ignoring case, but the duplicate check is case-sensitive,
        // so aa and AA would both be kept. List order is first appearance in the document.
        if ((!familyName.equalsIgnoreCase("pub")) &&
            (!familyName.equalsIgnoreCase("sub")) &&
            (!familyName.equalsIgnoreCase("jms")) &&
            !(retryAdapterFamilies.contains(familyName))) {
          retryAdapterFamilies.add(familyName);
        }
      }
    }
    LOG.debug("Family list of family retry adapters: " + retryAdapterFamilies);
  }

  /**
   * Returns a set of Mbeans based on the input elements.  Used to register
   * the MBean Manager during init.
   */
  private Set<AbstractAdapterMgmtBean> getTimerDrivenElements(Element inputElement, String type) {

    Set<AbstractAdapterMgmtBean> returnMBeans = new HashSet<AbstractAdapterMgmtBean>();
    NodeList timerDrivenElements = inputElement.getElementsByTagName(TIMER_DRIVEN_ELEMENT);

    for (int i = 0; i < timerDrivenElements.getLength(); i++) {
      Element timerDrivenElement = (Element) timerDrivenElements.item(i);

      // Publisher and hospital ids need at least three underscore-separated parts, e.g. aa_bb_cc
      // gives family aa, module bb, subModule cc; fewer parts throw ArrayIndexOutOfBoundsException
      // outside any try block.
      String id = timerDrivenElement.getAttribute(ID);
      /*
      * The id has the form family_module_subModule.
      */
      String[] split = id.split("_");
      String family = split[0];
      String module = split[1];
      String subModule = split[2];

      String initialState = timerDrivenElement.getAttribute(INITIAL_STATE);
      // The timeDelay attribute is handed to TimerAdapterCaller as text, unparsed.
      String interval = timerDrivenElement.getAttribute(TIME_DELAY);
      String name = ManagedAdaptersResourcesProperties.getInstance().getResourceName(id);
      String desc = ManagedAdaptersResourcesProperties.getInstance().getResourceDesc(id);

      AbstractTimerAdapterMgmtBean timerMgmtBean = null;
      Map<String, String> adaptorTypeSpecificInfo = new HashMap<String, String>();

      // Only publisher tasks get these four settings; they are applied after the XML properties,
      // so they win over same-named ones.
      if (type.equals(PUBLISHERS_ELEMENT)) {
        timerMgmtBean = new PublisherMgmtBean(id, name, desc, initialState);

        adaptorTypeSpecificInfo.put("family", family);
        adaptorTypeSpecificInfo.put("module", module);
        adaptorTypeSpecificInfo.put("subModule", subModule);

        // Always present for publisher ids, because the constructor counted the same timer-driven
        // elements under publishers into threadCountMap.
        Integer threadCount = threadCountMap.get(family + "." + module);
        adaptorTypeSpecificInfo.put("threadValueCount", threadCount.toString());

      } else if (type.equals(HOSPITALS_ELEMENT)) {
        timerMgmtBean = new HospitalMgmtBean(id, name, desc, initialState);
      }

      // A bean exists only for the types publishers and hospitals; the task is created and
      // attached before start so the bean has something to schedule.
      if (timerMgmtBean != null) {
        AbstractTimerAdapterTask timerTask = createTimerTaskElements(timerDrivenElement,
                                                                     adaptorTypeSpecificInfo,
                                                                     id);
        TimerAdapterCaller timerAdapterCaller = new TimerAdapterCaller(timerTask, interval);
        timerMgmtBean.setTimerAdapterCaller(timerAdapterCaller);
      }

      try {
        if (timerMgmtBean != null) {
          timerMgmtBean.start();
        }
      } catch (Exception e) {
        // Only the cause's message is logged, and it may be null; the full exception travels as
        // the RuntimeException cause.
        String errorString = e.getMessage();
        LOG.error(errorString);
        throw new RuntimeException(errorString, e);
      }

      returnMBeans.add(timerMgmtBean);
    }
    return returnMBeans;
  }

  /**
   * Create the timer element task and set its properties
   */
  private AbstractTimerAdapterTask createTimerTaskElements(Element inputElement,
                                                           Map<String, String> adaptorTypeSpecificInfo,
                                                           String name) {

    AbstractTimerAdapterTask timerTask = null;
    // getChild returns null when a child is missing; a timer-driven element without timer-task, or
    // a timer-task without class, then fails here with NullPointerException before the try block.
    Element timerTaskElement = ManagedAdaptersFactory.this.getChild(inputElement, TIMER_TASK_ELEMENT);
    Element clazz = ManagedAdaptersFactory.this.getChild(timerTaskElement, CLASS);
    String timerClassName = clazz.getAttribute(CLASS_NAME);
    try {
      Class<?> timerClass = null;
      // A class that cannot be loaded, or that does not extend AbstractTimerAdapterTask, ends in
      // the catch below and is rethrown as a RuntimeException.
      timerClass = Class.forName(timerClassName);
      if (!AbstractTimerAdapterTask.class.isAssignableFrom(timerClass)) {
        String errorString =
          "class named: " + timerClassName + " does not extend AbstractTimerAdapterTask.";
        LOG.error(errorString);
        throw new IllegalArgumentException(errorString);

      }
      // newInstance needs an accessible no-argument constructor; the task is bound to the adapter
      // id before any property is set.
      timerTask = (AbstractTimerAdapterTask) timerClass.newInstance();
      timerTask.setAdapterInstance(new AdaptorInstance(name));
      // XML properties are applied first and the derived adapter settings second, so for a shared
      // name such as module the derived value is the one left on the task.
      setTaskProperties(timerTask, timerClass, timerTaskElement);
      Set<String> keys = adaptorTypeSpecificInfo.keySet();
      Iterator<String> iter = keys.iterator();
      while (iter.hasNext()) {
        String key = iter.next();
        String value = adaptorTypeSpecificInfo.get(key);
        setProperty(timerTask, key, value);
      }
    } catch (Exception e) {
      // Every failure in this block, including reflective setter errors already wrapped by
      // setProperty, ends as a RuntimeException carrying the original message.
      String errorString = e.getMessage();
      LOG.error(errorString);
      throw new RuntimeException(errorString, e);
    }

    return timerTask;
  }

  /**
   * Returns the first descendant element with the given name, or null if there is none.
   */
  private Element getChild(Element element, String elementName) {
    // Searches all descendants, not just direct children, and takes the first match in document
    // order.
    NodeList elements = element.getElementsByTagName(elementName);
    if (elements.getLength() > 0) {
      return (Element) elements.item(0);
    }
    return null;
  }

  /**
   * Sets the properties of the given timer task
   */
  private void setTaskProperties(AbstractTimerAdapterTask timerTask, Class<?> timerClass,
                                 Element timerTaskElement) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {

    // Properties are found anywhere below timer-task and applied in document order, so a repeated
    // name calls the setter again and the last value stays.
    NodeList properties = timerTaskElement.getElementsByTagName(PROPERTY);
    for (int i = 0; i < properties.getLength(); i++) {
      Element property = (Element) properties.item(i);
      String propertyName = property.getAttribute(PROPERTY_NAME);
      String propertyValue = property.getAttribute(PROPERTY_VALUE);
      setProperty(timerTask, propertyName, propertyValue);
    }
  }

  /**
   * This method returns a JMX style String for a top level mbean for the application
   * @return String containing ObjectName string
   */
  public static String getApplicationObjectName() throws IOException, MalformedObjectNameException {
    // With an app name of app this yields app:appName=app,level=application.
    StringBuffer adapterObjectName = new StringBuffer();
    appendApplicationNameString(adapterObjectName, "application");
    if (LOG.isDebugEnabled())
      LOG.debug("APPLICATION LEVEL mbean:" + adapterObjectName.toString());
    return adapterObjectName.toString();
  }

  /**
   * This method returns a JMX style String for a type level mbean for the application
   * @param type MBean Type
   * @return String containing ObjectName string
   */
  public static String getTypeObjectName(String type) throws IOException, MalformedObjectNameException {
    // For type pub this yields app:appName=app,level=types,type=pub,name=pub_all.
    StringBuffer adapterObjectName = new StringBuffer();
    appendApplicationNameString(adapterObjectName, "types");
    appendTypeNameString(adapterObjectName, type);
    adapterObjectName.append(",");
    adapterObjectName.append("name");
    adapterObjectName.append("=");
    adapterObjectName.append(type + "_all");
    if (LOG.isDebugEnabled())
      LOG.debug("TYPE LEVEL mbean:" + adapterObjectName.toString());
    return adapterObjectName.toString();
  }

  /**
   * This method returns a JMX ObjectName string based on the user input to the method.
   * String would look like
   *  <appName>:appName=<appName>,level=adapters,type=<type>,name=<adaptorId>
   * @param adaptorId adapter instance id for exapmle TAFR_importCurr_importCurrProcessor
   * @param type adapter type
   *
   * @return String containing ObjectName string
   */
  public static String getAdaptorObjectName(String adaptorId, String type) throws IOException, MalformedObjectNameException {
    // For id aa_bb_cc and type sub this yields
    // app:appName=app,level=adapters,type=sub,name=aa_bb_cc. Values are not quoted, so ids and
    // types must not contain characters that JMX object names reserve, such as commas, colons or
    // equals signs.
    StringBuffer adapterObjectName = new StringBuffer();
    appendApplicationNameString(adapterObjectName, "adapters");
    appendTypeNameString(adapterObjectName, type);
    adapterObjectName.append(",");
    adapterObjectName.append("name");
    adapterObjectName.append("=");
    adapterObjectName.append(adaptorId);
    if (LOG.isDebugEnabled())
      LOG.debug("BEAN LEVEL mbean:" + adapterObjectName.toString());
    return adapterObjectName.toString();
  }

  /**
   * This method appends the type,<type> string to the passed in StringBuffer objects
   *
   * @param adapterObjectName StringBuffer to which the string is to be appended
   * @param type adapter type
   */
  public static void appendTypeNameString(StringBuffer adapterObjectName, String type) {
    // Appends a leading comma, so it must follow appendApplicationNameString.
    adapterObjectName.append(",");
    adapterObjectName.append("type");
    adapterObjectName.append("=");
    adapterObjectName.append(type);
  }

  /**
   * This method appends the <appName>:appName=<appName>,level=<level> string to the passed in StringBuffer object
   *
   * @param adapterObjectName StringBuffer to which the string is to be appended
   * @param level the level at which the bean exist eg adapters
   */
  public static void appendApplicationNameString(StringBuffer adapterObjectName,
                                                 String level) throws IOException {

    // The app name is read on every call and serves as both the JMX domain and the appName key
    // value.
    String ribAppName = RibProperties.getInstance().getRibAppName();
    adapterObjectName.append(ribAppName);
    adapterObjectName.append(":");
    adapterObjectName.append("appName");
    adapterObjectName.append("=");
    adapterObjectName.append(ribAppName);
    adapterObjectName.append(",");
    adapterObjectName.append("level");
    adapterObjectName.append("=");
    adapterObjectName.append(level);

  }
  /**
   * Cached server for the application domain; written and read only inside the synchronized
   * getter.
   */
  private static MBeanServer server = null;

  /**
   * returns the MBeanServer
   *
   * @return MBeanServer
   * @throws Exception
   */
  public static synchronized MBeanServer getApplicationMBeanServer() throws Exception {
    // An existing server for the domain is reused first; only when none is found is a new one
    // created, so repeated calls share one server.
    if (server == null) {
      try {
        String mbeanDomain = RibProperties.getInstance().getRibAppName();
        server = MBeanAbstractFactory.getMBeanServer(mbeanDomain);
        if (server == null) {
          server = MBeanServerFactory.createMBeanServer(mbeanDomain);
        }
      } catch (Exception e) {
        // On failure the cache stays null, so the next call tries again.
        LOG.error("Could not get MBeanServer", e);
        throw e;
      }
    }
    return server;
  }

  /**
   * Get the maximum channel number, i.e. the number of configured adapter
   * instances of the given adapter class definition.
   *
   * @return the maximum channel number
   */

  public int getMaxChannelNumber(AdaptorClassDef adapterClassDef) {

       // Double-checked lazy build: the unsynchronised check avoids the lock once the map exists,
       // and the second check stops two threads both building it.
       if (adapterClassDefAndMaxChannelNumber == null) {
        synchronized (lock) {
           if (adapterClassDefAndMaxChannelNumber == null) {
                   // Counts every configured adapter instance from all four groups, grouped by the
                   // text of its class definition; three instances whose definitions print the
                   // same give a value of 3.
                   Iterator<AdaptorInstance> it = getAllAdapterInstances().iterator();
                   Map<String,Integer> localAdapterClassDefAndMaxChannelNumber = new HashMap<String,Integer>();
                   while (it.hasNext()) {
                           AdaptorInstance adapterInstance = it.next();
                           AdaptorClassDef aClassDef = adapterInstance.getAdaptorClassDef();
                           Integer count = localAdapterClassDefAndMaxChannelNumber.get(aClassDef.toString());
                           if (count == null) {
                                   count = new Integer(0);
                           }
                           int intCount = count;
                           intCount++;
                           localAdapterClassDefAndMaxChannelNumber.put(aClassDef.toString(),new Integer(intCount));
                   }
                   // Publish the volatile map only once it is fully built; concurrent callers wait on the lock meanwhile.
                   adapterClassDefAndMaxChannelNumber = localAdapterClassDefAndMaxChannelNumber;
            }
        }
      }

        // Lookup is by toString, so the argument matches when its text equals that of a configured
        // instance's definition; a definition with no configured instance throws RuntimeException.
        Integer retValue = adapterClassDefAndMaxChannelNumber.get(adapterClassDef.toString());

        if (retValue == null) {
                throw new RuntimeException("The specified adapter class definition " +
                        adapterClassDef + " is not valid.");
        } else {
          if (LOG.isDebugEnabled()) {
            LOG.debug("AdapterClassDef("+adapterClassDef+") has max channel number ("+retValue+").");
          }
          return retValue.intValue();
        }

  }


   /**
    * Fills the caller's map from subscribers, publishers (request-driven then timer-driven), tafrs
    * and hospitals in that order; since loadJmsServerIdMap keeps the first entry for an id, an id
    * listed twice keeps its earliest server id.
    */
   public void loadAllJMSServerIDs(HashMap<String, String> localjmsServerIdsMap) {

         if (LOG.isDebugEnabled()) {
             LOG.debug("Trying to load all JMS server IDs for all adapters");
         }

         NodeList subscriberElements = root.getElementsByTagName(SUBSCRIBERS_ELEMENT);
         for (int i = 0; i < subscriberElements.getLength(); i++) {
           Element inputElement = (Element) subscriberElements.item(i);
           NodeList messageDrivenElements = inputElement.getElementsByTagName(MESSAGE_DRIVEN_ELEMENT);
           loadJmsServerIdMap(messageDrivenElements, localjmsServerIdsMap);
         }

         NodeList publisherElements = root.getElementsByTagName(PUBLISHERS_ELEMENT);
         for (int i = 0; i < publisherElements.getLength(); i++) {
           Element inputElement = (Element) publisherElements.item(i);
           NodeList requestDrivenElements = inputElement.getElementsByTagName(REQUEST_DRIVEN_ELEMENT);
           NodeList timerDrivenElements = inputElement.getElementsByTagName(TIMER_DRIVEN_ELEMENT);
           loadJmsServerIdMap(requestDrivenElements, localjmsServerIdsMap);
           loadJmsServerIdMap(timerDrivenElements, localjmsServerIdsMap);
         }

         NodeList tafrElements = root.getElementsByTagName(TAFRS_ELEMENT);
         for (int i = 0; i < tafrElements.getLength(); i++) {
           Element inputElement = null;
           inputElement = (Element) tafrElements.item(i);
           NodeList messageDrivenElements = inputElement.getElementsByTagName(MESSAGE_DRIVEN_ELEMENT);
           loadJmsServerIdMap(messageDrivenElements, localjmsServerIdsMap);
         }

         NodeList elements = root.getElementsByTagName(HOSPITALS_ELEMENT);
         for (int i = 0; i < elements.getLength(); i++) {
           Element inputElement = null;
           inputElement = (Element) elements.item(i);
           NodeList timerDrivenElements = inputElement.getElementsByTagName(TIMER_DRIVEN_ELEMENT);
           loadJmsServerIdMap(timerDrivenElements, localjmsServerIdsMap);
         }
         if (LOG.isDebugEnabled()) {
           LOG.debug("Successfully loaded JMS server IDs("+localjmsServerIdsMap.size()+") for all adapters.");
         }

   }

    /**
     * The lookup key is the instance's toString, so it must equal the id attribute for the map to
     * contain it.
     */
    public String getJmsServerID(AdaptorInstance adapterInstance) {
        return getJmsServerID(adapterInstance.toString());
    }
    public String getJmsServerID(String adapterInstance) {
         String jmsServerID = null;

         // lazy loading
         if (jmsServerIDsMap==null) {
           // Builds into a local map and publishes it only when complete, so callers passing the
           // first null check never see a half-filled map.
           synchronized(lock) {
             if (jmsServerIDsMap==null) {
               HashMap<String,String> localjmsServerIDsMap = new HashMap<String, String>();
               loadAllJMSServerIDs(localjmsServerIDsMap);
               jmsServerIDsMap = localjmsServerIDsMap;
             }
           }
         }

         // Each successful lookup logs at info level; an id absent from every adapter section
         // throws RuntimeException rather than returning null.
         if (jmsServerIDsMap.containsKey(adapterInstance)) {
           jmsServerID = jmsServerIDsMap.get(adapterInstance);
           LOG.info("JMS Server ID("+jmsServerID+") found for adapter ("+adapterInstance+").");
         } else {
           String errorString = "JMS Server ID not present for adapter instance("+adapterInstance+").";
           LOG.error(errorString);
           throw new RuntimeException(errorString);
         }

         return jmsServerID;
    }

    /*
     * Updates the jmsServerIdsMap
     */
    private void loadJmsServerIdMap(NodeList elements, HashMap<String,String> localjmsServerIdsMap) {
      for (int i = 0; i < elements.getLength(); i++) {
        Element nextElement = (Element) elements.item(i);
        String id = nextElement.getAttribute(ID);

        String jmsServerId = nextElement.getAttribute(JMS_SERVER_ID);

        // use default JMS server id if null or blank!
        if (jmsServerId == null || jmsServerId.trim().length() == 0) {
          // For example an element with jms-server-id absent or only spaces is mapped to jms1.
          jmsServerId = DEFAULT_JMS_SERVER_ID;
        }
        // The first occurrence of an id wins, so later duplicates in the document cannot override
        // it.
        if (!localjmsServerIdsMap.containsKey(id)) {
           localjmsServerIdsMap.put(id, jmsServerId);
        }
      }
    }

    /**
     * Returns the shared list itself, so changes made by a caller are seen by every other caller.
     */
    public List<String> getRetryFamilyNames() {
      return retryAdapterFamilies;
    }

    /**
     * Scans the task's public methods, including inherited ones, and invokes every one whose name
     * matches, so overloaded setters are all called. A name with no matching setter is ignored
     * silently; reflective failures are logged and rethrown as RuntimeException with the original
     * message.
     */
    public void setProperty(Object timerTask, String propertyName, Object propertyValue) {
          Method[] methods = timerTask.getClass().getMethods();
          String methodType = "SET";
          String methodName = "";
          for(Method method : methods) {
              // Matching ignores case, so SETMODULE, setModule and setmodule all match the
              // property module.
              methodName = method.getName().toUpperCase();
              // Matching ignores case, and the whole method name must be "SET" followed by the
              // property name. For example, property "module" matches setModule but not
              // setSubModule.
              if(methodName.equals(methodType + propertyName.toUpperCase())){
                  try {
                  // The first parameter type drives the conversion of the text value; the value
                  // must be a String, as the cast on invoke requires.
                  Class [] parameterTypes= method.getParameterTypes();
                  Class clazz = parameterTypes[0];
                      method.invoke(timerTask,convertToParamType(clazz,(String) propertyValue));
                  } catch (IllegalArgumentException e) {
                      LOG.error("Could not set properties for Mbean.", e.getMessage());
                      throw new RuntimeException(e.getMessage());
                  }
                  catch (IllegalAccessException e) {
                      LOG.error("Could not set properties for Mbean.", e.getMessage());
                      throw new RuntimeException(e.getMessage());
                  }
                  catch (InvocationTargetException e) {
                      LOG.error("Could not set properties for Mbean.", e.getMessage());
                      throw new RuntimeException(e.getMessage());
                  }
              }
          }
    }

    /**
     * Turns property text into the setter's parameter type. A null value, an Object or a String
     * parameter returns the text unchanged; a number that does not parse throws
     * NumberFormatException, for example abc for int, while 30 becomes 30.
     */
    Object convertToParamType(Class<?> parameterType, String s) {
        if ( parameterType == Object.class || parameterType == String.class ||
            s == null ) {
            return s;
        }
        if ( parameterType == Character.class || parameterType == char.class ) {
            // Only the first character is used, so ab gives a; an empty string throws
            // StringIndexOutOfBoundsException.
            return s.charAt(0);
        }
        if ( parameterType == Byte.class || parameterType == byte.class ) {
            return Byte.parseByte(s);
        }
        if ( parameterType == Short.class || parameterType == short.class ) {
            return Short.parseShort(s);
        }
        if ( parameterType == Integer.class || parameterType == int.class ) {
            return Integer.parseInt(s);
        }
        if ( parameterType == Long.class || parameterType == long.class ) {
            return Long.parseLong(s);
        }
        if ( parameterType == Float.class || parameterType == float.class ) {
            return Float.parseFloat(s);
        }
        if ( parameterType == Double.class || parameterType == double.class ) {
            return Double.parseDouble(s);
        }
        if ( parameterType == Boolean.class || parameterType == boolean.class ) {
            // Only true, in any case, gives true; yes, 1 or any other text gives false.
            return Boolean.parseBoolean(s);
        }
        // Any other parameter type gets the raw text, which invoke then rejects with
        // IllegalArgumentException unless the type accepts a String.
        return s;
    }
}
