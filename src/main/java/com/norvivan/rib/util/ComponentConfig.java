package com.norvivan.rib.util;

import java.util.ArrayList;
import java.util.List;

import oracle.retail.integration.framework.service.util.ConfigUtils;
import oracle.retail.rib.common.exception.RetailConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ComponentConfig 
 */

public final class ComponentConfig {

    //********************************************************************
    // private section
    //********************************************************************

    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/ComponentConfig.java,v 1.22 2010/05/20 22:21:43 devuser1 Exp $";
    
    //********************************************************************
    // protected section
    //********************************************************************

    /**
      * Logger for this class
      */
    protected final Logger LOG =
        LoggerFactory.getLogger(getClass());
  
    //********************************************************************
    // Constants section
    //********************************************************************

    public static final String PLSQL_API_XML_SUFFIX = "-plsql-api.xml";

    private static final String NAME_ATTR = "name";
    private static final String INDEX_ATTR = "index";
    private static final String ADAPTORCLASSDEF_ELEM = "adaptorClassDef";
    private static final String CLASS_ELEM = "class";
    private static final String STOREDPROC_ELEM = "storedProc";
    private static final String SIGNATURE_ELEM = "signature";
    private static final String MESSAGEFAMILY_ELEM = "messageFamily";
    private static final String MESSAGETYPE_ELEM = "messageType";
    private static final String ORACLEOBJECT_ELEM = "oracleObject";
    private static final String OUTPARAMETER_ELEM = "outParameter";
    private static final String TYPE_ELEM = "type";
    private static final String VALUE_ELEM = "value";
    private static final String TOJAVAFIELD_ELEM = "toJavaField";
    private static final String USEFACILITYTYPE_ELEM = "useFacilityType";
    private static final String TRANSLATORCLASS_ELEM = "translatorClass";
    private static final String REPUBMSGTYPE_ELEM = "rePubMessageType";
    private static final String REPUBOOTYPE_ELEM = "rePubOracleObjectType";
    private static final String USEDCDESTID_ELEM = "useDCDestID";
    private static final String CUSTOM_PLUGIN_ELEM = "customPlugin";

    //********************************************************************
    // Instance variable section
    //********************************************************************
    private String configFile;
    private Element adaptorClassDefElement;
    private String adaptorClassDefName;

    //********************************************************************
    // Method section
    //********************************************************************

  /**
   * This method gets the childrens for a particular element
   * If no childrens could be found it returns an empty list
   * @param Element element the parent Element
   * @param String childElementName name of the children elements
   * @return NodeList a list of children Elements for the given parent
   */ 

    private NodeList getChildrens(Element element, String childElementName) {
        // getElementsByTagName matches descendants at any depth, not only direct children, in
        // document order. It returns an empty NodeList when nothing matches.
        return element.getElementsByTagName(childElementName);
    }
  

  /**
   * This method finds the configuration for the given adaptorClassDef name
   * If no configuration could be found it throws an exception
   * @param String location the name of the adaptor class definition
   * @return Element the xml element for the given adaptor class defintion name
   */

  private Element findAdaptorClassDef(String location) {
    Element foundCollabConfig =null;
    NodeList adaptorClass = null;
	  // configFile must already be set, since this reads the whole file it names.
	  Element root = ConfigUtils.getXmlConfigAsW3CDocument(configFile).getDocumentElement();
	  adaptorClass = getChildrens(root, ADAPTORCLASSDEF_ELEM);
	  for (int i = 0; i < adaptorClass.getLength(); i++) {
	      Element adaptorClassElement = (Element) adaptorClass.item(i);
				String name = adaptorClassElement.getAttribute(NAME_ATTR);
	      // Find the collab definition
	      if (name.equals(location)) {
	          foundCollabConfig = adaptorClassElement;
	          break;
	      }
	  }

		// Throw exception if key not found
		if (foundCollabConfig == null) {
	      // The message uses adaptorClassDefName, which the constructor assigns before calling
	      // this lookup.
	      throw new RetailConfigurationException("Could not locate config for adaptorClassDef("+adaptorClassDefName+")",
	                                              configFile);
		}	
	
		return foundCollabConfig;
	}    
  //********************************************************************
  // PUBLIC section
  //********************************************************************


