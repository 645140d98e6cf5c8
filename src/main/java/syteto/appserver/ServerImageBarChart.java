package syteto.appserver;

import java.util.Vector;

/**
 * A bar chart drawn into a ServerImage, in the area (left,top)..(left+width,top+height); the
 * baseline is at top+height. The x axis has maxXunit slots; the bars with the same index of all
 * series stand side by side as one group. Bars with a link become areas of the image map.
 */
public class ServerImageBarChart {

	private final ServerImage image;
	private final int left;
	private final int top;
	private final int width;
	private final int height;
	/**
	 * One Vector of Bar per series; its index is the series id that addSeries returns, counted
	 * from 0.
	 */
	private final Vector series = new Vector();
	private int maxXunit = 0;
	private float overallMaxValue = 0;

	private static class Bar {
		float value;
		String label;
		ServerImageColor color;
		String href;
		String target;
		String title;
	}

	public ServerImageBarChart(ServerImage image, int left, int top, int width, int height) {
		this.image = image;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/** @param name of the series (not drawn), may be null; returns the series id */
	public int addSeries(String name) {
		series.addElement(new Vector());
		return series.size() - 1;
	}

	/** A bar in the colour of its series. */
	public void addSeriesValue(int seriesId, float value, String label, String href, String target, String title) {
		// The colours repeat: with 20 colours in COLOR_LIST, series 20 is drawn like series 0.
		addSeriesValue(seriesId, value, label, ServerImageBarChartItemSeries.COLOR_LIST[seriesId % ServerImageBarChartItemSeries.COLOR_LIST.length], href, target, title);
	}

	/** A bar; label (drawn at the bar), href, target and title may be null. */
	public void addSeriesValue(int seriesId, float value, String label, ServerImageColor color, String href, String target, String title) {
		Bar bar = new Bar();
		bar.value = value;
		bar.label = label;
		bar.color = color;
		bar.href = href;
		bar.target = target;
		bar.title = title;
		((Vector) series.elementAt(seriesId)).addElement(bar);
	}

	/** Number of bar slots of the x axis; without it, as many as there are bars. */
	public void setMaxXunit(int maxXunit) {
		this.maxXunit = maxXunit;
	}

	/** The least maximum of the value scale, whatever bars are added. */
	public void setOverallMaxValue(float overallMaxValue) {
		this.overallMaxValue = overallMaxValue;
	}

	/** The largest of the overall maximum and the values of all bars. */
	public float getMaxValue() {
		float max = overallMaxValue;
		for (int s = 0; s < series.size(); s++) {
			Vector bars = (Vector) series.elementAt(s);
			for (int i = 0; i < bars.size(); i++)
				max = Math.max(max, ((Bar) bars.elementAt(i)).value);
		}
		return max;
	}

	private int getXunits() {
		int bars = 0;
		for (int s = 0; s < series.size(); s++)
			bars = Math.max(bars, ((Vector) series.elementAt(s)).size());
		// Without maxXunit there is one slot per bar, e.g. 3 series of at most 4 bars give 12
		// slots. At least 1, so width / units never divides by zero.
		int units = maxXunit > 0 ? maxXunit : bars * series.size();
		return Math.max(units, 1);
	}

	/** The x offset from left of the middle of the group of barGroups bars at index. */
	public int calcXscaleOffsetPix(int index, int barGroups) {
		// Integer pixels, rounded down: index 2, barGroups 1, width 600 and 12 units give 5*600/24
		// = 125, the middle of slot 2 (100..150).
		return (2 * index * barGroups + barGroups) * width / (2 * getXunits());
	}

	public void drawBarChart() {
		double scale = rasterMaxScale_1_2_5_10(getMaxValue());
		if (scale <= 0)
			return;
		int units = getXunits();
		int slot = width / units;
		int barWidth = Math.max(1, slot * 2 / 3);
		ServerImageColor old = image.getDefaultColor();
		for (int s = 0; s < series.size(); s++) {
			Vector bars = (Vector) series.elementAt(s);
			for (int i = 0; i < bars.size(); i++) {
				Bar bar = (Bar) bars.elementAt(i);
				if (bar.value <= 0)
					continue;
				// Bar i of series s takes slot i*series.size()+s, so each group holds one bar of
				// every series side by side.
				int center = left + calcXscaleOffsetPix(i * series.size() + s, 1);
				int x = center - barWidth / 2;
				// With height 200, value 30 and scale 50 the bar is 120 pixels high.
				int h = (int) Math.round(height * bar.value / scale);
				int y = top + height - h;
				image.setDefaultColor(bar.color);
				// One pixel taller than the outline, so the fill reaches the baseline at
				// top+height.
				image.fillRect(x, y, barWidth, h + 1);
				image.setDefaultColor(ServerImageColor.black());
				image.drawRect(x, y, barWidth - 1, h);
				if (bar.href != null)
					image.addRectMapEntry(x, y, x + barWidth - 1, top + height, bar.href, bar.target, bar.title);
				if (bar.label != null)
					drawLabel(bar.label, center, y);
			}
		}
		image.setDefaultColor(old);
	}

	/* Above the bar; turned upright where the slot is too narrow, and inside the bar (white)
	   where it would rise above the chart. */
	private void drawLabel(String label, int center, int barTop) {
		int labelWidth = image.get5x7TextWidth(label);
		if (labelWidth <= width / getXunits()) {
			image.draw5x7Text(label, center - labelWidth / 2 + 1, barTop - 9);
		} else if (barTop - 3 - labelWidth >= top) {
			image.draw5x7TextUp(label, center - 3, barTop - 3);
		} else {
			// Left white; the next bar sets its own colour, and drawBarChart restores the caller's
			// colour at the end.
			image.setDefaultColor(ServerImageColor.white());
			image.draw5x7TextUp(label, center - 3, barTop + 2 + labelWidth);
		}
	}

	/** The value rounded up to 1, 2 or 5 times a power of ten (0 and less stay). */
	public static double rasterMaxScale_1_2_5_10(double value) {
		if (value <= 0)
			return value;
		// decade is a tenth of the power of ten at or above value: 37 gives 10 and so 50; 100
		// gives 10 and so 100. The 1e-9 margin keeps a value equal to a step from rising past it
		// through rounding error.
		double decade = Math.pow(10, Math.ceil(Math.log10(value)) - 1);
		double[] steps = { 1, 2, 5 };
		for (int i = 0; i < steps.length; i++) {
			if (value <= steps[i] * decade * (1 + 1e-9))
				return steps[i] * decade;
		}
		return 10 * decade;
	}
}
