package meltevel.log;

/**
 * Writes the library's messages to standard error. Levels 2 and 3 tell of
 * progress, 4 of errors.
 *
 */
public class Log {

  // Not allowed to instantiate.
  private Log() {}

  // ------------------
  // WRITE METHODS
  // ------------------
  /**
   * Writes a message.
   *
   * @param aiLevel The message level
   * @param asMessage The message
   */
  public static void write(int aiLevel, String asMessage) {

    System.err.println("[" + aiLevel + "] " + asMessage);
  }

  /**
   * Writes an exception. A null exception, such as a parse error's missing
   * cause, writes nothing.
   *
   * @param aiLevel The message level
   * @param aoThrowable The exception
   */
  public static void write(int aiLevel, Throwable aoThrowable) {

    if (aoThrowable != null) {
      write(aiLevel, aoThrowable.toString());
    }
  }
}
