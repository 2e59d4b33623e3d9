/*
 * Keeps the list of message flows and answers lookups across all of them by delegating to each
 * flow's node searches.
 */
package com.norvivan.rib.app.messaging.flows.service;

import java.util.ArrayList;
import java.util.List;

public class RibIntegrationFlows {

    private List<MessageFlow> messageFlowList = new ArrayList<>();
    
    public int getNumberOfMessageFlow() {
        return messageFlowList.size();
    }
    
    /**
     * Builds a new list on each call, holding every flow with at least one node of that app name
     * in list order; it is empty when none match.
     */
    public List<MessageFlow> getAllMessageFlowForApp(final String appName) {
        final List<MessageFlow> matchList = new ArrayList<>();
        for (int i=0; i<messageFlowList.size(); i++) {
            final MessageFlow mf = messageFlowList.get(i);
            if (mf.findNode(appName) != null) {
                matchList.add(mf);
            }
        }
        return matchList;
    }

    public void addMessageFlow(final MessageFlow messageFlow) {
        messageFlowList.add(messageFlow);
    }

    public boolean removeMessageFlow(final MessageFlow messageFlow) {
        return messageFlowList.remove(messageFlow);
    }

    public MessageFlow removeMessageFlow(final int index) {
        return messageFlowList.remove(index);
    }

    public MessageFlow get(final int index) {
        return messageFlowList.get(index);
    }

    /**
     * Flows are searched in list order and the first holding the ID wins, so an ID repeated across
     * flows goes unnoticed. A repeat within one flow throws from findNodeByNodeID, and that
     * exception passes out of here.
     */
    public Node getNodeForNodeID(final String nodeID) {
        Node node = null;
        for (int i=0; i<messageFlowList.size(); i++) {
            final MessageFlow mf = messageFlowList.get(i);
            // It is assumed that we find the first element with nodeID.
            if ((node = mf.findNodeByNodeID(nodeID)) != null) {
                return node;
            }
        }
        return node;
    }
}
