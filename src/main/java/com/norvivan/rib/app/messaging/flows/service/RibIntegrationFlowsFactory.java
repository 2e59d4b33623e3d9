/*
 * Loads the integration-flow configuration as XML from a URL built on the configured schema base
 * URL, and keeps it as one shared RibIntegrationFlows graph of MessageFlow and Node objects.
 * Callers either start background polling with pollUrlAndGetFlows, whose timer task first runs
 * after 2 seconds and retries every 60 seconds until a fetch succeeds, or call
 * getRibIntegrationFlows, which fetches on the caller's thread when nothing is cached. Both paths
 * go through callUrl and then parseXmlAndBuildObjectGraph, which sets the graph only after the
 * whole document has parsed. resetFlows drops the cached graph and replaces the timer, so results
 * from tasks on the old timer are discarded.
 */
package com.norvivan.rib.app.messaging.flows.service;

import com.norvivan.rib.domain.configuration.ConfigurationException;
import com.norvivan.rib.util.RibProperties;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RibIntegrationFlowsFactory {

	/**
	 * Eagerly created sole instance; every public entry point is static and acts on it, so the
	 * cached flows and the timer are shared by all callers.
	 */
	private static RibIntegrationFlowsFactory instance = new RibIntegrationFlowsFactory();
	/**
	 * Timer that runs the poll task; the task and stopTimer compare it by identity, so a task from
	 * a replaced timer can neither publish flows nor clear the current timer.
	 */
	private Timer timer;
    /**
     * Parsed graph, null until a fetch succeeds or after reset; volatile so getRibIntegrationFlows
     * can read it without locking, and it is assigned only after parsing completes, so readers
     * never see a half-built graph.
     */
    private volatile RibIntegrationFlows ribMessageFlows;
	private static Logger LOG = LoggerFactory.getLogger(RibIntegrationFlowsFactory.class);
    /**
     * Element and attribute names read from the XML: message-flow children of the root, node
     * children of each flow, and in-db, in-topic and out-topic children of each node.
     */
    private final String MESSAGE_FLOW = "message-flow";
    private final String MESSAGE_FLOW_NODE = "node";
    private final String MESSAGE_FLOW_INTOPIC = "in-topic";
    private final String MESSAGE_FLOW_OUTTOPIC = "out-topic";
    private final String MESSAGE_FLOW_INDB = "in-db";
    private final String MESSAGE_FLOW_OUTDB = "out-db";
    private final String MESSAGE_FLOW_APP_NAME = "app-name";
    private final String MESSAGE_FLOW_ADAPTER_CLASS_DEF = "adapter-class-def";
    private final String MESSAGE_FLOW_ATTRIBUTE_NAME = "name";
    private final String MESSAGE_FLOW_NODE_ID = "id";
    /**
     * Map key under which a node's single unnamed out-topic is stored.
     */
    private final String MESSAGE_FLOW_DEFAULT_OUT_TOPIC_KEY = "topic-name-default-key";
    /**
     * Polling period in milliseconds: 60000 ms is 60 s between retries.
     */
    private final long RIB_INTEGRATION_FLOW_RETRY_TIME = 60000L;
	
	private RibIntegrationFlowsFactory() {
	}

	/**
	 * Starts the background poll; a Timer made with new Timer() runs on a non-daemon thread, so
	 * the JVM keeps running until the task cancels its timer.
	 */
	public static void main(String[] args) {
		pollUrlAndGetFlows();
	}

	/**
	 * Schedules polling only while nothing is cached, otherwise it just logs; it is synchronized
	 * on the class, the same lock the task and stopTimer take before touching timer.
	 */
	synchronized public static void pollUrlAndGetFlows() {
		if (instance.ribMessageFlows == null) {
			instance.scheduleUrlCall();
		}
        else
            LOG.info("Got the rib-integration-flows.xml.");
	}
    
    synchronized public static void resetFlows() {
        instance.reset();
    }

    /**
     * Cancelling the old timer stops its pending retries, and installing a fresh Timer makes any
     * old task that is mid-fetch fail its timer == pollTimer check and drop its result. Clearing
     * the flows forces the next getRibIntegrationFlows to fetch again.
     */
    private void reset() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        ribMessageFlows = null;        
    }
    
	/**
	 * Lazily creates the timer, then captures it in pollTimer so the task can later tell whether
	 * it still owns the factory's timer.
	 */
	private void scheduleUrlCall() {
		if (timer == null) {
			timer = new Timer();
		}
		final Timer pollTimer = timer;

		// First run after 2 s (2 * 1000 ms), then every 60 s; any exception from the fetch or
		// parse, including the unchecked ConfigurationException, is logged at debug and the task
		// runs again next period.
		timer.schedule(new TimerTask() {
			public void run() {
				// Another path, such as getRibIntegrationFlows, may already have loaded the flows,
				// so the poll is no longer needed.
				if (ribMessageFlows != null) {
					LOG.debug("Cancelling the timer thread, rib-integration-flows.xml obtained from a blocking URL call");
                    cancel();
                    stopTimer(pollTimer);
					return;
				}
				String flows = null;
				try {
					flows = callUrl();
					if (flows != null) {
						// Parse under the class lock, and only if no reset has replaced the timer
						// since this task was scheduled; otherwise the fetched text is dropped but
						// the task still stops.
						synchronized (RibIntegrationFlowsFactory.class) {
							if (timer == pollTimer) {
								parseXmlAndBuildObjectGraph(flows);
							}
						}
						// Reached only when the fetch returned text and any parsing did not throw;
						// a parse failure skips these lines and leaves the task retrying.
						cancel();
						stopTimer(pollTimer);
					}
				}
				catch (Exception ignore) {
					LOG.debug("Could not get rib-integration-flows.xml, will try in 60 seconds.");
				}
			}
		}, 2 * 1000, RIB_INTEGRATION_FLOW_RETRY_TIME);
	}

	/**
	 * Cancels the given timer and clears the field only if it still holds that timer, so a timer
	 * installed by reset is left alone.
	 */
	private void stopTimer(Timer pollTimer) {
		pollTimer.cancel();
		synchronized (RibIntegrationFlowsFactory.class) {
			if (timer == pollTimer) {
				timer = null;
			}
		}
	}

	/**
	 * Reads the whole document from the base URL plus /integration/rib-integration-flows.xml.
	 * readLine strips line endings, so each line is re-terminated with a newline. On any failure
	 * it logs and throws ConfigurationException instead of returning null, and the finally block
	 * closes the reader on both paths.
	 */
	private String callUrl() {
        String xmlSchemaBaseURL = null;
        String flowFileUrl = null;
        BufferedReader in = null;
 		try {
            xmlSchemaBaseURL = RibProperties.getInstance().getXmlSchemaBaseUrl();
            LOG.info("Using xml-schema-base-url("+xmlSchemaBaseURL+").");
            flowFileUrl = xmlSchemaBaseURL + "/integration/rib-integration-flows.xml";
            LOG.info("Trying to load rib-integration-flows.xml file from URL(" + flowFileUrl + ").");
 			in = new BufferedReader
 					(new InputStreamReader(new URL(flowFileUrl).openStream()));
 			StringBuffer sb = new StringBuffer();
 			String inputLine = null;
 			while ((inputLine = in.readLine()) != null) {
                sb.append(inputLine);
                sb.append("\n");
            }
 			in.close();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Content of Url(" + flowFileUrl + ") is \n" + sb.toString());
            }
 			return sb.toString();
 		} catch (Exception e) {
            String msg = "Exception occurred while trying to read the content of rib-integration-flows.xml from url(" + flowFileUrl + ").";
			LOG.error(msg,e);
            throw new ConfigurationException(msg,e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}
	}
    
    /**
     * Builds the graph into a local object and assigns the field only after every flow has been
     * created, so a failure in any node leaves the field unchanged. Any exception, including a
     * ConfigurationException from createFlowNode, is logged and rethrown wrapped in a new
     * ConfigurationException.
     */
    private void parseXmlAndBuildObjectGraph(String flows) {
        // Lets parse the String xml and create RibIntegrationFlows obj
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        org.w3c.dom.Document domDocument;
        RibIntegrationFlows localRibMessageFlows = null;
        
        try {
            // Do not resolve external entities or external DTDs.
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Get the dom parser from the factory.
            DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
            domDocument = domBuilder.parse(new InputSource(new StringReader(flows)));
            localRibMessageFlows = new RibIntegrationFlows();
        
            // The document element is taken as the root, and only its direct message-flow
            // elements become flows. A root with no such elements still yields an empty, loaded
            // RibIntegrationFlows.
            if (domDocument.getDocumentElement() != null) {
                NodeList nodesList = domDocument.getDocumentElement().getChildNodes();
                
                for (int i = 0; i < nodesList.getLength(); i++) {
                    org.w3c.dom.Node mfNode = nodesList.item(i);
                    
                    if ((mfNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) && 
                            (mfNode.getNodeName().equals(MESSAGE_FLOW))) {
                    	localRibMessageFlows.addMessageFlow(createMessageFlow(mfNode));
                    }
                }           
            }
            
            LOG.info("Building of Xml Object graph is completed");
        } catch (Exception e) {
            String msg = "Exception occurred while parsing the rib-integration-flows.xml file.";
            LOG.error("Exception occurred while parsing the rib-integration-flows.xml file.",e);
            throw new ConfigurationException(msg,e);
        }
        
        if (localRibMessageFlows != null) {
            LOG.debug("Setting ribMessageFlows value.");
            ribMessageFlows = localRibMessageFlows;
        }
        else {
            LOG.debug("localRibMessageFlows is null.");
        }
    }
    
    /**
     * Collects the direct node element children in document order; text, comments and other
     * elements are skipped, so a flow with no node children comes back empty.
     */
    private MessageFlow createMessageFlow(org.w3c.dom.Node mfNode) {
        MessageFlow messageFlow = new MessageFlow();
        org.w3c.dom.NodeList flowNodes = mfNode.getChildNodes();
        org.w3c.dom.Element flowNode;
        
        for (int i = 0; i < flowNodes.getLength(); i++) {
            if (flowNodes.item(i).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                flowNode = (org.w3c.dom.Element)flowNodes.item(i);
                
                if (flowNode.getNodeName().equals(MESSAGE_FLOW_NODE)) {
                    messageFlow.addNode(createFlowNode(flowNode));
                }
            }
        }
        
        return messageFlow;
    }
    
    /**
     * Requires the adapter-class-def, app-name and id attributes, checked in that order, so the
     * first missing one names the error; an attribute that is present with an empty value passes.
     * Then reads the in-db, in-topic and out-topic children, taking the value of each one's first
     * child node and skipping elements that have no children.
     */
    private Node createFlowNode(org.w3c.dom.Element element) {
        Node flowNode = new Node();
        org.w3c.dom.NodeList xmlNode;             
        org.w3c.dom.Element xmlChildNode;
        
        if (element.hasAttribute(MESSAGE_FLOW_ADAPTER_CLASS_DEF)) {
            flowNode.setAdapterClassDefAttribute(element.getAttribute(MESSAGE_FLOW_ADAPTER_CLASS_DEF));
        } else {
            throw new ConfigurationException("adapter-class-def is missing for " + element.getNodeName());
        }
        
        if (element.hasAttribute(MESSAGE_FLOW_APP_NAME)) {
            flowNode.setAppNameAttribute(element.getAttribute(MESSAGE_FLOW_APP_NAME));
        } else {
            throw new ConfigurationException("app-name is missing for " + element.getNodeName());
        }
        
        if (element.hasAttribute(MESSAGE_FLOW_NODE_ID)) {
            flowNode.setNodeID(element.getAttribute(MESSAGE_FLOW_NODE_ID));
        } else {
            throw new ConfigurationException("id is missing for " + element.getNodeName());
        }
        
        xmlNode = element.getChildNodes();
        
        Map<String, String> outTopicMap = new HashMap<String, String>();
        for (int k = 0; k < xmlNode.getLength(); k++) {
            if (xmlNode.item(k).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                xmlChildNode = (org.w3c.dom.Element)xmlNode.item(k);
                
                if (xmlChildNode.getNodeName().equals(MESSAGE_FLOW_INDB)) {
                    if (xmlChildNode.getChildNodes().item(0) != null)
                        flowNode.setInDb(xmlChildNode.getChildNodes().item(0).getNodeValue());
                }
                if (xmlChildNode.getNodeName().equals(MESSAGE_FLOW_INTOPIC)) {
                    if (xmlChildNode.getChildNodes().item(0) != null)
                        flowNode.setInTopic(xmlChildNode.getChildNodes().item(0).getNodeValue());
                }
                // Named out-topics go into the map under their name attribute, and a repeated name
                // keeps the later value. An unnamed one goes under the default key, but only if it
                // is the node's only out-topic. Example: a lone unnamed out-topic with text A
                // gives {topic-name-default-key=A}, while a named out-topic followed by an unnamed
                // one fails because the map is no longer empty.
                if (xmlChildNode.getNodeName().equals(MESSAGE_FLOW_OUTTOPIC)) {
                    if (xmlChildNode.getChildNodes().item(0) != null) {
                        if (xmlChildNode.getAttribute(MESSAGE_FLOW_ATTRIBUTE_NAME).equals("")) {
                            // Not the last child, so the later siblings must be scanned for
                            // another out-topic.
                            if (k + 1 < xmlNode.getLength()) {
                                // An unnamed out-topic is only allowed when it is the only
                                // out-topic; a preceding out-topic or any later sibling
                                // out-topic requires a name.
                                if ((outTopicMap.size() > 0) ||
                                    hasLaterOutTopic(xmlNode, k)) {
                                    LOG.error("NAME attribute is missing for the node " + xmlNode.item(k).getNodeName().toUpperCase() + " under parent node " + ((org.w3c.dom.Element)xmlChildNode.getParentNode()).getAttribute(MESSAGE_FLOW_NODE_ID).toUpperCase() + ".");
                                    throw new ConfigurationException("NAME attribute is missing for the node " + xmlNode.item(k).getNodeName().toUpperCase() + " under parent node " + ((org.w3c.dom.Element)xmlChildNode.getParentNode()).getAttribute(MESSAGE_FLOW_NODE_ID).toUpperCase() + ".");
                                }
                                else {
                                    outTopicMap.put(MESSAGE_FLOW_DEFAULT_OUT_TOPIC_KEY, xmlChildNode.getChildNodes().item(0).getNodeValue());
                                }
                            }
                            else {
                                // Last child: an unnamed out-topic is only allowed if no
                                // out-topic was seen before.
                                if (outTopicMap.size() > 0) {
                                    LOG.error("NAME attribute is missing for the node " + xmlNode.item(k).getNodeName().toUpperCase() + " under parent node " + ((org.w3c.dom.Element)xmlChildNode.getParentNode()).getAttribute(MESSAGE_FLOW_NODE_ID).toUpperCase() + ".");
                                    throw new ConfigurationException("NAME attribute is missing for the node " + xmlNode.item(k).getNodeName().toUpperCase() + " under parent node " + ((org.w3c.dom.Element)xmlChildNode.getParentNode()).getAttribute(MESSAGE_FLOW_NODE_ID).toUpperCase() + ".");
                                }
                                else {
                                    outTopicMap.put(MESSAGE_FLOW_DEFAULT_OUT_TOPIC_KEY, xmlChildNode.getChildNodes().item(0).getNodeValue());
                                }                                
                            }
                        }
                        else {
                            outTopicMap.put(xmlChildNode.getAttribute(MESSAGE_FLOW_ATTRIBUTE_NAME), 
                                                xmlChildNode.getChildNodes().item(0).getNodeValue());
                        }
                    }
                }
            }
        }
        flowNode.setOutTopics(outTopicMap);
        outTopicMap = null;
        return flowNode;
    }

    /**
     * True if any element named out-topic follows index k among the same siblings, even one
     * without text that createFlowNode would otherwise skip.
     */
    private boolean hasLaterOutTopic(org.w3c.dom.NodeList xmlNode, int k) {
        for (int j = k + 1; j < xmlNode.getLength(); j++) {
            if (xmlNode.item(j).getNodeType() == org.w3c.dom.Node.ELEMENT_NODE
                    && xmlNode.item(j).getNodeName().equals(MESSAGE_FLOW_OUTTOPIC)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Fetches and parses on the caller's thread; exceptions from either step propagate to
     * getRibIntegrationFlows.
     */
    private void blockingUrlCall(){
        String flows = null;
		if ((flows = callUrl()) != null) {
			parseXmlAndBuildObjectGraph(flows);
		}
		else LOG.debug("Failed to connect to rib-integration-flows.xml.");
	}	

	/**
	 * Double-checked: the unlocked volatile read serves the common case, and only a null result
	 * makes the caller lock the instance, re-check and fetch, so callers that arrive together
	 * fetch one at a time and later ones reuse a successful result. Throws ConfigurationException
	 * when the fetch or parse fails or still leaves no flows.
	 */
	public static RibIntegrationFlows getRibIntegrationFlows() throws ConfigurationException {		
        RibIntegrationFlows flows = instance.ribMessageFlows;
        if (flows == null) {
            synchronized(instance) {            
                if (instance.ribMessageFlows == null)
                    instance.blockingUrlCall();
                flows = instance.ribMessageFlows;
                if (flows == null)
                    throw new ConfigurationException("Unable to get flow from URL(). Make sure rib-func-artifact.war is deployed and running.");
            }
        }
        
        return flows;		
	}
}
