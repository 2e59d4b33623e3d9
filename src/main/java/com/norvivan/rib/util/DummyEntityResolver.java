/*
 * Makes an XML parser see every external entity, such as a DTD, as empty text, so parsing goes on
 * without reading that file or URL. The parser calls resolveEntity once for each external
 * reference, and each call hands back a new InputSource with no content.
 */
package com.norvivan.rib.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Dictionary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DummyEntityResolver implements EntityResolver
{
   //**************************************************************************
   // Private section
   //**************************************************************************
   private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/DummyEntityResolver.java,v 1.5 2010/04/30 21:02:53 devuser1 Exp $";

   //**************************************************************************
   // Protected section
   //**************************************************************************
   /**
    * Logger for this class
    */
   protected final Logger LOG =
       LoggerFactory.getLogger(getClass());

   //**************************************************************************
   // Constructor section
   //**************************************************************************
   public DummyEntityResolver(EntityResolver entityResolver,
                              Dictionary<?, ?> parameters)
   {
       // Both constructor arguments are ignored and never stored; the only effect of construction
       // is this debug line.
       LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/DummyEntityResolver.java,v 1.5 2010/04/30 21:02:53 devuser1 Exp $");
   }

   //**************************************************************************
   // Method section
   //**************************************************************************
   /**
    * Method to implement interface EntityResolver.
    */
   public InputSource resolveEntity(String publicId, String systemId)
                                    throws SAXException, IOException
   {
      // The system id is kept on the source so the parser can still use it in messages and as a
      // base for relative references.
      InputSource retval = new InputSource(systemId);
      Reader dtd = new StringReader("");
      // Under SAX, a character stream takes precedence over the system id, so the parser reads
      // this empty string instead of opening the location.
      retval.setCharacterStream(dtd);
      return retval;
   }
}
//------------------------------------------------------------------------------
// End DummyEntityResolver
//------------------------------------------------------------------------------
