package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
  * A file or directory of the exec agent's working directory or of a job directory, as the agent
  * lists it to its clients. The job id is not sent; a client sets it from a name "job_<id>".
  */
public class ExecAgentJobFileItem {
  private String fileName = null;
  private boolean directory = false;
  private long fileSize = 0;
  private long lastModified = 0;
  /**
   * Not in the wire form: stays -1 after readObject until the client calls setJobId.
   */
  private int jobId = -1;

  public ExecAgentJobFileItem() {
  }

  public ExecAgentJobFileItem(File file) {
    fileName = file.getName();
    directory = file.isDirectory();
    fileSize = file.length();
    lastModified = file.lastModified();
  }

  /**
   * The field order must match readObject.
   */
  public void writeObject(DataOutputStream out) throws IOException {
    ObjectTransfer.writeObjectString(out, fileName);
    out.writeBoolean(directory);
    out.writeLong(fileSize);
    out.writeLong(lastModified);
  }

  public void readObject(DataInputStream in) throws IOException {
    fileName = ObjectTransfer.readObjectString(in);
    directory = in.readBoolean();
    fileSize = in.readLong();
    lastModified = in.readLong();
  }

  /** sorts the items by job id, highest first
    */
  public static void sortReverseByJobId(ExecAgentJobFileItem[] items) {
    // Insertion sort: the strict '<' keeps items with equal job ids in their given order, and
    // items still at -1 end up last.
    for (int i = 1; i < items.length; i++) {
      ExecAgentJobFileItem item = items[i];
      int j = i - 1;
      while ((j >= 0) && (items[j].jobId < item.jobId)) {
        items[j + 1] = items[j];
        j--;
      }
      items[j + 1] = item;
    }
  }

  public String getFileName() {
    return fileName;
  }

  public boolean isDirectory() {
    return directory;
  }

  public long getFileSize() {
    return fileSize;
  }

  public long getLastModified() {
    return lastModified;
  }

  public int getJobId() {
    return jobId;
  }

  public void setJobId(int jobId) {
    this.jobId = jobId;
  }
}
