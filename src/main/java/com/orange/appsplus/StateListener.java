package com.orange.appsplus;

/**
 * Simple {@link StateListener} interface for methods which needs several seconds 
 * to be successfully called.
 */
public interface StateListener extends ProgressListener {
	/**
     * Called when a Task starts.
     * 
     * @param pTaskCode Code of the started task
     * @param pMessage Title of the started task
     */
	public abstract void onStartTask(int pTaskCode, String pMessage);
	
	/**
	 * Called when the processing is over. Whatever the error/status is.
	 * 
	 * @param pTaskCode Code of the started task
	 * @param pResultCode Result of the treatment for the task code
	 */
	public abstract void onTaskResult( int pTaskCode, int pResultCode);
}
