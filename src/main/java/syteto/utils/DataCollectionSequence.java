/*
 * Holds one series of timed measurements, float values and text fragments in two separate Vectors,
 * together with its diagram titles, a value type and an axis unit. Items are appended through the
 * two addItem overloads, shifted together by adjustTimeStamp and read out as array copies, all
 * synchronized on the sequence. writeObject and readObject move the whole sequence over a data
 * stream: a version string, the id and texts, then a count and the items for the floats, then for
 * the texts, so both sides must keep exactly this order.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**

Title: DataCollectionSequence
one sequence of externally measured data of a DataCollectionSet: float values and text
fragments with time stamps, displayed in one diagram.
*/
public class DataCollectionSequence
{
	/**
	 * Stays -1 until a constructor, setSequenceId or readObject sets it.
	 */
	private int sequenceId = -1;
	private String diagramTitle = "";
	private String diagramSubTitle = "";
	private String valueType = null;
	private String axisUnit = null;
	private Vector floatItemVector = new Vector();
	private Vector textItemVector = new Vector();

	/** empty constructor, used before readObject() */
	public DataCollectionSequence()
	{
	}

	public DataCollectionSequence( final int sequenceId, final String diagramTitle, final String diagramSubTitle, final String valueType, final Object axisUnit )
	{
		this.sequenceId = sequenceId;
		this.diagramTitle = diagramTitle;
		this.diagramSubTitle = diagramSubTitle;
		this.valueType = valueType;
		// The axis unit may be any object and is stored as its toString() text; a null unit leaves
		// the field null.
		if( axisUnit != null )
			this.axisUnit = axisUnit.toString();
	}

	public int getSequenceId()
	{
		return sequenceId;
	}

	public void setSequenceId( final int sequenceId )
	{
		this.sequenceId = sequenceId;
	}

	public String getDiagramTitle()
	{
		return diagramTitle;
	}

	public String getDiagramSubTitle()
	{
		return diagramSubTitle;
	}

	public synchronized void addItem( final DataCollectionFloatItem item )
	{
		floatItemVector.addElement( item );
	}

	public synchronized void addItem( final DataCollectionTextItem item )
	{
		textItemVector.addElement( item );
	}

	/** shifts the time stamps of all items by the passed offset (milliseconds) */
	public synchronized void adjustTimeStamp( final long offset )
	{
		// The same offset is added to every float and every text item, so a negative offset moves
		// the whole sequence earlier in time.
		for( int i = 0; i < floatItemVector.size(); i++ )
			((DataCollectionFloatItem)floatItemVector.elementAt( i )).adjustTimeStamp( offset );
		for( int i = 0; i < textItemVector.size(); i++ )
			((DataCollectionTextItem)textItemVector.elementAt( i )).adjustTimeStamp( offset );
	}

	public synchronized DataCollectionFloatItem[] getFloatItems()
	{
		// The array is sized and filled under the same lock, so it is a snapshot: items added
		// later do not appear in it.
		DataCollectionFloatItem[] items = new DataCollectionFloatItem[floatItemVector.size()];
		floatItemVector.copyInto( items );
		return items;
	}

	public synchronized DataCollectionTextItem[] getTextItems()
	{
		DataCollectionTextItem[] items = new DataCollectionTextItem[textItemVector.size()];
		textItemVector.copyInto( items );
		return items;
	}

	/** @return the latest time stamp of all items, or -1 if the sequence is empty */
	public synchronized long getLastTimeStamp()
	{
		// Starting at -1 makes -1 the result of an empty sequence; for items stamped 1000 and 2500
		// the loops return 2500.
		long last = -1;
		for( int i = 0; i < floatItemVector.size(); i++ )
			last = Math.max( last, ((DataCollectionFloatItem)floatItemVector.elementAt( i )).getTimeStamp() );
		for( int i = 0; i < textItemVector.size(); i++ )
			last = Math.max( last, ((DataCollectionTextItem)textItemVector.elementAt( i )).getTimeStamp() );
		return last;
	}

	public synchronized void writeObject( final DataOutputStream out ) throws IOException
	{
		ObjectTransfer.writeObjectString( out, "V4.2-A" ); // identifies object and version
		out.writeInt( sequenceId );
		ObjectTransfer.writeObjectString( out, diagramTitle );
		ObjectTransfer.writeObjectString( out, diagramSubTitle );
		ObjectTransfer.writeObjectString( out, valueType );
		ObjectTransfer.writeObjectString( out, axisUnit );
		// Each float item is a long stamp and a four-byte float after an int count, so three items
		// take 4 + 3 * 12 = 40 bytes.
		out.writeInt( floatItemVector.size() );
		for( int i = 0; i < floatItemVector.size(); i++ )
		{
			DataCollectionFloatItem item = (DataCollectionFloatItem)floatItemVector.elementAt( i );
			out.writeLong( item.getTimeStamp() );
			out.writeFloat( item.getValue() );
		}
		out.writeInt( textItemVector.size() );
		for( int i = 0; i < textItemVector.size(); i++ )
		{
			DataCollectionTextItem item = (DataCollectionTextItem)textItemVector.elementAt( i );
			out.writeLong( item.getTimeStamp() );
			ObjectTransfer.writeObjectString( out, item.getText() );
		}
	}

	public synchronized void readObject( final DataInputStream in ) throws IOException
	{
		ObjectTransfer.readObjectString( in ); // version identifier, not checked
		sequenceId = in.readInt();
		diagramTitle = ObjectTransfer.readObjectString( in );
		diagramSubTitle = ObjectTransfer.readObjectString( in );
		valueType = ObjectTransfer.readObjectString( in );
		axisUnit = ObjectTransfer.readObjectString( in );
		final int fcount = in.readInt();
		// Both vectors are replaced by new ones sized to the counts just read, so any items held
		// before the call are dropped.
		floatItemVector = new Vector( fcount );
		for( int i = 0; i < fcount; i++ )
		{
			// The stamp is read into its own variable first because the stream holds the long
			// before the float, as writeObject wrote them.
			final long timeStamp = in.readLong();
			floatItemVector.addElement( new DataCollectionFloatItem( timeStamp, in.readFloat() ) );
		}
		final int tcount = in.readInt();
		textItemVector = new Vector( tcount );
		for( int i = 0; i < tcount; i++ )
		{
			final long timeStamp = in.readLong();
			textItemVector.addElement( new DataCollectionTextItem( timeStamp, ObjectTransfer.readObjectString( in ) ) );
		}
	}
}

/* ----------------- end of file ------------------------------ */