    /**
     * Constructor to get necessary configurations
     * @param String appName the name of the application
     * @param String AdapterClassDef the name of the adaptor class definition
     */
    public ComponentConfig(String appName,String adapterClassDef) {
        super();
        LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/ComponentConfig.java,v 1.22 2010/05/20 22:21:43 devuser1 Exp $");
        // Both fields must be assigned before findAdaptorClassDef runs, because it reads
        // configFile and names adaptorClassDefName in its error.
        adaptorClassDefName = adapterClassDef;
        // For example, appName "rib-rms" gives the file name "rib-rms-plsql-api.xml".
        configFile = appName+PLSQL_API_XML_SUFFIX;
        LOG.debug("Loading plsql api information from file("+configFile+").");
        // This throws RetailConfigurationException when no definition matches. Every getter
        // afterwards searches only below this element.
        adaptorClassDefElement = findAdaptorClassDef(adapterClassDef);
    }

    
    /**
     * Get the adaptor component class for the class definition
     */
	  public String getAdaptorComponentClassDef() {
	    // This takes the first <class> found anywhere below the definition, and throws when there
	    // is none.
	    Element adaptorCompClassConfig = getChild(adaptorClassDefElement, CLASS_ELEM);
	    checkRequiredTag(ADAPTORCLASSDEF_ELEM, CLASS_ELEM, adaptorCompClassConfig);  
	    return trim(adaptorCompClassConfig.getTextContent());
	  }

  /**
   * Gets the Element for the translated class for the given message family
   */   

  private Element getTranslatorClassNameElem(String family)
  {
      Element translatedClassElem =null;

      NodeList     familyConfigs = null;
      familyConfigs = getChildrens(adaptorClassDefElement, MESSAGEFAMILY_ELEM);
				     
      for (int i = 0; i < familyConfigs.getLength(); i++) {
          Element familyConfig = (Element) familyConfigs.item(i);
          String familyName = familyConfig.getAttribute(NAME_ATTR);
          // Family names are compared ignoring case, and the first matching family wins.
          if (familyName.equalsIgnoreCase(family)) {

          	translatedClassElem = getChild(familyConfig, TRANSLATORCLASS_ELEM);
              break;
          }
      }
      return translatedClassElem;
  }

	  /**
	   * Gets the stored procedure config for the given family
	   */	

    private Element getStoredProcConfig(String family) {
        Element storedProcConfig = null;

        NodeList     familyConfigs = null;
        familyConfigs = getChildrens(adaptorClassDefElement, MESSAGEFAMILY_ELEM);
				     
        for (int i = 0; i < familyConfigs.getLength(); i++) {
            Element familyConfig = (Element) familyConfigs.item(i);
            String familyName = familyConfig.getAttribute(NAME_ATTR);
            if (familyName.equalsIgnoreCase(family)) {

            	// This is the first <storedProc> under the family that is not inside a messageType.
            	// When there is none, the first <storedProc> at any depth is returned.
            	NodeList procs = getChildrens(familyConfig, STOREDPROC_ELEM);
            	for (int k = 0; k < procs.getLength() && storedProcConfig == null; k++) {
            	    Node p = procs.item(k).getParentNode();
            	    while (p != familyConfig && !MESSAGETYPE_ELEM.equals(p.getNodeName())) {
            	        p = p.getParentNode();
            	    }
            	    if (p == familyConfig) {
            	        storedProcConfig = (Element) procs.item(k);
            	    }
            	}
            	if (storedProcConfig == null) {
            	    storedProcConfig = getChild(familyConfig, STOREDPROC_ELEM);
            	}
                break;
            }
        }
        return storedProcConfig;
    } 
    
