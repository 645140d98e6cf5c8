package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An inner loop over the pages from a start page break to an end page break (ids of page-break
 * records). It is held by the PageBreakActionHandler of its start page break. Loop type 1 runs
 * a fixed number of iterations, type 2 as many as a variable says; pacing type 2 takes the
 * pacing time from a variable.
 */
public class PageBreakActionInnerLoop extends PageBreakActionDataInstance {

	private String uniqueKey = null;
	/**
	 * -1 means no page break is set; the default constructor leaves it that way for readObject to
	 * fill.
	 */
	private long startPageBreakId = -1;
	private long endPageBreakId = -1;
	private String loopDescription = null;
	private int loopType = 1;
	/**
	 * Defaults: loop type 1 with a single fixed iteration, and no pacing.
	 */
	private int fixedIterationsCount = 1;
	/**
	 * The variable that holds the iteration count for loop type 2.
	 */
	private String varIterationsVarName = null;
	private boolean enablePacing = false;
	private int pacingType = 1;
	/**
	 * The variable that holds the pacing time for pacing type 2. The pacing settings matter only
	 * when enablePacing is on.
	 */
	private String varPacingTimeVarName = null;

	public PageBreakActionInnerLoop() {
		super();
	}

	public PageBreakActionInnerLoop(long startPageBreakId, long endPageBreakId, String loopDescription, int loopType, int fixedIterationsCount, String varIterationsVarName, boolean enablePacing, int pacingType, String varPacingTimeVarName) {
		super();
		// the key comes from the creation time, as for the variable sources
		this.uniqueKey = "innerLoop:" + System.currentTimeMillis();
		this.startPageBreakId = startPageBreakId;
		this.endPageBreakId = endPageBreakId;
		this.loopDescription = loopDescription;
		this.loopType = loopType;
		this.fixedIterationsCount = fixedIterationsCount;
		this.varIterationsVarName = varIterationsVarName;
		this.enablePacing = enablePacing;
		this.pacingType = pacingType;
		this.varPacingTimeVarName = varPacingTimeVarName;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public int getActionType() {
		return ACTION_INNER_LOOP;
	}

	public long getStartPageBreakId() {
		return startPageBreakId;
	}

	public long getEndPageBreakId() {
		return endPageBreakId;
	}

	public String getLoopDescription() {
		return loopDescription;
	}

	public int getLoopType() {
		return loopType;
	}

	public int getFixedIterationsCount() {
		return fixedIterationsCount;
	}

	public String getVarIterationsVarName() {
		return varIterationsVarName;
	}

	public boolean isEnablePacing() {
		return enablePacing;
	}

	public int getPacingType() {
		return pacingType;
	}

	public String getVarPacingTimeVarName() {
		return varPacingTimeVarName;
	}

	public void writeObject(DataOutputStream dout) throws IOException {
		// The superclass fields come first. readObject must likewise call super first, and the
		// field order below must match it.
		super.writeObject(dout);
		ObjectTransfer.writeObjectString(dout, uniqueKey);
		dout.writeLong(startPageBreakId);
		dout.writeLong(endPageBreakId);
		ObjectTransfer.writeObjectString(dout, loopDescription);
		dout.writeInt(loopType);
		dout.writeInt(fixedIterationsCount);
		ObjectTransfer.writeObjectString(dout, varIterationsVarName);
		dout.writeBoolean(enablePacing);
		dout.writeInt(pacingType);
		ObjectTransfer.writeObjectString(dout, varPacingTimeVarName);
	}

	public void readObject(DataInputStream din) throws IOException {
		super.readObject(din);
		// The key is read back rather than created again, so a loaded loop keeps the key it was
		// saved with.
		uniqueKey = ObjectTransfer.readObjectString(din);
		startPageBreakId = din.readLong();
		endPageBreakId = din.readLong();
		loopDescription = ObjectTransfer.readObjectString(din);
		loopType = din.readInt();
		fixedIterationsCount = din.readInt();
		varIterationsVarName = ObjectTransfer.readObjectString(din);
		enablePacing = din.readBoolean();
		pacingType = din.readInt();
		varPacingTimeVarName = ObjectTransfer.readObjectString(din);
	}

}
