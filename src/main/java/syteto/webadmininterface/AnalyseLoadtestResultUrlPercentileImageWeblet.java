package syteto.webadmininterface;

/**
 * Displays the percentiles of the sampled response times of one URL (parameters as
 * AnalyseLoadtestResultPagePercentileImageWeblet).
 */
public class AnalyseLoadtestResultUrlPercentileImageWeblet extends AnalyseLoadtestResultPagePercentileImageWeblet {

    public AnalyseLoadtestResultUrlPercentileImageWeblet() {
        // Only the title differs from the page variant.
        diagramTitle = "URL Response Time Percentiles";
    }
}
