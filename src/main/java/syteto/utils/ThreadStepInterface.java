package syteto.utils;

/**

Title: ThreadStepInterface
implemented by each virtual user thread of a load test: tells which execution step
(index of the PerformanceDataRecord) the thread is working on.
*/
public interface ThreadStepInterface
{
	/** @return index of the current PerformanceDataRecord, or a value outside the record range if the thread is not inside a step */
	public int getExecutionStep();
}

/* ----------------- end of file ------------------------------ */
