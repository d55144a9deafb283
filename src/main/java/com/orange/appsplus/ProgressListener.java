package com.orange.appsplus;

/**
 * Simple {@link ProgressListener} interface for methods which needs serveral seconds 
 * to be successfully called.
 */
public interface ProgressListener {
	/**
	 * Called while the processing is running
	 * 
	 * @param pProgress Progress amount
	 */
	public abstract void onProgress( int pProgress) throws InterruptedException;
}
