package com.orange.d4m.classical.ui.waiting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.orange.d4m.classical.R;

/**
 * Wait popup
 * 
 */
public class WaitPopup extends Dialog implements Runnable {
	
	/** The thread */
	private Thread thread;
	
	/** The working activity */
	private WaitInterface workingActivity;
	
	/** The job id */
	private int jobId;
	
	/** The job parameters */
	private Object jobParams;
	
	/** The waiting text view*/
	private TextView tvWaitingMessage;
	
	/** The message resource identifier */
	private int messageResourceId;
	
	/** The handler */ 
	private Handler handler;

	/**
	 * Both the view and the handler are created here, so setMessage and the worker's result are
	 * dropped until the dialog has been created. The constructor's show() call normally triggers
	 * that creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waiting_screen_layout);
		
		tvWaitingMessage = ((TextView) findViewById(R.id.d4m_waiting_text));
		tvWaitingMessage.setText(messageResourceId);
		
		// A Handler created with no Looper argument binds to the thread calling onCreate, so
		// endJob is delivered on that thread, not on the worker. The popup is dismissed before
		// endJob runs.
		handler  = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (isShowing()) {
					dismiss();
				}
				if (workingActivity != null && msg != null) {
					workingActivity.endJob(jobId,msg.obj);
				}
			}
		};
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Every onStart launches a new worker, so a dialog shown again reruns doJob.
		thread = new Thread(this);
		thread.start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (isShowing()) {
			dismiss();		
		}
	}
	
	public void stopJob() {
		if (thread != null) {
			// Only a thread in the RUNNABLE state is interrupted. Clearing the handler and
			// listener afterwards discards any result, whether the worker runs on or not.
			if (thread.getState() == Thread.State.RUNNABLE) {
				thread.interrupt();	
			}			
		}
		workingActivity = null;
		handler = null;
	}

	/**
	 * Constructor
	 * 
	 * @param activity the working activity
	 * @param context the context
	 * @param jobId the job id
	 * @param messageResourceId the message resource identifier
	 * @param jobParams the job parameters
	 */
	public WaitPopup(WaitInterface activity,Context context, int jobId, int messageResourceId, Object jobParams) {
		// The fields must be set before show(), because show() can call onCreate and onStart,
		// which read messageResourceId and start the job.
		super(context, R.style.Waiting);
		this.messageResourceId = messageResourceId;
		workingActivity = activity;
		this.jobId = jobId;
		this.jobParams = jobParams;
		if (!this.isShowing()) {
			this.show();
		}
	}
	
	/**
	 * Set the message.
	 * 
	 * @param resId the resource id
	 */
	public void setMessage(final int resId) {
		if (handler != null) {
			handler.post(new Runnable(){
				@Override
				public void run() {
					if (tvWaitingMessage != null) {
						tvWaitingMessage.setText(resId);
					}
				}
			});			
		}
	}

	@Override
	public void run() {
		Object result = null;
		if (workingActivity != null) {
			result = workingActivity.doJob(jobId,jobParams);
		}
		// If stopJob has cleared the handler, the result is dropped and endJob is never called.
		final Handler currentHandler = handler;
		if (currentHandler != null) {
			Message message = new Message();
			message.obj = result;
			currentHandler.sendMessage(message);
		}
	}
	
	/**
	 *  (non-Javadoc)
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch(keyCode)
		{
		// The back key is consumed, so the user cannot leave the wait screen; only the job ending
		// dismisses it.
		case KeyEvent.KEYCODE_BACK:
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
