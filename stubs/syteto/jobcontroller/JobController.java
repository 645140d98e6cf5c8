package syteto.jobcontroller;

import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.Stdout;
import syteto.utils.ParseArgs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * STAND-IN for the cluster job controller of the larger product (a server that commands exec
 * agents, not in these files). It serves the commands of JobControllerNetCmd on a port of this
 * machine (127.0.0.1), one JobControllerClientThread per connection, and keeps the cluster jobs
 * in its job directory: job_&lt;id&gt; holds the merged result, its subdirectory "cluster" what
 * the GUI handed over, and one subdirectory execagent_&lt;execAgentId&gt; per member.
 *
 * usage: java syteto.jobcontroller.JobController [-port port] [-jobdir directory] [-nowelcome]
 * (default port ProxySnifferSettings.jobControllerPort 7996, default directory
 * ${java.io.tmpdir}/PrxJobControllerJobs)
 */
public class JobController {
  public static final String FILE_SEPARATOR = File.separator;

  private static File workingDirectory = null;

  public static void main(String[] args) {
    if (!ParseArgs.hasOption(args, "-nowelcome")) {
      System.out.println("Cluster Job Controller (stand-in) V4.2-A");
    }
    int port = ProxySnifferSettings.jobControllerPort;
    if (ParseArgs.getInteger(args, "-port") != null) {
      port = ParseArgs.getInteger(args, "-port").intValue();
    }
    String jobDir = ParseArgs.getString(args, "-jobdir");
    workingDirectory = new File((jobDir != null) ? jobDir : System.getProperty("java.io.tmpdir") + FILE_SEPARATOR + "PrxJobControllerJobs");
    workingDirectory.mkdirs();
    ServerSocket serverSocket = null;
    try {
      serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }
    catch (IOException e) {
      Stdout.log("*** error: job controller not started on port " + port + ": " + e + " ***");
      return;
    }
    Stdout.log("job controller ready on port " + port + ", job directory " + workingDirectory.getPath());
    while (true) {
      try {
        new JobControllerClientThread(serverSocket.accept()).start();
      }
      catch (IOException e) {
        Stdout.log("*** error: connection not accepted: " + e + " ***");
      }
    }
  }

  public static File getWorkingDirectory() {
    return workingDirectory;
  }

  /**
   * @return the next cluster job id, counted in jobIdCounter.dat of the job directory
   */
  static synchronized int getNextJobId() throws IOException {
    File counter = new File(workingDirectory, "jobIdCounter.dat");
    int jobId = 0;
    if (counter.exists()) {
      BufferedReader reader = new BufferedReader(new FileReader(counter));
      jobId = Integer.parseInt(reader.readLine().trim()) + 1;
      reader.close();
    }
    FileWriter writer = new FileWriter(counter);
    writer.write(jobId + "\r\n");
    writer.close();
    return jobId;
  }
}
