package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.xml.LoadTestTemplateXmlData;

import java.io.File;
import java.nio.file.Files;

/**
 * Hands the job of a load test template to its exec agent, or to the job controller for a
 * cluster job (with the users split among the members by their load factors). The job is
 * configured there, not started.
 */
public class XmlConfigJob
{
  private int jobId = -1;
  private long execAgentId = -1;
  private boolean clusterJob = false;
  private String errorMessage = "";
  private Exception errorException = null;

  public XmlConfigJob(LoadTestTemplateXmlData template)
  {
    try
    {
      File program = new File(template.getLoadTestProgramPath());
      boolean zipped = PopupDirectoryNavigatorMime.isZipFile(program.getName());
      // A file name without a dot throws here, and the catch below turns that into the error
      // message.
      String className = program.getName().substring(0, program.getName().lastIndexOf('.'));
      if (zipped)
      {
        className = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(program).getClassName();
        // Drops the last six characters, as many as ".class" has.
        className = className.substring(0, className.length() - 6);
      }
      ExecAgentConnectDataList execAgents = WebAdmin.getExecAgentConnectDataList();
      ExecAgentClusterData clusterData = template.getClusterData();
      if (clusterData == null)
      {
        // A template id of -1 stands for the default exec agent.
        ExecAgentConnectDataItem item = (template.getExecAgentId() == -1) ? execAgents.getDefaultDataItem() : execAgents.getDataItem(template.getExecAgentId());
        if (item == null)
        {
          errorMessage = "Exec agent " + template.getExecAgentId() + " is not configured.";
          // jobId stays -1 and getErrorException stays null.
          return;
        }
        ExecAgentJob job = null;
        if (zipped)
          job = new ExecAgentJob(program.getPath(), new PopupDirectoryNavigatorMimeZippedLoadTestProgram(program), template.getLoadTestArgs());
        else
          job = new ExecAgentJob(program.getPath(), className, template.getLoadTestArgs(), Files.readAllBytes(program.toPath()));
        // execAgentId is set only once the exec agent has returned a job id.
        jobId = new ExecAgentNetCmd(item).transmitJobRequest(job);
        execAgentId = item.getId();
        return;
      }
      // Set before any member is checked, so isClusterJob is true even when the cluster job fails.
      clusterJob = true;
      ExecAgentClusterDataMember[] members = clusterData.getMembers();
      ExecAgentConnectDataItem[] items = new ExecAgentConnectDataItem[members.length];
      // The loop below pairs users[i] with members[i].
      int[] users = clusterData.splitUsers(template.getConcurrentUsers());
      for (int i = 0; i < members.length; i++)
      {
        items[i] = execAgents.getDataItem(members[i].getExecAgentId());
        if (items[i] == null)
        {
          errorMessage = "Exec agent " + members[i].getExecAgentId() + " of cluster " + clusterData.getClusterName() + " is not configured.";
          return;
        }
        // This updates the template's own cluster data; if a later member is missing, the members
        // before it are already updated.
        clusterData.updateConcurrentUsers(members[i].getExecAgentId(), users[i]);
      }
      // The job controller gets the whole program file, zipped or not, with the updated users of
      // each member.
      jobId = new JobControllerNetCmd().transmitJobRequest(program.getPath(), className, template.getLoadTestArgs(), zipped, Files.readAllBytes(program.toPath()), clusterData, items);
    }
    catch (Exception e)
    {
      // Makes getJobId report -1 after any failure.
      jobId = -1;
      errorMessage = "Load test job not transmitted: " + e.getMessage();
      errorException = e;
    }
  }

  /**
   * @return the id of the job on the exec agent or of the cluster job, -1 if it was not transmitted
   */
  public int getJobId()
  {
    return jobId;
  }

  public long getExecAgentId()
  {
    return execAgentId;
  }

  public boolean isClusterJob()
  {
    return clusterJob;
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * @return why the job was not transmitted, null if there was no exception
   */
  public Exception getErrorException()
  {
    return errorException;
  }
}