    /**
     * Gets the stored procedure config for the given family and type
     */	

      private Element getStoredProcConfig(String family, String type) {
          // The family-level storedProc is the default and is returned when no matching type
          // supplies its own. The result is null when neither exists.
          Element storedProcConfig = getStoredProcConfig(family);

          NodeList     familyConfigs = null;
          familyConfigs = getChildrens(adaptorClassDefElement, MESSAGEFAMILY_ELEM);
  				     
          for (int i = 0; i < familyConfigs.getLength(); i++) {
              Element familyConfig = (Element) familyConfigs.item(i);
              String familyName = familyConfig.getAttribute(NAME_ATTR);
              if (familyName.equalsIgnoreCase(family)) {
                 
                  NodeList typeConfigs;
                  typeConfigs = getChildrens(familyConfig, MESSAGETYPE_ELEM);
                 
                  for (int j = 0; j < typeConfigs.getLength(); j++) {

                      Element typeConfig = (Element) typeConfigs.item(j);
                      String typeName = typeConfig.getAttribute(NAME_ATTR);
                      if (typeName.equalsIgnoreCase(type)) {

                          Element storedProcConfigMsgType = getChild(typeConfig, STOREDPROC_ELEM);

                          // A matching type without its own storedProc does not end the scan, so a
                          // later messageType with the same name can still supply one.
                          if (storedProcConfigMsgType != null) {
                             
                              storedProcConfig = storedProcConfigMsgType;
                              return storedProcConfig;
                          }
                      }
                  }
              }
          }

          return storedProcConfig;
      }
	  

    /**
     * Method to get stored procedure signature based on message family
     */

    public String getStoredProcSignature(String family) {
				String storedProcSignature = null;
        
        // Get the stored proc map for the given family
				Element storedProcConfig = getStoredProcConfig(family);
        
				if (storedProcConfig != null) {
				    // A storedProc without a <signature> child throws NullPointerException here.
				    // The text is returned untrimmed.
				    storedProcSignature = getChild(storedProcConfig, SIGNATURE_ELEM).getTextContent();
				}
        
        return storedProcSignature;
    }
   
    /**
     * Method to get custom plugin class name per storedProc section message family
     */

    public String getCustomPluginClass(String family) {
        String customClassName = null;
        // Get the stored proc map for the given family
        Element storedProcConfig = getStoredProcConfig(family);
        
        if (storedProcConfig != null) {
            Element customPluginElement = getChild(storedProcConfig, CUSTOM_PLUGIN_ELEM);
            if (customPluginElement != null) {
                // getAttribute returns an empty string, not null, when customPlugin has no class
                // attribute. The result is null only when there is no customPlugin element.
                customClassName = customPluginElement.getAttribute("class");
            } 
        }
        return customClassName;  
    }
    /**
     * Method to get stored procedure signature based on message family and message type
     * If no stored procedure information is found for the message type it will
     * default to the family configuration
     */

    public String getStoredProcSignature(String family, String type) {
        String storedProcSignature = getStoredProcSignature(family);
        
        // When no type-level storedProc exists, this returns the family config again, so the
        // result is the family signature, trimmed.
        Element storedProcConfig = getStoredProcConfig(family, type);

        if (storedProcConfig != null) {
           	String storedProcSignatureMsgType = trim(getChild(storedProcConfig, SIGNATURE_ELEM).getTextContent());

            if (storedProcSignatureMsgType != null) {
                storedProcSignature = storedProcSignatureMsgType;
            }
        }
        
        return storedProcSignature;
    }
   
    /**
     * Gets the Translator class for the given message family
     */   

    public String getTranslatorClassName(String family)
    {
	   	String xLatedClassName = null;
	   	Element translatedClassElem = getTranslatorClassNameElem(family);
	   	if (translatedClassElem != null) {
	   		xLatedClassName = trim(translatedClassElem.getTextContent());
	   	}
	   	return xLatedClassName;
	}

