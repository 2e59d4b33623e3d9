/*
 * Builds RIB message domain objects, either by unmarshalling XML or by having
 * RetailDomainObjectFactory construct them from a parameter-type array and a matching argument
 * array. XML can arrive as bytes, a File or a Reader. Files are opened as readers, and each reader
 * is re-encoded into an in-memory UTF-8 byte stream before an unmarshaller parses it. Parse
 * failures reach callers as RuntimeException with the original cause attached. The no-argument
 * create methods delegate to the full-argument overloads with nulls, and the class keeps no state
 * beyond its logger and version string.
 */
package com.norvivan.rib.domain.ribmessage.bo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Date;
import java.util.List;

import oracle.retail.integration.framework.common.service.RetailDomainObjectFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RibMessagesFactory {
    private static final String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/domain/ribmessage/bo/RibMessagesFactory.java,v 1.15 2010/04/30 21:03:00 builder Exp $";
    /**
     * Used for the version line at class load and for errors when unmarshalling a byte array.
     */
    private static Logger LOG = LoggerFactory.getLogger(RibMessagesFactory.class);    
    
    static {
        // Runs once when the class is loaded, so the version string is logged at debug level a
        // single time per class loader.
        LOG.debug( VERSION_STR );
    }
    
    
    //----------------------------------------
    // RibMessages Factory Methods
    //----------------------------------------
    
    /**
     * Returns RibMessages object.
     */
    public static RibMessages createRibMessages() {
        // The cast is required: a bare null would match the byte[], File, Reader and List
        // overloads equally, so the call would not compile. The cast picks the factory-backed List
        // overload.
        return createRibMessages((List) null);
    }
    
    /**
     * Returns RibMessages object corresponding to the xml stream.
     * Unexpected error while parsing xml results in RuntimeException
     * or any of its sub-class. 
     */
    public static RibMessages createRibMessages(byte[] utf8Bytes) {
        RibMessages rms = null;
        
        try {
            // Passing a null array makes the ByteArrayInputStream constructor throw
            // NullPointerException, which the catch below turns into the same RuntimeException as
            // a parse error.
            InputStream in = new ByteArrayInputStream(utf8Bytes);
            rms = new RibMessagesUnmarshaller().getRibMessages(in);
        }
        catch(Exception e) {
            // Logs before rethrowing, so the failure is recorded even if the caller discards the
            // unchecked exception; the cause is kept on both.
            LOG.error("Error: Unable to unmarshal RibMessages", e);
            throw new RuntimeException("Error: Unable to unmarshal RibMessages", e);
        }        
        
        return rms;
    }
    
    
    //----------------------------------------
    // RibMessage Factory Methods
    //----------------------------------------
    
    /**
     * Returns RibMessage object.
     */
    public static RibMessage createRibMessage() {
        // The seven nulls line up with family, type, messageData, customFlag and the routing-info,
        // failure and hospital-ref lists of the full overload.
        return createRibMessage(null, null, null, null, null, null, null);
    }
    
    /**
     * Returns RibMessage object.
     */
    public static RibMessage createRibMessage(File file) {
        RibMessage rm = null;
        FileReader f = null;
        BufferedReader br = null;
        
        try {
            // FileReader decodes with the platform default charset; getStreamFromReader then
            // re-encodes the decoded characters as UTF-8 for the unmarshaller.
            f = new FileReader(file);
            br = new BufferedReader(f);
            // The Reader overload already wraps parse errors in RuntimeException, so only a
            // failure to open the file has to be caught here.
            rm = createRibMessage(br);
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally {
            // Runs on success and failure alike. closeResource skips nulls, so if opening the file
            // failed, both still-null references are passed over quietly.
            closeResource(f);
            closeResource(br);
        }
        
        return rm;
    }
    
    /**
     * Returns RibMessages object.
     */
    public static RibMessages createRibMessages(File file) {
        RibMessages rm = null;
        FileReader f = null;
        BufferedReader br = null;
        
        try {
            f = new FileReader(file);
            br = new BufferedReader(f);
            // This catch takes every Exception, so a RuntimeException thrown by the Reader
            // overload is wrapped again, and callers see it as the cause of the outer exception.
            rm = createRibMessages(br);
        }
        catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally {
            closeResource(f);
            closeResource(br);
        }
        
        return rm;
    }
    
    /**
     * Returns RibMessage object for the xml in reader.
     * Unexpected error while parsing xml results in RuntimeException
     * or any of its sub-class. 
     */
    public static RibMessage createRibMessage(Reader reader) {
        RibMessage rm = null;
        InputStream in = null;
        
        try {
            in = getStreamFromReader(reader);
            // The whole reader has already been copied into memory, so the unmarshaller parses a
            // complete byte array rather than a live stream.
            rm = new RibMessageUnmarshaller().getRibMessage(in);
        }
        catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error: Unable to unmarshal RibMessage", e);
        }
        finally {
            // Only the in-memory stream built here is closed; the caller's reader is left open and
            // stays the caller's to close.
            closeResource(in);
        }
        
        return rm;
    }
    
    
    /**
     * Returns RibMessages object for the xml in reader.
     * Unexpected error while parsing xml results in RuntimeException
     * or any of its sub-class. 
     */
    public static RibMessages createRibMessages(Reader reader) {
        RibMessages rm = null;
        InputStream in = null;
        
        try {
            in = getStreamFromReader(reader);
            rm = new RibMessagesUnmarshaller().getRibMessages(in);
        }
        catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error: Unable to unmarshal RibMessages", e);
        }
        finally {
            closeResource(in);
        }
        
        return rm;
    }
    
    
    /**
     * Given a reader, return an inputStream for the same.
     */
    private static InputStream getStreamFromReader(Reader reader) 
    throws IOException {
        
        // Copies the reader one character at a time through a UTF-8 encoder into a growing byte
        // buffer. For example, the single char 'é' becomes the two bytes 0xC3 0xA9. An empty
        // reader yields a zero-length stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        
        //get data from reader
        int c = -1;
        while ((c=reader.read()) != -1) {
            writer.write(c);
        }
        // The writer buffers encoded bytes, so without this flush toByteArray could return a
        // truncated or empty array.
        writer.flush();
            
        return new ByteArrayInputStream(out.toByteArray());
        
    }
    
    
    //----------------------------------------
    // RibMessageRoutingInfo Factory Methods
    //----------------------------------------
    
    /**
     * Returns RibMessageRoutingInfo object.
     */
    public static RibMessageRoutingInfo createRibMessageRoutingInfo () {
        // The three nulls stand for the primary key, name and value.
        return createRibMessageRoutingInfo(null, null, null);
    }
    
    
    //----------------------------------------
    // RibMessageRoutingInfoDetail Factory Methods
    //----------------------------------------
    
    /**
     * Returns RibMessageRoutingInfoDetail object.
     */
    public static RibMessageRoutingInfoDetail createRibMessageRoutingInfoDetail() {
        // Yields a detail whose name and value are both null.
        return createRibMessageRoutingInfoDetail(null, null);
    }
    
    
    //----------------------------------------
    // RibMessageFailure Factory Methods
    //----------------------------------------
    
    /**
     * Returns RibMessageFailure object.
     */
    public static RibMessageFailure createRibMessageFailure() {
        // The four nulls stand for the primary key, time, location and description.
        return createRibMessageFailure(null, null, null, null);
    }
    
    
    
    //----------------------------------------
    // RibMessageHospitalRef Factory Methods
    //----------------------------------------
    
    /**
     * Returns RibMessageHospitalRef object.
     */
    public static RibMessageHospitalRef createRibMessageHospitalRef() {
        // The two nulls stand for the primary key and the hospital reference.
        return createRibMessageHospitalRef(null, null);
    }

    
    
    //----------------------------------------
    // Create methods for domain objects using RetailDomainObjectFactory
    //----------------------------------------
    
    public static RibMessages createRibMessages(java.util.List<RibMessage> ribMessages) {
        // The Class array selects which constructor signature the factory looks up, and the Object
        // array supplies its arguments. The two must stay aligned in order and length, as in every
        // factory call below.
        return (RibMessages)RetailDomainObjectFactory.getDefaultDomainObject(RibMessages.class, new Class[] {java.util.List.class}, new Object[] {ribMessages});
    }
            
    public static RibMessage createRibMessage(java.lang.String family, java.lang.String type, java.lang.String messageData, java.lang.String customFlag, java.util.List<RibMessageRoutingInfo> ribMessageRoutingInfos, java.util.List<RibMessageFailure> ribMessageFailures, java.util.List<RibMessageHospitalRef> ribMessageHospitalRefs) {
            
        // Seven types map to seven arguments in the same positions; reordering either array alone
        // would pass values to the wrong parameters.
        return (RibMessage)RetailDomainObjectFactory.getDefaultDomainObject(
                                                        RibMessage.class, 
                                                        new Class[] {java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.util.List.class, java.util.List.class, java.util.List.class}, 
                                                        new Object[] {family, type, messageData, customFlag, ribMessageRoutingInfos, ribMessageFailures, ribMessageHospitalRefs});
    }
            
    public static RibMessageRoutingInfo createRibMessageRoutingInfo(RibMessageRoutingInfoPrimaryKey comp_id, java.lang.String name, java.lang.String value) {
        
        // The composite key comes first, then the name and value strings, matching the declared
        // type order.
        return (RibMessageRoutingInfo)RetailDomainObjectFactory.getDefaultDomainObject(
        							RibMessageRoutingInfo.class, 
        							new Class[] {RibMessageRoutingInfoPrimaryKey.class, 
        										java.lang.String.class, 
        										java.lang.String.class}, 
        							new Object[] {comp_id, name, value});
    }
            
    public static RibMessageRoutingInfoDetail createRibMessageRoutingInfoDetail(java.lang.String name, java.lang.String value) {
        
    	// Unlike the other builders, this one asks the factory for the no-argument form and then
    	// fills the fields through setters. Null name or value is simply stored as given.
    	RibMessageRoutingInfoDetail rmrid = (RibMessageRoutingInfoDetail)RetailDomainObjectFactory.
    															getDefaultDomainObject(RibMessageRoutingInfoDetail.class, 
													        							new Class[] {}, 
													        							new Object[] {});
    	
    	rmrid.setDtlName(name);
    	rmrid.setDtlValue(value);
    	
    	return rmrid;
    }
            
    public static RibMessageFailure createRibMessageFailure(RibMessageFailurePrimaryKey comp_id, java.util.Date time, java.lang.String location, java.lang.String description) {
        
    	// The Date slot takes time, so its argument must stay in the second position to match
    	// java.util.Date.class.
    	return (RibMessageFailure)RetailDomainObjectFactory.
    							getDefaultDomainObject(RibMessageFailure.class, 
			        							new Class[] {RibMessageFailurePrimaryKey.class, 
			        										java.util.Date.class, 
			        										java.lang.String.class, 
			        										java.lang.String.class}, 
			        							new Object[] {comp_id, time, location, description});
    	
    }

    public static RibMessageHospitalRef createRibMessageHospitalRef( RibMessageHospitalRefPrimaryKey comp_id, java.lang.String hospitalRef) {
        // Two-argument signature: the composite key, then the reference string.
        return (RibMessageHospitalRef)RetailDomainObjectFactory.getDefaultDomainObject(RibMessageHospitalRef.class, new Class[] {RibMessageHospitalRefPrimaryKey.class,java.lang.String.class}, new Object[] {comp_id, hospitalRef});
    }
    
    
    /**
     * Closing is null-safe, and any close error is swallowed, so cleanup in a finally block never
     * replaces the exception or return value already in flight.
     */
    private static void closeResource(Closeable closeableResource) {
        try {
            if (closeableResource != null) {
                closeableResource.close();
            }
        }
        catch(Exception e) {
            // ignore failures while closing
        }
    }
    
}
