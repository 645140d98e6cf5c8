package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**

Title: PerformanceDataTick
one sampled passed call of a page or URL: when it was measured, its response time and
optional details.
*/
public class PerformanceDataTick
{
	private long dateAndTime = 0;
	private int responseTime = 0;
	private PerformanceDataTickExtension dataTickExtension = null;

	/** empty constructor, used before readObject() */
	public PerformanceDataTick()
	{
	}

	/**
	 * @param dateAndTime time of the measurement (epoch milliseconds)
	 * @param responseTime milliseconds
	 * @param dataTickExtension details or null
	 */
	public PerformanceDataTick( final long dateAndTime, final int responseTime, final PerformanceDataTickExtension dataTickExtension )
	{
		this.dateAndTime = dateAndTime;
		this.responseTime = responseTime;
		this.dataTickExtension = dataTickExtension;
	}

	public long getDateAndTime()
	{
		return dateAndTime;
	}

	public int getResponseTime()
	{
		return responseTime;
	}

	public boolean hasDataTickExtension()
	{
		return dataTickExtension != null;
	}

	public PerformanceDataTickExtension getDataTickExtension()
	{
		return dataTickExtension;
	}

	public static void sortByDateAndTime( final PerformanceDataTick[] ticks )
	{
		// Sorts the passed array in place. Arrays.sort on objects is stable, so ticks with the
		// same time keep their order.
		Arrays.sort( ticks,
			new Comparator() {
				public int compare( Object o1, Object o2 )
				{
					long d1 = ((PerformanceDataTick)o1).getDateAndTime();
					long d2 = ((PerformanceDataTick)o2).getDateAndTime();
					// This compares instead of subtracting, because the long difference cast to an
					// int could overflow and flip the order.
					return d1 < d2 ? -1 : (d1 == d2 ? 0 : 1);
				}
			}
		);
	}

	/** @return true if at least one of the ticks holds a "dynaTrace" response header field value */
	public static boolean hasDynaTraceResponseHeaderFieldValues( final PerformanceDataTick[] ticks )
	{
		// Every array element must be non-null. The first tick with a value ends the scan.
		for( int i = 0; i < ticks.length; i++ )
		{
			if( ticks[i].hasDataTickExtension() && ticks[i].getDataTickExtension().getDynaTraceResponseHeaderFieldValue() != null )
				return true;
		}
		return false;
	}

	public void writeObject( final DataOutputStream out ) throws IOException
	{
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		out.writeLong( dateAndTime );
		out.writeInt( responseTime );
		// A boolean flag marks a present extension, and readObject() creates one only when the
		// flag is set.
		out.writeBoolean( dataTickExtension != null );
		if( dataTickExtension != null )
			dataTickExtension.writeObject( out );
	}

	public void readObject( final DataInputStream in ) throws IOException
	{
		ObjectTransfer.readObjectString( in ); // version identifier, not checked
		dateAndTime = in.readLong();
		responseTime = in.readInt();
		// The extension is cleared before the flag is read, so a refilled instance never keeps an
		// earlier extension.
		dataTickExtension = null;
		if( in.readBoolean() )
		{
			dataTickExtension = new PerformanceDataTickExtension();
			dataTickExtension.readObject( in );
		}
	}
}

/* ----------------- end of file ------------------------------ */
