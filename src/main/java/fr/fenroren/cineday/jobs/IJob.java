package fr.fenroren.cineday.jobs;

import fr.fenroren.cineday.business.DbManager;
import fr.fenroren.cineday.business.JsonManager;

/********************************************************************************************************
 Interface IJob 

 It's the basic interface each job runs over 
 The actual work is done in the run() function 

 ********************************************************************************************************/
public interface IJob {

	/**
	 * Returns a text id built from the job's arguments, matching the static getJobId of each
	 * class.
	 */
	public String getId();
	/**
	 * Does all the work and ends by notifying WednesdayReceiver, on success and on failure alike.
	 */
	public void run(DbManager mDbManager, JsonManager mJsonManager);

}
