package syteto.webadmininterface;

import syteto.utils.OsDataCollection;

/**
 * Displays the disk I/O of a host measured during the test over the time of the test
 * (parameters as AnalyseLoadtestResultOsCpuLoadWeblet).
 */
public class AnalyseLoadtestResultOsDiskIoWeblet extends AnalyseLoadtestResultOsCpuLoadWeblet {

  protected String getDiagramName() {
    return "DiskIo";
  }

  protected String getDiagramTitle() {
    return "Disk I/O";
  }

  protected String getValueLabel() {
    return "disk I/O [KB/s]";
  }

  protected float getValue(final OsDataCollection osData, final int index) {
    return osData.getDiskIo(index);
  }

  /**
   * An idle disk still gets a scale from 0 to 10 KB/s.
   */
  protected float getMinScaleValue() {
    return 10;
  }
}
