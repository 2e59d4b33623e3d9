package com.norvivan.rib.j2ee;

/**
 * An abstract representation of a
 * timer service task for a publisher adapter.
 */
public abstract class AbstractPublisherTimerAdapterTask
    extends AbstractTimerAdapterTask
{
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/AbstractPublisherTimerAdapterTask.java,v 1.3 2007/04/16 05:48:25 devuser3 Exp $";

    
    /**
     * The number of threads used by the task.
     */
    protected int threadValueCount;
    
    /**
     * The OM Family type used for the adapter
     */
    protected String family;
    
    /**
     * The OM Module type used for the adapter
     */
    protected String module;
    
    /**
     * The OM Sub Module type used for the adapter
     */
    protected String subModule;
    
    
    /**
     * Constructor
     */
    public AbstractPublisherTimerAdapterTask()
    {
        // Fields keep their defaults (thread count 0, family, module and sub module null) until
        // the setters run.
        super();
        LOG.debug(VERSION_STR);
    }
    
    
    /**
     * Return the threadValueCount.
     *
     * @return int The threadValueCount.
     */
    public int getThreadValueCount()
    {
        return threadValueCount;
    }

    /**
     * Sets the threadValueCount to threadValueCount.
     *
     * @param threadValueCount The threadValueCount to set.
     */
    public void setThreadValueCount(int threadValueCount)
    {
        // No range check is made; zero or negative counts are stored as given.
        this.threadValueCount = threadValueCount;
    }
    
    /**
     * Return the family.
     *
     * @return String The family.
     */
    public String getFamily()
    {
        return family;
    }

    /**
     * Sets the family to family.
     *
     * @param family The family to set.
     */
    public void setFamily(String family)
    {
        // Family, module and sub module are each stored as given, null included, and nothing here
        // checks them against one another.
        this.family = family;
    }
    
    
    /**
     * Return the module.
     *
     * @return String The module.
     */
    public String getModule()
    {
        return module;
    }

    /**
     * Sets the module to module.
     *
     * @param module The module to set.
     */
    public void setModule(String module)
    {
        this.module = module;
    }
    
    
    /**
     * Return the subModule.
     *
     * @return String The subModule.
     */
    public String getSubModule()
    {
        return subModule;
    }

    /**
     * Sets the subModule to subModule.
     *
     * @param subModule The subModule to set.
     */
    public void setSubModule(String subModule)
    {
        this.subModule = subModule;
    }

}
