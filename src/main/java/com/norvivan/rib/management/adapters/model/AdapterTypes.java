/*
 * Builds per-type adapter lists for display by calling MBeans through MBeanAbstractFactory, in the
 * domain named by the RIB application name. getAllAdapterTypes must run first: it fetches the type
 * names from the "level=application" MBean and caches them for getAdaptersList. For "req_pub", the
 * type MBean returns a set of instance ids that become AdapterInfo entries at once. Every other
 * type returns status XML that is handed to AdapterList to parse later. getTypesSize builds the
 * lists only once, and getAdapterType reads them by index.
 */
package com.norvivan.rib.management.adapters.model;

import com.norvivan.rib.j2ee.AdapterSelectionManager;
import com.norvivan.rib.j2ee.AdaptorInstance;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;
import com.norvivan.rib.management.adapters.mbeans.external.levels.types.AdapterTypesMgmtBean;
import com.norvivan.rib.monitor.engine.MBeanAbstractFactory;
import com.norvivan.rib.util.ManagedAdaptersResourcesProperties;
import com.norvivan.rib.util.RibProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdapterTypes
    implements Serializable
{

    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/model/AdapterTypes.java,v 1.12 2009/04/29 04:57:30 devfour Exp $";
	
	protected final transient Logger LOG = LoggerFactory.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;

    private String[] adapterTypes;

    private AdapterList[] adaptersList;

    
    public AdapterTypes()
    {
        LOG.debug(VERSION_STR);
    }

    public void getAdaptersList()
        throws Exception
    {
        List<AdapterList> listAdapters = new ArrayList<AdapterList>();
        AdapterSelectionManager asm = AdapterSelectionManager.currentInstance();
        int loopVar = 0;
        try
        {
            // If getAllAdapterTypes has not run, adapterTypes is null. The resulting
            // NullPointerException is caught below and rethrown as a generic failure.
            for(; loopVar < adapterTypes.length; loopVar++)
            {
                AdapterList adapterList = null;
                String mbeanDomainName = RibProperties.getInstance().getRibAppName();
                if("req_pub".equals(adapterTypes[loopVar]))
                {
                    // The MBean name is the prefix constant, then the type, then ",name=", then
                    // the type followed by "_all". For "req_pub" this gives the prefix plus
                    // "req_pub,name=req_pub_all".
                    Set<String> reqAdapters = (Set<String>)MBeanAbstractFactory.invokeMBeanMethod("returnAdapters", mbeanDomainName , (new StringBuilder(AdapterTypesMgmtBean.ADAPTER_MANAGER_TYPES_MBEAN_NAME_PROPERTY)).append(adapterTypes[loopVar]).append(",").append("name=").append(adapterTypes[loopVar]).append("_all").toString(), null, null);
                    // The TreeSet sorts the instance ids, so entries appear in id order.
                    SortedSet<String> sortedReqAdapters = new TreeSet<String>(reqAdapters);

                    LOG.debug("Operation returnAdapters got " + sortedReqAdapters);
                    
                    AdapterInfo adapinfobj = null;
                    List<AdapterInfo> reqAdaptersList = new ArrayList<AdapterInfo>();
                    
                    Iterator<String> it = sortedReqAdapters.iterator();
                    
                    while(it.hasNext())
                    {
						String adapterInstance = it.next();
						String desc = ManagedAdaptersResourcesProperties.getInstance().getResourceName(adapterInstance);
						
						String jmsServerId = ManagedAdaptersFactory.getInstance().getJmsServerID(new AdaptorInstance(adapterInstance));
						boolean isInScope = asm.isAdapterClassDefInScope(new AdaptorInstance(adapterInstance).getAdaptorClassDef());
                    	// These entries have a fixed state of "notConfigurable", a display name
                    	// taken from the resource properties, and no start time.
                    	adapinfobj = new AdapterInfo(adapterInstance, desc, "notConfigurable", null, jmsServerId, isInScope);
                        reqAdaptersList.add(adapinfobj);
                    }
                    adapterList = new AdapterList(adapterTypes[loopVar], reqAdaptersList.toArray(new AdapterInfo[0]));
                } else
                {
                    // The status XML is only stored here. AdapterList parses it when its size is
                    // first requested.
                    String adapter = (String)MBeanAbstractFactory.invokeMBeanMethod("returnStatusForAll", mbeanDomainName , (new StringBuilder(AdapterTypesMgmtBean.ADAPTER_MANAGER_TYPES_MBEAN_NAME_PROPERTY)).append(adapterTypes[loopVar]).append(",").append("name=").append(adapterTypes[loopVar]).append("_all").toString(), null, null);
                    if(LOG.isDebugEnabled())
                        LOG.debug("Operation returnStatusForAll for type " + adapterTypes[loopVar] + " invoked successfully :" + adapter);
                    
                    adapterList = new AdapterList(adapterTypes[loopVar], adapter);
                }
                listAdapters.add(adapterList);
            }

        }
        catch(Exception e)
        {
        	// Any failure in the loop, including a failed returnAdapters call, is reported under
        	// this one message and rethrown without its cause. adaptersList is left unchanged,
        	// because it is assigned only after the try block.
        	LOG.error("Unable to invoke MBean method returnStatusForAll.", e);
            throw new Exception("Unable to invoke MBean method returnStatusForAll............");
        }
        this.adaptersList = listAdapters.toArray(new AdapterList[listAdapters.size()]);
    }

    private String[] getAdapterTypesList()
        throws Exception
    {
        String[] adapterTypesList = null;
        try
        {
            String mbeanDomainName = RibProperties.getInstance().getRibAppName();
            // The raw set is expected to hold strings. Any other element makes toArray throw
            // ArrayStoreException, which is then reported as a returnTypes failure.
            Set adapterTypesSet = (Set)MBeanAbstractFactory.invokeMBeanMethod("returnTypes", mbeanDomainName, "level=application", null, null);
            adapterTypesList = (String[])adapterTypesSet.toArray(new String[adapterTypesSet.size()]);
            
            return adapterTypesList;
        }
        catch(Exception e)
        {
			LOG.error("Unable to invoke MBean method returnTypes.", e);           
            throw new Exception("Unable to invoke MBean method returnTypes...........");
        }
    }

    public AdapterList getAdapterType(int index)
    {
        return adaptersList[index];
    }

    public int getTypesSize()
        throws Exception
    {
        if(LOG.isDebugEnabled())
            LOG.debug("Invoking Operation returnStatusForAll of MBean.");
        
        // The lists are built only once, so types or states that change later are not seen by this
        // instance.
        if(this.adaptersList == null)
        {
            getAdaptersList();
        }
        return adaptersList == null ? 0 : adaptersList.length;
    }

    public String[] getAllAdapterTypes()
        throws Exception
    {
        // The type names are fetched once and then cached for the life of this object.
        if(this.adapterTypes == null)
        {
            adapterTypes = getAdapterTypesList();
        }
        return adapterTypes;
    }

}
