/*
 * Defines a fixed set of timestamp event constants, each holding a numeric id, the text written to
 * the log, and two flags: one marks the end of a collaboration and one marks a type to be
 * processed right away. Static fields are created in the order they appear, so every constant
 * exists before the static block runs. That block first hands the class to the base class's
 * registration and then fills a reverse map from log text to constant using the collection the
 * base class returns. Callers look constants up by field name through the base class or by log
 * text through the map. isEndCollab and isProcessNow read the flags, and any type that ends a
 * collaboration also counts as process-now.
 */
package com.norvivan.rib.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class defines KNOWN timing types that can be put into log
 * files for later analysis.  This class simulates an enumerated type.
 * It also contains some logText attributes, plus a method to provide
 * a lookup from logText to the enum constant for reverse lookup.
 */
public class TimestampType extends TypesafeEnumWithLookup
{
	private static final String VERSION_STR =
		"$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/TimestampType.java,v 1.8 2008/02/29 10:01:23 jdoe Exp $";
	/**
	 * Numeric identity of the type and the only value equals compares; the ids given below skip
	 * some numbers, so it is not usable as an ordinal or array index.
	 */
	private int id;
	/**
	 * Marks a type that closes a collaboration; only the three- and four-argument constructors set
	 * it, and when set it also makes isProcessNow return true.
	 */
	private boolean endCollab;
	/**
	 * Marks a type for immediate processing even when it does not end a collaboration; only the
	 * four-argument constructor can set it.
	 */
	private boolean processNow;
	/**
	 * Text written for this type, also used as the key of the reverse lookup map.
	 */
	private String logText;

	/**
	 * Reverse lookup from log text to constant; it stays null until the static block runs after
	 * all constants below exist, so getConstantByLogText only works once class initialization has
	 * finished.
	 */
	private static Map<java.lang.String, TimestampType> enumsByLogText;

	/* Primary sequence of events for processing pub messages along with subsequent event(s) */
	public static final TimestampType STARTPUB = new TimestampType(0, "start publication event process");
	public static final TimestampType B4GETNXT = new TimestampType(1, "b4 getnxt");
	public static final TimestampType AFTGETNXT = new TimestampType(2, "after getnxt");
	public static final TimestampType B4MSGPUB = new TimestampType(3, "b4 message pub ejb call");
	public static final TimestampType AFTMSGPUB = new TimestampType(4, "after message pub ejb call");
	/**
	 * The three-argument form sets only endCollab, so for ENDPUBY both isEndCollab and
	 * isProcessNow return true.
	 */
	public static final TimestampType ENDPUBY =
		new TimestampType(5, "end publication event processed", true);
	public static final TimestampType ENDPUBN =
		new TimestampType(6, "end pub collaboration, no events to process", true);
	public static final TimestampType ENDPUBERR =
		new TimestampType(7, "end pub collaboration, error encountered", true);

	/* Alternate publication event sequences processing */
	public static final TimestampType STARTTAFR = new TimestampType(8, "start TAFR process");
	public static final TimestampType B4TAFRPUB = new TimestampType(9, "b4 pub message");
	/**
	 * With endCollab false and processNow true, isEndCollab returns false while isProcessNow
	 * returns true.
	 */
	public static final TimestampType AFTTAFRPUB =
		new TimestampType(10, "after pub message", false, true);
	public static final TimestampType ENDTAFRY =
		new TimestampType(11, "end of TAFR process", true);
	public static final TimestampType ENDTAFRN =
		new TimestampType(12, "end of TAFR, message dropped", true);

