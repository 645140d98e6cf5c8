package syteto.utils;

/**

Title: DataCollectionFloatItem
one measured float value of a DataCollectionSequence and its time stamp.
*/
public class DataCollectionFloatItem
{
	private long timeStamp;
	private float value;

	public DataCollectionFloatItem( final long timeStamp, final float value )
	{
		this.timeStamp = timeStamp;
		this.value = value;
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public float getValue()
	{
		return value;
	}

	/**
	 * Package-private; DataCollectionSequence.adjustTimeStamp shifts all items of a sequence by
	 * one offset.
	 */
	void adjustTimeStamp( final long offset )
	{
		timeStamp += offset;
	}
}

/* ----------------- end of file ------------------------------ */
