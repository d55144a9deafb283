package com.orange.d4m.classical.ui.waiting;

/**
 * Wait interface
 * 
 */
public interface WaitInterface {
	
	/**
	 * manage a job [background task]
	 * return result of the job.
	 * @param id the job id
	 * @param parameters the job parameters
	 * @return the job result
	 */
	public Object doJob(int id, Object parameters);
	
	/**
	 * manage the job end [UI task]
	 * @param id the job id
	 * @param result the result
	 */
	public void endJob(int id, Object result);
	
}