	/* Primary subscription event sequences */
	public static final TimestampType STARTSUB = new TimestampType(13, "start subscription event process");
	public static final TimestampType B4HOSP = new TimestampType(14, "b4 error hospital check");
	public static final TimestampType AFTHOSP = new TimestampType(15, "after error hospital check");
	public static final TimestampType B4HOSPINSERT = new TimestampType(16, "b4 error hospital insertion");
	public static final TimestampType AFTHOSPINSERT = new TimestampType(17, "after error hospital insertion");
	public static final TimestampType B4CONSUME = new TimestampType(18, "b4 consume call");
	public static final TimestampType AFTCONSUME = new TimestampType(19, "after consume call");
	public static final TimestampType ENDSUBY = new TimestampType(20, "end subscription event processed", true);
	public static final TimestampType ENDSUBN = new TimestampType(21, "end subscription event processed, ????", true);
	public static final TimestampType ENDCOLLABGEN=new TimestampType(22, "", true);
	
	public static final TimestampType START_XML_BIND_SUB_RIB_MDB = new TimestampType(23, "start xml bind rib mdb");
	public static final TimestampType START_XML_BIND_SUB_RIB_CONS = new TimestampType(24, "start xml bind rib application consume");
	public static final TimestampType B4_XML_BIND_SUB_GET_CMD = new TimestampType(25, "b4 xml bind get subscribe command");
	public static final TimestampType AFT_XML_BIND_SUB_GET_CMD = new TimestampType(26, "after xml bind get subscribe command");
	public static final TimestampType START_XML_BIND_SUB_APP_EXE=new TimestampType(27, "start xml bind application inject");
	public static final TimestampType END_XML_BIND_SUB_APP_EXE=new TimestampType(28, "end xml bind application inject");
	public static final TimestampType START_XML_BIND_SUB_MDB_EXE=new TimestampType(29, "start xml bind mdb execute");
	public static final TimestampType END_XML_BIND_SUB_MDB_EXE_Y=new TimestampType(30, "end xml bind mdb execute, event processed");
	public static final TimestampType END_XML_BIND_SUB_MDB_EXE_N=new TimestampType(31, "end xml bind mdb execute, ????");
	public static final TimestampType END_XML_BIND_SUB_RIB_CONS_Y = new TimestampType(32, "end xml bind rib application consume, event processed", false, true);
	public static final TimestampType END_XML_BIND_SUB_RIB_CONS_N = new TimestampType(33, "end xml bind rib application consume, ????", false, true);
	public static final TimestampType END_XML_BIND_SUB_RIB_MDB_Y = new TimestampType(34, "end xml bind rib mdb, event processed", true);
	public static final TimestampType END_XML_BIND_SUB_RIB_MDB_N = new TimestampType(35, "end xml bind rib mdb, ????", true);
	
	public static final TimestampType START_XML_BIND_PUB_APP = new TimestampType(36, "start xml bind rib publish application");	
	public static final TimestampType END_XML_BIND_PUB_APP_Y=new TimestampType(37, "end xml bind rib application, event processed", true);
	public static final TimestampType END_XML_BIND_PUB_APP_N=new TimestampType(38, "end xml bind rib application, ????", true);
	public static final TimestampType B4_XML_BIND_PUB_GET_CMD = new TimestampType(39, "b4 xml bind get publish command");
	public static final TimestampType AFT_XML_BIND_PUB_GET_CMD = new TimestampType(40, "after xml bind get publish command");
	public static final TimestampType B4_XML_BIND_PUB_CMD_EXE=new TimestampType(41, "b4 xml bind execute publish command");
	public static final TimestampType AFT_XML_BIND_PUB_CMD_EXE=new TimestampType(42, "after xml bind execute publish command");
	public static final TimestampType START_XML_BIND_PUB_RIB = new TimestampType(43, "start xml bind rib");
	public static final TimestampType END_XML_BIND_PUB_RIB_Y=new TimestampType(44, "after xml bind rib, event processed");
	public static final TimestampType END_XML_BIND_PUB_RIB_N=new TimestampType(45, "after xml bind rib, ????");
	public static final TimestampType START_XML_BIND_PUB_RIB_EJB=new TimestampType(46, "start xml bind rib ejb");
	public static final TimestampType END_XML_BIND_PUB_RIB_EJB_Y=new TimestampType(47, "after xml bind rib ejb, event processed");
	public static final TimestampType END_XML_BIND_PUB_RIB_EJB_N=new TimestampType(48, "after xml bind rib ejb, ????");	

