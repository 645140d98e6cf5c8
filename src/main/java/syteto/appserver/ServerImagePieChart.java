/*
 * Draws a pie chart pixel by pixel into a ServerImage around a fixed centre and diameter. Items
 * are kept in a Vector in slice order. The add methods append to it, while
 * recolorSortWithFixedList and stripDownToTop reorder it largest first. drawPieChart colours each
 * pixel inside the circle by the item whose cumulative range holds that pixel's angle, then draws
 * the slice borders, the outline and optional percent labels, and finally restores the image's
 * default colour.
 */
package syteto.appserver;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A pie chart drawn into a ServerImage: the slices start at 12 o'clock and follow clockwise in
 * the order of the items. An item added without a colour takes the colour of its place in
 * ServerImageBarChartItemSeries.COLOR_LIST.
 */
public class ServerImagePieChart {

	/**
	 * Indices wrap with modulo, so with 20 colours item 21 takes colour 1, the same colour as bar
	 * series 1.
	 */
	private static final ServerImageColor[] FIXED_COLORS = ServerImageBarChartItemSeries.COLOR_LIST;

	private final ServerImage image;
	private final int centerX;
	private final int centerY;
	private final int diameter;
	private final ServerImageColor strokeColor;
	private final Vector items = new Vector();

	public ServerImagePieChart(ServerImage image, int centerX, int centerY, int diameter, ServerImageColor strokeColor) {
		this.image = image;
		this.centerX = centerX;
		this.centerY = centerY;
		this.diameter = diameter;
		this.strokeColor = strokeColor;
	}

	public ServerImagePieChartItem addItem(double value) {
		return addItem(value, null, null, null);
	}

	public ServerImagePieChartItem addItem(double value, ServerImageColor color) {
		return addItem(value, color, null, null);
	}

	public ServerImagePieChartItem addItem(double value, String textDescription) {
		return addItem(value, null, textDescription, null);
	}

	public ServerImagePieChartItem addItem(double value, ServerImageColor color, String textDescription) {
		return addItem(value, color, textDescription, null);
	}

	public ServerImagePieChartItem addItem(double value, String textDescription, Object userData) {
		return addItem(value, null, textDescription, userData);
	}

	public ServerImagePieChartItem addItem(double value, ServerImageColor color, String textDescription, Object userData) {
		// The default depends on how many items were already added, so a fourth item without a
		// colour takes COLOR_LIST[3].
		if (color == null)
			color = FIXED_COLORS[items.size() % FIXED_COLORS.length];
		ServerImagePieChartItem item = new ServerImagePieChartItem(value, color, textDescription, userData);
		items.addElement(item);
		return item;
	}

	/**
	 * The array is new, but it holds the chart's own item objects, so a later recolour changes
	 * them too.
	 */
	public ServerImagePieChartItem[] getItemList() {
		ServerImagePieChartItem[] list = new ServerImagePieChartItem[items.size()];
		items.copyInto(list);
		return list;
	}

	private double getTotal() {
		double total = 0;
		for (int i = 0; i < items.size(); i++)
			total += ((ServerImagePieChartItem) items.elementAt(i)).value;
		return total;
	}

	/** The value of the largest slice, 0 without slices. */
	public double getMaxValue() {
		double max = 0;
		for (int i = 0; i < items.size(); i++)
			max = Math.max(max, ((ServerImagePieChartItem) items.elementAt(i)).value);
		return max;
	}

	/** The share of the largest slice in percent, 0 without a total. */
	public double getMaxPercent() {
		double total = getTotal();
		return total > 0 ? getMaxValue() * 100 / total : 0;
	}

	private void sortByValue() {
		Collections.sort(items, new Comparator() {
			public int compare(Object a, Object b) {
				// Comparing b with a gives descending order, and Collections.sort is stable, so
				// equal values keep their insertion order.
				return Double.compare(((ServerImagePieChartItem) b).value, ((ServerImagePieChartItem) a).value);
			}
		});
	}

	/** Largest slice first, and the colours of COLOR_LIST given anew in that order. */
	public void recolorSortWithFixedList() {
		sortByValue();
		for (int i = 0; i < items.size(); i++)
			((ServerImagePieChartItem) items.elementAt(i)).color = FIXED_COLORS[i % FIXED_COLORS.length];
	}

	public void stripDownToTop(int keep) {
		stripDownToTop(keep, null, null, null);
	}

	public void stripDownToTop(int keep, ServerImageColor color) {
		stripDownToTop(keep, color, null, null);
	}