    /**
      * Returns the out parameter count for the given message family
      * @param String family message family 
      * @return int length of the out parameter List
      */  
	
				public int getOutParameterCount(String family) {
			// The family must have a storedProc, because a null config fails in getChildren. The
			// overload taking a type returns 0 instead.
			Element config = getStoredProcConfig(family);
	    NodeList outParameterConfigs = getChildren(config, OUTPARAMETER_ELEM);
	    return outParameterConfigs.getLength();
	}

		  private NodeList getChildren(Element element, String childElemenName) {
        return element.getElementsByTagName(childElemenName);
		  }
  
    /**
     * Returns the out parameter count for the given message family and type
     * @param String family message family
     * @param String type message type
     * @return int length of the out parameter List
     */  
  
    public int getOutParameterCount(String family, String type) {

        Element config = getStoredProcConfig(family, type);
        // A missing configuration counts as zero out parameters.
        if (config == null) {
            return 0;
        }
        NodeList outParameterConfigs = getChildren(config, OUTPARAMETER_ELEM);

        return outParameterConfigs.getLength();
    }

    /**
     * Returns the indicies for all the out parameters for the given family
     * @param String family message family
     * @return int[] indices for all the out parameters
     */  
	  
    public int[] getOutParameterIndicies(String family) {
        Element config = getStoredProcConfig(family);
        NodeList outParmList = getChildren(config, OUTPARAMETER_ELEM);
        // Indices keep document order and are not sorted. For example, index attributes "3" then
        // "1" give {3, 1}.
        int[] indicies = new int[outParmList.getLength()];
        for (int i = 0; i < outParmList.getLength(); ++i) {
            Element outParameterConfig = (Element) outParmList.item(i);
            try {
                // A missing index attribute reads as an empty string. That fails parsing and is
                // reported as a configuration error.
                indicies[i] = Integer.parseInt(outParameterConfig
                    .getAttribute(INDEX_ATTR));
            } catch (NumberFormatException nfe) {
                throw new RetailConfigurationException("Wrong type for index",
                                                        configFile,
                                                        nfe);
            }
        }
        return indicies;
    }
    
    /**
     * Returns the indicies for all the out parameters for the given family and type
     * @param String family message family
     * @param String type message type
     * @return int[] indices for all the out parameters
     */  
  
    public int[] getOutParameterIndicies(String family, String type) {
        Element config = getStoredProcConfig(family, type);
        if (config == null) {
            // An empty array is returned, not null, so callers can loop without a check.
            return new int[0];
        }
        NodeList outParmList = getChildren(config, OUTPARAMETER_ELEM);
        int[] indicies = new int[outParmList.getLength()];
        for (int i = 0; i < outParmList.getLength(); ++i) {
            Element outParameterConfig = (Element) outParmList.item(i);
            try {
                indicies[i] = Integer.parseInt(outParameterConfig
                    .getAttribute(INDEX_ATTR));
            } catch (NumberFormatException nfe) {
                throw new RetailConfigurationException("Wrong type for index",
                                                        configFile,
                                                        nfe);
            }
        }
        return indicies;
    }    
    
    /**
     * Returns the out parameter type based on index parm for a given family
     * @param String family message family
     * @param int index index of the for which the type needs to be found
     * @return String out parameter type
     */  
	  
    public String getOutParameterType(String family, int index) {
      String outParameterType = null;
        Element config = getStoredProcConfig(family);
	      NodeList outParameterConfigs = getChildrens(config, OUTPARAMETER_ELEM);
	      for (int i = 0; i < outParameterConfigs.getLength(); ++i) {
	          Element outParameterConfig = (Element) outParameterConfigs.item(i);
	          try {
	              // Every outParameter scanned before the match must have a numeric index. The
	              // first one with an equal index wins, and the result is null when none matches.
	              if (Integer.parseInt(outParameterConfig
	                              .getAttribute(INDEX_ATTR)) == index) {
	                  Element outParameterTypeElem = getChild(
	                  																	outParameterConfig,
			                                                    TYPE_ELEM);
	                  // The matched outParameter must contain <type> with a nested <value>, or a
	                  // NullPointerException follows.
	                  outParameterType = trim(getChild(outParameterTypeElem, VALUE_ELEM).getTextContent());
	                  break;
	              }
	          } catch (NumberFormatException nfe) {
	          			throw new RetailConfigurationException("Wrong type for index",
	                                                      configFile,
	                                                      nfe);
	          }
	      }
	      return outParameterType;
	  }
    
