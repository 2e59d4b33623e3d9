// Stand-in for the retail application's REST injector: POST injector/inject takes an
// ApplicationMessage and stores it (204), or refuses a payload without an item (400); GET
// injector/ping answers 200.
package retailapp.injector;

import java.util.Collections;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import com.oracle.retail.integration.rib.applicationmessages.v1.ApplicationMessage;

@Path("injector")
public class RestInjector {

  @POST
  @Path("inject")
  @Consumes(MediaType.APPLICATION_XML)
  public Response inject(ApplicationMessage message) throws Exception {
    try {
      InjectedMessages.store("rest-app", message.getFamily(), message.getType(), message.getBusinessObjectId(),
          InjectedMessages.parse(message.getPayloadXml()));
      return Response.noContent().build();
    } catch (IllegalArgumentException e) {
      return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
    }
  }

  @GET
  @Path("ping")
  public String ping() {
    return "ping";
  }

  /** The JAX-RS application of the stand-in. */
  @ApplicationPath("resources")
  public static class InjectorApplication extends Application {
    @Override
    public Set<Class<?>> getClasses() {
      return Collections.<Class<?>>singleton(RestInjector.class);
    }
  }
}
