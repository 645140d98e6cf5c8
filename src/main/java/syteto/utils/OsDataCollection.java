package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**

Title: OsDataCollection
operating system data measured on one host during the load test: samples of the CPU load,
the disk I/O and the free memory, in time order.
*/
public class OsDataCollection
{
	private String hostname = null;
	/**
	 * Samples stay in the order added, and the index getters count in that order. Every access to
	 * this list locks this collection.
	 */
	private Vector sampleVector = new Vector();

	/** one sample */
	private static class Sample
	{
		long time;
		float cpuLoad;
		long diskIo;
		long freeMemory;
	}

	/** empty constructor, used before readObject() */
	public OsDataCollection()
	{
	}

	public OsDataCollection( final String hostname )
	{
		this.hostname = hostname;
	}

	/**
	 * adds a sample
	 * @param time epoch ms
	 * @param cpuLoad percent, 0 .. 100
	 * @param diskIo kilobytes per second read and written
	 * @param freeMemory bytes
	 */
	public synchronized void addSample( final long time, final float cpuLoad, final long diskIo, final long freeMemory )
	{
		Sample sample = new Sample();
		sample.time = time;
		sample.cpuLoad = cpuLoad;
		sample.diskIo = diskIo;
		sample.freeMemory = freeMemory;
		sampleVector.addElement( sample );
	}

	public synchronized int getSampleCount()
	{
		return sampleVector.size();
	}

	/** @return the time of the sample at the index (epoch ms) */
	public synchronized long getSampleTime( final int index )
	{
		// An index outside 0 .. getSampleCount()-1 throws ArrayIndexOutOfBoundsException.
		return ((Sample)sampleVector.elementAt( index )).time;
	}

	/** @return the CPU load of the sample at the index in percent */
	public synchronized float getCpuLoad( final int index )
	{
		return ((Sample)sampleVector.elementAt( index )).cpuLoad;
	}

	/** @return the disk I/O of the sample at the index in kilobytes per second */
	public synchronized long getDiskIo( final int index )
	{
		return ((Sample)sampleVector.elementAt( index )).diskIo;
	}

	/** @return the free memory of the sample at the index in bytes */
	public synchronized long getFreeMemory( final int index )
	{
		return ((Sample)sampleVector.elementAt( index )).freeMemory;
	}

	public String getHostname()
	{
		return hostname;
	}

	/**
	 * Layout: version string, hostname, sample count, then per sample long time, float CPU load,
	 * long disk I/O, long free memory. readObject reads exactly this order.
	 */
	public synchronized void writeObject( final DataOutputStream out ) throws IOException
	{
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		ObjectTransfer.writeObjectString( out, hostname );
		out.writeInt( sampleVector.size() );
		for( int i = 0; i < sampleVector.size(); i++ )
		{
			Sample sample = (Sample)sampleVector.elementAt( i );
			out.writeLong( sample.time );
			out.writeFloat( sample.cpuLoad );
			out.writeLong( sample.diskIo );
			out.writeLong( sample.freeMemory );
		}
	}

	public void readObject( final DataInputStream in ) throws IOException
	{
		ObjectTransfer.readObjectString( in ); // version identifier, not checked
		hostname = ObjectTransfer.readObjectString( in );
		// A new vector replaces any samples held before, so reading into a used object drops its
		// old samples.
		sampleVector = new Vector();
		final int count = in.readInt();
		// Java evaluates arguments left to right, so the four reads follow the written order:
		// time, CPU load, disk I/O, free memory.
		for( int i = 0; i < count; i++ )
			addSample( in.readLong(), in.readFloat(), in.readLong(), in.readLong() );
	}
}

/* ----------------- end of file ------------------------------ */
