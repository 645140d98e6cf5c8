package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The input files of a zipped load test program that are split among the members of a cluster
 * job, each with its line comment tag: lines that start with it go to every member, the other
 * lines are divided among the members in proportion to their users.
 */
public class PopupClusterStartSplitDefinition
{
  /**
   * fileNames and lineCommentTags are parallel: the same index gives a file and its tag.
   */
  private Vector fileNames = new Vector();
  private Vector lineCommentTags = new Vector();

  /** no file is split; used before readObject() */
  public PopupClusterStartSplitDefinition()
  {
  }

  /**
   * Takes the files of the form of PopupClusterStartConfigUsersWeblet: splitFile_i=1 with
   * splitFileName_i and splitFileLineComment_i.
   */
  public PopupClusterStartSplitDefinition(HttpRequest request)
  {
    String[] names = request.getParameterNames();
    for (int i = 0; i < names.length; i++)
    {
      // Only checkboxes with the value 1 count. Files are added in the order getParameterNames
      // returns them.
      if (names[i].startsWith("splitFile_") && request.getParameterAsInt(names[i]) == 1)
      {
        // The suffix ties the three fields together: splitFile_3 reads splitFileName_3 and
        // splitFileLineComment_3.
        String index = names[i].substring("splitFile_".length());
        fileNames.addElement(request.getParameterString("splitFileName_" + index));
        lineCommentTags.addElement(request.getParameterString("splitFileLineComment_" + index));
      }
    }
  }

  /**
   * @return the line comment tag of the file, null if the file is not split
   */
  public String getLineCommentTag(String fileName)
  {
    // Matching uses equals, so it is case-sensitive. With duplicate names, the first one wins.
    int index = fileNames.indexOf(fileName);
    return (index < 0) ? null : (String) lineCommentTags.elementAt(index);
  }

  public void writeObject(DataOutputStream out) throws IOException
  {
    // The write order must match readObject: names first, then tags.
    ObjectTransfer.writeObjectStringVector(out, fileNames);
    ObjectTransfer.writeObjectStringVector(out, lineCommentTags);
  }

  public void readObject(DataInputStream in) throws IOException
  {
    // Replaces both vectors, dropping anything the constructor had set.
    fileNames = ObjectTransfer.readObjectStringVector(in);
    lineCommentTags = ObjectTransfer.readObjectStringVector(in);
  }
}
