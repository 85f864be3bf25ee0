/*
 * Tests drive the syntax package through SyntaxFactory as a caller would: each test writes catalog
 * and grammar XML into a temporary folder, points the factory at the catalog, reloads it and then
 * checks the Syntax objects it hands back. The factory's catalog and syntax list are static, so
 * every test sets its own catalog and loads it before checking anything.
 */
package meltevel.syntax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the syntax package as a caller uses it.
 *
 */
public class SyntaxFactoryTest {

  /**
   * JUnit makes a fresh folder before each test and deletes it afterwards, so tests can reuse file
   * names such as g.xml.
   */
  @Rule
  public TemporaryFolder moFolder = new TemporaryFolder();

  /**
   * Returns a URL because setSyntaxCatalog takes one; grammar files land in the same folder, so a
   * catalog can name them by file name alone.
   */
  private URL write(String asName, String asText) throws IOException {

    File oFile = new File(moFolder.getRoot(), asName);
    Files.writeString(oFile.toPath(), asText);
    return oFile.toURI().toURL();
  }

  /**
   * Wraps the modes in a CATALOG root with the catalog doctype so that no doctype warning is
   * logged, and returns whether loading succeeded.
   */
  private boolean load(String asModes) throws IOException {

    SyntaxFactory.setSyntaxCatalog(write("catalog.xml", "<?xml version=\"1.0\"?>" +
            "<!DOCTYPE CATALOG SYSTEM \"catalog.dtd\"><CATALOG>" + asModes + "</CATALOG>"));
    return SyntaxFactory.loadSyntaxes();
  }

  // ------------------
  // CATALOG
  // ------------------
  @Test
  public void loadsCatalogIntoSyntaxes() throws IOException {

    // A missing catalog, a nonexistent file and malformed XML must each make loading report false.
    SyntaxFactory.setSyntaxCatalog(null);
    assertFalse(SyntaxFactory.loadSyntaxes());
    SyntaxFactory.setSyntaxCatalog(new File(moFolder.getRoot(), "none.xml").toURI().toURL());
    assertFalse(SyntaxFactory.loadSyntaxes());
    SyntaxFactory.setSyntaxCatalog(write("bad.xml", "<CATALOG><MODE"));
    assertFalse(SyntaxFactory.loadSyntaxes());

    assertTrue(load("<MODE NAME=\"load1\" GRAMMAR=\"g.xml\"/><MODE NAME=\"load2\"/>"));
    // The GRAMMAR attribute comes back as the "grammar" property.
    assertEquals("g.xml", SyntaxFactory.getSyntax("load1").getProperty("grammar"));
    assertNotNull(SyntaxFactory.getSyntax("load2"));
    assertNotNull(SyntaxFactory.getSyntax(SyntaxFactory.DEFAULT_SYNTAX_NAME));
  }

  @Test
  public void warnsOfOtherDoctypeInCatalogOnly() throws IOException {

    // Log writes to standard error, so the stream is swapped to capture its output and restored in
    // finally so later tests still print.
    PrintStream oErr = System.err;
    ByteArrayOutputStream oLog = new ByteArrayOutputStream();
    System.setErr(new PrintStream(oLog, true));
    try {
      write("w.xml", "<!DOCTYPE MODE SYSTEM \"syntax.dtd\"><MODE/>");
      SyntaxFactory.setSyntaxCatalog(write("other.xml", "<!DOCTYPE MODE SYSTEM \"catalog.dtd\">" +
              "<CATALOG><MODE NAME=\"warn\" GRAMMAR=\"w.xml\"/></CATALOG>"));
      assertTrue(SyntaxFactory.loadSyntaxes());
      assertTrue(oLog.toString().contains("DOCTYPE must be CATALOG"));

      oLog.reset();
      // Asking for the token marker parses the grammar, whose MODE doctype must not draw the
      // catalog warning.
      assertNotNull(SyntaxFactory.getSyntax("warn").getTokenMarker());
      assertFalse(oLog.toString().contains("DOCTYPE"));
    }
    finally {
      System.setErr(oErr);
    }
  }

  // ------------------
  // FIND
  // ------------------
  @Test
  public void findsListsAndReplacesSyntaxes() throws IOException {

    load("<MODE NAME=\"find\"/>");
    assertSame(SyntaxFactory.getSyntax(SyntaxFactory.DEFAULT_SYNTAX_NAME),
            SyntaxFactory.getSyntax(null));
    assertNull(SyntaxFactory.getSyntax("unknown"));

    Syntax oSyntax = new Syntax("find");
    // Adding a syntax whose name is already loaded replaces the old one instead of listing both,
    // so the count stays 1.
    SyntaxFactory.addSyntax(oSyntax);
    assertSame(oSyntax, SyntaxFactory.getSyntax("find"));
    assertEquals(1, Arrays.stream(SyntaxFactory.getSyntaxes()).
            filter(oEach -> oEach.getName().equals("find")).count());
    assertTrue(Arrays.asList(SyntaxFactory.getSyntaxes()).contains(oSyntax));
  }

