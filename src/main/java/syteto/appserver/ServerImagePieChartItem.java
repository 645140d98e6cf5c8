package syteto.appserver;

/**
 * A slice of a ServerImagePieChart.
 */
public class ServerImagePieChartItem {

	/**
	 * Package-private: the pie chart sums, sorts and recolours these fields directly, even after
	 * the item has been handed to a caller.
	 */
	double value;
	ServerImageColor color;
	String textDescription;
	Object userData;

	ServerImagePieChartItem(double value, ServerImageColor color, String textDescription, Object userData) {
		this.value = value;
		this.color = color;
		this.textDescription = textDescription;
		this.userData = userData;
	}

	public ServerImageColor getColor() {
		return color;
	}

	/** The label given with the value, null without one. */
	public String getTextDescription() {
		return textDescription;
	}
}
