/*
 * Parses routing-info XML with a StAX event reader into a list of RibMessageRoutingInfo objects. A
 * routingInfo start tag creates a fresh object through RibMessagesFactory, and the name and value
 * text fill it in. The dtl_name and dtl_value text is held in locals until the dtl_value end tag,
 * when it becomes a detail added to the current object. The routingInfo end tag appends that
 * object to the result list. The main method runs a sample document through the parser and prints
 * each result as XML.
 */
package com.norvivan.rib.domain.ribmessage.bo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Unmarshalls a routing info XML string back to a List of
 * <code>RibMessageRoutingInfo</code>.
 */
public class RoutingInfosUnmarshaller {
 
  public static List<RibMessageRoutingInfo> unmarshallRoutingInfos(
      String routingInfosXmlAsString) {
    
    // Created lazily at the first routingInfo end tag, so input with no routingInfo elements
    // returns null rather than an empty list.
    List<RibMessageRoutingInfo> routingInfoList = null;
    RibMessageRoutingInfo routingInfo = null;
    
    XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
    // ignore the DTD that might be included in order to prevent possible exploits
    xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    // escaped text such as a &amp; b comes as one text event
    xmlInputFactory.setProperty(XMLInputFactory.IS_COALESCING, true);
    
    try {
      
      XMLEventReader xmlEventReader = xmlInputFactory
          .createXMLEventReader(new StringReader(routingInfosXmlAsString));
      RibMessageRoutingInfoDetail ribMessageRoutingInfoDetail = null;
      String detailName = null;
      String detailValue = null;
      while (xmlEventReader.hasNext()) {
        XMLEvent xmlEvent = xmlEventReader.nextEvent();
        if (xmlEvent.isStartElement()) {
          StartElement startElement = xmlEvent.asStartElement();
          if (startElement.getName().getLocalPart()
              .equals("routingInfo")) {
            routingInfo = RibMessagesFactory
                .createRibMessageRoutingInfo();
          } else if (startElement.getName().getLocalPart()
              .equals("name")) {
            // Reads the event right after the start tag and treats it as the element's text; an
            // element with no text yields an empty string.
            xmlEvent = xmlEventReader.nextEvent();
            // A name or value that appears before any routingInfo start tag is read and dropped.
            if (routingInfo != null)
              routingInfo.setName(textOf(xmlEvent));
          } else if (startElement.getName().getLocalPart()
              .equals("value")) {
            xmlEvent = xmlEventReader.nextEvent();
            if (routingInfo != null)
              routingInfo.setValue(textOf(xmlEvent));
          } else if (startElement.getName().getLocalPart()
              .equals("dtl_name")) {
            xmlEvent = xmlEventReader.nextEvent();
            detailName = textOf(xmlEvent);
          } else if (startElement.getName().getLocalPart()
              .equals("dtl_value")) {
            xmlEvent = xmlEventReader.nextEvent();
            detailValue = textOf(xmlEvent);
          }
        }
        // This is a separate if, not an else, because xmlEvent may already have been advanced past
        // a start tag. For <dtl_value></dtl_value>, the advanced event is the dtl_value end tag:
        // the text is recorded as "" and the detail is still built from this same event.
        if (xmlEvent.isEndElement()) {
          EndElement endElement = xmlEvent.asEndElement();
          if (endElement.getName().getLocalPart().equals("routingInfo")) {
            if (routingInfoList == null) {
              routingInfoList = new ArrayList<RibMessageRoutingInfo>();
            }
            routingInfoList.add(routingInfo);
          } else if (endElement.getName().getLocalPart()
              .equals("dtl_value")) {
            // The detail is built only when dtl_value closes, so a dtl_name with no following
            // dtl_value never produces a detail.
            ribMessageRoutingInfoDetail = RibMessagesFactory
                .createRibMessageRoutingInfoDetail(detailName,
                    detailValue);
            if (routingInfo != null)
              routingInfo.addDetail(ribMessageRoutingInfoDetail);
            ribMessageRoutingInfoDetail = null;
            // Clearing both parts stops the next detail from inheriting this one; a later detail
            // with only dtl_value gets a null name.
            detailName = null;
            detailValue = null;
          }
        }
      }  
    } catch (XMLStreamException e) {
      // The message carries the whole input text after a newline.
      throw new IllegalArgumentException("Unable to parse routing info xml." +
        "\n" + routingInfosXmlAsString, e);
    }

    return routingInfoList;
  }

  /**
   * Any event that is not character data, such as an end tag, counts as empty text.
   */
  private static String textOf(XMLEvent xmlEvent) {
    return xmlEvent.isCharacters() ? xmlEvent.asCharacters().getData() : "";
  }
  
  public static void main(String[] args) {
    
    String routingInfoString =
      "<RoutingInfos>\n" +
      "<routingInfo>\n" +
      "<name>facility_type</name>\n" +
      "<value>PROD</value>\n" +
      "</routingInfo>\n" +
      "<routingInfo>\n" +
      "<name>to_phys_loc</name>\n" +
      "<value>77</value>\n" +
      "<detail><dtl_name>to_phys_loc_type</dtl_name>\n" +
      "<dtl_value>W</dtl_value>\n" +
      "</detail>\n" +
      "<detail><dtl_name>xyz</dtl_name>\n" +
      "<dtl_value>abc</dtl_value>\n" +
      "</detail></routingInfo></RoutingInfos>\n";
    
      
    List<RibMessageRoutingInfo> rinfos = unmarshallRoutingInfos(routingInfoString);
    // For the sample, this loop prints two routing infos: the second has name to_phys_loc, value
    // 77 and two details.
    for (RibMessageRoutingInfo ri: rinfos) {
      String riStr = ri.toStringXML();
      System.out.println("Routing Info after unmarshall = " + riStr);
      
    }
    
    System.out.println("Done.");
  }

}
