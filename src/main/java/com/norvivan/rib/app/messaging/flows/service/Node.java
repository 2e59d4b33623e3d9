/*
 * Mutable holder for one flow node's string attributes and its map of output topics; every field
 * starts null and is filled only through setters, and MessageFlow matches nodes on the app name,
 * adapter class definition and node ID.
 */
package com.norvivan.rib.app.messaging.flows.service;

import java.util.Map;

public class Node {

    private String appNameAttribute;
    
    private String adapterClassDefAttribute;
    
    private String typeAttribute;
    
    private String inTopic;
    
    private Map<String, String> outTopics;
    
    private String inDb;
    
    private String outDb;
    
    private String nodeID;
    
    public String getAdapterClassDefAttribute() {
        return adapterClassDefAttribute;
    }

    public void setAdapterClassDefAttribute(String adapterClassDefAttribute) {
        this.adapterClassDefAttribute = adapterClassDefAttribute;
    }

    public String getAppNameAttribute() {
        return appNameAttribute;
    }

    public void setAppNameAttribute(String appNameAttribute) {
        this.appNameAttribute = appNameAttribute;
    }

    public String getInDb() {
        return inDb;
    }

    public void setInDb(String inDb) {
        this.inDb = inDb;
    }

    public String getInTopic() {
        return inTopic;
    }

    public void setInTopic(String inTopic) {
        this.inTopic = inTopic;
    }

    public String getOutDb() {
        return outDb;
    }

    public void setOutDb(String outDb) {
        this.outDb = outDb;
    }

    public Map<String, String> getOutTopics() {
        return outTopics;
    }

    public void setOutTopics(Map<String, String> outTopics) {
        this.outTopics = outTopics;
    }

    public String getTypeAttribute() {
        return typeAttribute;
    }

    public void setTypeAttribute(String typeAttribute) {
        this.typeAttribute = typeAttribute;
    }
    
    /**
     * Returns the entry under the default key only when the map holds exactly one entry. With two
     * entries it returns null even if the default key is among them, and a single entry under
     * another key also gives null. The map must be set first, since size is called on it.
     */
    public String getOutTopic() {
        String outTopic = null;
        if (outTopics.size() == 1) {
            outTopic = outTopics.get("topic-name-default-key");
        }
        return outTopic;
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }
}
