package com.alsavo.app.mc2;

/**
 * What the publish upload reports: the bytes sent so far, and its end.
 */
public class SeekhelpCEntity {
	public interface ProgressListener {
		void transferred(long count);
	}

	public interface CompleteListener {
		void complete();
	}
}
