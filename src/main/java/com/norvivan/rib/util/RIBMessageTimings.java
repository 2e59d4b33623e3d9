package com.norvivan.rib.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RIBMessageTimings is the class that defines all the timings that are recorded 
 * for the beginning of a logging message to the end of that message
 */

public class RIBMessageTimings {
    /**
     * This string is read only by the constructor's debug log line.
     */
    private final static String VERSION_STR = "$Header: /u00/cvs_workarea/Integration/rib/Rib_Support/src/com/norvivan/rib/util/RIBMessageTimings.java,v 1.10 2009/07/22 17:06:56 devuser Exp $";
	
    /**
     * The logger is per instance and uses getClass(), so a subclass instance logs under the
     * subclass name.
     */
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    // all RIBMessageIntervals will be created here 
    final public static MessageIntervals pubMessageIntervals;
    /**
     * Each of these blank static finals must be assigned exactly once in the static block below,
     * or the class will not compile.
     */
    final public static MessageIntervals subMessageIntervals;
    final public static MessageIntervals tafrMessageIntervals;
    final public static MessageIntervals xbsubMessageIntervals;
    final public static MessageIntervals xbpubMessageIntervals;
    final public static MessageIntervals simsubMessageIntervals;
    final public static MessageIntervals benchmarkMessageIntervals;

    // flags which say whether an interval is type specific or not;
    // makes it easier to read
    private final static boolean TYPE_SPECIFIC = true;
    /**
     * These two constants are passed as the last constructor argument below, to make the calls
     * readable.
     */
    private final static boolean NOT_TYPE_SPECIFIC = false;

