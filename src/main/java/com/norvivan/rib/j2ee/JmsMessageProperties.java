/*
 * Stamps outgoing JMS messages with routing and tracing properties for a batch of RIB messages.
 * The constructor captures the channel number, adapter instance text, topic and application name.
 * It also resolves a kernel version that is read once from the jar manifest and then shared by
 * every instance through a static field. Each call to updateMessageWithRibJmsMessageProperties
 * copies those values onto a message, adds a fresh UUID and the message count, and derives the
 * family and order-preservation flag from the batch.
 */
package com.norvivan.rib.j2ee;

import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.util.RibProperties;

import java.io.IOException;
import java.net.URL;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.jms.JMSException;
import javax.jms.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JmsMessageProperties {

  public static final String VERSION_STR =
  "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/j2ee/JmsMessageProperties.java,v 1.3 2009/03/12 14:48:50 cvsuser Exp $"; // NOPMD


  private final Logger LOG = LoggerFactory.getLogger(getClass());

  private String appName;
  private String topic;
  /**
   * Static, so the manifest is read only while this is still null; once it is set, later instances
   * reuse it.
   */
  private static String ribKernelVersion;
  /**
   * Never reassigned in this class, so every message carries "unknown".
   */
  private String ribFuncArtifactVersion = "unknown";
  private final String adapterInstance;
  private final int channelNumber;
  private final RibMessages ribMessages;

   public JmsMessageProperties (final RibMessages ribMessages
                                ,final int channelNumber
                                ,final AdaptorInstance adapterInstance
                                ,final String topic
                                ) {

    LOG.debug(VERSION_STR); // NOPMD
    
    this.ribMessages = ribMessages;
    this.channelNumber = channelNumber;
    // The adaptor instance is turned into text once here; a null argument fails construction.
    this.adapterInstance = adapterInstance.toString();
    this.topic = topic;
    try {
      appName = RibProperties.getInstance().getRibAppName();
    } catch (IOException e) {
       // An unreadable property source fails construction with an unchecked exception rather than
       // leaving appName unset.
       throw new RuntimeException (e);          // NOPMD
    }
    // Any failure to read the manifest comes out here as a RuntimeException, so the object is
    // never built.
    ribKernelVersion = getKernelVersion();
    
  } // ctor

  public void updateMessageWithRibJmsMessageProperties (final Message message) throws JMSException {

    message.setStringProperty("threadValue",String.valueOf(channelNumber));
    message.setStringProperty( "appName", appName);
    message.setStringProperty( "topic", topic);
    message.setStringProperty( "adapterInstance", adapterInstance);

    message.setStringProperty( "ribKernelVersion", ribKernelVersion);    
    message.setStringProperty( "ribFuncArtifactVersion", ribFuncArtifactVersion);
    
    // A new random UUID on every call, so sending the same message twice gives two different uuid
    // values.
    final UUID uuid = UUID.randomUUID();
    String uuidStr = uuid.toString();
    message.setStringProperty( "uuid", uuidStr);

    final int count = ribMessages.countRibMessage() ;
    message.setIntProperty("ribMessageCount", count);

    final RibMessage[] ribMessageArray = ribMessages.getRibMessage();
    String family = null;

    // Loop until either the last message or until we find a message with a BusinessObjectId
    boolean needMessageOrderPreservation = false;
    // Walks the array up to the count reported by countRibMessage, so the array must hold at least
    // that many entries. Example: with three messages where only the second has a business object
    // id, family comes from the first, the flag becomes true and the third is never visited. With
    // a count of zero, no family property is set and the flag stays false.
    for (int i = 0; i < count; i++ ) {
      final RibMessage rm = ribMessageArray[i];
      if (i == 0 ) {
        family = rm.getFamily();
        message.setStringProperty("family", family);
      }
      if (rm.getBusinessObjectId() != null) {
        // found one with an oid so stop
        needMessageOrderPreservation = true;
        break;
      }
    }
    // set needMessageOrderPreservation
    message.setBooleanProperty("needMessageOrderPreservation",needMessageOrderPreservation);
    if (LOG.isDebugEnabled()) {
      LOG.debug("Setting RIB JMS Message Properties"
                  + " threadValue(" + channelNumber + ")"
                  + " appName(" + appName + ")"
                  + " topic(" + topic + ")"
                  + " family(" + family + ")"
                  + " adapterInstance(" + adapterInstance + ")"
                  + " ribKernelVersion(" + ribKernelVersion + ")"
                  + " ribFuncArtifactVersion(" + ribFuncArtifactVersion + ")"
                  + " needMessageOrderPreservation(" + needMessageOrderPreservation + ")"
                  + " ribMessageCount(" + count + ")"
                  + " uuid(" + uuidStr + ")."
                  );
    }
  }
  
  /**
   * Reads the "Version" main attribute from the manifest of the jar this class was loaded from;
   * once the static field is set, it just returns the cached value.
   */
  private String getKernelVersion() {
    String path = null;
    try {
        if (ribKernelVersion == null) {
           URL codeBase = this.getClass().getProtectionDomain().getCodeSource().getLocation();           
           path = codeBase.toURI().getPath();
           LOG.debug("Loading class from codeBasePath(" + path + ").");
           // Only a code source ending in ".jar" has a manifest to read; a class directory gets
           // the fixed fallback literal instead.
           if (path != null && path.endsWith(".jar")) {
               try (JarFile jarFile = new JarFile(path)) {
                   LOG.debug("Loading RIB kernel jar file(" + jarFile.getName() + ").");
                   Manifest mf = jarFile.getManifest();
                   Attributes attribs = mf.getMainAttributes();
                   LOG.debug("Reading RIB kernel version from manifest file.");
                   // A manifest without this attribute yields null, which leaves the field null,
                   // so the next construction tries again.
                   ribKernelVersion = attribs.getValue( "Version" );
                   LOG.info("RIB Kernel Version is (" + ribKernelVersion + ").");
               }
           } 
           else {
               ribKernelVersion = "13.x.x";
           }

        }
    } catch (Exception e) {
        // Every failure, including a jar with no manifest (getManifest then returns null), is
        // logged with the path and rethrown unchecked.
        String errMsg = "Error in reading manifest from jar file (" + path + ").";
        LOG.error(errMsg, e);
        throw new RuntimeException(errMsg, e);
    }
    
    return ribKernelVersion;
    
  }
} // class
