/*
 * Contract for controlling one message-driven bean's listener: callers inject context,
 * application, MDB and topic names through the setters, then start, stop or query status.
 */
package com.norvivan.rib.j2ee;

import javax.naming.Context;

public interface TopicListener {

    public final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/TopicListener.java,v 1.3 2007/04/16 05:48:24 devuser2 Exp $";

    public void shutdown();
    public void setTopicName(String name);
    public void setContext(Context context);
    public void start();
    public int getStatus(); // -1-NOT-AVAILABLE, 1-RUNNING, ...
    public void setRibAppName(String ribAppName);
    public void setMdbName(String uuid);
}
