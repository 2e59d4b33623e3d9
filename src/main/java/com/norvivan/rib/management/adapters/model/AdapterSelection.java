/*
 * Groups the class definitions of the adapter instances from the ManagedAdaptersFactory "pub",
 * "sub", "hosp" and "tafr" getters under those labels. Each group becomes an AdapterList of
 * AdapterInfo entries that carry a scope flag. getAdaptersList builds the lists. getTypesSize
 * calls it only while no lists exist, while getAllAdapterTypes calls it every time. getAdapterType
 * reads the built lists by index.
 */
package com.norvivan.rib.management.adapters.model;

import com.google.common.collect.HashMultimap;
import com.norvivan.rib.j2ee.AdapterSelectionManager;
import com.norvivan.rib.j2ee.AdaptorClassDef;
import com.norvivan.rib.j2ee.AdaptorInstance;
import com.norvivan.rib.j2ee.ManagedAdaptersFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdapterSelection
    implements Serializable
{
	private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/management/adapters/model/AdapterSelection.java,v 1.12 2009/04/29 04:57:30 devfive Exp $";
	
	
	protected final transient Logger LOG = LoggerFactory.getLogger(this.getClass());
	
	private static final long serialVersionUID = 1L;

    /**
     * This holds the labels seen so far. Labels are added but never removed, the set removes
     * duplicates, and its iteration order is unspecified.
     */
    private final Set<String> adapterTypes;

    private AdapterList[] adaptersList;
	ManagedAdaptersFactory managedAdapterFactory;

   
public AdapterSelection() 
    {
    	LOG.debug(VERSION_STR);

    	this.adapterTypes = new HashSet<String>();
        this.managedAdapterFactory = ManagedAdaptersFactory.getInstance();
    }

	public void getAdaptersList() throws Exception {
		List<AdapterList> listAdapters = new ArrayList<AdapterList>();
		AdapterSelectionManager adapterSelectionMgr = AdapterSelectionManager.currentInstance();
		// The multimap stores each definition string once per label, so several instances sharing
		// one class definition give a single entry.
		HashMultimap<String, String> multiMap = HashMultimap.create();
		for (AdaptorInstance pubInstance : managedAdapterFactory.getAllPubAdapterInstances()) {
			adapterTypes.add("pub");
			multiMap.put("pub", pubInstance.getAdaptorClassDef().toString());
		}

		for (AdaptorInstance hospInstance : managedAdapterFactory.getAllSubAdapterInstances()) {
			adapterTypes.add("sub");
			multiMap.put("sub", hospInstance.getAdaptorClassDef().toString());
		}

		for (AdaptorInstance hospInstance : managedAdapterFactory.getAllHospAdapterInstances()) {
			adapterTypes.add("hosp");
			multiMap.put("hosp", hospInstance.getAdaptorClassDef().toString());
		}
		for (AdaptorInstance tafrInstance : managedAdapterFactory.getAllTafrAdapterInstances()) {
			adapterTypes.add("tafr");
			multiMap.put("tafr", tafrInstance.getAdaptorClassDef().toString());
		}
		
		// Key order in the multimap is unspecified, so the order of the type lists is too. Within
		// a type, the TreeSet sorts the definitions.
		for (String adapterType : multiMap.keySet()) {
			Set<String> adaptersDefNameList = new TreeSet<String>(multiMap.get(adapterType));
			List<AdapterInfo> adapterInfoList = new ArrayList<AdapterInfo>();
			adaptersDefNameList.stream().map(adapterdef -> {
				// The name is the text before the first "_": "abc_x" gives "abc". A definition
				// with no "_" gives the whole definition.
				int underscoreIndex = adapterdef.indexOf("_");
				// Each entry gets the prefix as its id and the full definition as its name. The
				// state, start time and JMS server id are left null.
				String adaptername = underscoreIndex < 0 ? adapterdef : adapterdef.substring(0, underscoreIndex);
				boolean inscope = adapterSelectionMgr.isAdapterClassDefInScope(new AdaptorClassDef(adapterdef));
				AdapterInfo adapterInfoObj = new AdapterInfo(adaptername, adapterdef, null, null, null,
						inscope);
				return adapterInfoObj;
			}).forEachOrdered(adapterInfoObj -> adapterInfoList.add(adapterInfoObj));

			AdapterList adapterListObj = new AdapterList(adapterType, adapterInfoList.toArray(new AdapterInfo[0]));
			listAdapters.add(adapterListObj);
		}

		// Each call replaces the previous lists with a freshly built array.
		this.adaptersList = listAdapters.toArray(new AdapterList[listAdapters.size()]);
	}

    
    /**
     * There is no null guard. getTypesSize or getAllAdapterTypes must run first, or this throws
     * NullPointerException.
     */
    public AdapterList getAdapterType(int index)
    {
        return adaptersList[index];
    }
    
    public int getTypesSize()
    	throws Exception {
        if(adaptersList == null)
            getAdaptersList();
        return adaptersList == null ? 0 : adaptersList.length;
    }
    
    /**
     * This rebuilds every type list on each call before returning the labels, in the set's
     * unspecified order.
     */
    public String[] getAllAdapterTypes()
    throws Exception {
        getAdaptersList();
        return adapterTypes.toArray(new String[adapterTypes.size()]);
    }
}