    /**
     * Returns the out parameter type name based on index parm for a given family
     * @param String family message family
     * @param int index index of the for which the type needs to be found
     * @return String out parameter type
     */  
    
    public String getOutParameterTypeName(String family, int index) {
      String outParameterType = null;
        Element config = getStoredProcConfig(family);
        NodeList outParameterConfigs = getChildrens(config, OUTPARAMETER_ELEM);
        for (int i = 0; i < outParameterConfigs.getLength(); ++i) {
            Element outParameterConfig = (Element) outParameterConfigs.item(i);
            try {
                if (Integer.parseInt(outParameterConfig
                                .getAttribute(INDEX_ATTR)) == index) {
                    Element outParameterTypeElem = getChild(
                    																	outParameterConfig,
		                                                      TYPE_ELEM);
                    // NAME_ATTR is used here as a tag name, so this reads the text of a nested
                    // <name> element under <type>, not an attribute.
                    outParameterType = trim(getChild(outParameterTypeElem, NAME_ATTR).getTextContent());
                    break;
                }
            } catch (NumberFormatException nfe) {
          			throw new RetailConfigurationException("Wrong type for index",
                                                      configFile,
                                                      nfe);
            }
        }
        return outParameterType;
    } 

    /**
     * Returns the out parameter type based on index parm for a given family and type
     * @param String family message family
     * @param String type message type
     * @param int index index of the for which the type needs to be found
     * @return String out parameter type
     */  
  
    public String getOutParameterType(String family, String type, int index) {
      String outParameterType = null;
        // This lookup may return the family-level storedProc when the type has none of its own. A
        // null result makes getChildrens throw.
        Element config = getStoredProcConfig(family, type);
          NodeList outParameterConfigs = getChildrens(config, OUTPARAMETER_ELEM);
          for (int i = 0; i < outParameterConfigs.getLength(); ++i) {
              Element outParameterConfig = (Element) outParameterConfigs.item(i);
              try {
                  if (Integer.parseInt(outParameterConfig
                                  .getAttribute(INDEX_ATTR)) == index) {
                      Element outParameterTypeElem = getChild(
                      																	outParameterConfig,
                                                          TYPE_ELEM);
                      outParameterType = trim(getChild(outParameterTypeElem, VALUE_ELEM).getTextContent());
                      break;
                  }
              } catch (NumberFormatException nfe) {
            			throw new RetailConfigurationException("Wrong type for index",
                                                         configFile,
                                                         nfe);
              }
          }
          return outParameterType;
      }

      /**
       * Returns the out parameter type name based on index parm for a given family and type
       * @param String family message family
       * @param String type message type
       * @param int index index of the for which the type needs to be found
       * @return String out parameter type
       */  
      
      public String getOutParameterTypeName(String family, String type, int index) {
        String outParameterType = null;
          Element config = getStoredProcConfig(family, type);
          NodeList outParameterConfigs = getChildrens(config, OUTPARAMETER_ELEM);
          for (int i = 0; i < outParameterConfigs.getLength(); ++i) {
              Element outParameterConfig = (Element) outParameterConfigs.item(i);
              try {
                  if (Integer.parseInt(outParameterConfig
                                  .getAttribute(INDEX_ATTR)) == index) {
                      Element outParameterTypeElem = getChild(
                      																	outParameterConfig,
                                                          TYPE_ELEM);
                      outParameterType = trim(getChild(outParameterTypeElem,NAME_ATTR).getTextContent());
                      break;
                  }
              } catch (NumberFormatException nfe) {
                      throw new RetailConfigurationException("Wrong type for index",
                                                       configFile,
                                                       nfe);
              }
          }
          return outParameterType;
      }
      
