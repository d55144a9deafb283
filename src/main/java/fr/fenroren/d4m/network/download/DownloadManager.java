/*
 * Runs file downloads on a pausable thread pool and reports their progress to one listener through
 * an Android Handler. download() stamps the default directory onto a DownloadInfo, wraps it in a
 * DownloadTask and submits it. Each task sends Messages whose what is a DownloadInfo status, and
 * handleMessage maps those to listener callbacks on the handler's thread. Pause, resume, shutdown
 * and the active count all go to the executor.
 */
package fr.fenroren.d4m.network.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Classe prmettant la gestion des demandes de téléchargement de fichiers
 *
 */
public class DownloadManager implements RejectedExecutionHandler  {

	public static final String LOG_TAG = "DownloadManager";
	
	private String mDefaultDownloadPath;
	private DownloadManagerListener mDownloadManagerListener;
	private PausableThreadPoolExecutor executorService;
	/**
	 * Handler d'événements du la thread
	 */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Messages are dropped when no listener is set or obj is not a DownloadInfo.
        	if (mDownloadManagerListener != null && msg.obj instanceof DownloadInfo) {
        		DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
				switch(msg.what) {
				case DownloadInfo.STATUS_STARTING:
	        		mDownloadManagerListener.onDownloadStart(downloadInfo);
					break;
				case DownloadInfo.STATUS_RUNNING:
					mDownloadManagerListener.onDownloadProgress(downloadInfo);
					break;
				// FAILED falls through to SUCCESSFUL, so the listener must read getStatus() to
				// tell the two outcomes apart.
				case DownloadInfo.STATUS_FAILED:
				case DownloadInfo.STATUS_SUCCESSFUL:
	        		mDownloadManagerListener.onDownloadCompleted(downloadInfo);
					break;
				}
        	}
        }
    };

	/**
	 * Constructeur
	 * @param listener DownloadManagerListener Listener de téléchargement
	 * @param defaultDownloadPath String Chemin par défaut
	 */
	public DownloadManager(DownloadManagerListener listener, String defaultDownloadPath) {
		mDownloadManagerListener = listener;
		setDefaultDownloadPath(defaultDownloadPath);
		int cpus = Runtime.getRuntime().availableProcessors();
		// With 4 processors this gives 8 core threads; the pool only grows past them, up to 128,
		// once the 128-slot fair queue is full, and extra threads end after 1 idle second.
		int corePoolsize = 2 * cpus;
		int maxPoolSize = 128;
		executorService = new PausableThreadPoolExecutor(
				corePoolsize, maxPoolSize,
				1, TimeUnit.SECONDS, 
				new ArrayBlockingQueue<Runnable>(maxPoolSize, true),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		// This replaces the DiscardOldestPolicy given to the constructor, so any rejected task
		// goes to the empty rejectedExecution below and gets no callback.
		executorService.setRejectedExecutionHandler(this);
	}
	
	public void setDefaultDownloadPath(String defaultDownloadPath) {
		if (defaultDownloadPath != null) {
			// A trailing slash is added and the directories are created; a null path is stored as
			// null.
			if (!defaultDownloadPath.endsWith("/")) {
				defaultDownloadPath = defaultDownloadPath + "/";
			}
			new File(defaultDownloadPath).mkdirs();
		}	
		mDefaultDownloadPath = defaultDownloadPath;
	}
	
	public void shutdown() {
		executorService.shutdown();
	}
	
	public void pause() {
		executorService.pause();
	}
	
	public void resume() {
		executorService.resume();
	}
	
	public int getActiveCount() {
		return executorService.getActiveCount();
	}
	
	/**
	 * Methode permettant de télécharger un fichier
	 * @param downloadInfo DownloadInfo Détail du fichier à télécharger
	 */
	public void download(DownloadInfo downloadInfo) {
		// With no default path, the DownloadInfo keeps whatever path it already had.
		if (mDefaultDownloadPath != null) {
			downloadInfo.setDownloadPath(mDefaultDownloadPath);
		}
		DownloadTask task = new DownloadTask(mHandler, downloadInfo);
		executorService.submit(task);
	}

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
	}
}