  // ------------------
  // ACCEPT
  // ------------------
  @Test
  public void acceptsFileByNameThenFirstLine() throws IOException {

    // "*.{c,h}" becomes ".*\.(?:c|h)", so "MAIN.C" passes (matching ignores case) and "xxc" fails
    // (the dot is escaped); "#!?bin/sh" accepts "#!/BIN/SH" because '?' matches the '/'.
    load("<MODE NAME=\"pick\" FILE_NAME_GLOB=\"*.{c,h}\" FIRST_LINE_GLOB=\"#!?bin/sh\"/>");
    Syntax oSyntax = SyntaxFactory.getSyntax("pick");
    assertTrue(oSyntax.accept("MAIN.C", null));
    assertTrue(oSyntax.accept("x.h", "no match"));
    assertFalse(oSyntax.accept("x.cpp", null));
    assertFalse(oSyntax.accept("xxc", null));
    assertTrue(oSyntax.accept("x.txt", "#!/BIN/SH"));
    assertFalse(oSyntax.accept(null, "#!/bin/bash"));

    // A catalog that defines the syntax again without globs clears them.
    load("<MODE NAME=\"pick\"/>");
    // The reference taken before the reload is checked, which shows that reloading updates the
    // existing Syntax object.
    assertFalse(oSyntax.accept("x.c", "#!/bin/sh"));
  }

  // ------------------
  // GRAMMAR
  // ------------------
  @Test
  public void loadsGrammarOnFirstRequest() throws IOException {

    // The PROPS inside RULES are read as well, and the grammar's filenameglob loses to the
    // catalog's FILE_NAME_GLOB.
    write("g.xml", "<?xml version=\"1.0\"?><!DOCTYPE MODE SYSTEM \"syntax.dtd\"><MODE><PROPS>" +
            "<PROPERTY NAME=\"lineComment\" VALUE=\"//\"/>" +
            "<PROPERTY NAME=\"filenameglob\" VALUE=\"*.z\"/></PROPS>" +
            "<RULES><PROPS><PROPERTY NAME=\"indent\" VALUE=\"yes\"/></PROPS>" +
            "<TERMINATE AT_CHAR=\"12\"/></RULES></MODE>");
    // A non-numeric AT_CHAR is logged and leaves the column at -1.
    write("at.xml", "<MODE><RULES><TERMINATE AT_CHAR=\"x\"/></RULES></MODE>");
    load("<MODE NAME=\"gram\" GRAMMAR=\"g.xml\" FILE_NAME_GLOB=\"*.g\"/>" +
            "<MODE NAME=\"badat\" GRAMMAR=\"at.xml\"/><MODE NAME=\"lost\" GRAMMAR=\"none.xml\"/>");

    Syntax oSyntax = SyntaxFactory.getSyntax("gram");
    assertEquals(12, oSyntax.getTokenMarker().getTerminateChar());
    assertEquals("//", oSyntax.getProperty("lineComment"));
    assertTrue(oSyntax.getBooleanProperty("indent"));
    assertEquals("*.g", oSyntax.getProperty("filenameglob"));

    assertEquals(0, SyntaxFactory.getSyntax(null).getTokenMarker().getTerminateChar());
    assertEquals(-1, SyntaxFactory.getSyntax("badat").getTokenMarker().getTerminateChar());
    // A grammar file that is missing leaves the token marker null.
    assertNull(SyntaxFactory.getSyntax("lost").getTokenMarker());
  }

  // ------------------
  // PROPERTIES
  // ------------------
  @Test
  public void readsAndSetsProperties() {

    Syntax oSyntax = new Syntax("props");
    // Only the first three values count as true: "TRUE" and "1" do not, since iIndex < 3 holds
    // just for them.
    String[] aValues = {"true", "on", "yes", "TRUE", "1"};
    for (int iIndex = 0; iIndex < aValues.length; iIndex++) {
      oSyntax.setProperty("flag", aValues[iIndex]);
      assertEquals(aValues[iIndex], iIndex < 3, oSyntax.getBooleanProperty("flag"));
    }
    assertFalse(oSyntax.getBooleanProperty("missing"));

    // A null name or value is ignored, so "flag" keeps "1".
    oSyntax.setProperty(null, "value");
    oSyntax.setProperty("flag", null);
    assertEquals("1", oSyntax.getProperty("flag"));
  }
}
