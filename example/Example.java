import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import meltevel.syntax.Syntax;
import meltevel.syntax.SyntaxFactory;

/**
 * Prints the syntax of each file named after the catalog:
 * java -cp target/classes example/Example.java example/catalog.xml FILE...
 *
 */
public class Example {

  /**
   * Loads the catalog and picks each file's syntax by its name and first line.
   *
   * @param asArguments The catalog, then the files
   */
  public static void main(String[] asArguments) throws IOException {

    SyntaxFactory.setSyntaxCatalog(new File(asArguments[0]).toURI().toURL());
    SyntaxFactory.loadSyntaxes();

    for (int iIndex = 1; iIndex < asArguments.length; iIndex++) {

      File oFile = new File(asArguments[iIndex]);
      String sFirstLine = null;
      if (oFile.isFile()) {
        try (BufferedReader oReader = new BufferedReader(new FileReader(oFile))) {
          sFirstLine = oReader.readLine();
        }
      }

      // The default syntax when none accepts the file.
      Syntax oPicked = SyntaxFactory.getSyntax(null);
      for (Syntax oSyntax : SyntaxFactory.getSyntaxes()) {
        if (oSyntax.accept(oFile.getName(), sFirstLine)) {
          oPicked = oSyntax;
        }
      }

      System.out.println(asArguments[iIndex] + ": " + oPicked.getName() +
              ", terminate at " + oPicked.getTokenMarker().getTerminateChar() +
              ", commentStart " + oPicked.getProperty("commentStart"));
    }
  }
}
