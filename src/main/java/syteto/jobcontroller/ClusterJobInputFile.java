package syteto.jobcontroller;

import syteto.generator.ParseJobArgs;

import java.util.StringTokenizer;
import java.util.Vector;

/**
  * The input file of a cluster job, and of each of its members: name=value lines
  * loadedFromLocalPath, loadTestFilename, loadTestArgs and isZipped.
  */
public class ClusterJobInputFile {
  private Vector names = new Vector();
  private Vector values = new Vector();

  /**
    * @param text the content of the file
    */
  public ClusterJobInputFile(String text) {
    // CR and LF both split lines, so CRLF and LF files read the same, and empty lines are skipped.
    StringTokenizer lines = new StringTokenizer(text, "\r\n");
    while (lines.hasMoreTokens()) {
      String line = lines.nextToken();
      int eq = line.indexOf('=');
      // Lines without '=' or with an empty name are ignored; only the first '=' splits, so values
      // may hold '='. Names and values are trimmed.
      if (eq > 0) {
        names.addElement(line.substring(0, eq).trim());
        values.addElement(line.substring(eq + 1).trim());
      }
    }
  }

  /**
    * @return the content of an input file
    */
  public static String toFileText(String loadedFromLocalPath, String loadTestFilename, String loadTestArgs, boolean zipped) {
    // Values are written as they are; one with a line break would split into more lines.
    return "loadedFromLocalPath=" + loadedFromLocalPath + "\r\nloadTestFilename=" + loadTestFilename + "\r\nloadTestArgs=" + loadTestArgs + "\r\nisZipped=" + zipped + "\r\n";
  }

  /**
    * @return the value of the last line of that name, null if there is none
    */
  public String getItemValue(String name) {
    // Searched from the end, so a later line of the same name wins; names match ignoring case.
    for (int i = names.size() - 1; i >= 0; i--) {
      if (((String) names.elementAt(i)).equalsIgnoreCase(name)) {
        return (String) values.elementAt(i);
      }
    }
    return null;
  }

  public String getLoadTestFilename() {
    return getItemValue("loadTestFilename");
  }

  public String getLoadTestArgs() {
    return getItemValue("loadTestArgs");
  }

  public boolean isZipped() {
    // Only "true", in any case, gives true; a missing line gives false.
    return "true".equalsIgnoreCase(getItemValue("isZipped"));
  }

  /**
    * @return seconds (-d), 0 = unlimited
    */
  public int getPlannedTestDuration() {
    // A missing loadTestArgs line gives null, which ParseJobArgs reads as empty, so 0.
    return new ParseJobArgs(getLoadTestArgs()).getPlannedTestDuration();
  }
}