	/* Special processing related timings */
	public static final TimestampType OPENLOG =
		new TimestampType(49, "TimingsLog.openLog, new file open");
	public static final TimestampType MESSAGE_FAMILY_TYPE =
		new TimestampType(50, "Message Family and Type");

	/* For publication Tafr processing*/
	public static final TimestampType B4_TAFR_UNMARSHALL =
		new TimestampType(51, "before Tafr Unmarshall");
	public static final TimestampType AFT_TAFR_UNMARSHALL =
		new TimestampType(52, "after Tafr Unmarshall");
	public static final TimestampType B4_TAFR_MARSHALL =
		new TimestampType(53, "before Tafr Marshall");
	public static final TimestampType AFT_TAFR_MARSHALL =
		new TimestampType(54, "after Tafr Marshall");

	/* For Custom-Transfom processing */
	public static final TimestampType B4RPPCC =
		new TimestampType(56, "b4 custom post-proccessing");
	public static final TimestampType AFTRPPCC =
		new TimestampType(57, "after custom post-proccessing");

	/* For RIB Benchmark xml capture */
	public static final TimestampType START_BENCHMARK_RIB_MDB =
		new TimestampType(58, "start benchmark rib mdb");
	public static final TimestampType END_BENCHMARK_RIB_MDB_Y =
		new TimestampType(59, "end benchmark rib mdb, event processed", true);
	public static final TimestampType END_BENCHMARK_RIB_MDB_N =
		new TimestampType(60, "end benchmark rib mdb, ????", true);
	public static final TimestampType START_BENCHMARK_INSERT_XML =
		new TimestampType(61, "start benchmark insert xml");
	public static final TimestampType END_BENCHMARK_INSERT_XML_Y =
		new TimestampType(62, "end benchmark insert xml, event processed");
	public static final TimestampType END_BENCHMARK_INSERT_XML_N =
		new TimestampType(63, "end benchmark insert xml, ????");
	public static final TimestampType START_BENCHMARK_PUBLISH_MESSAGES =
		new TimestampType(64, "start benchmark publish messages");
	public static final TimestampType END_BENCHMARK_PUBLISH_MESSAGES_Y =
		new TimestampType(65, "end benchmark publish messages, event processed");
	public static final TimestampType END_BENCHMARK_PUBLISH_MESSAGES_N =
		new TimestampType(66, "end benchmark publish messages, ????");

	/**
	 * Passing false explicitly behaves like the two-argument constructor: both flags stay false.
	 */
	public static final TimestampType START_XML_BIND_SUB_PROCESS_RIBMESSAGE =new TimestampType(67, "start xml bind rib Message processing", false);
	public static final TimestampType END_XML_BIND_SUB_PROCESS_MESSAGE_Y =new TimestampType(68, "end xml bind rib Message processed, event processed", false);
	public static final TimestampType END_XML_BIND_SUB_PROCESS_MESSAGE_N =new TimestampType(69, "end xml bind rib Message processed, ????", false);
	
	public static final TimestampType START_ONMESSAGE = new TimestampType(70, "start xml bind rib onMessage", false);
	/**
	 * Both flags are set, though isProcessNow would already be true from endCollab alone.
	 */
	public static final TimestampType END_ONMESSAGE = new TimestampType(71, "end xml bind rib onMessage", true, true);

	public static final TimestampType START_HOSP_DOMESSAGE =new TimestampType(72, "start error hospital");
	public static final TimestampType END_HOSP_DOMESSAGE_Y =new TimestampType(73, "end error hospital, message handled successfully");
	public static final TimestampType END_HOSP_DOMESSAGE_N =new TimestampType(74, "end error hospital, message processing failed");
	
