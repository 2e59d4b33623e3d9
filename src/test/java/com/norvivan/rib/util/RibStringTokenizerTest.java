/*
 * Runs RibStringTokenizer's main on its built-in sample line with System.out captured, and
 * compares the printed tokens, one per line.
 */
package com.norvivan.rib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * RibStringTokenizer's main splits its sample line, keeping quoted delimiters and doubled quotes.
 */
class RibStringTokenizerTest {

  @Test
  void mainPrintsEachTokenOfItsSampleLine() throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try {
      RibStringTokenizer.main(new String[0]);
    } finally {
      System.setOut(old);
    }
    // Carriage returns are removed so the check holds with either line separator. Each "" is a
    // blank printed line, and the last one requires a trailing newline.
    assertEquals(String.join("\n", "this", "that", "", "",
        "String with embedded ,, characters and embedded \"\" characters.", "", "the other", "", "Done...", ""),
        buf.toString("UTF-8").replace("\r", ""));
  }
}