    /**
     * Returns a List of out parameter fields based on the given index for the given family
     * @param String family message family
     * @param int index index of the for which the type needs to be found
     * @return List out parameter fields
     */  
	  
				public List<String> getOutParameterToJavaFields(String family, int index) 
	  {
	      List<String> outParameterJavaFields = new ArrayList<String>();
	      Element config = getStoredProcConfig(family);
	      NodeList outParameterConfigs = getChildrens(config, OUTPARAMETER_ELEM);
	  
	      for (int i = 0; i < outParameterConfigs.getLength(); ++i) {
	          Element outParameterConfig = (Element) outParameterConfigs.item(i);
	          try {
	              // There is no break, so toJavaField values from every outParameter with this
	              // index are collected in document order. Every index is parsed, so any
	              // non-numeric one throws.
	              if (Integer.parseInt(outParameterConfig
	                              .getAttribute(INDEX_ATTR)) == index) {
	                  NodeList javaFieldOutParameters = getChildrens(
														  																outParameterConfig,
														                                      TOJAVAFIELD_ELEM);
	                  for (int j = 0; j < javaFieldOutParameters.getLength(); ++j) {
	                      Element javaField =
	                          (Element) javaFieldOutParameters.item(j);
	                      outParameterJavaFields.add(trim(javaField.getTextContent()));
	                  }
	              }
	          } catch (NumberFormatException nfe) {
	              throw new RetailConfigurationException("Wrong type for index",
	                                                      configFile,
	                                                      nfe);
	          }
	      }
	      return outParameterJavaFields;
	  }
  
    /**
     * Returns a List of out parameter fields based on the given index for the given family and type
     * @param String family message family
     * @param String type message type
     * @param int index index of the for which the type needs to be found
     * @return List out parameter fields
     */  
  
    public List<String> getOutParameterToJavaFields(String family, String type, int index) {
        List<String> outParameterJavaFields = new ArrayList<String>();
        Element config = getStoredProcConfig(family, type);
        NodeList outParameterConfigs = getChildrens(config, OUTPARAMETER_ELEM);

        for (int i = 0; i < outParameterConfigs.getLength(); ++i) {
            Element outParameterConfig = (Element) outParameterConfigs.item(i);
            try {
                if (Integer.parseInt(outParameterConfig
                                .getAttribute(INDEX_ATTR)) == index) {
                    NodeList javaFieldOutParameters = getChildrens(
                    																	outParameterConfig,
                                                          TOJAVAFIELD_ELEM);
                    for (int j = 0; j < javaFieldOutParameters.getLength(); ++j) {
                        Element javaField =
                            (Element) javaFieldOutParameters.item(j);
                        outParameterJavaFields.add(trim(javaField.getTextContent()));
                    }
                }
            } catch (NumberFormatException nfe) {
                throw new RetailConfigurationException("Wrong type for index",
                                                        configFile,
                                                        nfe);
            }
        }
        return outParameterJavaFields;
    }
  
    /**
     * Returns a List of all the message families from the configuration
     * @return List message families
     */  
	  
				public List<String> getMessageFamilies() {
				      List<String> families = new ArrayList<String>();

				      NodeList         familyConfigs = null;
				      familyConfigs = getChildrens(adaptorClassDefElement, MESSAGEFAMILY_ELEM);
				      for (int i = 0; i < familyConfigs.getLength(); i++) {
				          Element familyConfig = (Element) familyConfigs.item(i);
				          families.add(familyConfig.getAttribute(NAME_ATTR));
				      }
				      // This throws when there are no families. Names are not deduplicated, and a
				      // family without a name attribute adds an empty string.
				      if (families.size() <= 0)
				          throw new RetailConfigurationException("Could not find message families for adaptorClassDef("+adaptorClassDefName+")",
				                                                  configFile);
				      return families;
				  }
	  

