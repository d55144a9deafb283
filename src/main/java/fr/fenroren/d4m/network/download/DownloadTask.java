package fr.fenroren.d4m.network.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Classe permettant télécharger un Fichier
 *
 */
public class DownloadTask implements Runnable {

	private static final int BUFFER_SIZE = 4096;
	private static final int NETWORK_TIMEOUT = 12345; 
	private Handler mHandler;
	private DownloadInfo mDownloadInfo;

	/**
	 * Constructeur
	 * @param handler Handler Handler de l'activité appelante afin de signifier l'avancement
	 * @param downloadInfo DownloadInfo Information du fichier à télécharger
	 */
	public DownloadTask(Handler handler, DownloadInfo downloadInfo) {
		mHandler = handler;
		mDownloadInfo = downloadInfo;
	}

	@Override
	public void run() {
		// Signifier à l'activité de lancement qu'on démarre le téléchargement
		changeDownloadState(DownloadInfo.STATUS_STARTING);
		
        HttpURLConnection conn = null;
        // Unlike NetworkTools, this writes straight to the final name, so a failure deletes any
        // file that already had this name.
        File fileTmp = new File(mDownloadInfo.getDownloadPath(), mDownloadInfo.getName());
        try {
            URL url = new URL(mDownloadInfo.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(NETWORK_TIMEOUT);
            conn.setReadTimeout(NETWORK_TIMEOUT);
            conn.setUseCaches(false);
            conn.connect();
            
            FileOutputStream fileOutput = new FileOutputStream(fileTmp);
            InputStream inputStream = conn.getInputStream();
            // getContentLength() is -1 when the server sends no length; the progress is then
            // negative and never rises above previousProgress, so no RUNNING message is sent.
            int totalSize = conn.getContentLength();
            int downloadedSize = 0;
            int previousProgress = 0;
            mDownloadInfo.setDownloadedSize(downloadedSize);
            mDownloadInfo.setTotalSize(totalSize);
            byte[] buffer = new byte[BUFFER_SIZE];
            int bufferLength = 0;
            while((bufferLength = inputStream.read(buffer))>0 ) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                if (mDownloadInfo.isUseProgress()) {
                    mDownloadInfo.setDownloadedSize(downloadedSize);
                    int currentProgress = mDownloadInfo.getProgression();
                    // Only a rise of at least one whole percent sends a message, which caps
                    // RUNNING messages at about 100 per download.
                    if (currentProgress <= previousProgress) {
                    	continue;
                    } 
                    previousProgress = currentProgress;
                    // Tous les pourcents, signifier à l'activité de lancement l'avancement du téléchargment
                    changeDownloadState(DownloadInfo.STATUS_RUNNING);
                }
            }
            fileOutput.flush();
            fileOutput.close();
            inputStream.close();
            
            // Signifier à l'activité de lancement qu'on a terminé le téléchargement
            changeDownloadState(DownloadInfo.STATUS_SUCCESSFUL);
        } catch(Exception e) {
            // Si erreur, supprimer le fichier partiel et 
        	// Signifier à l'activité que le téléchargement ne s'est pas bien passé
            if (fileTmp != null) {
                fileTmp.delete(); 
            }      
            // FAILED is sent for any exception, including failures to open the output file; the
            // listener gets onDownloadCompleted either way and must check the status.
            changeDownloadState(DownloadInfo.STATUS_FAILED);
            e.printStackTrace();
        }
        if (conn != null) {
            conn.disconnect();
        }
	}
	
	/**
	 * Methode signifiant à l'activité appelante l'evenement
	 * @param state int Etat du téléchargement (DownloadInfo.STATUS_STARTING, DownloadInfo.STATUS_RUNNING, DownloadInfo.STATUS_SUCCESSFUL, DownloadInfo.STATUS_FAILED)
	 */
	private void changeDownloadState(int state) {
		// The status is set before posting, so it reflects the latest state even if earlier
		// messages are still queued.
		mDownloadInfo.setStatus(state);
        if (mHandler != null) {
        	Message msg = new Message();
        	msg.what = state;
        	msg.obj = mDownloadInfo;
    		mHandler.sendMessage(msg);
        }
	}
}
