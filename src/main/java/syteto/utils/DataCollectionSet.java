/*
 * Holds an ordered list of data collection sequences, each identified by its position, and routes
 * float values, text fragments and time-stamp queries to the sequence at a given id. New ids are
 * taken from the current list size under a lock on the list, so they stay 0-based and dense while
 * sequences are only appended. Sequences can be listed, filtered by exact title and subtitle, or
 * sorted in a caller's array. writeObject emits a version tag, a count and each sequence, and
 * readObject rebuilds the whole list from that same layout.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/** 

Title: DataCollectionSet
this class stores set with float or text items and corresponding time stamps.

Methods:
- int addDataCollectionSequence( DataCollectionSequence s )
- int addDataCollectionSequence( String diagramTitle, String diagramSubTitle, String valueType, Object axisUnit )
- DataCollectionSequence[] getDataCollectionSequences()
- DataCollectionSequence[] getDataCollectionSequences( String diagramTitle, String diagramSubTitle )
- void addFloatValue( int sequenceId, long timeStamp, float value )
- void addTextFragment( int sequenceId, long timeStamp, String text )
*/
public class DataCollectionSet
{
	/**
	 * The position in this vector is the sequence id, and every by-id method uses
	 * elementAt(sequenceId), so elements must stay in insertion order.
	 */
	private Vector dataCollectionSequenceVector = new Vector();

	/** adds a new DataCollection.
	@return Sequence-Id (0-based) */
	public int addDataCollectionSequence( final String diagramTitle, final String diagramSubTitle, final String valueType, final Object axisUnit )
	{
		int sequenceId;
		synchronized( dataCollectionSequenceVector )
		{
			// Reading size() and appending inside one lock keeps two concurrent callers from
			// getting the same id; with 3 sequences held, the new one gets id 3.
			DataCollectionSequence dcs = new DataCollectionSequence( dataCollectionSequenceVector.size(), diagramTitle, diagramSubTitle, valueType, axisUnit );
			dataCollectionSequenceVector.addElement( dcs );
			sequenceId = dcs.getSequenceId();
		}
		return sequenceId;
	}
	/** adds an existing DataCollectionSequence and assigns it the next sequence id
	@return Sequence-Id (0-based) */
	int addDataCollectionSequence( final DataCollectionSequence dcs )
	{
			int sequenceId;
		synchronized( dataCollectionSequenceVector )
			{
			// Overwrites any id the passed sequence already carried so that it matches its new
			// position in the list.
			dcs.setSequenceId( dataCollectionSequenceVector.size() );
				dataCollectionSequenceVector.addElement( dcs );
				sequenceId = dcs.getSequenceId();
			}
		return sequenceId;
	}

	/**
	 * Forwards the time stamp to every sequence in id order; unlike the add methods this loop does
	 * not lock the vector.
	 */
	void adjustTimeStamp( final long timeStamp )
	{
		for( int i = 0; i < dataCollectionSequenceVector.size(); i++ )
			((DataCollectionSequence)dataCollectionSequenceVector.elementAt( i )).adjustTimeStamp( timeStamp );
	}
	
	/** @return list of all DataCollectionSequences */
	public DataCollectionSequence[] getDataCollectionSequences()
	{
		// Builds a new array in list order, so index i holds the sequence with id i.
		DataCollectionSequence[] dcsArray = new DataCollectionSequence[dataCollectionSequenceVector.size()];
		for( int i = 0; i < dataCollectionSequenceVector.size(); i++ )
			dcsArray[i] = (DataCollectionSequence)dataCollectionSequenceVector.elementAt( i );
		return dcsArray;
	}
	