    /**
     * Method to get the List of message types for the given message family
     * @param String family  message family
     * @return List message types
     */
	  
	public List<String> getMessageTypes(String family) {   
	      List<String> types = new ArrayList<String>();
	      NodeList     familyConfigs = null;
	      familyConfigs = getChildrens(adaptorClassDefElement, MESSAGEFAMILY_ELEM);
	      for (int i = 0; i < familyConfigs.getLength(); i++) {
           Element familyConfig = (Element) familyConfigs.item(i);
           // There is no break, so types from every family entry with this name are merged. An
           // unknown family gives an empty list, not an exception.
           if (familyConfig.getAttribute(NAME_ATTR).equalsIgnoreCase(family)) {
             NodeList typeConfigs = getChildrens(familyConfig, MESSAGETYPE_ELEM);
             for (int j = 0; j < typeConfigs.getLength(); j++) {
                 Element typeConfig = (Element) typeConfigs.item(j);
                 types.add(typeConfig.getAttribute(NAME_ATTR));
             }              
           }
	      }
	  return types;
	}
	  
    /**
     * Gets the oracle object name for a given message type
     * @param String family  message family
     * @type  String type  message type
     * @return String oracle object
     */
	  
	public String getOracleObject(String family, String type) {
			String oracleObject = null;
			NodeList  familyConfigs = getChildrens(adaptorClassDefElement, MESSAGEFAMILY_ELEM);
		
		    for (int i = 0; i < familyConfigs.getLength(); i++) {
		        Element familyConfig = (Element) familyConfigs.item(i);
		        if (familyConfig.getAttribute(NAME_ATTR).equalsIgnoreCase(family)) {
		          NodeList typeConfigs = getChildrens(familyConfig, MESSAGETYPE_ELEM);
		          for (int j = 0; j < typeConfigs.getLength(); j++) {
		              Element typeConfig = (Element) typeConfigs.item(j);
		              if (typeConfig.getAttribute(NAME_ATTR).equalsIgnoreCase(type)) {
		              	Element oracleObjectConfig = getChild(typeConfig, ORACLEOBJECT_ELEM);
				      		  // The matched type must have an <oracleObject> child, or
				      		  // NullPointerException follows. The first matching type wins, and
				      		  // the result is null when none matches.
				      		  oracleObject = trim(oracleObjectConfig.getTextContent());
				      		  return oracleObject;
		              }
		          }              
		        }
		    }
		  return oracleObject;
	}
  
    /** 
     * A facility to validate that one of the mandatory tagged elements is present in the config
     */
	
    private void checkRequiredTag(String parentTagName,
                                   String childTagName, Element elem)
            throws RetailConfigurationException {
        if (elem == null) {
            throw new RetailConfigurationException("<" + parentTagName
                    + "> tag requires nested <" + childTagName + "> tag",
                                                        configFile);
        }
    }
    
   /**
	* Gets the RePubMessageType class for the given message family.
	* If no value is found, return null. 
	* This is an optional XML config element
	*/   

	public String getRePubMessageType(String messageFamily)
	{
		String xLatedClassName = null;
		Element translatedClassElem = getRePubMessageTypeElem(messageFamily);
		if (translatedClassElem != null) {
		xLatedClassName = trim(translatedClassElem.getTextContent());
	 	}
	 	return xLatedClassName;
	}
	  
	/**
	 * Gets the RePubMessageType Element for the given message family
	 * If no elements are found, returns null
	 * This is an optional XML config element
	 */   

