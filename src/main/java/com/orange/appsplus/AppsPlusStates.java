package com.orange.appsplus;

/**
 * Container for everything that needs to be accessible in all the module.
 */

public final class AppsPlusStates {
	////////////////////////////////////////////////////////////////////////////////////////////////
	// States
	////////////////////////////////////////////////////////////////////////////////////////////////
	/** State: Idle */
	public final static int STATE_IDLE = 0;
	/**
	 * Package-private resource ids: callers outside the package go through getMessage rather than
	 * reading these directly.
	 */
	final static int STATE_IDLE_MSG = R.string.appsplus_step_idle;

	/** State: Initialization in progress */
	public final static int STATE_INIT_CATALOG = 1;
	final static int STATE_INIT_MSG = R.string.appsplus_step_init;

	/** State: Downloading catalog */
	public static final int STATE_DOWNLOAD = 2;
	final static int STATE_DOWNLOAD_MSG = R.string.appsplus_step_download;
	/**
	 * The PB_ and INFO_ codes are a separate private numbering from the STATE_ codes. For example
	 * PB_STORAGE is 5 while STATE_WRITE_FILE is 4, so the two sets must not be mixed.
	 */
	private final static int PB_DOWNLOAD = 1;

	/** State: Reading local file (catalog or preferences) */
	public static final int STATE_READ_FILE = 3;
	final static int STATE_READ_FILE_MSG = R.string.appsplus_step_read_file;
	private final static int PB_CATALOG = 2;

	/** State: Save catalog to local file */
	public static final int STATE_WRITE_FILE = 4;
	final static int STATE_WRITE_FILE_MSG = R.string.appsplus_step_write_file;
	private final static int PB_STORAGE = 5;

	/** State: Parsing catalog */
	public static final int STATE_PARSING = 5;
	final static int STATE_PARSING_MSG = R.string.appsplus_step_parsing;
	private final static int PB_PARSING = 3;

	/** State: Loading a Web page */
	public static final int STATE_LOAD_PAGE = 6;
	final static int STATE_LOAD_PAGE_MSG = R.string.appsplus_step_load_page;
	private final static int PB_DISPLAY = 4;

	private final static int PB_ABORT = 6;
	private final static int PB_BUSY = 7;
	private final static int PB_PAGE_NOT_FOUND = 8;
	private final static int INFO_NOT_MODIFIED = 1;

	/** State: Loading Catalog supplement */
	public static final int STATE_LOAD_CATALOG_SUPP = 7;
	final static int STATE_LOAD_CATALOG_SUPP_MSG = R.string.appsplus_step_load_catalog_supp;

	/** State: Orange Update running */
	public static final int STATE_ORANGE_UPDATE_RUNNING = 8;
	final static int STATE_ORANGE_UPDATE_RUNNING_MSG = R.string.appsplus_step_orange_update;

	/** State: Error in internal processing */
	public final static int STATE_ERROR = -1;
	final static int STATE_ERROR_MSG = R.string.appsplus_step_error;

	/**
	 * Maps a state code to the string resource shown for it. Any code not listed here, including
	 * STATE_ERROR (-1), falls through to the error message, so a new state must get its own case
	 * to show its own text.
	 */
	public static int getMessage(int pState) {
		switch (pState) {
			case STATE_IDLE:
				return STATE_IDLE_MSG;
				
			case STATE_INIT_CATALOG:
				return STATE_INIT_MSG;
				
			case STATE_DOWNLOAD:
				return STATE_DOWNLOAD_MSG;
				
			case STATE_READ_FILE:
				return STATE_READ_FILE_MSG;
				
			case STATE_WRITE_FILE:
				return STATE_WRITE_FILE_MSG;
				
			case STATE_PARSING:
				return STATE_PARSING_MSG;
				
			case STATE_LOAD_PAGE:
				return STATE_LOAD_PAGE_MSG;
				
			case STATE_LOAD_CATALOG_SUPP:
				return STATE_LOAD_CATALOG_SUPP_MSG;
				
			case STATE_ORANGE_UPDATE_RUNNING:
				return STATE_ORANGE_UPDATE_RUNNING_MSG;
				
			// Unknown or negative states end here rather than throwing, so getMessage always
			// returns a usable resource id.
			default:
				return STATE_ERROR_MSG;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Status
	////////////////////////////////////////////////////////////////////////////////////////////////
	/** Status: OK, no warning */
	public final static int STATUS_OK = 0x00;
	/** Status: OK, no data needed to be loaded */
	public final static int STATUS_OK_NOT_MODIFIED = 0x01;
	
	/** Status: NO ERROR, but an issue was detected (Application is still functional) */
	public final static int STATUS_WARNING = 0x100;
	/** Status: NO ERROR, but an issue was detected with a download operation (Application is still functional) */
	public final static int STATUS_WARNING_DOWNLOAD = 0x101;
	/** Status: NO ERROR, but an issue was detected with n "Not Modified" treatment (Application is still functional) */
	public final static int STATUS_WARNING_NOT_MODIFIED = 0x101;
	/** Status: NO ERROR, but an issue was detected during the parsing (Application is still functional) */
	public final static int STATUS_WARNING_PARSING = 0x103;
	/** Status: NO ERROR, but an issue was detected during the display (Application is still functional) */
	public final static int STATUS_WARNING_DISPLAY = 0x104;
	/** Status: NO ERROR, but an issue was detected after the data writing (Application is still functional) */
	public final static int STATUS_WARNING_WRITE_FILE = 0x105;
	
	/** Status: An error is detected, but its not identified */
	public final static int STATUS_ERROR = 0x200;
	/** Status: Unable to identify the error origin */
	public final static int STATUS_ERROR_UNKNOWN = 0x200;
	/** Status: An error was detected during the Download */
	public final static int STATUS_ERROR_DOWNLOAD = 0x201;
	/** Status: No catalog was previously downloaded and the current download failed */
	public final static int STATUS_ERROR_NO_CATALOG = 0x202;
	/** Status: An error was detected during the parsing */
	public final static int STATUS_ERROR_PARSING = 0x203;
	/** Status: An error was detected during the display */
	public final static int STATUS_ERROR_DISPLAY = 0x204;
	/** Status: Active task is cancelled */
	public final static int STATUS_ERROR_CANCELLED = 0x206;
	
	/** Status: An operation is already performing */
	public final static int STATUS_ERROR_BUSY = 0x207;
	
	/** Status: Page to load doesn't exist anymore */
	public final static int STATUS_ERROR_PAGE_NOT_FOUND = 0x208;

	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Class core
	////////////////////////////////////////////////////////////////////////////////////////////////
	private AppsPlusStates() {
	}
}
