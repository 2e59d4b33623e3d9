package com.norvivan.rib.domain.ribmessage.bo.impl;

import com.norvivan.rib.collab.RibContext;
import com.norvivan.rib.domain.ribmessage.bo.RibMessage;
import com.norvivan.rib.domain.ribmessage.bo.RibMessages;
import com.norvivan.rib.domain.ribmessage.bo.RibMessagesFactory;
import com.norvivan.rib.messaging.RibPublisher;
import com.norvivan.rib.messaging.RibPublisherFactory;
import com.norvivan.rib.util.RibMessagesXMLTags;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds an ordered list of RibMessage, an optional publish name and a map of JMS message
 * properties. It can marshal itself to XML and publish itself.
 */
public class RibMessagesImpl implements RibMessages
{
  private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/impl/RibMessagesImpl.java,v 1.14 2007/12/04 17:56:35 builduser Exp $";
  protected final Logger LOG = LoggerFactory.getLogger(getClass());

  private String publishetname;
  /**
   * The list passed to a constructor is held by reference, not copied. After the no-arg
   * constructor it stays null until a setter or add creates it.
   */
  private List<RibMessage> ribMessage;
  
  // Message Properties schema support
  Map<String,String> jmsProps; 
    
  public RibMessagesImpl()
  {
    LOG.debug(VERSION_STR);
    jmsProps = new HashMap<String,String>();
  }

  /**
   * @param ribMessages
   * @param publishetname
   */
  public RibMessagesImpl(List<RibMessage> ribMessages, String publishetname)
  {
      LOG.debug(VERSION_STR);
      jmsProps = new HashMap<String,String>();
      this.publishetname = publishetname;
      ribMessage = ribMessages;
  }

  /**
   * @param ribMessages
   */
  public RibMessagesImpl(List<RibMessage> ribMessages)
  {
    LOG.debug(VERSION_STR);
    jmsProps = new HashMap<String,String>();
    ribMessage = ribMessages;
  }
  
  public RibMessage createValidMessage()
  {
    return RibMessagesFactory.createRibMessage();
  }

  /**
   * @see com.norvivan.rib.domain.ribmessage.bo.RibMessages#getPublishetname()
   */
  
  public String getPublishetname()
  {
    return publishetname;
  }
   
  
  /**
   * @see com.norvivan.rib.domain.ribmessage.bo.RibMessages#setPublishetname(java.lang.String)
   */
  
  public void setPublishetname(String etName)
  {
    this.publishetname = etName;
  }
   
  /**
   * @see com.norvivan.rib.domain.ribmessage.bo.RibMessages#hasPublishetname()
   */
  public boolean hasPublishetname()
  {
    // An empty string counts as absent, matching toXML, which omits the element in that case.
    return publishetname != null && publishetname.length() > 0;
  }
   
  /**
   * @see com.norvivan.rib.domain.ribmessage.bo.RibMessages#omitPublishetname()
   */
  public void omitPublishetname()
  {
    this.publishetname = null;
  }

  /**
   * @see com.norvivan.rib.domain.ribmessage.bo.RibMessages#getRibMessage(int)
   */
  public RibMessage getRibMessage(int index)
  {
    // Asking for index == size appends a new message first, which lets callers fill the list by
    // index in order. Any other out-of-range index throws from List.get.
    if (ribMessage == null) {
      ribMessage = new ArrayList<RibMessage>();
    }
    if (index == this.ribMessage.size()) {
      this.ribMessage.add(RibMessagesFactory.createRibMessage());
    }
    return ribMessage.get(index);
  }

  /**
   * @see com.norvivan.rib.domain.ribmessage.bo.RibMessages#setRibMessage(int, RibMessage)
   */
  public void setRibMessage(int index, RibMessage ribMsg)
  {
    if (ribMessage == null) {
      ribMessage = new ArrayList<RibMessage>();
    }
    // List.set only replaces an existing position, so the index must be below the current size.
    ribMessage.set(index, ribMsg);
  }

  public RibMessage[] getRibMessage()
  {
    // Returns null when no list exists, but an empty array when the list exists and is empty.
    if (ribMessage == null) {
      return null;
    } else {
      return ribMessage.toArray(new RibMessage[0]);
    }
  }

  public void setRibMessage(RibMessage[] ribMsgs)
  {
    if (ribMessage == null) {
      ribMessage = new ArrayList<RibMessage>(ribMsgs.length);
    } else {
      // The existing list is cleared in place, so a list that was passed in through a constructor
      // is emptied as well.
      ribMessage.clear();
    }
    for (int i = 0; i < ribMsgs.length; i++) {
      ribMessage.add(ribMsgs[i]);
    }
  }

  public int countRibMessage()
  {
    if (ribMessage == null) {
      return 0;
    }

    return ribMessage.size();
  }

