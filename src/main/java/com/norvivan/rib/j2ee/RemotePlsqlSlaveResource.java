package com.norvivan.rib.j2ee;

import com.norvivan.rib.binding.subscriber.slave.PlsqlApplicationMessageInjectorServiceBean;
import com.norvivan.rib.collab.general.slave.RemotePlsqlPublisherComponentServiceBean;
import com.oracle.retail.integration.rib.remoteplsqlapplicationmessages.v1.RemotePlsqlApplicationMessage;

import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * The services web module's REST endpoints of the remote PL/SQL slave, resources/remoteplsql/getnext
 * and resources/remoteplsql/inject, that RemotePlsqlPublisherComponentClient and
 * PlsqlApplicationMessageInjectorClient call when destination.retail.appType is rest-app: each hands
 * the call to the slave's session bean, as its SOAP endpoint does.
 */
@Path("remoteplsql")
public class RemotePlsqlSlaveResource {

  /**
   * The next message of the adapter instance from GETNXT, as RemotePlsqlPublisherComponentServiceBean
   * gives it: status, type, payload, routing infos and business object id.
   */
  @POST
  @Path("getnext")
  @Produces(MediaType.APPLICATION_JSON)
  public RemotePlsqlApplicationMessage getNext(@QueryParam("appName") String appName,
      @QueryParam("adapterInstance") String adapterInstance, @QueryParam("maxChannelNumber") int maxChannelNumber)
      throws NamingException {
    Map<String, String> data = ((RemotePlsqlPublisherComponentServiceBean) new InitialContext()
        .lookup("java:app/rib-simEJB/RemotePlsqlPublisherComponentServiceBean"))
        .getNextDataFromPlsqlApi(appName, adapterInstance, maxChannelNumber);
    RemotePlsqlApplicationMessage message = new RemotePlsqlApplicationMessage();
    message.setStatusCode(data.get(RemotePlsqlPublisherComponentServiceBean.PLSQL_OUT_STATUS_CODE));
    message.setStatusMessage(data.get(RemotePlsqlPublisherComponentServiceBean.PLSQL_OUT_STATUS_MESSAGE));
    message.setType(data.get(RemotePlsqlPublisherComponentServiceBean.PLSQL_OUT_MESSAGE_TYPE));
    message.setPayloadXml(data.get(RemotePlsqlPublisherComponentServiceBean.PLSQL_OUT_PAYLOAD_STRING));
    message.setRoutingInfoXml(data.get(RemotePlsqlPublisherComponentServiceBean.PLSQL_OUT_ROUTING_INFO_STRING));
    message.setBusinessObjectId(data.get(RemotePlsqlPublisherComponentServiceBean.PLSQL_OUT_BUSINESS_OBJ_ID));
    return message;
  }

  /**
   * Hands the message (its family being the subscriber's adapter instance) to
   * PlsqlApplicationMessageInjectorServiceBean, which runs CONSUME.
   */
  @POST
  @Path("inject")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.TEXT_PLAIN)
  public String inject(RemotePlsqlApplicationMessage message) throws NamingException {
    return ((PlsqlApplicationMessageInjectorServiceBean) new InitialContext()
        .lookup("java:app/rib-simEJB/PlsqlApplicationMessageInjectorServiceBean"))
        .inject(message.getFamily(), message.getType(), message.getBusinessObjectId(), message.getPayloadXml(),
            message.getRoutingInfoXml());
  }
}
