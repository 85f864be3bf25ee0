package meltevel.syntax;

import meltevel.log.Log;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

public class SyntaxCatalogHandler
        extends DefaultHandler implements LexicalHandler {

  private String msName;
  private String msGrammar;
  private String msFilenameGLOB;
  private String msFirstLineGLOB;

  // ------------------------------
  // XML FILE PARSING METHODS
  // ------------------------------
  SyntaxCatalogHandler() {}

  /**
   * Resolve the entity. We only retrieve the catalog.dtd
   * locally.
   *
   * @param asPublicID The public ID of the entity
   * @param asSystemID The system ID of the entity
   */
  public InputSource resolveEntity(
          String asPublicID, String asSystemID) {

    String sCatalogDTD = "catalog.dtd";

    // Only the catalog DTD is served from this class's package. Returning null for other entities
    // lets the parser resolve them itself.
    if (asSystemID == null || !asSystemID.endsWith(sCatalogDTD)) {
      return null;
    }

    try {
      return new InputSource(getClass().getResourceAsStream(sCatalogDTD));
    }
    catch (Exception aoException) {

      Log.
              write(4, "Error while loading DTD: " +
              sCatalogDTD);
      Log.write(4, aoException);
    }

    return null;
  }

  public void doctypeDecl(String asName, String asPublicID,
          String asSystemID) {

    if ("CATALOG".equals(asName)) {
      return;
    }

    Log.
            write(4, "Loading catalog: DOCTYPE must be " +
            "CATALOG.");
  }

  // ------------------------------
  // LEXICAL HANDLER METHODS
  // ------------------------------
  /**
   * SAX reports the DOCTYPE here, to the lexical handler that SyntaxFactory
   * registers for the catalog parse alone.
   */
  public void startDTD(String asName, String asPublicID, String asSystemID) {

    doctypeDecl(asName, asPublicID, asSystemID);
  }

  public void endDTD() {}

  public void startEntity(String asName) {}

  public void endEntity(String asName) {}

  public void startCDATA() {}

  public void endCDATA() {}

  public void comment(char[] aoText, int aiStart, int aiLength) {}

  public void attribute(String asName, String asValue) {

    // Interning lets the checks below use == against the literal names, which the JVM already
    // interns.
    asName = (asName == null) ? null : asName.intern();
    asValue = (asValue == null) ? null : asValue.intern();

    // Unknown attribute names are ignored. A later value for a known name overwrites an earlier
    // one until the MODE closes.
    if (asName == "NAME") {

      msName = asValue;
    }
    else if (asName == "GRAMMAR") {

      msGrammar = asValue;
    }
    else if (asName == "FILE_NAME_GLOB") {

      msFilenameGLOB = asValue;
    }
    else if (asName == "FIRST_LINE_GLOB") {

      msFirstLineGLOB = asValue;
    }
  }

  public void startElement(String asNamespace, String asLocalName,
          String asQualifiedName, Attributes aoAttributes) {

    for (int iIndex = 0; iIndex < aoAttributes.getLength(); iIndex++) {

      attribute(aoAttributes.getQName(iIndex), aoAttributes.getValue(iIndex));
    }
  }

  public void endElement(String asNamespace, String asLocalName,
          String asQualifiedName) {

    // Attributes gathered from the MODE element and its children are applied here. A MODE without
    // NAME resolves to the default syntax, because getSyntax maps null to it.
    if ("MODE".equals(asQualifiedName)) {

      // Get Syntax with given name. May be even null.
      Syntax oSyntax = SyntaxFactory.getSyntax(msName);

      if (oSyntax == null) {

        // Not found. We create a new one and add it to the
        // list.
        oSyntax = new Syntax(msName);
        SyntaxFactory.addSyntax(oSyntax);
      }

      // Add properties
      oSyntax.setProperty("grammar", msGrammar);

      // Absent globs are removed so that a syntax defined again does not keep old ones. A missing
      // GRAMMAR is ignored by setProperty and leaves any earlier grammar in place.
      if (msFilenameGLOB != null) {
        oSyntax.setProperty("filenameglob", msFilenameGLOB);
      }
      else {
        oSyntax.unsetProperty("filenameglob");
      }

      if (msFirstLineGLOB != null) {
        oSyntax.setProperty("firstlineglob", msFirstLineGLOB);
      }
      else {
        oSyntax.unsetProperty("firstlineglob");
      }

      // Notify syntax that its properties are defined.
      oSyntax.init();

      // These are cleared so the next MODE starts with none of this one's values.
      msFirstLineGLOB = null;
      msFilenameGLOB = null;
      msGrammar = null;
      msName = null;
    }
  }
}