	public void stripDownToTop(int keep, ServerImageColor color, String textDescription) {
		stripDownToTop(keep, color, textDescription, null);
	}

	/** Keeps the largest slices, largest first, and merges the others into one last slice. */
	public void stripDownToTop(int keep, ServerImageColor color, String textDescription, Object userData) {
		sortByValue();
		// Sorting happens even when nothing is removed, so the items are largest first afterwards.
		if (items.size() <= keep)
			return;
		double rest = 0;
		// Removes from the end, which after the descending sort is the smallest; values 50, 30,
		// 15, 5 with keep 2 leave 50 and 30 plus a rest slice of 20.
		while (items.size() > keep) {
			rest += ((ServerImagePieChartItem) items.lastElement()).value;
			items.removeElementAt(items.size() - 1);
		}
		addItem(rest, color, textDescription, userData);
	}

	/** The slices, their borders and the circle in the stroke colour, and the shares in percent. */
	public void drawPieChart(boolean drawPercentLabels) {
		ServerImageColor old = image.getDefaultColor();
		double total = getTotal();
		double radius = diameter / 2.0;
		// For an odd diameter such as 21, r is 10 and bounds the scan square, while radius is
		// 10.5, so edge pixels pass the inside test.
		int r = diameter / 2;
		if (total > 0) {
			for (int y = -r; y <= r; y++) {
				for (int x = -r; x <= r; x++) {
					if (x * x + y * y > radius * radius)
						continue;
					// Turns the pixel offset into a clockwise fraction of a turn from 12 o'clock,
					// with y growing downward: up (x 0, y -r) gives 0, right gives 0.25, left
					// gives -0.25 + 1 = 0.75.
					double fraction = (Math.atan2(x, -y) / (2 * Math.PI) + 1) % 1;
					// With values 30, 50 and 20, fraction 0.4 gives position 40 and so the second
					// item.
					image.setDefaultColor(itemAt(fraction * total).color);
					image.drawPoint(centerX + x, centerY + y);
				}
			}
		}
		image.setDefaultColor(strokeColor);
		double sum = 0;
		// One border at the start of each slice, the first at 12 o'clock; a single item or a zero
		// total gets no border lines.
		for (int i = 0; i < items.size() && total > 0 && items.size() > 1; i++) {
			drawRadius(sum / total, radius);
			sum += ((ServerImagePieChartItem) items.elementAt(i)).value;
		}
		// 8 × diameter points is about two and a half points per pixel of the roughly 3.14 ×
		// diameter circumference.
		for (int a = 0; a < 8 * diameter; a++) {
			double angle = a * 2 * Math.PI / (8 * diameter);
			image.drawPoint(centerX + (int) Math.round(radius * Math.sin(angle)), centerY - (int) Math.round(radius * Math.cos(angle)));
		}
		if (drawPercentLabels && total > 0) {
			image.setDefaultColor(ServerImageColor.white());
			sum = 0;
			for (int i = 0; i < items.size(); i++) {
				double value = ((ServerImagePieChartItem) items.elementAt(i)).value;
				double percent = value * 100 / total;
				// Slices under 4 percent get no label; the label sits at 65 percent of the radius
				// on the slice's middle angle, and 12.5 percent shows as 13%.
				if (percent >= 4) {
					double angle = (sum + value / 2) / total * 2 * Math.PI;
					String text = Math.round(percent) + "%";
					int x = centerX + (int) Math.round(radius * 0.65 * Math.sin(angle)) - image.get5x7TextWidth(text) / 2;
					int y = centerY - (int) Math.round(radius * 0.65 * Math.cos(angle)) - 3;
					image.draw5x7Text(text, x, y);
				}
				sum += value;
			}
		}
		image.setDefaultColor(old);
	}

	private ServerImagePieChartItem itemAt(double position) {
		double sum = 0;
		for (int i = 0; i < items.size(); i++) {
			ServerImagePieChartItem item = (ServerImagePieChartItem) items.elementAt(i);
			sum += item.value;
			if (position < sum)
				return item;
		}
		// Reached only when rounding lets the position reach the sum of all values.
		return (ServerImagePieChartItem) items.lastElement();
	}

	private void drawRadius(double fraction, double radius) {
		double angle = fraction * 2 * Math.PI;
		image.drawLine(centerX, centerY, centerX + (int) Math.round(radius * Math.sin(angle)), centerY - (int) Math.round(radius * Math.cos(angle)));
	}
}
