package meltevel.syntax;

import java.util.Hashtable;

import meltevel.log.Log;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a syntax's grammar file into its token marker and properties.
 *
 */
public class SyntaxHandler
        extends DefaultHandler {

  private Syntax moSyntax;
  private TokenMarker moTokenMarker;
  private Hashtable mhProperties;

  // ------------------------------
  // XML FILE PARSING METHODS
  // ------------------------------
  SyntaxHandler() {}

  /**
   * Sets the syntax that the next grammar parse fills.
   *
   * @param aoSyntax The syntax, or null after the parse
   */
  public void setSyntax(Syntax aoSyntax) {

    moSyntax = aoSyntax;
  }

  /**
   * Resolve the entity. We only retrieve the syntax.dtd
   * locally.
   *
   * @param asPublicID The public ID of the entity
   * @param asSystemID The system ID of the entity
   */
  public InputSource resolveEntity(String asPublicID, String asSystemID) {

    String sSyntaxDTD = "syntax.dtd";

    if (asSystemID == null || !asSystemID.endsWith(sSyntaxDTD)) {
      return null;
    }
    return new InputSource(getClass().getResourceAsStream(sSyntaxDTD));
  }

  public void startElement(String asNamespace, String asLocalName,
          String asQualifiedName, Attributes aoAttributes) {

    if ("MODE".equals(asQualifiedName)) {

      moTokenMarker = new TokenMarker();
      mhProperties = new Hashtable();
    }
    else if ("PROPERTY".equals(asQualifiedName)) {

      String sName = aoAttributes.getValue("NAME");
      String sValue = aoAttributes.getValue("VALUE");
      if (sName != null && sValue != null) {
        mhProperties.put(sName, sValue);
      }
    }
    else if ("TERMINATE".equals(asQualifiedName)) {

      String sAtChar = aoAttributes.getValue("AT_CHAR");
      try {
        moTokenMarker.setTerminateChar(Integer.parseInt(sAtChar));
      }
      catch (NumberFormatException aoException) {

        Log.write(4, "Invalid AT_CHAR in grammar: " + sAtChar);
      }
    }
  }

  public void endElement(String asNamespace, String asLocalName,
          String asQualifiedName) {

    if ("MODE".equals(asQualifiedName) && moSyntax != null) {

      moSyntax.setTokenMarker(moTokenMarker);
      moSyntax.setProperties(mhProperties);
    }
  }
}
