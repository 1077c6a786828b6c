package org.welvelix.eclipse.webunit;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a throwable into the text of its stack trace, for the error tab and the error dialog.
 */
public class ExceptionUtil {

  /**
   * Returns the printed stack trace of the throwable (causes included), cut after the given number
   * of lines.
   */
  public static String getStackTrace(Throwable pThrowable, int pMaxLines) {
    StringWriter writer = new StringWriter();
    pThrowable.printStackTrace(new PrintWriter(writer));
    String[] lines = writer.toString().split("\r?\n");
    StringBuilder trace = new StringBuilder();
    // A limit of zero or less gives an empty string. Every kept line ends in \n, whatever the
    // platform separator was.
    for (int i = 0; i < lines.length && i < pMaxLines; i++) {
      trace.append(lines[i]).append('\n');
    }
    return trace.toString();
  }
}