	private Element getRePubMessageTypeElem(String family)
	{ 
		Element translatedClassElem = null;
		NodeList     familyConfigs = null;
		familyConfigs = getChildrens(adaptorClassDefElement, MESSAGEFAMILY_ELEM);
		for (int i = 0; i < familyConfigs.getLength(); i++) {
			Element familyConfig = (Element) familyConfigs.item(i);
			// There is no break, so the last matching family's element wins.
			// getRePubOracleObjectTypeElem keeps the first match instead.
			if (familyConfig.getAttribute(NAME_ATTR).equalsIgnoreCase(family)) {
				translatedClassElem = getChild(familyConfig, REPUBMSGTYPE_ELEM);
			}
		}
	 return translatedClassElem;
	}  
	
	public String getRePubOracleObjectType(String messageFamily)
	{
		String xLatedClassName = null;
		Element translatedClassElem = getRePubOracleObjectTypeElem(messageFamily);
		if (translatedClassElem != null) {
			xLatedClassName = trim(translatedClassElem.getTextContent());
		}
		return xLatedClassName;
	}
	

	/**
	 * Gets the RePubOracleObjectType Element for the given message family
	 */   

	private Element getRePubOracleObjectTypeElem(String family)
	{
		Element translatedClassElem = null;     
		NodeList familyConfigs = getChildrens(adaptorClassDefElement, MESSAGEFAMILY_ELEM);
		
		for (int i = 0; i < familyConfigs.getLength(); i++) {
		    Element familyConfig = (Element) familyConfigs.item(i);
		    String familyName = familyConfig.getAttribute(NAME_ATTR);
		    if (familyName.equalsIgnoreCase(family)) {
	
		    	translatedClassElem = getChild(familyConfig, REPUBOOTYPE_ELEM);
		        // The first matching family wins.
		        break;
		    }
		}
	 return translatedClassElem;
	}  

  public boolean getUseFacilityType(String family) {
    boolean useFacilityType = false;
    Element config = getStoredProcConfig(family);
    // The family must have a storedProc, because getChild on a null config throws.
    Element useFacilityTypeConfig = getChild(config, USEFACILITYTYPE_ELEM);
    if (useFacilityTypeConfig != null)
      useFacilityType = Boolean.valueOf(trim(useFacilityTypeConfig.getTextContent())).booleanValue();
    return useFacilityType;
  }
  
  /**
	* Gets the useDCDestID flag (boolean) for the given family.
  	* If not specified, returns false. 
  	* This is an optional XML config element
	*/   
	
	public boolean getUseDCDestID(String family)
	{
		boolean useDCDestID = false;
		Element config = getStoredProcConfig(family);
		Element useDCDestIDConfig = getChild(config, USEDCDESTID_ELEM);
		if (useDCDestIDConfig != null) {
			// The same rule applies: only untrimmed text equal to "true", ignoring case, gives
			// true. A missing element gives false.
			useDCDestID = Boolean.valueOf(useDCDestIDConfig.getTextContent()).booleanValue();
		}
		return useDCDestID;
	}
	
	public String getConfigFile() {
		return configFile;
	}
    
    /**
     * Gets the first element with the given name below the parent element, or null if there is none
     */
	    private Element getChild(Element element, String elementName) {
	        // This returns the first match at any depth, not necessarily a direct child.
	        NodeList elements = element.getElementsByTagName(elementName);
	        if (elements.getLength() > 0) {	            
	        	return (Element) elements.item(0);
	        }
	        return null;
	    }  
	    
    /**
     * Trims the input if it is not null
     */
	    private String trim(String input) {
	        if (input != null) {
	            input = input.trim();
	        }
	        return input;
	    }
	    
	    public static void main(String[] arg) {
				 long startTime = System.currentTimeMillis();
				 ComponentConfig cc = PlsqlConfigApiFactory.getInstance().getComponentConfig("rib-rms","Alloc_pub");
				 for (int i = 0; i < 5000; i++) {}
				 long endTime = System.currentTimeMillis();
				 // Integer division drops the fraction, so 1999 ms prints as 1 second.
				 System.out.println("Time taken to parse ("+((endTime - startTime)/1000)+" seconds.)");
				 for (int i = 0; i < 5000; i++) { cc.getConfigFile();}

	    }
}
