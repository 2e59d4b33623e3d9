package com.norvivan.rib.j2ee;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.MediaType;

/**
 * The services web module's REST resource resources/mdblistenerport/process that
 * J2eeCollabController.shutdownAdapter calls: it hands the request to MdbListenerPortCoreService
 * and answers "retValue=" and its result.
 */
@Path("mdblistenerport")
public class MdbListenerPortResource {

	@GET
	@Path("process")
	@Produces(MediaType.TEXT_PLAIN)
	public String process(@QueryParam("action") String action, @QueryParam("topicName") String topicName,
			@QueryParam("mdbName") String mdbName) {
		return "retValue=" + new MdbListenerPortCoreService().processRequest(action, topicName, mdbName);
	}

	/**
	 * The JAX-RS application of the services web module.
	 */
	@ApplicationPath("resources")
	public static class ServicesApplication extends Application {
		@Override
		public Set<Class<?>> getClasses() {
			return new HashSet<Class<?>>(Arrays.asList(MdbListenerPortResource.class, RemotePlsqlSlaveResource.class));
		}
	}
}