	public static final TimestampType START_REAL_JMS_PUBLISH_EJB = new TimestampType(75, "start actual publish to jms");
	public static final TimestampType END_REAL_JMS_PUBLISH_EJB= new TimestampType(76,"end actual publish to jms done");
	
	//Sub Ejb call timings
	public static final TimestampType B4_SUBSCRIBE_EJB_CALL =	new TimestampType(79, "before message sub ejb call");
	public static final TimestampType AFT_SUBSCRIBE_EJB_CALL =
		new TimestampType(80, "after message sub ejb call");

	public static final TimestampType B4_INJECT_CALL =new TimestampType(81, "before message inject call");
	public static final TimestampType AFT_INJECT_CALL =new TimestampType(82, "after message inject call");
	
	//Tafring 
	public static final TimestampType STARTTAFRING = new TimestampType(83, "before Tafring of a message");
	public static final TimestampType ENDTAFRING = new TimestampType(84, "end Tafring of a message");
	
	static {
		// Static initializers run in textual order, so by this point every constant above has been
		// created and can be registered with the base class.
		addValidPublicStaticFinalFieldsToMap(TimestampType.class);
		// Must follow the registration call, because it reads the base class's collection of
		// constants back to build the log text map.
		addAllTimestampTypesToMapByLogText();
	}

	/**
	 * Two-argument form: both flags default to false.
	 */
	private TimestampType(int id, String logText)
	{
		this(id, logText, false, false);
	}
	/**
	 * Sets endCollab alone; processNow stays false.
	 */
	private TimestampType(int id, String logText, boolean endCollab)
	{
		this(id, logText, endCollab, false);
	}
	private TimestampType(int id, String logText, boolean endCollab, boolean processNow)
	{
		// Logs the version header at debug level once for every constant built, so class loading
		// emits one such line per constant.
		LOG.debug("$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/TimestampType.java,v 1.8 2008/02/29 10:01:23 jdoe Exp $");
		this.id = id;
		this.logText = logText;
		this.endCollab = endCollab;
		this.processNow = processNow;
	}
	public String getLogText()
	{
		return logText;
	}

	private static void addAllTimestampTypesToMapByLogText()
	{
		// The collection comes from the base class, and the loop below casts every element to
		// TimestampType, so an element of any other class would throw ClassCastException.
		Collection<TypesafeEnumWithLookup> enums = TypesafeEnumWithLookup.getTypesafeEnumConstantValuesFromMap();
		enumsByLogText = new HashMap<>(enums.size());
		for (Iterator<TypesafeEnumWithLookup> iter = enums.iterator(); iter.hasNext();)
		{
			TimestampType localEnum = (TimestampType) iter.next();
			// If two constants share the same log text, put replaces the earlier entry, so the
			// lookup returns whichever constant the iteration reaches last.
			enumsByLogText.put(localEnum.getLogText(), localEnum);
		}
	}

	/**
	 * Delegates the name lookup to the base class and casts the result to this type.
	 */
	public static TimestampType getConstantByName(java.lang.String name)
	{
		return (TimestampType) getConstant(name);
	}

	/**
	 * Returns null for any text that does not exactly match a constant's log text, since
	 * HashMap.get returns null for a missing key; matching is case-sensitive.
	 */
	static TimestampType getConstantByLogText(String logText)
	{
		return enumsByLogText.get(logText);
	}

	boolean isEndCollab()
	{
		return endCollab;
	}

	/**
	 * True when either flag is set: ENDPUBN (endCollab true) and AFTTAFRPUB (processNow true) both
	 * give true, while B4GETNXT, with neither flag set, gives false.
	 */
	boolean isProcessNow()
	{
		return endCollab || processNow;
	}

	/**
	 * This overloads rather than overrides Object.equals, so collections that call equals(Object)
	 * never reach it; two types match when their ids are equal, and a null argument throws
	 * NullPointerException.
	 */
	boolean equals(TimestampType tt)
	{
		return tt.id == id;
	}

}
