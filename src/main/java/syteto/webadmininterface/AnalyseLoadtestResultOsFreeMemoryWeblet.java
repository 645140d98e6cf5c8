package syteto.webadmininterface;

import syteto.utils.OsDataCollection;

/**
 * Displays the free memory of a host measured during the test over the time of the test
 * (parameters as AnalyseLoadtestResultOsCpuLoadWeblet).
 */
public class AnalyseLoadtestResultOsFreeMemoryWeblet extends AnalyseLoadtestResultOsCpuLoadWeblet {

  protected String getDiagramName() {
    return "FreeMemory";
  }

  protected String getDiagramTitle() {
    return "Free Memory";
  }

  protected String getValueLabel() {
    return "free memory [MB]";
  }

  protected float getValue(final OsDataCollection osData, final int index) {
    // Converts to MB by dividing by 1024*1024, e.g. 536 870 912 gives 512.
    return osData.getFreeMemory(index)/(1024f*1024f);
  }

  protected float getMinScaleValue() {
    return 10;
  }
}