	/** method for sorting the DataCollectionSequences */
	public static void sortDataCollectionSequencesByTitle( final DataCollectionSequence[] dataCollectionSequences )
	{
		Arrays.sort( dataCollectionSequences, 
			new Comparator() {
   				public int compare( Object o1, Object o2 ) 
			   	{

					DataCollectionSequence o1Casted = (DataCollectionSequence)o1;
					DataCollectionSequence o2Casted = (DataCollectionSequence)o2;
					// Compares lower-cased "title|subtitle" keys, so case is ignored and equal
					// titles are ordered by subtitle. Because '|' sorts after the lower-case
					// letters, a title that is a prefix of another sorts after it, e.g. "abc|x"
					// before "ab|x". The passed array is sorted in place.
					return (o1Casted.getDiagramTitle().toLowerCase() + "|" + o1Casted.getDiagramSubTitle().toLowerCase()).compareTo( o2Casted.getDiagramTitle().toLowerCase() + "|" + o2Casted.getDiagramSubTitle().toLowerCase() );
				}
			} 
		);
	}
	
	DataCollectionSequence[] getDataCollectionSequences( final String diagramTitle, final String diagramSubTitle )
	{
		Vector v = new Vector();
		for( int i = 0; i < dataCollectionSequenceVector.size(); i++ )
		{
			DataCollectionSequence dcs = (DataCollectionSequence)dataCollectionSequenceVector.elementAt( i );
			// Both fields must match exactly, including case; when nothing matches an empty array
			// is returned.
			if( dcs.getDiagramTitle().compareTo( diagramTitle ) == 0 && dcs.getDiagramSubTitle().compareTo( diagramSubTitle ) == 0 )
				v.addElement( dcs );
		}
		DataCollectionSequence[] retVal = new DataCollectionSequence[v.size()];
		for( int i = 0; i < v.size(); i++ )
			retVal[i] = (DataCollectionSequence)v.elementAt( i );
		return retVal;
	}
	
	/**
	 * The id is used directly as a vector index, so an id never handed out makes Vector.elementAt
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public void addFloatValue( final int sequenceId, final long timeStamp, final float value )
	{
		DataCollectionFloatItem dcItem = new DataCollectionFloatItem( timeStamp, value );
		((DataCollectionSequence)dataCollectionSequenceVector.elementAt( sequenceId )).addItem( dcItem );
	}
	
	public void addTextFragment( final int sequenceId, final long timeStamp, final String value )
	{
		DataCollectionTextItem dcItem = new DataCollectionTextItem( timeStamp, value );
		((DataCollectionSequence)dataCollectionSequenceVector.elementAt( sequenceId )).addItem( dcItem );
	}
	
	public long getLastTimeStamp( final int sequenceId )
	{
		return ((DataCollectionSequence)dataCollectionSequenceVector.elementAt( sequenceId )).getLastTimeStamp();
	}

	public DataCollectionFloatItem[] getFloatItems( final int sequenceId )
	{
		return ((DataCollectionSequence)dataCollectionSequenceVector.elementAt( sequenceId )).getFloatItems();
	}

	public DataCollectionTextItem[] getTextItems( final int sequenceId )
	{
		return ((DataCollectionSequence)dataCollectionSequenceVector.elementAt( sequenceId )).getTextItems();
	}

	public void writeObject( final DataOutputStream out ) throws IOException
	{
		// Layout is version string, int count, then each sequence's own form in id order;
		// readObject consumes exactly this order.
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		out.writeInt( dataCollectionSequenceVector.size() );
		for( int i = 0; i < dataCollectionSequenceVector.size(); i++ )
			((DataCollectionSequence)dataCollectionSequenceVector.elementAt( i )).writeObject( out );
	}
	
	public void readObject( final DataInputStream in ) throws IOException
	{
		ObjectTransfer.readObjectString( in ); // version identifier, not checked
		final int scount = in.readInt();
		// Replaces the list instead of appending, so any sequences held before reading are
		// dropped.
		dataCollectionSequenceVector = new Vector( scount );
		for( int i = 0; i < scount; i++ )
		{
			// Sequences are appended in the order they were written, so each lands at the same
			// position it had when written.
			DataCollectionSequence dcs = new DataCollectionSequence();
			dcs.readObject( in );
			dataCollectionSequenceVector.addElement( dcs );
		}
	}
}

/* ----------------- end of file ------------------------------ */
