package meltevel.syntax;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import meltevel.log.Log;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SyntaxFactory {

  /**
   * Default syntax name.
   */
  public static final String DEFAULT_SYNTAX_NAME = "default";

  /**
   * XML syntax catalog file URL.
   */
  private static URL moCatalog;

  /**
   * Table with all loaded syntaxes.
   */
  private static Hashtable mhSyntaxes;

  /**
   * SAX property under which the parser takes a lexical handler.
   */
  private static final String LEXICAL_HANDLER =
          "http://xml.org/sax/properties/lexical-handler";

  /**
   * XML parser to be used in XML file processing.
   */
  private static SAXParser moParser;

  /**
   * XML syntax catalog handler.
   */
  private static SyntaxCatalogHandler moCatalogHandler;

  /**
   * XML syntax file handler.
   */
  private static SyntaxHandler moSyntaxHandler;

  /**
   * This is the XML code to be used for creation of the default
   * syntax object.
   */
  private static final String DEFAULT_SYNTAX_DEFINITION =
          "<?xml version=\"1.0\"?>" +
          "<!DOCTYPE MODE SYSTEM \"syntax.dtd\">" +
          "<MODE><RULES><TERMINATE AT_CHAR=\"0\"/></RULES></MODE>";

  static {

    // If no parser can be created, the error is logged and moParser stays null. In that case
    // loadGrammar returns without doing anything.
    mhSyntaxes = new Hashtable();

    try {

      moParser = SAXParserFactory.newInstance().newSAXParser();
    }
    catch (Exception aoException) {

      Log.write(4, aoException);
    }

    moCatalogHandler = new SyntaxCatalogHandler();
    moSyntaxHandler = new SyntaxHandler();
  }

  // Not allowed to instantiate.
  private SyntaxFactory() {}

  /**
   * Sets the syntax catalog file.
   *
   * @param aoCatalog URL to the catalog file.
   */
  public static void setSyntaxCatalog(URL aoCatalog) {

    SyntaxFactory.moCatalog = aoCatalog;
  }

  /**
   * Registers a syntax. This will be used to locate a syntax object
   * by matching.
   *
   * @param aoSyntax Syntax object to be added.
   */
  public static void addSyntax(Syntax aoSyntax) {

    if (aoSyntax == null) {

      return;
    }

    String sName = aoSyntax.getName();

    // A syntax whose name is already registered replaces the earlier entry.
    mhSyntaxes.put(sName.intern(), aoSyntax);

    Log.write(2, "Syntax added: " + sName);
  }

  /**
   * Loads the syntax catalog specified by 'moCatalog' and parses it.
   *
   */
  public static boolean loadSyntaxes() {


    // The default is registered before the catalog is read so that it exists even if loading
    // fails. A catalog MODE named "default" updates this object instead of adding another.
    Syntax oUnknownSyntax = new Syntax(DEFAULT_SYNTAX_NAME);
    addSyntax(oUnknownSyntax);

    return loadSyntaxCatalog();
  }

  /**
   * Loads the catalog file set by setSyntaxCatalog() to the parser.
   */
  private static boolean loadSyntaxCatalog() {

    // This returns false when no catalog URL is set or it cannot be opened. Parse errors are
    // logged and also give false.
    URL oCatalog = SyntaxFactory.moCatalog;
    if (oCatalog == null) {
      return false;
    }

    InputSource oInputSource = null;
    try {

      oInputSource = new InputSource(oCatalog.openStream());
    }
    catch (IOException aoException) {

      // If there is a problem, it's null anyway. 
      oInputSource = null;
    }

    if (oInputSource == null) {
      return false;
    }

    oInputSource.setSystemId("catalog.dtd");

    Log.write(3, "Loading syntaxes from catalog: " + oCatalog);

    try {

      // The parser and handlers are shared statics, so parsing is serialised on the parser.
      synchronized (SyntaxFactory.moParser) {
        // The catalog handler hears of the DOCTYPE as the lexical handler, which the grammar
        // parses must not reach.
        SyntaxFactory.moParser.setProperty(LEXICAL_HANDLER, SyntaxFactory.moCatalogHandler);
        try {
          SyntaxFactory.moParser.parse(oInputSource, SyntaxFactory.moCatalogHandler);
        }
        finally {
          SyntaxFactory.moParser.setProperty(LEXICAL_HANDLER, null);
        }
      }
      return true;
    }
    catch (SAXParseException aoException) {

      Log.write(4,
              "Line: " + aoException.getLineNumber() +
              "  Column: " + aoException.getColumnNumber());
      Log.write(4, aoException);
      Log.write(4, aoException.getException());
    }
    catch (SAXException aoException) {

      Log.write(4, aoException);
    }
    catch (IOException aoException) {

      Log.write(4, aoException);
    }

    return false;
  }

  /**
   * Loads a grammar that belongs to an already registered syntax.
   *
   * @param aoSyntax Syntax object to get grammar for.
   */
  public static void loadGrammar(Syntax aoSyntax) {

    // SyntaxFactory has not been initialized so far.
    if (moParser == null) {

      return;
    }

    String sName = aoSyntax.getName();

    InputSource oInputSource = null;

    // The default syntax is built from an inline definition
    // instead of a grammar file.
    if (DEFAULT_SYNTAX_NAME.equals(sName)) {
      oInputSource =
              new InputSource(new StringReader(DEFAULT_SYNTAX_DEFINITION));
    }
    else {

      String sGrammar = (String) aoSyntax.getProperty("grammar");

      // The grammar file is resolved relative to the catalog URL.
      String sPath = moCatalog.toString();
      try {

        // The grammar name replaces the last path segment of the catalog URL, e.g.
        // "file:/s/catalog.xml" with "java.xml" gives "file:/s/java.xml". A URL without '/' leaves
        // the grammar name alone.
        URL oGrammarFile =
                new URL(sPath.substring(0, sPath.lastIndexOf('/') + 1) +
                sGrammar);
        oInputSource = new InputSource(oGrammarFile.openStream());
      }
      catch (IOException aoException) {

        // If there is a problem, it's null anyway. 
        oInputSource = null;
      }
    }

    // An unreadable grammar file returns silently and leaves the syntax without a token marker.
    if (oInputSource == null) {
      return;
    }

    oInputSource.setSystemId("syntax.dtd");

    try {

      synchronized (moParser) {
        // The handler is given its target syntax before parsing and cleared in the finally block,
        // so it holds no stale syntax after an error.
        moSyntaxHandler.setSyntax(aoSyntax);
        moParser.parse(oInputSource, moSyntaxHandler);
      }
    }
    catch (SAXParseException aoException) {

      Log.write(4,
              "Line: " + aoException.getLineNumber() +
              "  Column: " + aoException.getColumnNumber());
      Log.write(4, aoException);
      Log.write(4, aoException.getException());
    }
    catch (SAXException aoException) {

      Log.write(4, aoException);
    }
    catch (IOException aoException) {

      Log.write(4, aoException);
    }
    finally {

      moSyntaxHandler.setSyntax(null);
    }

    Log.write(3, "Grammar loaded: " + sName);
  }

  /**
   * Get a syntax object by its name. A null name selects the default
   * syntax; an unknown name yields null.
   *
   * @param asName Name of the syntax to be retrieved
   */
  public static Syntax getSyntax(String asName) {

    if (asName == null) {
      asName = DEFAULT_SYNTAX_NAME;
    }
    // An unregistered name yields null.
    return (Syntax) mhSyntaxes.get(asName);
  }

  /**
   * Return the name of a syntax.
   *
   * @param aoSyntax The syntax to get name for.
   */
  public static String getSyntaxName(Syntax aoSyntax) {

    return aoSyntax.getName();
  }

  /**
   * Return an array of all the available Syntax objects.
   *
   */
  public static Syntax[] getSyntaxes() {

    // The array follows Hashtable order, which is unspecified. Syntax is Comparable, so callers
    // may sort it.
    int iIndex = 0;
    Syntax[] aSyntaxes = new Syntax[mhSyntaxes.size()];
    Enumeration oValues = mhSyntaxes.elements();
    while (oValues.hasMoreElements()) {

      aSyntaxes[iIndex] = (Syntax) oValues.nextElement();
      iIndex++;
    }
    return aSyntaxes;
  }
}
