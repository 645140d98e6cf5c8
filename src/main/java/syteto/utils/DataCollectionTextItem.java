package syteto.utils;

/**

Title: DataCollectionTextItem
one text fragment of a DataCollectionSequence and its time stamp.
*/
public class DataCollectionTextItem
{
	private long timeStamp;
	private String text;

	public DataCollectionTextItem( final long timeStamp, final String text )
	{
		this.timeStamp = timeStamp;
		this.text = text;
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public String getText()
	{
		return text;
	}

	void adjustTimeStamp( final long offset )
	{
		timeStamp += offset;
	}
}

/* ----------------- end of file ------------------------------ */
