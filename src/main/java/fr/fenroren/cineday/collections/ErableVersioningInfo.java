/*
 * Holds versioning details: a type code among the five constants, a message, store and backup URLs
 * and a last-version string, all mutable through setters.
 */
package fr.fenroren.cineday.collections;

public class ErableVersioningInfo {

	/** 0: undefined **/
	public static final int UNDEFINED = 0;
	
	/** 1: update = yes **/
	public static final int UPDATE_MANDATORY = 1;
	
	/** 2: update = no **/
	public static final int UPDATE_OPTIONAL = 2;
	
	/** 3: end of life **/
	public static final int END_OF_LIFE = 3;
	
	/** 4: simple message **/
	public static final int MESSAGE = 4;
		
	/**
	 * Starts at 0, that is UNDEFINED, which ErableInfo accepts for service use when its init code
	 * is 5.
	 */
	private int type = 0;
	
	private String content;

	private String storeUrl;

	private String backupUrl;

	private String lastVersion;

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * getMessage and setMessage read and write the content field.
	 */
	public String getMessage() {
		return content;
	}
	
	public void setMessage(String content) {
		this.content = content;
	}
	
	public String getStoreUrl() {
		return storeUrl;
	}
	
	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}

	public String getBackupUrl() {
		return backupUrl;
	}

	public void setBackupUrl(String backupUrl) {
		this.backupUrl = backupUrl;
	}

	public String getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}
}
