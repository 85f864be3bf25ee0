package meltevel.syntax;

import java.util.Hashtable;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import meltevel.log.Log;

/**
 * This class stores all relevant information about a syntax.
 *
 */
public class Syntax implements Comparable {

  private String msName;

  // ------------------
  // CONSTRUCTORS
  // ------------------
  /**
   * Construct a new syntax container.
   *
   * @param asName The syntax name.
   */
  public Syntax(String asName) {

    // The name is the table key in SyntaxFactory and the sort key in compareTo, so it must never
    // be null.
    if (asName == null) {
      throw new IllegalArgumentException("Syntax name can not be null.");
    }

    msName = asName;
    mhProperties = new Hashtable();
  }

  // ------------------
  // INIT METHOD
  // ------------------
  /**
   * Initialize the current syntax object. Gets all the relevant information
   * from the properties and makes the requires regular expressions compiling.
   */
  public void init() {

    try {

      // A glob that fails to compile is only logged, and the pattern field keeps its previous
      // value. An absent glob clears it.
      String sFileNameGlob = (String) getProperty("filenameglob");
      if (sFileNameGlob != null) {
        moFileNameRE = Pattern.
                compile(SyntaxUtilities.globToRE(sFileNameGlob),
                Pattern.CASE_INSENSITIVE);
      }
      else {
        moFileNameRE = null;
      }
    }
    catch (PatternSyntaxException aoException) {
      Log.
              write(4,
              "Invalid filename glob in syntax: " + msName);
      Log.write(4, aoException);
    }

    try {

      String sFirstLineGlob = (String) getProperty("firstlineglob");
      if (sFirstLineGlob != null) {
        moFirstLineRE = Pattern.
                compile(SyntaxUtilities.globToRE(sFirstLineGlob),
                Pattern.CASE_INSENSITIVE);
      }
      else {
        moFirstLineRE = null;
      }
    }
    catch (PatternSyntaxException aoException) {
      Log.
              write(4,
              "Invalid firstline glob in syntax " + msName);
      Log.write(4, aoException);
    }
  }

  // ------------------
  // TOKEN MARKER
  // ------------------
  private TokenMarker moTokenMarker;

  /**
   * Sets the token marker that is to be returned by getTokenMarker().
   *
   * @param aoMarker The token marker
   */
  public void setTokenMarker(TokenMarker aoMarker) {
    moTokenMarker = aoMarker;
  }

  /**
   * Returns this mode's token marker, loading the grammar if needed.
   *
   * @return The Token marker
   * @see #setTokenMarker(TokenMarker)
   */
  public TokenMarker getTokenMarker() {
    // The grammar is loaded on first request. The result stays null when loading sets no marker,
    // for example when the factory has no parser.
    if (moTokenMarker == null) {
      SyntaxFactory.loadGrammar(this);
    }
    return moTokenMarker;
  }

  // ------------------
  // PROPERTY METHODS
  // ------------------
  private Hashtable mhProperties;

  /**
   * Returns the value of an edit mode property.
   *
   * @param asKey The property key
   * @return The property value
   */
  public Object getProperty(String asKey) {

    return mhProperties.get(asKey);
  }

  /**
   * Returns the value of a boolean edit mode property.
   *
   * @param asKey The property key
   * @return The property value
   */
  public boolean getBooleanProperty(String asKey) {

    Object oValue = getProperty(asKey);
    // Only these exact lowercase strings count as true. "TRUE", "1", non-String values and a
    // missing key all give false.
    return "true".equals(oValue) || "on".equals(oValue) ||
            "yes".equals(oValue);
  }

  /**
   * Sets the value of an edit mode property.
   *
   * @param asKey The property key
   * @param aoValue The property value
   */
  public void setProperty(String asKey, Object aoValue) {

    if (asKey == null) {
      Log.write(4, "Property key can not be null.");
    }
    if (aoValue == null) {
      Log.
              write(4,
              "Value for key can not be null: " + asKey);
    }

    // Null keys or values are logged and dropped rather than thrown, because Hashtable rejects
    // nulls.
    if (asKey == null || aoValue == null) {
      return;
    }

    mhProperties.put(asKey, aoValue);
  }

  /**
   * Removes a property from the syntax.
   *
   * @param asKey The property key
   */
  public void unsetProperty(String asKey) {

    mhProperties.remove(asKey);
  }

  public void setProperties(Hashtable ahProperties) {

    // The globs come from the catalog, not from the grammar table, so they are saved before the
    // table is replaced and then written back, overriding any globs in the new table. The table is
    // adopted rather than copied, so later puts also change the caller's table.
    String sFilenameGlob = (String) getProperty("filenameglob");
    String sFirstlineGlob = (String) getProperty("firstlineglob");

    mhProperties = ahProperties;

    if (sFilenameGlob != null) {
      mhProperties.put("filenameglob", sFilenameGlob);
    }
    if (sFirstlineGlob != null) {
      mhProperties.put("firstlineglob", sFirstlineGlob);
    }
  }

  // ------------------
  // REGEXPS
  // ------------------
  private Pattern moFirstLineRE;
  private Pattern moFileNameRE;

  /**
   * Returns true if the name and first line of the file matches this
   * syntax.
   *
   * @param asFileName File name
   * @param asFirstLine First line of file
   */
  public boolean accept(String asFileName, String asFirstLine) {

    // Either match is enough, and the file name is tried first. Both patterns are case-insensitive
    // and must match the whole string.
    if (moFileNameRE != null && asFileName != null &&
            moFileNameRE.matcher(asFileName).matches()) {
      return true;
    }
    else if (moFirstLineRE != null && asFirstLine != null &&
            moFirstLineRE.matcher(asFirstLine).matches()) {
      return true;
    }
    else {
      return false;
    }
  }

  // ------------------
  // OTHER METHODS
  // ------------------
  /**
   * Return the syntax's name.
   *
   */
  public String getName() {

    return msName;
  }

  /**
   * Compares this object with another, based on the result of getName().
   *
   * @param aoObject The other object
   * @return A negative integer if this object is less than the second,
   * zero of they are equal, or a positive integer if this object is greater
   * than the second
   */
  public int compareTo(Object aoObject) {

    // Ordering uses String.compareTo, so it is case-sensitive. A non-Syntax argument throws
    // ClassCastException.
    return getName().compareTo(((Syntax) aoObject).getName());
  }

  /**
   * Returns a String representation of this object.
   */
  public String toString() {

    return getClass().getName() + "[" + getName() + "]";
  }
}
