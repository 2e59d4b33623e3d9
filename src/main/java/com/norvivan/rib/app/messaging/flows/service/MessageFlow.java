/*
 * Holds the ordered nodes of one message flow and looks them up by app name, adapter class
 * definition or node ID. Lookups compare each node's attribute with equals on that attribute, so a
 * node whose compared attribute is null makes the lookup throw.
 */
package com.norvivan.rib.app.messaging.flows.service;

import com.norvivan.rib.domain.configuration.ConfigurationException;

import java.util.ArrayList;
import java.util.List;

public class MessageFlow {

    private List<Node> nodeList = new ArrayList<>();

    
    /**
     * Returns the one node that matches; throws when none or several do.
     */
    public Node findNode(final String appName, final String adapterClassDef) throws ConfigurationException {
        // Counts every match instead of stopping at the first, so duplicates can be reported; for
        // example, two nodes with the same app and adapter pair give a count of 2 and the
        // uniqueness exception.
        int count = 0;
        Node eqNode = null;
        for (int i=0; i<nodeList.size(); i++) {
            final Node node = nodeList.get(i);
            if (node.getAppNameAttribute().equals(appName) && node.getAdapterClassDefAttribute().equals(adapterClassDef)) {
                count++;
                eqNode = node;
            }
        }
        
        if (count == 1) {
            return eqNode;
        } else if (count == 0) {
            throw new ConfigurationException("No node has App Name " + appName + " and Adapter Name " + adapterClassDef + ".");
        } else {
            throw new ConfigurationException("App Name and Adapter Name should be unique.");
        }
    }
    
    /**
     * Unlike the two-argument findNode, a missing ID returns null instead of throwing; only two or
     * more matches throw.
     */
    public Node findNodeByNodeID(final String nodeID) throws ConfigurationException {
        int count = 0;
        Node eqNode = null;
        for (int i=0; i<nodeList.size(); i++) {
            final Node node = nodeList.get(i);
            if (node.getNodeID().equals(nodeID)) {
                count++;
                eqNode = node;
            }
        }
        
        if (count >= 2) {
            throw new ConfigurationException("Node Id should be unique.");
        } else {
            return eqNode;
        }
    }

    /**
     * Returns the first node in list order whose app name matches, or null; duplicates are not
     * checked here.
     */
    public Node findNode(final String appName) {
        for (int i=0; i<nodeList.size(); i++) {
            final Node node = nodeList.get(i);
            if (node.getAppNameAttribute().equals(appName)) {
                return node;
            }
        }    	
        return null;
    }

    public void addNode(final Node node) {
        nodeList.add(node);
    }

    public boolean removeNode(final Node node) {
        return nodeList.remove(node);
    }

    public Node removeNode(final int index) {
        return nodeList.remove(index);
    }

    public Node get(final int i) {
        return nodeList.get(i);
    }

    public int getNumberOfNodes() {
        return nodeList.size();
    }
}
