package meltevel.syntax;

/**
 * This class holds what the RULES of a syntax's grammar give.
 *
 */
public class TokenMarker {

  private int miTerminateChar = -1;

  // ------------------
  // TERMINATE
  // ------------------
  /**
   * Sets the column at which marking of a line stops.
   *
   * @param aiTerminateChar The column, or -1 for none
   */
  public void setTerminateChar(int aiTerminateChar) {

    miTerminateChar = aiTerminateChar;
  }

  /**
   * Returns the column at which marking of a line stops.
   *
   * @return The column, or -1 when the grammar sets none
   */
  public int getTerminateChar() {

    return miTerminateChar;
  }
}
