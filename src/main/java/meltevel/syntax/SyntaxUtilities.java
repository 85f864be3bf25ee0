package meltevel.syntax;

/**
 * Helper methods for syntaxes.
 *
 */
public class SyntaxUtilities {

  // Not allowed to instantiate.
  private SyntaxUtilities() {}

  // ------------------
  // GLOBS
  // ------------------
  /**
   * Converts a glob to a regular expression: '*' matches any run of
   * characters, '?' one character and '{a,b}' either alternative. Every
   * other character stands for itself.
   *
   * @param asGlob The glob
   * @return The regular expression
   */
  public static String globToRE(String asGlob) {

    StringBuilder oRE = new StringBuilder();
    int iBraces = 0;

    for (int iIndex = 0; iIndex < asGlob.length(); iIndex++) {

      char cChar = asGlob.charAt(iIndex);
      if (cChar == '*') {
        oRE.append(".*");
      }
      else if (cChar == '?') {
        oRE.append('.');
      }
      else if (cChar == '{') {
        oRE.append("(?:");
        iBraces++;
      }
      else if (cChar == ',' && iBraces > 0) {
        oRE.append('|');
      }
      else if (cChar == '}' && iBraces > 0) {
        oRE.append(')');
        iBraces--;
      }
      else {
        // Regular expression metacharacters are escaped.
        if ("\\^$.|+()[]{}".indexOf(cChar) >= 0) {
          oRE.append('\\');
        }
        oRE.append(cChar);
      }
    }

    // An unclosed brace leaves an open group, which Pattern.compile rejects.
    return oRE.toString();
  }
}
