/*
 * Writes one timings log into a temporary directory once for the class. It then runs the main
 * methods of RibTimings and BucketTimingsMain on that log with System.out captured, and checks the
 * report text; StatsBucket's deviation is checked directly. The log holds two publisher passes on
 * thread t1: one fetches and publishes an ItemHdrCre message, and the other finds no event after
 * getnxt. Every test reads the static path that writeLog sets, so writeLog must run first, which
 * @BeforeAll ensures.
 */
package com.norvivan.rib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The timings report tools RibTimings and BucketTimingsMain, run through their main on one
 * timings log: a published message and a publisher pass with no event.
 */
class TimingsReportToolsTest {

  @TempDir
  static Path dir;
  /**
   * Path of the written log, passed as the first argument to every main run.
   */
  static String log;

  @BeforeAll
  static void writeLog() throws Exception {
    Path p = dir.resolve("timings.log");
    // Pass one: getnxt runs from 0.100 to 0.600 (0.5 s) and the whole pass takes 1.3 s. Pass two:
    // getnxt runs from 2.100 to 2.400 (0.3 s), then ends with no events, 0.5 s after it started.
    Files.write(p, java.util.List.of(
        "2024.01.15 10:00:00.000|pub|ItemHdr_pub_1|t1|start publication event process",
        "2024.01.15 10:00:00.100|pub|ItemHdr_pub_1|t1|b4 getnxt",
        "2024.01.15 10:00:00.600|pub|ItemHdr_pub_1|t1|after getnxt",
        "2024.01.15 10:00:00.650|pub|ItemHdr_pub_1|t1|Message Family and Type|ItemHdr|ItemHdrCre",
        "2024.01.15 10:00:00.700|pub|ItemHdr_pub_1|t1|b4 message pub ejb call",
        "2024.01.15 10:00:01.200|pub|ItemHdr_pub_1|t1|after message pub ejb call",
        "2024.01.15 10:00:01.300|pub|ItemHdr_pub_1|t1|end publication event processed",
        "2024.01.15 10:00:02.000|pub|ItemHdr_pub_1|t1|start publication event process",
        "2024.01.15 10:00:02.100|pub|ItemHdr_pub_1|t1|b4 getnxt",
        "2024.01.15 10:00:02.400|pub|ItemHdr_pub_1|t1|after getnxt",
        "2024.01.15 10:00:02.500|pub|ItemHdr_pub_1|t1|end pub collaboration, no events to process"));
    log = p.toString();
  }

  /**
   * Restores the console in finally and strips carriage returns so the asserts can use \n alone.
   */
  private static String run(ThrowingMain main, String... args) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try {
      main.run(args);
    } finally {
      System.setOut(old);
    }
    return buf.toString("UTF-8").replace("\r", "");
  }

  /**
   * Lets run take a method reference to main, whose checked exceptions the java.util.function
   * types would not allow.
   */
  interface ThrowingMain {
    void run(String[] args) throws Exception;
  }

  @Test
  void ribTimingsPrintsOneCsvRowPerTimingsTypeOfTheStatusAsked() throws Exception {
    // The header shows the 3600 and 10:00:00 arguments giving a window from 10:00:00 to 10:59:59.
    String out = run(RibTimings::main, log, "success", "CSV", "3600", "10:00:00");
    assertTrue(out.startsWith("Timings for the Period 10:00:00 to 10:59:59\nTIMING_TYPE,COUNT,"), out);
    // In both rows the sixth column is the square of the single time: 0.5² = 0.25 and 1.3² = 1.69.
    assertTrue(out.contains("\nPUB_TIME_IN_GETNXT_CALL,1,0.5,0,0.5,0.25,0.5,0.5,10,0,0,?\n"), out);
    // 1.3 s runs from 10:00:00.000 to 10:00:01.300.
    assertTrue(out.contains("\nPUB_TOTAL_PUBLISH_TIME,1,1.3,0,1.3,1.69,1.3,1.3,10,0,0,?\n"), out);
    // With status FAILURE and no other arguments, this log yields no output at all.
    assertEquals("", run(RibTimings::main, log, "FAILURE"));
  }

  @Test
  void bucketTimingsMainPrintsTheRolledUpBucketOfEachTimingsType() throws Exception {
    // A 10:30:00 time still reports the 10:00:00 to 10:59:59 bucket. In the next assert, 0.4 is
    // (0.5 + 0.3) / 2 and 0.14142 is √((0.1² + 0.1²) / (2 − 1)).
    String out = run(BucketTimingsMain::main, log, "all", "3600", "10:30:00");
    assertTrue(out.startsWith("Time: start: 10:00:00, end: 10:59:59\nTiming Type: PUB_B4_GETNXT_CALL\n"), out);
    // both passes: getnxt took 0.5 s and 0.3 s
    assertTrue(out.contains("Timing Type: PUB_TIME_IN_GETNXT_CALL\n\nCount              : 2\n"
        + "AverageTime        : 0.4\nSTDDeviation       : 0.14142\n"), out);
    // no_message keeps only the pass that published nothing: 0.5 s from 02.000 to 02.500, and no
    // EJB publish timing.
    String noMessage = run(BucketTimingsMain::main, log, "no_message");
    assertTrue(noMessage.contains("Timing Type: PUB_TOTAL_PUBLISH_TIME\n\nCount              : 1\n"
        + "AverageTime        : 0.5\n"), noMessage);
    assertTrue(!noMessage.contains("PUB_TIME_IN_EJB_PUBLISH_CALL"), noMessage);
    // The window starting at 11:00:00 holds no log lines, so not even the header is printed.
    assertEquals("", run(BucketTimingsMain::main, log, "all", "3600", "11:00:00"));
  }

  @Test
  void standardDeviationDividesByCountLessOneUnderTheRoot() {
    // For 1, 2 and 3 the mean is 2 and the squared deviations sum to 2. Dividing by 3 − 1 and
    // taking the root gives 1; dividing by 3 would give about 0.8165.
    StatsBucket bucket = new StatsBucket();
    for (double t : new double[] {1, 2, 3}) bucket.update(t);
    assertEquals(1.0, bucket.getSTDDeviation(), 1e-9);
  }
}
