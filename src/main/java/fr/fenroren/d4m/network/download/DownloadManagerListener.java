package fr.fenroren.d4m.network.download;

/**
 * DownloadManager Interface
 * 
 */
public interface DownloadManagerListener {

	/**
	 * Methode Callback appelée quand le téléchargement commence
	 * @param downloadInfo DownloadInfo Info du fichier en téléchargement
	 */
	void onDownloadStart(DownloadInfo downloadInfo); 
	/**
	 * Methode Callback appelée quand le téléchargement progresse
	 * @param downloadInfo DownloadInfo Info du fichier en téléchargement
	 */
	void onDownloadProgress(DownloadInfo downloadInfo); 
	/**
	 * Methode Callback appelée quand le téléchargement est terminé
	 * @param downloadInfo DownloadInfo Info du fichier en téléchargement
	 */
	void onDownloadCompleted(DownloadInfo downloadInfo);
}
