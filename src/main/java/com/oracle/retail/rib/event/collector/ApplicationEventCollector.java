/*
 * Gathers the running application's state and writes it into the shared
 * RibAppSystemStateRepository singleton: name, status, start time, heap and CPU figures, error
 * hospital counts, and each adapter's status and transaction counts. Each collect method reads one
 * source (the JVM runtime, the platform MBean server, a HospitalDao or the adapter type listing)
 * and pushes the values through repository setters. It reads the repository back only for the app
 * name and to reuse existing statistics objects. Both constructors store an app name first,
 * because the error hospital query and the transaction MBean search read it back. Transaction
 * MBean names are found by walking the server's runtime MBean tree and are cached in a static map
 * shared by all instances.
 */
package com.oracle.retail.rib.event.collector;

import com.oracle.retail.rib.event.statistics.ErrorHospitalStatistics;
import com.oracle.retail.rib.event.statistics.HospitalAdapterStatistics;
import com.oracle.retail.rib.event.statistics.PubSubStatistics;
import com.oracle.retail.rib.event.statistics.PublisherStatistics;
import com.oracle.retail.rib.event.statistics.SubscriberStatistics;
import com.oracle.retail.rib.monitor.repository.RibAppSystemStateRepository;
import com.norvivan.rib.domain.hospital.bo.ErrorCountGroup;
import com.norvivan.rib.domain.hospital.dao.HospitalDao;
import com.norvivan.rib.j2ee.AdaptorInstance;
import com.norvivan.rib.management.adapters.model.AdapterInfo;
import com.norvivan.rib.management.adapters.model.AdapterList;
import com.norvivan.rib.management.adapters.model.AdapterTypes;