    static {
        // this portion of the static initializer starts the PUBLICATION side of TimestampIntervals

        // BEGIN BY BUILDING AN ARRAY OF TIMINGS WHICH BELONG TO A MESSAGE

        // time before the getNext call
        TimestampType[] pbg_start = { TimestampType.STARTPUB, TimestampType.AFTHOSPINSERT };
        // Two start timestamps are listed here. AFTHOSPINSERT is also the end timestamp of pihi
        // below, so the two intervals share that timestamp.
        TimestampType[] pbg_end = { TimestampType.B4GETNXT };
        // Everything in this static block runs once, when the class is initialized. If any
        // constructor or setKnownStatus call here throws, initialization fails with
        // ExceptionInInitializerError, and every later use of the class gets NoClassDefFoundError.
        TimingsIntervals pbg = new TimingsIntervals(TimingsType.PUB_B4_GETNXT_CALL, pbg_start, pbg_end, NOT_TYPE_SPECIFIC);

        // get the amount of time a message spends in the get next call
        TimestampType[] pig_start = { TimestampType.B4GETNXT };
        TimestampType[] pig_end = { TimestampType.AFTGETNXT };
        TimingsIntervals pig = new TimingsIntervals(TimingsType.PUB_TIME_IN_GETNXT_CALL, pig_start, pig_end, NOT_TYPE_SPECIFIC);

        // get the amount of time the message spends in an hospital call        
        TimestampType[] pih_start = { TimestampType.B4HOSP };
        TimestampType[] pih_end = { TimestampType.AFTHOSP };
        TimingsIntervals pih = new TimingsIntervals(TimingsType.PUB_IN_HOSP, pih_start, pih_end, TYPE_SPECIFIC);

        // get the amount of time the message spends in a hospital call to insert a message into a table        
        TimestampType[] pihi_start = { TimestampType.B4HOSPINSERT };
        TimestampType[] pihi_end = { TimestampType.AFTHOSPINSERT };
        TimingsIntervals pihi = new TimingsIntervals(TimingsType.PUB_IN_HOSP_INSERT, pihi_start, pihi_end, TYPE_SPECIFIC);

        // get the amount of time the message spends in a publisher's publish() method
        TimestampType[] pis_start = { TimestampType.B4MSGPUB };
        TimestampType[] pis_end = { TimestampType.AFTMSGPUB };
        TimingsIntervals pis = new TimingsIntervals(TimingsType.PUB_TIME_IN_EJB_PUBLISH_CALL, pis_start, pis_end, NOT_TYPE_SPECIFIC);

        // get the total time the publication was in the system (from the beginning to the end)
        TimestampType[] ptic_start = { TimestampType.STARTPUB };
        // These are the same three end timestamps as pub_enders. A new publication end timestamp
        // would need adding to both arrays to keep them matching.
        TimestampType[] ptic_enders = { TimestampType.ENDPUBERR, TimestampType.ENDPUBN, TimestampType.ENDPUBY };
        TimingsIntervals ptic = new TimingsIntervals(TimingsType.PUB_TOTAL_PUBLISH_TIME, ptic_start, ptic_enders, NOT_TYPE_SPECIFIC);

        // get the time spent in the real JMS publish EJB
        TimestampType[] prj_starters = { TimestampType.START_REAL_JMS_PUBLISH_EJB };
        // The same START/END_REAL_JMS_PUBLISH_EJB pair is used by trj on the TAFR side; only the
        // TimingsType tells the two intervals apart.
        TimestampType[] prj_enders = { TimestampType.END_REAL_JMS_PUBLISH_EJB };
        TimingsIntervals prj = new TimingsIntervals(TimingsType.PUB_TIME_IN_REAL_JMS_PUBLISH_EJB, prj_starters, prj_enders,
                NOT_TYPE_SPECIFIC);

        // NOW, FILL IN THE MESSAGE_ENDERS AND CALL THE MESSAGEINTERVALS CONSTRUCTOR
        TimestampType[] pub_enders = { TimestampType.ENDPUBERR, TimestampType.ENDPUBN, TimestampType.ENDPUBY };
        // An interval built above but left out of this array never becomes part of
        // pubMessageIntervals.
        TimingsIntervals[] pub_intervals = { pbg, pig, pih, pihi, pis, ptic, prj };
        pubMessageIntervals = new MessageIntervals(pub_enders, pub_intervals);
        // Each of the three publication end timestamps gets its own status string; NO_MESSAGE is
        // the one status the subscription side does not have.
        pubMessageIntervals.setKnownStatus("SUCCESS", TimestampType.ENDPUBY);
        pubMessageIntervals.setKnownStatus("FAILURE", TimestampType.ENDPUBERR);
        pubMessageIntervals.setKnownStatus("NO_MESSAGE", TimestampType.ENDPUBN);

        // this portion of the static initializer starts the SUBSCRIPTION side of TimestampIntervals

        // get the time the message spends in the hospital
        TimestampType[] sih_start = { TimestampType.B4HOSP };
        // The hospital interval can end on either AFTHOSP or AFTHOSPINSERT, and sbc below starts
        // on those same two timestamps.
        TimestampType[] sih_enders = { TimestampType.AFTHOSP, TimestampType.AFTHOSPINSERT };
        TimingsIntervals sih = new TimingsIntervals(TimingsType.SUB_IN_HOSP, sih_start, sih_enders, NOT_TYPE_SPECIFIC);

        // get the amount of time between the first hospital call and the first consume call
        TimestampType[] sbc_start = { TimestampType.AFTHOSP, TimestampType.AFTHOSPINSERT };
        // sbc is marked TYPE_SPECIFIC, unlike the sih interval just before it.
        TimestampType[] sbc_enders = { TimestampType.B4CONSUME };
        TimingsIntervals sbc = new TimingsIntervals(TimingsType.SUB_B4_CONSUME, sbc_start, sbc_enders, TYPE_SPECIFIC);

        // get the amount of time the message spends in EJB consume() methods
        TimestampType[] sic_start = { TimestampType.B4CONSUME };
        TimestampType[] sic_enders = { TimestampType.AFTCONSUME };
        TimingsIntervals sic = new TimingsIntervals(TimingsType.SUB_TIME_IN_CONSUME_CALL, sic_start, sic_enders, NOT_TYPE_SPECIFIC);

        // get the amount of time the message spends in the message publication
        TimestampType[] simp_start = { TimestampType.B4MSGPUB };
        TimestampType[] simp_enders = { TimestampType.AFTMSGPUB };
        TimingsIntervals simp = new TimingsIntervals(TimingsType.SUB_IN_MSG_PUB, simp_start, simp_enders, TYPE_SPECIFIC);

        // get the amount of time after the message publication
        TimestampType[] samp_start = { TimestampType.AFTMSGPUB };
        TimestampType[] samp_enders = { TimestampType.ENDSUBN, TimestampType.ENDSUBY };
        TimingsIntervals samp = new TimingsIntervals(TimingsType.SUB_AFTER_MSG_PUB, samp_start, samp_enders, NOT_TYPE_SPECIFIC);

        // the amount of time spent in post processing
        TimestampType[] pp_start = { TimestampType.B4RPPCC };
        TimestampType[] pp_end = { TimestampType.AFTRPPCC };
        TimingsIntervals pp = new TimingsIntervals(TimingsType.POST_PROCESS, pp_start, pp_end, NOT_TYPE_SPECIFIC);

        // get the total time the subscription spent in the system
        TimestampType[] stic_start = { TimestampType.STARTSUB };
        // These are the same two end timestamps as sub_enders, so the two arrays must be changed
        // together.
        TimestampType[] stic_enders = { TimestampType.ENDSUBN, TimestampType.ENDSUBY };
        TimingsIntervals stic = new TimingsIntervals(TimingsType.SUB_TOTAL_SUBSCRIBE_TIME, stic_start, stic_enders, NOT_TYPE_SPECIFIC);

        // get the total time spent in the subscribe ejb code
        TimestampType[] sec_start = { TimestampType.B4_SUBSCRIBE_EJB_CALL };
        TimestampType[] sec_end = { TimestampType.AFT_SUBSCRIBE_EJB_CALL };
        TimingsIntervals sec = new TimingsIntervals(TimingsType.SUB_TIME_IN_EJB_SUBSCRIBE_CALL, sec_start, sec_end, NOT_TYPE_SPECIFIC);

        // get the total time spent in the inject call
        TimestampType[] sti_start = { TimestampType.B4_INJECT_CALL };
        TimestampType[] sti_end = { TimestampType.AFT_INJECT_CALL };
        TimingsIntervals sti = new TimingsIntervals(TimingsType.SUB_TIME_IN_INJECT_CALL, sti_start, sti_end, NOT_TYPE_SPECIFIC);

        // NOW, FILL IN THE MESSAGE_ENDERS AND CALL THE MESSAGEINTERVALS CONSTRUCTOR
        TimestampType[] sub_enders = { TimestampType.ENDSUBN, TimestampType.ENDSUBY };
        // There are nine intervals here, including pp, sec and sti, which have no counterpart on
        // the publication side.
        TimingsIntervals[] sub_intervals = { sih, sbc, sic, simp, samp, pp, stic, sec, sti };
        subMessageIntervals = new MessageIntervals(sub_enders, sub_intervals);
        // ENDSUBN is mapped to FAILURE here, while on the publication side ENDPUBN is mapped to
        // NO_MESSAGE.
        subMessageIntervals.setKnownStatus("SUCCESS", TimestampType.ENDSUBY);
        subMessageIntervals.setKnownStatus("FAILURE", TimestampType.ENDSUBN);

        // this portion of the static initializer starts the TAFR side of TimestampIntervals

        // get the total time spent between the start of the tafr and the publisher
        TimestampType[] tbt_start = { TimestampType.STARTTAFR };
        TimestampType[] tbt_enders = { TimestampType.B4TAFRPUB };
        TimingsIntervals tbt = new TimingsIntervals(TimingsType.TAFR_B4_TAFRPUB, tbt_start, tbt_enders, NOT_TYPE_SPECIFIC);

        // get the total time spent in the publisher
        TimestampType[] tit_start = { TimestampType.B4TAFRPUB };
        TimestampType[] tit_enders = { TimestampType.AFTTAFRPUB };
        TimingsIntervals tit = new TimingsIntervals(TimingsType.TAFR_IN_TAFRPUB, tit_start, tit_enders, NOT_TYPE_SPECIFIC);

        // get the total time spent marshalling the message string
        TimestampType[] tmarsht_start = { TimestampType.B4_TAFR_MARSHALL };
        TimestampType[] tmarsht_enders = { TimestampType.AFT_TAFR_MARSHALL };
        TimingsIntervals tmarsht = new TimingsIntervals(TimingsType.TAFR_MARSHALL_TAFRPUB, tmarsht_start, tmarsht_enders, NOT_TYPE_SPECIFIC);

        // get the total time spent unmarshalling the message string
        TimestampType[] tunmarsht_start = { TimestampType.B4_TAFR_UNMARSHALL };
        TimestampType[] tunmarsht_enders = { TimestampType.AFT_TAFR_UNMARSHALL };
        TimingsIntervals tunmarsht = new TimingsIntervals(TimingsType.TAFR_UNMARSHALL_TAFRPUB, tunmarsht_start, tunmarsht_enders, NOT_TYPE_SPECIFIC);

        // get the total time spent after the publisher
        TimestampType[] tat_start = { TimestampType.AFTTAFRPUB };
        TimestampType[] tat_enders = { TimestampType.ENDTAFRN, TimestampType.ENDTAFRY };
        TimingsIntervals tat = new TimingsIntervals(TimingsType.TAFR_AFTER_TAFRPUB, tat_start, tat_enders, NOT_TYPE_SPECIFIC);

        // get the total time the tafr message spends in the system
        TimestampType[] ttic_start = { TimestampType.STARTTAFR };
        // These end timestamps are the same as tafr_enders and tat_enders; all three arrays must
        // list the same pair.
        TimestampType[] ttic_enders = { TimestampType.ENDTAFRN, TimestampType.ENDTAFRY };
        TimingsIntervals ttic = new TimingsIntervals(TimingsType.TAFR_TOTAL_MSGPROCESS_TIME, ttic_start, ttic_enders, NOT_TYPE_SPECIFIC);

        // get the total time spent in the tafr EJB call
        TimestampType[] ttec_start = { TimestampType.STARTTAFRING };
        TimestampType[] ttec_enders = { TimestampType.ENDTAFRING };
        TimingsIntervals ttec = new TimingsIntervals(TimingsType.TAFR_TIME_IN_EJB_CALL, ttec_start, ttec_enders, NOT_TYPE_SPECIFIC);

        // get the time spent in the real JMS publish EJB
        TimestampType[] trj_starters = { TimestampType.START_REAL_JMS_PUBLISH_EJB };
        // This pair is shared with prj on the publication side; see the comment there.
        TimestampType[] trj_enders = { TimestampType.END_REAL_JMS_PUBLISH_EJB };
        TimingsIntervals trj = new TimingsIntervals(TimingsType.TAFR_TIME_IN_REAL_JMS_PUBLISH_EJB, trj_starters, trj_enders,
                NOT_TYPE_SPECIFIC);

        // NOW, FILL IN THE MESSAGE_ENDERS AND CALL THE MESSAGEINTERVALS CONSTRUCTOR
        TimestampType[] tafr_enders = { TimestampType.ENDTAFRN, TimestampType.ENDTAFRY };
        // The array order differs from the build order above: tunmarsht comes before tmarsht.
        TimingsIntervals[] tafr_intervals = { tbt, tit, tunmarsht, tmarsht, tat, ttic, ttec, trj };
        tafrMessageIntervals = new MessageIntervals(tafr_enders, tafr_intervals);
        tafrMessageIntervals.setKnownStatus("SUCCESS", TimestampType.ENDTAFRY);
        tafrMessageIntervals.setKnownStatus("FAILURE", TimestampType.ENDTAFRN);

        // this portion of the static initializer starts the XML BIND SUB side of TimestampIntervals

        // get the total dropoff time of all the xmlBind subscribe messages in the ribmdb
        TimestampType[] xbstm_start = { TimestampType.START_XML_BIND_SUB_RIB_MDB };
        TimestampType[] xbstm_enders = {TimestampType.END_XML_BIND_SUB_RIB_MDB_Y, TimestampType.END_XML_BIND_SUB_RIB_MDB_N};
        TimingsIntervals xbstm = new TimingsIntervals(TimingsType.XML_BIND_SUB_TOT_MDB, xbstm_start, xbstm_enders, NOT_TYPE_SPECIFIC);

        // get the difference between the end of the rib consumer and the end of the ribmdb
        TimestampType[] xbsem_starters = { TimestampType.END_XML_BIND_SUB_RIB_CONS_Y, TimestampType.END_XML_BIND_SUB_RIB_CONS_N };
        TimestampType[] xbsem_enders = { TimestampType.END_XML_BIND_SUB_RIB_MDB_Y, TimestampType.END_XML_BIND_SUB_RIB_MDB_N };
        TimingsIntervals xbsem = new TimingsIntervals(TimingsType.XML_BIND_SUB_END_MDB, xbsem_starters, xbsem_enders,
                NOT_TYPE_SPECIFIC);

        // get the time from the getCommand call to the end of the mdb execution
        TimestampType[] xbsirc_start = { TimestampType.B4_XML_BIND_SUB_GET_CMD };
        // Either the Y or the N end of MDB execution closes this interval. xbsiae and xbsaae use
        // the same pair.
        TimestampType[] xbsirc_enders = { TimestampType.END_XML_BIND_SUB_MDB_EXE_Y,
                TimestampType.END_XML_BIND_SUB_MDB_EXE_N };

        TimingsIntervals xbsirc = new TimingsIntervals(TimingsType.XML_BIND_SUB_IN_RIB_CONS, xbsirc_start, xbsirc_enders,
                NOT_TYPE_SPECIFIC);

        // get the time between when the mdb and the consumer return
        TimestampType[] xbsaae_starters = { TimestampType.END_XML_BIND_SUB_MDB_EXE_Y, TimestampType.END_XML_BIND_SUB_MDB_EXE_N };
        TimestampType[] xbsaae_enders = { TimestampType.END_XML_BIND_SUB_RIB_CONS_Y,
                TimestampType.END_XML_BIND_SUB_RIB_CONS_N };
        // This is one of four TYPE_SPECIFIC intervals in the XML-bind subscription group; the rest
        // are not.
        TimingsIntervals xbsaae = new TimingsIntervals(TimingsType.XML_BIND_SUB_AFT_APP_EXE, xbsaae_starters, xbsaae_enders,
                TYPE_SPECIFIC);

        // get the total time spent in the mdb execution
        TimestampType[] xbsiae_start = { TimestampType.START_XML_BIND_SUB_MDB_EXE };
        TimestampType[] xbsiae_enders = { TimestampType.END_XML_BIND_SUB_MDB_EXE_Y,
                TimestampType.END_XML_BIND_SUB_MDB_EXE_N };
        TimingsIntervals xbsiae = new TimingsIntervals(TimingsType.XML_BIND_SUB_IN_MDB_EXE, xbsiae_start, xbsiae_enders,
                TYPE_SPECIFIC);

        // get the total time spent in the application execution
        TimestampType[] xbsagc_start = { TimestampType.START_XML_BIND_SUB_APP_EXE };
        TimestampType[] xbsagc_enders = { TimestampType.END_XML_BIND_SUB_APP_EXE };
        TimingsIntervals xbsagc = new TimingsIntervals(TimingsType.XML_BIND_SUB_IN_APP_EXE, xbsagc_start, xbsagc_enders,
                TYPE_SPECIFIC);

        // now the time spent in an xmlBind Subscribe's inner getCommand code
        TimestampType[] xbsigc_start = { TimestampType.B4_XML_BIND_SUB_GET_CMD };
        TimestampType[] xbsigc_enders = { TimestampType.AFT_XML_BIND_SUB_GET_CMD };
        TimingsIntervals xbsigc = new TimingsIntervals(TimingsType.XML_BIND_SUB_IN_GET_CMD, xbsigc_start, xbsigc_enders,
                TYPE_SPECIFIC);

        // get the time between the start of the ribmdb and the start of the rib consumer
        TimestampType[] xbsbm2_start = { TimestampType.START_XML_BIND_SUB_RIB_MDB };
        TimestampType[] xbsbm2_enders = { TimestampType.START_XML_BIND_SUB_RIB_CONS };
        TimingsIntervals xbsbm2 = new TimingsIntervals(TimingsType.XML_BIND_SUB_BEG_MDB, xbsbm2_start, xbsbm2_enders,
                NOT_TYPE_SPECIFIC);

        // get the time between messages (but only in xmlBindSubscribe messages)
        TimestampType[] xbsbm_start = { TimestampType.ENDCOLLABGEN };
        // Like xbpbm, sim_bc and bbm, this "between messages" interval starts on ENDCOLLABGEN.
        TimestampType[] xbsbm_enders = { TimestampType.START_XML_BIND_SUB_RIB_MDB };
        TimingsIntervals xbsbm = new TimingsIntervals(TimingsType.XML_BIND_SUB_BETWEEN_MSG, xbsbm_start, xbsbm_enders,
                NOT_TYPE_SPECIFIC);

        // Only the two RIB MDB end timestamps are message enders here.
        TimestampType[] xbsub_enders = { TimestampType.END_XML_BIND_SUB_RIB_MDB_Y, TimestampType.END_XML_BIND_SUB_RIB_MDB_N };
        TimingsIntervals[] xbsub_intervals = { xbsbm, xbsbm2, xbsigc, xbsagc, xbsiae, xbsaae, xbsirc, xbsem, xbstm };
        xbsubMessageIntervals = new MessageIntervals(xbsub_enders, xbsub_intervals);
        // Statuses are also registered for the consumer and MDB-execution end timestamps, not only
        // for the two message enders. "SUCCESS" and "FAILURE" are each bound to three different
        // timestamps.
        xbsubMessageIntervals.setKnownStatus("SUCCESS", TimestampType.END_XML_BIND_SUB_RIB_MDB_Y);
        xbsubMessageIntervals.setKnownStatus("FAILURE", TimestampType.END_XML_BIND_SUB_RIB_MDB_N);
        xbsubMessageIntervals.setKnownStatus("SUCCESS", TimestampType.END_XML_BIND_SUB_RIB_CONS_Y);
        xbsubMessageIntervals.setKnownStatus("FAILURE", TimestampType.END_XML_BIND_SUB_RIB_CONS_N);
        xbsubMessageIntervals.setKnownStatus("SUCCESS", TimestampType.END_XML_BIND_SUB_MDB_EXE_Y);
        xbsubMessageIntervals.setKnownStatus("FAILURE", TimestampType.END_XML_BIND_SUB_MDB_EXE_N);

        // this portion of the static initializer starts the XML BIND PUB side of TimestampIntervals

        // time between messages (only for xmlBind publications)
        TimestampType[] xbpbm_start = { TimestampType.ENDCOLLABGEN };
        TimestampType[] xbpbm_end = { TimestampType.START_XML_BIND_PUB_APP };
        TimingsIntervals xbpbm = new TimingsIntervals(TimingsType.XML_BIND_PUB_BETWEEN_MSG, xbpbm_start, xbpbm_end, NOT_TYPE_SPECIFIC);

        // get the total time the publication was in the application code
        TimestampType[] xbpta_start = { TimestampType.START_XML_BIND_PUB_APP };
        TimestampType[] xbpta_enders = { TimestampType.END_XML_BIND_PUB_APP_Y, TimestampType.END_XML_BIND_PUB_APP_N };
        TimingsIntervals xbpta = new TimingsIntervals(TimingsType.XML_BIND_PUB_TOT_APP, xbpta_start, xbpta_enders, NOT_TYPE_SPECIFIC);

        // get the total time the publication spent from the getCommand call to the end of the rib publish
        TimestampType[] xbpip_start = { TimestampType.B4_XML_BIND_PUB_GET_CMD };
        TimestampType[] xbpip_enders = { TimestampType.END_XML_BIND_PUB_RIB_Y, TimestampType.END_XML_BIND_PUB_RIB_N };
        TimingsIntervals xbpip = new TimingsIntervals(TimingsType.XML_BIND_PUB_IN_PUB, xbpip_start, xbpip_enders, NOT_TYPE_SPECIFIC);

        // get the time between the start of the application and the getCommand call
        TimestampType[] xbpba_start = { TimestampType.START_XML_BIND_PUB_APP };
        TimestampType[] xbpba_end = { TimestampType.B4_XML_BIND_PUB_GET_CMD };
        TimingsIntervals xbpba = new TimingsIntervals(TimingsType.XML_BIND_PUB_BEG_APP, xbpba_start, xbpba_end, NOT_TYPE_SPECIFIC);

        // now the time spent in an xmlBind Publish's inner getCommand code
        TimestampType[] xbpigc_start = { TimestampType.B4_XML_BIND_PUB_GET_CMD };
        TimestampType[] xbpigc_end = { TimestampType.AFT_XML_BIND_PUB_GET_CMD };
        TimingsIntervals xbpigc = new TimingsIntervals(TimingsType.XML_BIND_PUB_IN_GET_CMD, xbpigc_start, xbpigc_end, NOT_TYPE_SPECIFIC);

        // get the time between the getCommand call and the ribPublish Call
        TimestampType[] xbpbp_start = { TimestampType.AFT_XML_BIND_PUB_GET_CMD };
        TimestampType[] xbpbp_end = { TimestampType.START_XML_BIND_PUB_RIB };
        TimingsIntervals xbpbp = new TimingsIntervals(TimingsType.XML_BIND_PUB_B4_PUB, xbpbp_start, xbpbp_end, NOT_TYPE_SPECIFIC);

        // get the time between the ribPublish Call and the exe of the command
        TimestampType[] xbpbgce_start = { TimestampType.START_XML_BIND_PUB_RIB };
        TimestampType[] xbpbgce_end = { TimestampType.B4_XML_BIND_PUB_CMD_EXE };
        TimingsIntervals xbpbgce = new TimingsIntervals(TimingsType.XML_BIND_PUB_B4_CMD_EXE, xbpbgce_start, xbpbgce_end, NOT_TYPE_SPECIFIC);

        // now the time spent in an xmlBind Publish's command Execution
        TimestampType[] xbpice_start = { TimestampType.B4_XML_BIND_PUB_CMD_EXE };
        TimestampType[] xbpice_end = { TimestampType.AFT_XML_BIND_PUB_CMD_EXE };
        TimingsIntervals xbpice = new TimingsIntervals(TimingsType.XML_BIND_PUB_IN_CMD_EXE, xbpice_start, xbpice_end, NOT_TYPE_SPECIFIC);

        // get the time between the exe of the command and the publish EJB call
        TimestampType[] xbpbe_start = { TimestampType.AFT_XML_BIND_PUB_CMD_EXE };
        TimestampType[] xbpbe_end = { TimestampType.START_XML_BIND_PUB_RIB_EJB };
        TimingsIntervals xbpbe = new TimingsIntervals(TimingsType.XML_BIND_PUB_B4_EJB, xbpbe_start, xbpbe_end, NOT_TYPE_SPECIFIC);

        // get the amount of time a message spends in the publish EJB
        TimestampType[] xbpie_start = { TimestampType.START_XML_BIND_PUB_RIB_EJB };
        TimestampType[] xbpie_enders = { TimestampType.END_XML_BIND_PUB_RIB_EJB_Y, TimestampType.END_XML_BIND_PUB_RIB_EJB_N };
        TimingsIntervals xbpie = new TimingsIntervals(TimingsType.PUB_XML_BIND_IN_XAPUBLISH_EJB_CALL, xbpie_start, xbpie_enders,
                NOT_TYPE_SPECIFIC);

        // the amount of time after the publish EJB
        TimestampType[] xbpae_starters = { TimestampType.END_XML_BIND_PUB_RIB_EJB_Y, TimestampType.END_XML_BIND_PUB_RIB_EJB_N };
        TimestampType[] xbpae_enders = { TimestampType.END_XML_BIND_PUB_RIB_Y, TimestampType.END_XML_BIND_PUB_RIB_N };
        TimingsIntervals xbpae = new TimingsIntervals(TimingsType.PUB_XML_BIND_AFT_EJB, xbpae_starters, xbpae_enders, NOT_TYPE_SPECIFIC);

        // time between the end of the rib publish and the end of the application
        TimestampType[] xbpea_starters = { TimestampType.END_XML_BIND_PUB_RIB_Y, TimestampType.END_XML_BIND_PUB_RIB_N };
        TimestampType[] xbpea_enders = { TimestampType.END_XML_BIND_PUB_APP_Y, TimestampType.END_XML_BIND_PUB_APP_N };
        TimingsIntervals xbpea = new TimingsIntervals(TimingsType.XML_BIND_PUB_END_APP, xbpea_starters, xbpea_enders, NOT_TYPE_SPECIFIC);

        // NOW, FILL IN THE MESSAGE_ENDERS AND CALL THE MESSAGEINTERVALS CONSTRUCTOR
        TimestampType[] xbpub_enders = { TimestampType.END_XML_BIND_PUB_APP_Y, TimestampType.END_XML_BIND_PUB_APP_N };
        // There are twelve intervals here, in the order they were built above.
        TimingsIntervals[] xbpub_intervals = { xbpbm, xbpta, xbpip, xbpba, xbpigc, xbpbp, xbpbgce, xbpice, xbpbe, xbpie,
                xbpae, xbpea };

        xbpubMessageIntervals = new MessageIntervals(xbpub_enders, xbpub_intervals);

        // As on the subscription side, the status strings are each bound to three end timestamps:
        // the application, RIB publish and EJB ones.
        xbpubMessageIntervals.setKnownStatus("SUCCESS", TimestampType.END_XML_BIND_PUB_APP_Y);
        xbpubMessageIntervals.setKnownStatus("FAILURE", TimestampType.END_XML_BIND_PUB_APP_N);
        xbpubMessageIntervals.setKnownStatus("SUCCESS", TimestampType.END_XML_BIND_PUB_RIB_Y);
        xbpubMessageIntervals.setKnownStatus("FAILURE", TimestampType.END_XML_BIND_PUB_RIB_N);
        xbpubMessageIntervals.setKnownStatus("SUCCESS", TimestampType.END_XML_BIND_PUB_RIB_EJB_Y);
        xbpubMessageIntervals.setKnownStatus("FAILURE", TimestampType.END_XML_BIND_PUB_RIB_EJB_N);

        // this portion of the static initializer starts the SIM SUBSCRIPTION side of TimestampIntervals
        TimestampType[] sim_bc_start = { TimestampType.ENDCOLLABGEN };
        TimestampType[] sim_bc_end = { TimestampType.START_ONMESSAGE };

        TimingsIntervals sim_bc = new TimingsIntervals(TimingsType.SIM_SUB_BETWEEN_ONMESSAGE, sim_bc_start, sim_bc_end, NOT_TYPE_SPECIFIC);

        TimestampType[] sim_onmsg_start = { TimestampType.START_ONMESSAGE };
        TimestampType[] sim_onmsg_enders = { TimestampType.END_ONMESSAGE };

        TimingsIntervals sim_onmsg = new TimingsIntervals(TimingsType.SIM_SUB_ON_MESSAGE, sim_onmsg_start, sim_onmsg_enders, NOT_TYPE_SPECIFIC);

        TimestampType[] sim_xa_setup_starters = { TimestampType.START_ONMESSAGE };
        // Setup ends either when RIB message processing starts or at the N end of message
        // processing, so a failure before processing starts still closes the interval.
        TimestampType[] sim_xa_setup_enders = { TimestampType.START_XML_BIND_SUB_PROCESS_RIBMESSAGE,
                TimestampType.END_XML_BIND_SUB_PROCESS_MESSAGE_N };

        TimingsIntervals sim_xa_setup = new TimingsIntervals(TimingsType.SIM_XA_SETUP, sim_xa_setup_starters, sim_xa_setup_enders,
                NOT_TYPE_SPECIFIC);

        TimestampType[] sim_proc_msg_starters = { TimestampType.START_XML_BIND_SUB_PROCESS_RIBMESSAGE };
        TimestampType[] sim_proc_msg_enders = { TimestampType.END_XML_BIND_SUB_PROCESS_MESSAGE_Y,
                TimestampType.END_XML_BIND_SUB_PROCESS_MESSAGE_N };

        TimingsIntervals sim_proc_msg = new TimingsIntervals(TimingsType.SIM_PROCESS_MESG, sim_proc_msg_starters, sim_proc_msg_enders,
                NOT_TYPE_SPECIFIC);

        TimestampType[] hosp_doMsg_start = { TimestampType.START_HOSP_DOMESSAGE };
        TimestampType[] hosp_doMsg_enders = { TimestampType.END_HOSP_DOMESSAGE_Y, TimestampType.END_HOSP_DOMESSAGE_N };

        TimingsIntervals hosp_doMsg = new TimingsIntervals(TimingsType.ERROR_HOSP_DO_MESSAGE, hosp_doMsg_start, hosp_doMsg_enders,
                NOT_TYPE_SPECIFIC);

        TimestampType[] sim_unmarshall_start = { TimestampType.START_XML_BIND_SUB_PROCESS_RIBMESSAGE };
        // This interval closes at START_HOSP_DOMESSAGE, which is also the start of hosp_doMsg.
        TimestampType[] sim_unmarshall_enders = { TimestampType.START_HOSP_DOMESSAGE };

        TimingsIntervals sim_unmarshall = new TimingsIntervals(TimingsType.SIM_UNMARSHALL_RIBMESSAGES, sim_unmarshall_start, sim_unmarshall_enders,
                NOT_TYPE_SPECIFIC);

        TimestampType[] sim_unmarshall_payload_start = { TimestampType.START_XML_BIND_SUB_MDB_EXE };
        TimestampType[] sim_unmarshall_payload_enders = { TimestampType.START_XML_BIND_SUB_APP_EXE };

        TimingsIntervals sim_unmarshall_payload = new TimingsIntervals(TimingsType.SIM_UNMARSHALL_PAYLOAD, sim_unmarshall_payload_start,
                sim_unmarshall_payload_enders, NOT_TYPE_SPECIFIC);

        // Commit is measured only after the Y end of the hospital doMessage call. Rollback, below,
        // is measured only after the N end, so a given message fills at most one of the two.
        TimestampType[] sim_commit_start = { TimestampType.END_HOSP_DOMESSAGE_Y };
        TimestampType[] sim_commit_enders = { TimestampType.END_XML_BIND_SUB_PROCESS_MESSAGE_Y };

        TimingsIntervals sim_commit = new TimingsIntervals(TimingsType.SIM_COMMIT, sim_commit_start, sim_commit_enders, NOT_TYPE_SPECIFIC);

        TimestampType[] sim_rollback_start = { TimestampType.END_HOSP_DOMESSAGE_N };
        TimestampType[] sim_rollback_enders = { TimestampType.END_XML_BIND_SUB_PROCESS_MESSAGE_N };

        TimingsIntervals sim_rollback = new TimingsIntervals(TimingsType.SIM_ROLLBACK, sim_rollback_start, sim_rollback_enders, NOT_TYPE_SPECIFIC);

        // NOW, FILL IN THE MESSAGE_ENDERS AND CALL THE MESSAGEINTERVALS CONSTRUCTOR
        TimestampType[] simsub_enders = { TimestampType.END_ONMESSAGE };

        // the hospital and xmlBind subscribe intervals are shared with the sim subscription
        TimingsIntervals[] simsub_intervals = { sim_onmsg, sim_xa_setup, sim_unmarshall, sim_unmarshall_payload,
                sih, hosp_doMsg, xbsigc, xbsagc, xbsiae, sim_commit, sim_rollback, sim_proc_msg, sim_bc };

        // The same sih, xbsigc, xbsagc and xbsiae objects are also listed in subMessageIntervals
        // or xbsubMessageIntervals, so changing one of those definitions changes both groups at
        // once.
        simsubMessageIntervals = new MessageIntervals(simsub_enders, simsub_intervals);
        // The only message ender is END_ONMESSAGE, but the statuses are keyed on the
        // process-message and hospital doMessage end timestamps.
        simsubMessageIntervals.setKnownStatus("SUCCESS", TimestampType.END_XML_BIND_SUB_PROCESS_MESSAGE_Y);
        simsubMessageIntervals.setKnownStatus("FAILURE", TimestampType.END_XML_BIND_SUB_PROCESS_MESSAGE_N);
        simsubMessageIntervals.setKnownStatus("SUCCESS", TimestampType.END_HOSP_DOMESSAGE_Y);
        simsubMessageIntervals.setKnownStatus("FAILURE", TimestampType.END_HOSP_DOMESSAGE_N);

        // this portion of the static initializer starts the BENCHMARK side of TimestampIntervals

        // get the total dropoff time of all the xmlBindSimBench publish messages in the ribmdb
        TimestampType[] brm_start = { TimestampType.START_BENCHMARK_RIB_MDB };
        TimestampType[] brm_enders = { TimestampType.END_BENCHMARK_RIB_MDB_Y, TimestampType.END_BENCHMARK_RIB_MDB_N };
        // The two end timestamps of this interval are the same pair as benchmark_enders.
        TimingsIntervals brm = new TimingsIntervals(TimingsType.BENCHMARK_TOT_IN_RIB_MDB, brm_start, brm_enders, NOT_TYPE_SPECIFIC);

        // get the total dropoff time of all the xmlBindSimBench publish messages (in insertXML)
        TimestampType[] biix_start = { TimestampType.START_BENCHMARK_INSERT_XML };
        TimestampType[] biix_enders = { TimestampType.END_BENCHMARK_INSERT_XML_Y, TimestampType.END_BENCHMARK_INSERT_XML_N };
        TimingsIntervals biix = new TimingsIntervals(TimingsType.BENCHMARK_IN_INSERT_XML, biix_start, biix_enders, NOT_TYPE_SPECIFIC);

        // get the total dropoff time of all the xmlBindSimBench publish messages (in publishMessages)
        TimestampType[] bipm_start = { TimestampType.START_BENCHMARK_PUBLISH_MESSAGES };
        TimestampType[] bipm_end = { TimestampType.END_BENCHMARK_PUBLISH_MESSAGES_Y,
                TimestampType.END_BENCHMARK_PUBLISH_MESSAGES_N };
        TimingsIntervals bipm = new TimingsIntervals(TimingsType.BENCHMARK_IN_PUB_MSGS, bipm_start, bipm_end, NOT_TYPE_SPECIFIC);

        // time between benchmark messages
        TimestampType[] bbm_start = { TimestampType.ENDCOLLABGEN };
        TimestampType[] bbm_enders = { TimestampType.START_BENCHMARK_RIB_MDB };
        // This interval ends on START_BENCHMARK_RIB_MDB, which also starts brm.
        TimingsIntervals bbm = new TimingsIntervals(TimingsType.BENCHMARK_BETWEEN_MSG, bbm_start, bbm_enders, NOT_TYPE_SPECIFIC);

        // NOW, FILL IN THE MESSAGE_ENDERS AND CALL THE MESSAGEINTERVALS CONSTRUCTOR
        TimestampType[] benchmark_enders = { TimestampType.END_BENCHMARK_RIB_MDB_Y, TimestampType.END_BENCHMARK_RIB_MDB_N };
        TimingsIntervals[] benchmark_intervals = { brm, biix, bipm, bbm };

        benchmarkMessageIntervals = new MessageIntervals(benchmark_enders, benchmark_intervals);
        // Statuses here are keyed on the publishMessages and insertXML end timestamps.
        benchmarkMessageIntervals.setKnownStatus("SUCCESS", TimestampType.END_BENCHMARK_PUBLISH_MESSAGES_Y);
        benchmarkMessageIntervals.setKnownStatus("FAILURE", TimestampType.END_BENCHMARK_PUBLISH_MESSAGES_N);
        benchmarkMessageIntervals.setKnownStatus("SUCCESS", TimestampType.END_BENCHMARK_INSERT_XML_Y);
        benchmarkMessageIntervals.setKnownStatus("FAILURE", TimestampType.END_BENCHMARK_INSERT_XML_N);
    }

    /**
     * The constructor is package-private, so only code in com.norvivan.rib.util can create an
     * instance. Each new instance writes VERSION_STR to its own logger at debug level.
     */
    RIBMessageTimings() {

        LOG.debug(VERSION_STR);
    }
    
    /**
     * Always returns true. It needs an instance to call, and Java finishes the static block before
     * any instance can exist, so a normal return means all seven groups were built.
     */
    public boolean isLoaded() {
        return( true );
    }
}
