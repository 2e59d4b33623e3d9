/*
 * Container singleton that, every five minutes on Kubernetes, looks up this node's scheduled
 * repave time and reacts as it nears. The node name comes from the nodeName environment variable
 * and is the key into a properties file whose value is an ISO local date-time. Inside the
 * notification lead time it publishes a formatted date in the static repavingDate. Inside the
 * shutdown lead time it stops all adapters, at most once per loaded class because a static flag is
 * never reset. The static repaveDate also feeds getRepaveCountDown.
 */
package com.norvivan.rib.util;

import com.oracle.retail.integration.common.k8s.RuntimeEnvironmentPlatform;
import com.oracle.retail.rib.management.SystemManagementServiceBean;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Properties;

import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.inject.Inject;

@Singleton
public class RepavingAlertServiceBean {

	@Inject
	SystemManagementServiceBean systemManagementServiceBean;
	private static final String REPAVE_HINTS_FILE_PATH = "/etc/repave-info/repavehints.properties";
	public static String repavingDate = null;
	public static LocalDateTime repaveDate;

	private static boolean adapterShutdownStarted = false;

	//run every 5 minutes
	@Schedule(hour="*", minute="*/5")
	public void repavePollRun() {
		// Cleared on every run, so the alert disappears once the entry is gone or outside the
		// window.
		repavingDate = null;

		log("******************Check if running on K8s**************");
		if (RuntimeEnvironmentPlatform.isRunningOnKubernetes()) {
			String nodeName = System.getenv("nodeName");
			log("******************Running on K8s******************");
			log("******************Getting Repaving information for node:" + nodeName + "******************");
			FileReader reader = null;
			DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
			String currentTime = LocalDateTime.now().format(formatter);
			repaveDate = null;
			LocalDateTime currentTimeISO8601 =  LocalDateTime.parse(currentTime, formatter);
			try {
				Properties prop = new Properties();
				reader = new FileReader(REPAVE_HINTS_FILE_PATH);
				prop.load(reader);
				String data = prop.getProperty(nodeName);
				if(null!=data){
					repaveDate =  LocalDateTime.parse(data, formatter);
					log("******************Repave date is:" + repaveDate + "******************");

					// Minutes from now to the repave, negative once it has passed; at 10:00 with a
					// repave at 10:45 this is 45, so a 60-minute alert lead shows it and a
					// 30-minute shutdown lead does not yet act.
					long timediff = ChronoUnit.MINUTES.between(currentTimeISO8601, repaveDate);
					int repaveAdapterShutdownLeadTime = RibProperties.getInstance().getAdapterShutdownRepaveLeadTime();
					int repaveAlertLeadTime = RibProperties.getInstance().getRepaveNotificationLeadTime();
					// Alerts only for a repave that is now or still ahead.
					if ((timediff<=repaveAlertLeadTime) && (timediff>=0)) {
						formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy HH:mm:ss"); 
						repavingDate = formatter.format(repaveDate) + " " + ZoneId.systemDefault();
					}
					// With no lower bound, a repave already past also triggers the shutdown.
					if ((timediff<=repaveAdapterShutdownLeadTime) && (!adapterShutdownStarted)){
						log("*****************adapter.shutdown.repave.lead.time is configured to:" + repaveAdapterShutdownLeadTime + "***************");
						log("**********************************time left for repaving is:" + timediff + "***************************************");
						log("**************************stopping all adapters**************************");
						systemManagementServiceBean.stopAllAdapters("all");
						adapterShutdownStarted = true;
					}
				}
			} catch (FileNotFoundException ex) {
				log(ex.getMessage());
				ex.printStackTrace();
			} catch (IOException ex) {
				log(ex.getMessage());
				ex.printStackTrace();		
			} catch (Exception ex) {
				log(ex.getMessage());
				ex.printStackTrace();
			}
			finally{
				try {
					if(reader != null) {
						reader.close();
					}
				} catch (IOException ex) {
					log(ex.getMessage());
				}
			}
		}
		else
		{
			log("******************Not Running on K8s******************");
			log("******************Repaving Alerts Disabled******************");
		}
	}

	/**
	 * Minutes from now until the repave date last read; negative once it has passed.
	 */
	public static long getRepaveCountDown() {
		return ChronoUnit.MINUTES.between(LocalDateTime.now(), repaveDate);
	}

	/**
	 * Writes to standard output rather than a logger.
	 */
	private void log(String log) {
		System.out.println(log);
	}
}