import java.lang.management.ManagementFactory;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationEventCollector {

    /**
     * The repository is a single shared instance, so every collector writes into the same state,
     * and a name set by one collector is the name every other collector reads.
     */
    private final RibAppSystemStateRepository ribAppSystemStateRepository = RibAppSystemStateRepository.INSTANCE;

    /**
     * Used only by the no-argument collectErrorHospitalData. It stays null after the no-argument
     * constructor, which makes that call throw.
     */
    private HospitalDao hospitalDoa;
    /**
     * Static and filled lazily by getMBeanServer, so all collectors share one server reference.
     */
    private static MBeanServer mBeanServer = null;
    /**
     * Maps "<adaptorClassDef>_<instanceNumber>" to the transaction runtime MBean name. A failed
     * search stores null, and get returns null for both missing and null-valued keys, so the
     * search is repeated on each later pass for that subscriber until it succeeds.
     */
    private static Map<String, ObjectName> adaptorInstanceToObjectNameMap =
            Collections.synchronizedMap(new HashMap<String, ObjectName>());
    /**
     * The three status strings written into the statistics objects; adapter states reported in
     * other words are mapped onto them in collectAdapterState.
     */
    private static final String STATUS_RUNNING = "RUNNING";
    private static final String STATUS_STOPPED = "STOPPED";
    private static final String STATUS_UNKNOWN = "UNKNOWN";

    protected final transient Logger LOG = LoggerFactory.getLogger(this.getClass());

    /**
     * Constructor.
     * 
     * @param ribAppName
     *            RIB Application name.
     * @param hospitalDoa
     *            HospitalDao.
     */
    public ApplicationEventCollector(String ribAppName, HospitalDao hospitalDoa) {
        // The name goes into the shared repository before anything else, since later collection
        // reads it back from there rather than from a field.
        collectRibAppName(ribAppName);
        this.hospitalDoa = hospitalDoa;
    }

    /**
     * Constructor.
     */
    public ApplicationEventCollector() {
        // No HospitalDao is set here, so only the overload of collectErrorHospitalData that takes
        // a HospitalDao can be used with this instance.
        collectRibAppName("RibAppNotSet");
    }

    private MBeanServer getMBeanServer() {
        // The platform MBean server is fetched on first use and reused afterwards; the JMX lookups
        // below all go through it.
        if (mBeanServer == null) {
            mBeanServer = ManagementFactory.getPlatformMBeanServer();
        }
        return mBeanServer;
    }
    
    /**
     * Collects the Rib App Name.
     * 
     * @param ribAppName
     *            RibAppName.
     */
    public void collectRibAppName(String ribAppName) {
        ribAppSystemStateRepository.setRibAppName(ribAppName);
    }

    /**
     * collects the RibAppStatus.
     * 
     * @param ribAppStatus
     *            RibAppStatus.
     */
    public void collectRibAppStatus(String ribAppStatus) {
        ribAppSystemStateRepository.setRibAppStatus(ribAppStatus);
    }

    /**
     * Collects the AppUpSince.
     * 
     * @param ribAppUpSince
     *            RibAppUpSince.
     */
    public void collectRibAppUpSince(Calendar ribAppUpSince) {
        ribAppSystemStateRepository.setRibAppUpSince(ribAppUpSince);
    }

    /**
     * Collects the AppUpSince from the JVM start time.
     */
    public void collectRibAppUpSince() {
        // getStartTime gives the JVM start as milliseconds since the epoch, so the reported
        // up-since time is when the JVM started, which can be earlier than when this application
        // was deployed.
        long jvmUpTime = ManagementFactory.getRuntimeMXBean().getStartTime();
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(jvmUpTime));
        collectRibAppUpSince(c);
    }

    /**
     * Collects Error Hospital statistics metrics.
     * 
     * @param hospitalDoa
     *            HospitalDao
     */
    public void collectErrorHospitalData(HospitalDao hospitalDoa) {
        // The name comes from the repository, so the query uses whatever name was last stored by
        // any collector, not necessarily the one given to this instance.
        String appName = ribAppSystemStateRepository.getRibAppName();
        if (appName != null) {
            Set<ErrorCountGroup> errorCounts = hospitalDoa.findErrorCountByFamily(appName);
            // The query runs before the clear, so if it throws, the previous counts are kept.
            // After a successful query, adapters absent from the new result drop out instead of
            // keeping their old counts.
            ribAppSystemStateRepository.resetMessagesInErrorHospitalforAdapterMap();
            for (ErrorCountGroup errorCount : errorCounts) {
                // Each returned group becomes a fresh statistics object stored under its adapter
                // class definition; an empty result leaves the map empty.
                ErrorHospitalStatistics errorHospitalStatistics = new ErrorHospitalStatistics();
                String adapClassDef = errorCount.getAdapterClassDef();
                errorHospitalStatistics.setFamily(errorCount.getFamily());
                errorHospitalStatistics.setDependencyCount(errorCount.getDependencyCount());
                errorHospitalStatistics.setErrorCount(errorCount.getErrorCount());
                ribAppSystemStateRepository.setEHMessageForAdapterClassDef(adapClassDef, errorHospitalStatistics);
            }
        } else {
            LOG.debug("Error hospital statistics is not collected as appname is null.");
        }

    }

    /**
     * Collects Error Hospital statistics metrics utilizing the default HospitalDao.
     */
    public void collectErrorHospitalData() {
        // Without a HospitalDao from the two-argument constructor, this fails with an unchecked
        // exception instead of silently skipping the metrics.
        if (hospitalDoa != null) {
            LOG.info("Start Collecting error hospital metrics.");
            collectErrorHospitalData(hospitalDoa);
        } else {
            LOG.error("Issue in getting default HospitalDao.");
            throw new RuntimeException("Exception occurred while collecting the Hospital metrics.");
        }
    }

    /**
     * collect the CPU and Memory Resources.
     */
    public void collectCpuAndMemoryResource() {
        // maxMemory is the heap limit, totalMemory the heap currently reserved, and freeMemory the
        // unused part of that reserve. Used heap can be derived as total minus free, for example
        // 512 MB reserved with 200 MB free gives 312 MB in use.
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long allocatedMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        
        // Memory figures are stored before the CPU read, so if the CPU read fails they are already
        // updated while the CPU value keeps its previous reading.
        ribAppSystemStateRepository.setFreeMemory(freeMemory);
        ribAppSystemStateRepository.setCurrentMemory(allocatedMemory);
        ribAppSystemStateRepository.setMaxMemory(maxMemory);

        try {
            ribAppSystemStateRepository.setCurrentCpu(getCurrentCPU());
        } catch (Exception e) {
            // The checked JMX exceptions from the attribute read are wrapped so callers only see
            // an unchecked exception.
            throw new RuntimeException("Exception occurred while collecting the CPU usage", e);
        }
    }

    private float getCurrentCPU() throws MalformedObjectNameException, NullPointerException, AttributeNotFoundException,
            InstanceNotFoundException, MBeanException, ReflectionException {
        // ProcessCpuLoad on the operating system MXBean is a fraction between 0.0 and 1.0, or
        // negative when the JVM cannot measure it; a reading of -1.0 comes out of the scaling
        // below as -100.
        ObjectName objectName = ObjectName.getInstance("java.lang:type=OperatingSystem");
        Double processCpuLoad = (Double) getMBeanServer().getAttribute(objectName, "ProcessCpuLoad");
        // The load is already spread over all processors, so it is only scaled to a percentage.
        // With a load of 0.5 this gives 0.5 * 100 = 50.
        return (float) (processCpuLoad * 100);
    }

    /**
     * Collects the statistics of the adapters.
     */
    public void collectAdapterState() {
        AdapterTypes adapterTypes = new AdapterTypes();
        AdapterList adapterList;
        try {
            // The name array and the per-type adapter lists are read by the same index i, so
            // position i in each must describe the same adapter type, and the array must hold at
            // least getTypesSize entries.
            String[] adapterTypeNames = adapterTypes.getAllAdapterTypes();
            adapterTypes.getAdaptersList();
            // Type names other than "sub", "tafr", "pub", "req_pub" and "hosp" fall through every
            // branch, and their adapters are not recorded.
            for (int i = 0; i < adapterTypes.getTypesSize(); i++) {
                String adapterTypeName = adapterTypeNames[i];
                adapterList = adapterTypes.getAdapterType(i);

                // If the adapter is subscriber
                if (adapterTypeName.equals("sub") || adapterTypeName.equals("tafr")) {
                    for (int j = 0; j < adapterList.getAdapterListSize(); j++) {
                        AdapterInfo adapterInfo = adapterList.getAdapter(j);
                        AdaptorInstance adaptorInstance = new AdaptorInstance(adapterInfo.getID());
                        LOG.debug("Collecting Status of Adapter(" + adapterInfo.getID() + ")");
                        // An existing statistics object is updated in place, so fields that this
                        // method does not set keep their earlier values. A new object is created
                        // only the first time an adapter is seen.
                        SubscriberStatistics subscriberStat =
                                ribAppSystemStateRepository.getStatisticsForSubscriberAdapter(adaptorInstance);
                        if (subscriberStat == null) {
                            subscriberStat = new SubscriberStatistics();
                        }
                        // If reading the transaction attributes throws, the whole pass ends in the
                        // catch below, and the adapters after this one are not updated.
                        collectSubscriberTransactionStatistics(adaptorInstance, subscriberStat);
                        subscriberStat.setDataCollectionTime(Calendar.getInstance());

                        // States are upper-cased with the English locale before comparison. For
                        // example, "Suspended" starts with SUSPEND and becomes STOPPED, and
                        // "running" becomes RUNNING. Any other value, including "STOPPED", becomes
                        // UNKNOWN for subscribers and is logged as an error.
                        if (adapterInfo.getState().toUpperCase(Locale.ENGLISH).equals("INACTIVE")
                                || adapterInfo.getState().toUpperCase(Locale.ENGLISH).startsWith("SUSPEND".toUpperCase(Locale.ENGLISH))) {
                            subscriberStat.setStatus(STATUS_STOPPED);
                        } else if (adapterInfo.getState().toUpperCase(Locale.ENGLISH).equals(STATUS_RUNNING.toUpperCase(Locale.ENGLISH))) {
                            subscriberStat.setStatus(STATUS_RUNNING);
                        } else {
                            subscriberStat.setStatus(STATUS_UNKNOWN);
                            LOG.error("Invalid State(" + adapterInfo.getState() + ") for the Adapter("
                                    + adapterInfo.getID() + ")");
                        }
                        subscriberStat.setAdapterType("MESSAGE_DRIVEN_SUBSCRIBER_TYPE");

                        ribAppSystemStateRepository.setStatisticsForSubscriberAdapter(adaptorInstance, subscriberStat);
                    }
                } else if (adapterTypeName.equals("pub")) {
                    for (int j = 0; j < adapterList.getAdapterListSize(); j++) {
                        AdapterInfo adapterInfo = adapterList.getAdapter(j);
                        LOG.debug("Collecting Status of Adapter(" + adapterInfo.getID() + ")");
                        AdaptorInstance adaptorInstance = new AdaptorInstance(adapterInfo.getID());

                        PublisherStatistics publisherStat =
                                ribAppSystemStateRepository.getStatisticsForPublisherAdapter(adaptorInstance);
                        if (publisherStat == null) {
                            publisherStat = new PublisherStatistics();
                        }

                        // Unlike subscribers, publishers also accept a literal STOPPED state as
                        // stopped.
                        if (adapterInfo.getState().toUpperCase(Locale.ENGLISH).equals("INACTIVE")
                                || adapterInfo.getState().toUpperCase(Locale.ENGLISH).startsWith("SUSPEND".toUpperCase(Locale.ENGLISH))
                                || adapterInfo.getState().toUpperCase(Locale.ENGLISH).equals(STATUS_STOPPED)) {
                            publisherStat.setStatus(STATUS_STOPPED);
                        } else if (adapterInfo.getState().toUpperCase(Locale.ENGLISH).equals(STATUS_RUNNING)) {
                            publisherStat.setStatus(STATUS_RUNNING);
                        } else {
                            publisherStat.setStatus(STATUS_UNKNOWN);
                            LOG.error("Invalid State(" + adapterInfo.getState() + ") for the Adapter("
                                    + adapterInfo.getID() + ")");
                        }
                        publisherStat.setAdapterType("TIMER_DRIVEN_PUBLISHER_TYPE");
                        publisherStat.setDataCollectionTime(Calendar.getInstance());

                        ribAppSystemStateRepository.setStatisticsForPublisherAdapter(adaptorInstance, publisherStat);

                    }
                } else if (adapterTypeName.equals("req_pub")) {
                    for (int j = 0; j < adapterList.getAdapterListSize(); j++) {
                        AdapterInfo adapterInfo = adapterList.getAdapter(j);
                        LOG.debug("Collecting Status of Adapter(" + adapterInfo.getID() + ")");
                        AdaptorInstance adaptorInstance = new AdaptorInstance(adapterInfo.getID());

                        PublisherStatistics publisherStat =
                                ribAppSystemStateRepository.getStatisticsForPublisherAdapter(adaptorInstance);
                        if (publisherStat == null) {
                            publisherStat = new PublisherStatistics();
                        }
                        // Request-driven publishers are always marked RUNNING, whatever state the
                        // adapter reports.
                        publisherStat.setStatus(STATUS_RUNNING);
                        publisherStat.setAdapterType("REQUEST_DRIVEN_PUBLISHER_TYPE");
                        publisherStat.setDataCollectionTime(Calendar.getInstance());

                        ribAppSystemStateRepository.setStatisticsForPublisherAdapter(adaptorInstance, publisherStat);
                    }

                } else if (adapterTypeName.equals("hosp")) {
                    for (int j = 0; j < adapterList.getAdapterListSize(); j++) {
                        AdapterInfo adapterInfo = adapterList.getAdapter(j);
                        AdaptorInstance adaptorInstance = new AdaptorInstance(adapterInfo.getID());
                        LOG.debug("Collecting Status of Adapter(" + adapterInfo.getID() + ")");
                        HospitalAdapterStatistics hospitalAdapterStatistics =
                                ribAppSystemStateRepository.getStatisticsForHospitalAdapter(adaptorInstance);
                        if (hospitalAdapterStatistics == null) {
                            hospitalAdapterStatistics = new HospitalAdapterStatistics();
                        }

                        // Hospital adapters accept only exact STOPPED or RUNNING, so INACTIVE or
                        // suspended states become UNKNOWN and are logged.
                        if (adapterInfo.getState().toUpperCase(Locale.ENGLISH).equals(STATUS_STOPPED)) {
                            hospitalAdapterStatistics.setStatus(STATUS_STOPPED);
                        } else if (adapterInfo.getState().toUpperCase(Locale.ENGLISH).equals(STATUS_RUNNING)) {
                            hospitalAdapterStatistics.setStatus(STATUS_RUNNING);
                        } else {
                            hospitalAdapterStatistics.setStatus(STATUS_UNKNOWN);
                            LOG.error("Invalid State(" + adapterInfo.getState() + ") for the Adapter("
                                    + adapterInfo.getID() + ")");
                        }

                        hospitalAdapterStatistics.setDataCollectionTime(Calendar.getInstance());
                        hospitalAdapterStatistics.setAdapterType("TIMER_DRIVEN_HOSPITAL_SUB_TYPE");

                        ribAppSystemStateRepository.setStatisticsForHospitalAdapter(adaptorInstance,
                                hospitalAdapterStatistics);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null adapter state, ends the whole pass. Adapters already
            // written earlier in the loop keep their new values.
            throw new RuntimeException("Exception occurred while collecting the Adapter State", e);
        }
    }
    
    private void collectSubscriberTransactionStatistics(AdaptorInstance adaptorInstance,
            PubSubStatistics adapterStatistics) throws InstanceNotFoundException, MalformedObjectNameException,
            AttributeNotFoundException, NullPointerException, MBeanException, ReflectionException {
        // For example, class definition "X" with instance number 2 gives the key "X_2", and the
        // search then looks for an EJB named with the prefix "X_2_".
        String subscriberName = adaptorInstance.getAdaptorClassDef().toString() + "_"
                + adaptorInstance.getInstanceNumber();
        ObjectName ejbTransactionRuntime = adaptorInstanceToObjectNameMap.get(subscriberName);
        if (ejbTransactionRuntime == null) {
            ejbTransactionRuntime = findEJBTransactionMBeanObjectName(subscriberName);
            adaptorInstanceToObjectNameMap.put(subscriberName, ejbTransactionRuntime);
        }

        // When no MBean was found, both counts are reported as zero so the statistics object never
        // carries counts from an unknown source.
        if (ejbTransactionRuntime == null) {
            adapterStatistics.setNumberOfCommits(Long.valueOf(0));
            adapterStatistics.setNumberOfRollbacks(Long.valueOf(0));
            LOG.error("Could not locate the Transaction MBean for the adaptor(" + subscriberName + ")");
        } else {
            // The attributes are read as totals and stored as-is. The casts to Long assume the
            // server returns Long values for both.
            adapterStatistics.setNumberOfCommits((Long) (getMBeanServer().getAttribute(ejbTransactionRuntime,
                    "TransactionsCommittedTotalCount")));
            adapterStatistics.setNumberOfRollbacks((Long) (getMBeanServer().getAttribute(ejbTransactionRuntime,
                    "TransactionsRolledBackTotalCount")));
        }

    }

    private ObjectName findEJBTransactionMBeanObjectName(String adapterInstance) throws InstanceNotFoundException,
            MalformedObjectNameException, NullPointerException, AttributeNotFoundException, MBeanException,
            ReflectionException {
        String appName = ribAppSystemStateRepository.getRibAppName();
        // Get the application runtimes
        ObjectName runtimeServiceMBean =
                new ObjectName(
                        "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
        // The search walks the runtime tree one attribute at a time: server runtime, then its
        // application runtimes, then their component runtimes, then each EJB runtime, and finally
        // its transaction runtime. Every step returns an ObjectName or an array of them for the
        // next lookup.
        ObjectName serverRuntime = (ObjectName) (getMBeanServer().getAttribute(runtimeServiceMBean, "ServerRuntime"));
        ObjectName[] applicationRuntimes =
                (ObjectName[]) getMBeanServer().getAttribute(serverRuntime, "ApplicationRuntimes");

        for (ObjectName applicationRuntime : applicationRuntimes) {
            LOG.debug("Application runtime is " + applicationRuntime.toString());
            String name = (String) getMBeanServer().getAttribute(applicationRuntime, "Name");
            LOG.debug("Name is " + name + " appName is " + appName);
            // Only the part after the last dot is removed, so "a.b.c" compares as "a.b". A name
            // whose only dot is at position 0 is kept whole, because indexOf must be greater than
            // zero.
            if (name.indexOf(".") > 0) {
                name = name.substring(0, name.lastIndexOf('.'));
            }

            // The match ignores case. When the app name is null, equalsIgnoreCase is false for
            // every runtime, so the method ends up returning null.
            if (name.equalsIgnoreCase(appName)) {
                LOG.debug("appName(" + appName + ") matched. Looking for ComponentRuntimes.");
                ObjectName[] componentRuntimes =
                        (ObjectName[]) getMBeanServer().getAttribute(applicationRuntime,
                                "ComponentRuntimes");
                LOG.debug("Found componentRuntime(" + componentRuntimes + ") with length(" + componentRuntimes.length
                        + ").");
                for (ObjectName componentRuntime : componentRuntimes) {
                    String componentType = (String) getMBeanServer().getAttribute(componentRuntime, "Type");

                    LOG.debug("Found componentType(" + componentType + "). Looking for Type as EJBComponentRuntime.");
                    // Only EJB components are searched; other component types are skipped without
                    // reading their children.
                    if (componentType.toString().equals("EJBComponentRuntime")) {
                        LOG.debug("Found EJBComponentRuntime. Looking for EJBRuntimes.");
                        ObjectName[] ejbRuntimes =
                                (ObjectName[]) getMBeanServer().getAttribute(componentRuntime,
                                        "EJBRuntimes");

                        LOG.debug("Found ejbRuntime(" + ejbRuntimes + ") with length(" + ejbRuntimes.length + ").");

                        for (ObjectName ejbRuntime : ejbRuntimes) {
                            String s = (String) getMBeanServer().getAttribute(ejbRuntime, "Name");
                            LOG.debug("Found ejbName(" + s + ").");
                            // The trailing underscore in the prefix keeps adapter "X_1" from
                            // matching an EJB of adapter "X_12", for example "X_12_Bean".
                            if (s.startsWith(adapterInstance + "_")) {
                                LOG.debug("Found ejbName(" + s + ") that match with adapterName(" + adapterInstance
                                        + ").");
                                ObjectName transactionMBean =
                                        (ObjectName) getMBeanServer()
                                                .getAttribute(ejbRuntime, "TransactionRuntime");
                                LOG.debug("Found Transaction Runtime MBean for the adapter(" + adapterInstance
                                        + "). Stop looking.");
                                // The first matching EJB wins, and the search stops at once, so
                                // the remaining applications and components are not read.
                                return transactionMBean;
                            }
                        }

                    }
                }
            }
        }

        // Reached when no application, component or EJB matched. The caller caches this null and
        // reports zero commits and rollbacks.
        return null;
    }

}
