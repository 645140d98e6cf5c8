package syteto.appserver;

/**
 * The colours of the bars of a bar chart series, also used to tell load tests apart in
 * comparisons (index = number of the bar or of the test). All are dark enough for white text.
 */
public class ServerImageBarChartItemSeries {

	/**
	 * Bar and pie charts index this array modulo its length, so it must not be empty; changing an
	 * element changes the colours of every chart.
	 */
	public static ServerImageColor[] COLOR_LIST = {
		new ServerImageColor("0000CC"), new ServerImageColor("CC0000"), new ServerImageColor("008800"),
		new ServerImageColor("CC6600"), new ServerImageColor("880088"), new ServerImageColor("008888"),
		new ServerImageColor("666666"), new ServerImageColor("AA0066"), new ServerImageColor("4444FF"),
		new ServerImageColor("886600"), new ServerImageColor("0066AA"), new ServerImageColor("AA3300"),
		new ServerImageColor("336633"), new ServerImageColor("663399"), new ServerImageColor("990033"),
		new ServerImageColor("006666"), new ServerImageColor("3333AA"), new ServerImageColor("996600"),
		new ServerImageColor("444444"), new ServerImageColor("CC0066")
	};
}
