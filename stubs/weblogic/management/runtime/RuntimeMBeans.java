// Stand-in for the maker's application server runtime MBeans that the code reads in the application's
// MBean server: the tree RuntimeService -> ServerRuntime -> ApplicationRuntimes -> ComponentRuntimes
// (EJBComponentRuntime) -> EJBRuntimes, and per message-driven bean its runtime MBean, named
// name="<ejb name>", with operations start/stop (suspend/resume) and attributes state (JSR-77 code),
// MDBStatus and Name. An MDB's runtime MBean does its work through the host's MDB control MBean
// (TomEE's j2eeType=control,name=<ejb name> in the platform MBean server).
package weblogic.management.runtime;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerDelegate;
import javax.management.MBeanServerFactory;
import javax.management.MBeanServerNotification;
import javax.management.ObjectName;

import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.ContainerSystem;

public class RuntimeMBeans implements DynamicMBean {

    private static final MBeanServer HOST = ManagementFactory.getPlatformMBeanServer();

    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    /** The host's MDB control, for an MDB's runtime MBean; null for the tree's MBeans. */
    private final ObjectName control;

    private RuntimeMBeans(ObjectName control) {
        this.control = control;
    }

    /**
     * Registers the runtime tree of application appName in the MBean server of default domain
     * appName (created if missing), and from now on an MDB runtime MBean for each MDB control the
     * host registers as it deploys the application.
     */
    public static void register(String appName) throws JMException {
        MBeanServer server = MBeanServerFactory.findMBeanServer(null).stream()
            .filter(s -> appName.equals(s.getDefaultDomain())).findFirst()
            .orElseGet(() -> MBeanServerFactory.createMBeanServer(appName));
        ObjectName serverRuntime = new ObjectName("com.bea:Type=ServerRuntime");
        ObjectName application = new ObjectName("com.bea:Type=ApplicationRuntime,Name=" + appName);
        ObjectName component = new ObjectName("com.bea:Type=EJBComponentRuntime,ApplicationRuntime=" + appName);
        RuntimeMBeans ejbs = new RuntimeMBeans(null);
        ejbs.attributes.put("Type", "EJBComponentRuntime");
        ejbs.attributes.put("EJBRuntimes", new ObjectName[0]);
        server.registerMBean(ejbs, component);
        RuntimeMBeans app = new RuntimeMBeans(null);
        app.attributes.put("Name", appName);
        app.attributes.put("ComponentRuntimes", new ObjectName[] {component});
        server.registerMBean(app, application);
        RuntimeMBeans serverBean = new RuntimeMBeans(null);
        serverBean.attributes.put("ApplicationRuntimes", new ObjectName[] {application});
        server.registerMBean(serverBean, serverRuntime);
        RuntimeMBeans service = new RuntimeMBeans(null);
        service.attributes.put("ServerRuntime", serverRuntime);
        server.registerMBean(service, new ObjectName(
            "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean"));

        HOST.addNotificationListener(MBeanServerDelegate.DELEGATE_NAME, (notification, handback) -> {
            ObjectName control = ((MBeanServerNotification) notification).getMBeanName();
            try {
                ObjectName mdb = new ObjectName("com.bea:Type=MessageDrivenEJBRuntime,name="
                    + ObjectName.quote(control.getKeyProperty("name")));
                server.registerMBean(new RuntimeMBeans(control), mdb);
                ObjectName[] mdbs = (ObjectName[]) ejbs.attributes.get("EJBRuntimes");
                mdbs = Arrays.copyOf(mdbs, mdbs.length + 1);
                mdbs[mdbs.length - 1] = mdb;
                ejbs.attributes.put("EJBRuntimes", mdbs);
            } catch (JMException e) {
                throw new IllegalStateException(e);
            }
        }, notification -> MBeanServerNotification.REGISTRATION_NOTIFICATION.equals(notification.getType())
            && "control".equals(((MBeanServerNotification) notification).getMBeanName().getKeyProperty("j2eeType")),
            null);
    }

    @Override
    public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException {
        if (control == null) {
            if (!attributes.containsKey(attribute)) {
                throw new AttributeNotFoundException(attribute);
            }
            return attributes.get(attribute);
        }
        String ejbName = control.getKeyProperty("name");
        switch (attribute) {
        case "state":
            return isStarted() ? 1 : 3; // running : stopped
        case "MDBStatus":
            return isStarted() ? "running" : "suspended";
        case "Name":
            return ejbName + "_" + SystemInstance.get().getComponent(ContainerSystem.class)
                .getBeanContext(ejbName).getActivationProperties().get("destination");
        default:
            throw new AttributeNotFoundException(attribute);
        }
    }

    private boolean isStarted() throws MBeanException {
        try {
            return (Boolean) HOST.getAttribute(control, "started");
        } catch (JMException e) {
            throw new MBeanException(e);
        }
    }

    /**
     * Stop does not wait for a message being delivered, as an MDB stops itself from its onMessage on
     * a fatal error: the host's stop, which waits for it, runs on a thread of its own.
     */
    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException {
        if (control != null && ("start".equals(actionName) || "resume".equals(actionName))) {
            return invokeHost("start");
        }
        if (control == null || !"stop".equals(actionName) && !"suspend".equals(actionName)) {
            throw new MBeanException(new UnsupportedOperationException(actionName));
        }
        Thread stop = new Thread(() -> invokeHost("stop"), "stop " + control.getKeyProperty("name"));
        stop.start();
        try {
            stop.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    private Object invokeHost(String action) {
        try {
            return HOST.invoke(control, action, new Object[0], new String[0]);
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public AttributeList getAttributes(String[] names) {
        AttributeList list = new AttributeList();
        for (String name : names) {
            try {
                list.add(new Attribute(name, getAttribute(name)));
            } catch (JMException e) {
                // left out, as the interface has it
            }
        }
        return list;
    }

    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
        throw new AttributeNotFoundException(attribute.getName());
    }

    @Override
    public AttributeList setAttributes(AttributeList list) {
        return new AttributeList();
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        return new MBeanInfo(getClass().getName(), "runtime MBean stand-in", null, null, null, null);
    }
}
