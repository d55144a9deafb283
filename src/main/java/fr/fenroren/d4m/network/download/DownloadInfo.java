/*
 * Holds the state of one file download: its id, source URL, local file name, destination
 * directory, byte counts and a status code. The status constants double as the message codes that
 * DownloadTask sends and DownloadManager's handler turns into listener callbacks. Sizes start at
 * -1 until a running task sets them, and getProgression turns the two counts into a whole
 * percentage.
 */
package fr.fenroren.d4m.network.download;

/**
 * Classe permettant de gerer le téléchargement d'un fichier
 *
 */
public class DownloadInfo {

    /**
     * PENDING is only set by the constructor, and the handler has no case for it; FAILED and
     * SUCCESSFUL both lead to the same completion callback.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_STARTING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 3;
    public static final int STATUS_FAILED = 4;

    private int mStatus;
    private String mUrl;
    private String mId;
    private String mFileName;
    private long mTotalSize;
    private long mDownloadedSize;
    private String mDownloadPath;
    private boolean mUseProgress;

    public DownloadInfo(String id, String url, String fileName, boolean useProgress) {
        mId = id;
        mUrl = url;
        mFileName = fileName;
        // -1 means the size is not known yet.
        mTotalSize = -1;
        mDownloadedSize = -1;
        mStatus = STATUS_PENDING;
        mUseProgress = useProgress;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getName() {
        return mFileName;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    protected boolean isUseProgress() {
        return mUseProgress;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setDownloadPath(String downloadPath) {
        mDownloadPath = downloadPath;
    }

    protected void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

    protected void setDownloadedSize(long downloadedSize) {
        mDownloadedSize = downloadedSize;
    }

    public int getProgression() {
        // The division is done in double so it does not truncate to 0 before scaling; 1500 of 4000
        // bytes gives 0.375, then 37 after the int cast.
        double dRatio = (double) mDownloadedSize / (double) mTotalSize;
        return ((int) (100 * dRatio));
    }
}
