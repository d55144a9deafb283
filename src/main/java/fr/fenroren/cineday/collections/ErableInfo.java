/*
 * Wraps the result of an init query: an integer result code plus optional configuration and
 * versioning data. isAllowedToUseService and needShowPopup read the code and the versioning type
 * to decide whether the service may be used and whether a popup is needed.
 */
package fr.fenroren.cineday.collections;

public class ErableInfo {
	
	/** 0: OK **/
	public static final int ERROR_TYPE_OK = 0;

	/** 5: version KO **/
	public static final int ERROR_TYPE_VERSION = 5;
		
	/** -1: Inconnu (autre code erreur KO renvoyé par le serveur) **/
	public static final int ERROR_TYPE_UNKNOW = -1;
	
	/**
	 * Starts at -1, equal to ERROR_TYPE_UNKNOW; 0 means OK.
	 */
	private int queryInitResult =  -1;
			
	private ErableConfigurationInfo erableConfigurationInfo;
	
	private ErableVersioningInfo erableVersioningInfo;

	/**
	 * Keeps the unknown result and creates empty versioning info whose type is UNDEFINED; the
	 * configuration stays null.
	 */
	public ErableInfo() {
		this.queryInitResult = -1;
		this.erableVersioningInfo = new ErableVersioningInfo();
	}
	
	/**
	 * Result 0 marks a successful init carrying both data blocks.
	 */
	public ErableInfo(ErableConfigurationInfo erableConfigurationInfo, ErableVersioningInfo erableVersioningInfo) {
		this.queryInitResult = 0;
		this.erableConfigurationInfo = erableConfigurationInfo;
		this.erableVersioningInfo = erableVersioningInfo;
	}

	public int getQueryInitResult() {
		return queryInitResult;
	}

	public ErableConfigurationInfo getErableConfigurationInfo() {
		return erableConfigurationInfo;
	}
	
	public ErableVersioningInfo getErableVersioningInfo() {
		return erableVersioningInfo;
	}

	public void setQueryInitResult(int queryInitResult) {
		this.queryInitResult = queryInitResult;
	}
	
	/**
	 * Code 0 gives true; code 5 gives true only for type UNDEFINED, UPDATE_OPTIONAL or MESSAGE.
	 * Code 5 with UPDATE_MANDATORY or END_OF_LIFE, a null versioning object, or any other code
	 * gives false.
	 */
	public boolean isAllowedToUseService() {
		boolean ret = (this.queryInitResult == 0);
		if (this.queryInitResult == ErableInfo.ERROR_TYPE_VERSION) {
			if ((getErableVersioningInfo() != null)
				&& ((getErableVersioningInfo().getType() == ErableVersioningInfo.UNDEFINED)
					|| (getErableVersioningInfo().getType() == ErableVersioningInfo.UPDATE_OPTIONAL)
					|| (getErableVersioningInfo().getType() == ErableVersioningInfo.MESSAGE))) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Any nonzero code yields true, including 5 whatever the versioning type, and 0 yields false.
	 */
	public boolean needShowPopup() {
		boolean ret = (this.queryInitResult != 0);
		if (this.queryInitResult == ErableInfo.ERROR_TYPE_VERSION) {
			if ((getErableVersioningInfo() != null)
				&& (getErableVersioningInfo().getType() == ErableVersioningInfo.UNDEFINED)) {
				ret = true;
			}
		}
		return ret;
	}

}