  public void removeRibMessage(int index)
  {
    if (ribMessage == null) {
      // Unlike add, remove and clear throw when the list has never been created.
      throw new RuntimeException("Attempt to removeRibMessage(int) - Object not initialized");
    }
    ribMessage.remove(index);
  }

  public void addRibMessage(RibMessage ribMsg)
  {
    if (ribMessage == null) {
      ribMessage = new ArrayList<RibMessage>();
    }
    ribMessage.add(ribMsg);
  }

  public void addRibMessage(int index, RibMessage ribMsg)
  {
    if (ribMessage == null) {
      ribMessage = new ArrayList<RibMessage>();
    }
    ribMessage.add(index, ribMsg);
  }

  public void clearRibMessage() 
  {
    if (ribMessage == null) {
      throw new RuntimeException("Attempt to clearRibMessage() - Object not initialized");
    }
    ribMessage.clear();
  }
  
  /**
   * Public version of toXML which handles indentation and returns String per interface
   * to support string concatenations
   * @return string representation of object as XML (aka.  "marshalling")
   */
  public String toStringXML() {
    StringBuffer s = new StringBuffer();
    this.toXML(s, "");
    return s.toString();
  }

  /**
   * Marshals this object into XML
   * @param s a StringBuffer used to build up the output
   * @param indentString the indentation feeding this block of marshalled data (used for pretty printing), or null for none
   */
  public void toXML(StringBuffer s, String indentString) {
    String indent, indent2, nlAndIndent, nl;
    if (indentString == null)
    {
      indent = nlAndIndent = indent2 = nl = "";
    }
    else
    {
      indent = indentString;
      indent2 = "  "+indent;
      nlAndIndent = "\n" + indent2;
      nl = "\n";

      s.append(indent);
    }

    // The closing tag below is written literally rather than taken from RibMessagesXMLTags, so the
    // two must be kept paired by hand.
    s.append(RibMessagesXMLTags.OPEN_RIB_MESSAGES);

    // The publishetname element is written only when the name is non-null and non-empty.
    if (publishetname != null && publishetname.length() > 0)
    {
      s.append(nlAndIndent);
      s.append("<publishetname>");
      s.append(checkNull(getPublishetname()));
      s.append("</publishetname>");
    }

    s.append(nl);

    int countRibMessage = countRibMessage();
    for (int i = 0; i < countRibMessage; i++) {
      getRibMessage(i).toXML(s, (indentString == null) ? null : indent2);
    }

    s.append(indent); 
    s.append("</RibMessages>");

    s.append(nl);
  }
  
  private String checkNull(String val) {
    return val != null ? val : "";
  }
  
  /**
   * Marshals this object into a byte array
   * @return a UTF-8 encoded byte array representing an XML form of this object
   */
  public byte[] marshal()
  {
    StringBuffer s = new StringBuffer();
    // A null indent produces compact XML with no newlines or indentation.
    toXML(s, null);
    String str = s.toString();
    byte [] encodedMsg;
    try {
      // Every Java platform is required to support UTF-8, so this catch is not expected to be
      // reached.
      encodedMsg = str.getBytes("UTF-8");
    } catch (UnsupportedEncodingException uee) {
      throw new RuntimeException("UTF-8 Encoding unsupported");
    }
    return encodedMsg;
  }

  /**
   * Not implemented; always throws UnsupportedOperationException
   */
  public void publish() {
    throw new UnsupportedOperationException("This method: publish() is not implemented in RibMessagesImpl()");
  }

  /**
   * Convenience method which allows manual setting of the topic
   * @param topicName the topic name which this message should be published to
   */
  public void publish(String topicName) {
    // Publishes with a null RibContext.
    publish(topicName, null);
  }

  /**
   * Publishes itself to the given topic with the RIB publishing context sent through
   * @param topicName
   * @param context
   */
  public void publish(String topicName, RibContext context) {
    RibPublisher publisher = RibPublisherFactory.createRibPublisher();
    publisher.publish(this, topicName, context);
  }
  
  public void writeProperty(String propName,String value){ 
      // Both the name and the value must be non-null; otherwise this throws. A repeated name
      // replaces the earlier value.
      if (propName != null && value != null){
          jmsProps.put(propName,value); 
      } else {
          throw new UnsupportedOperationException("This method: writeProperty(requires a valid Name and Value as inputs.  Name: "+propName+ " Value: "+value);
      } //end else
  } //end writeProperty
  
  public String readProperty(String propName){  
      return jmsProps.get(propName); 
  } //end readProperty
    
  /**
   * Returns the live map, so changes made through it affect this object.
   */
  public Map<String,String> getMessageProperties() { 
      return jmsProps; 
  } //end getMessageProperties

}
