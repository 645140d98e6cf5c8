/*
 * Keeps page break actions in a Hashtable keyed by each action's unique key, so one key maps to at
 * most one action. Callers add, replace, look up and delete actions by that key.
 * cleanupPageBreakActionsInnerLoops removes inner loop actions whose page breaks or variables are
 * missing from the lists it receives. writeObject stores a format tag, the action count and each
 * action preceded by its type code; readObject uses that code to create the matching subclass,
 * which then reads its own fields.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class PageBreakActionHandler extends Hashtable {

	public PageBreakActionHandler() {
		super();
	}
	
	public PageBreakActionDataInstance addPageBreakAction(PageBreakActionDataInstance pbad) {
		// An existing action under the same key wins: the new one is not stored and the existing
		// one is returned, so callers should keep the returned reference.
		Object searchFor = get(pbad.getUniqueKey());
		if (searchFor == null) {
			put(pbad.getUniqueKey(), pbad);
			return pbad;
		} else {
			return (PageBreakActionDataInstance)searchFor;
		}
	}

	public void updatePageBreakAction(PageBreakActionDataInstance pbad) {
		Object searchFor = get(pbad.getUniqueKey());
		// Replacing requires an existing entry; an unknown key throws instead of adding, so new
		// actions must go through addPageBreakAction.
		if (searchFor == null) {
			throw new RuntimeException("Invalid Unique Key - No (old) Data Instance");
		} else {
			put(pbad.getUniqueKey(), pbad);
		}
	}
	
	public PageBreakActionDataInstance getPageBreakAction(String pageBreakActionUniqueKey) {
		return (PageBreakActionDataInstance)get(pageBreakActionUniqueKey);
	}

	public void deletePageBreakAction(String pageBreakActionUniqueKey) {
		remove(pageBreakActionUniqueKey);
	}
	
	public static void sortByUniqueKey(PageBreakActionDataInstance[] pbads) {
		//Sort an array of objects
		Arrays.sort(pbads, new Comparator() {
			public int compare(Object object1, Object object2) {
				PageBreakActionDataInstance pbad1 = (PageBreakActionDataInstance)object1;
				PageBreakActionDataInstance pbad2 = (PageBreakActionDataInstance)object2;
				// Plain String order, so the key "10" sorts before "9".
				return pbad1.getUniqueKey().compareTo(pbad2.getUniqueKey());
			}
		});
	}
	
	public static void sortByUniqueKeyReverse(PageBreakActionDataInstance[] pbads) {
		//Sort an array of objects
		Arrays.sort(pbads, new Comparator() {
			public int compare(Object object1, Object object2) {
				PageBreakActionDataInstance pbad1 = (PageBreakActionDataInstance)object1;
				PageBreakActionDataInstance pbad2 = (PageBreakActionDataInstance)object2;
        		// The arguments are swapped to give descending key order.
        		return pbad2.getUniqueKey().compareTo(pbad1.getUniqueKey());
			}
		});
	}
	
	public PageBreakActionDataInstance[] getPageBreakActions() {
		// Hashtable values come in no defined order, so use the sort methods when order matters.
		Object[] objects = this.values().toArray();
		PageBreakActionDataInstance[] pbads = new PageBreakActionDataInstance[objects.length]; 
		for (int i=0; i<objects.length; i++) {
			pbads[i] = (PageBreakActionDataInstance)objects[i];
		}
		return pbads;
	}

	public PageBreakActionInnerLoop[] getPageBreakActionsInnerLoops() {
		Vector result = new Vector();
		Object[] objects = this.values().toArray();
		for (int i=0; i<objects.length; i++) {
			PageBreakActionDataInstance pbad = (PageBreakActionDataInstance)objects[i];
			// Selected by type code and then cast below, so every ACTION_INNER_LOOP entry has to
			// be a PageBreakActionInnerLoop or a ClassCastException follows.
			if (pbad.getActionType() == PageBreakActionDataInstance.ACTION_INNER_LOOP) {
				result.addElement(objects[i]);
			}
		}
		PageBreakActionInnerLoop[] pbais = new PageBreakActionInnerLoop[result.size()];
		for (int i=0; i<result.size(); i++) {
			pbais[i] = (PageBreakActionInnerLoop)result.elementAt(i);
		}
		return pbais;
	}

	public int cleanupPageBreakActionsInnerLoops(long[] pageBreakIds, String[] variableNames) {
		int nrDeleted = 0;
		// Works on a snapshot array, so deleting from the table inside the loop does not disturb
		// the iteration.
		PageBreakActionInnerLoop[] pbais = getPageBreakActionsInnerLoops();
		for (int i=0; i<pbais.length; i++) {
			boolean checkGood1 = false;
			for (int j=0; j<pageBreakIds.length; j++) {
				if (pbais[i].getStartPageBreakId() == pageBreakIds[j]) {
					checkGood1 = true;
					break;
				}
			}
			boolean checkGood2 = false;
			for (int j=0; j<pageBreakIds.length; j++) {
				if (pbais[i].getEndPageBreakId() == pageBreakIds[j]) {
					checkGood2 = true;
					break;
				}
			}
			// Both the start and the end page break id must appear in pageBreakIds, so an empty
			// array removes every inner loop.
			if (!checkGood1 || !checkGood2) {
				deletePageBreakAction(pbais[i].getUniqueKey());
				nrDeleted++;
			}

			// loop with a variable number of iterations
			if (pbais[i].getLoopType() == 2) {
				// For loop type 2, the iteration variable must be named and listed in
				// variableNames; a null name fails the check.
				boolean checkGood = false;
				String varname = pbais[i].getVarIterationsVarName();
				if (varname != null) {
					for (int j=0; j<variableNames.length; j++) {
						if (varname.compareTo(variableNames[j]) == 0) {
							checkGood = true;
							break;
						}
					}
				}
				if (!checkGood) {
					deletePageBreakAction(pbais[i].getUniqueKey());
					nrDeleted++;
				}
			}
			
			if (pbais[i].isEnablePacing()) {
				// pacing time taken from a variable
				if (pbais[i].getPacingType() == 2) {
					boolean checkGood = false;
					String varname = pbais[i].getVarPacingTimeVarName();
					if (varname != null) {
						for (int j=0; j<variableNames.length; j++) {
							if (varname.compareTo(variableNames[j]) == 0) {
								checkGood = true;
								break;
							}
						}
					}
					if (!checkGood) {
						deletePageBreakAction(pbais[i].getUniqueKey());
						nrDeleted++;
					}
				}
			}
		}
		return nrDeleted;
	}
	
	/** Write all objects to the output stream */
	public void writeObject(DataOutputStream dout) throws IOException {
		/*
		 * The object Hashtable is written to the data output stream.
		 */
		ObjectTransfer.writeObjectString(dout, "V4.2-A");
		//first write the number of actions to the stream
		PageBreakActionDataInstance[] pbads = getPageBreakActions();
		// The count comes first so readObject knows how many type and object pairs follow.
		dout.writeInt(pbads.length);
		//then write every action object to the stream
		for (int i=0; i<pbads.length; i++) {
			// The type code precedes each object so the reader can construct the right subclass
			// before that object reads itself.
			dout.writeInt(pbads[i].getActionType());
			pbads[i].writeObject(dout);
		}
	}

	/** Read the objects from the input stream */
	public void readObject(DataInputStream din) throws IOException {
		/*
		 * The object Hashtables are read from the datainput stream.
		 */
		ObjectTransfer.readObjectString(din);
		//first read the number of actions
        int nr = din.readInt();
		//then read every action object from the stream and add it to the action handler
        for (int i=0; i<nr; i++) {
        	int actionType = din.readInt();
        	PageBreakActionDataInstance pbad = null;
        	// ACTION_INNER_LOOP is the only type code mapped to a class here.
        	switch(actionType) {
        	case PageBreakActionDataInstance.ACTION_INNER_LOOP:
        		pbad = new PageBreakActionInnerLoop();
        		break;
        	}
    		pbad.readObject(din);
    		// Added through addPageBreakAction, so if two stored actions share a key, the first
    		// one read is kept.
    		addPageBreakAction(pbad);
        }
	}
	
}
