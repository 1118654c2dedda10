package com.jalnovel.updater.util;

import java.io.File;
import java.util.Properties;

/**
 * Constants used by the updater
 */
public class AUConstants {
	/**
	 * Size of download buffer in download process
	 */
	public static final int		BUFFER									= 10240;

	/** BEM Launcher command. **/
	public static String		BEMLauncher								= null;

	/**
	 * Location to download files to
	 */
	public static final String	DOWNLOAD_LOCATION						= "../download/";

	/**
	 * Location of Updater which will apply patches
	 */
	public static final String	APPLYPATCH_LOCATION						= "../";

	/**
	 * Location to backup files to
	 */
	public static final String	BACKUP_LOCATION							= "../backup/";

	/**
	 * Update path for Corrective Content Properties file
	 */
	public static final String	BCM_UPDATE_PATH							= "/apps/private/CorrectiveContent/";

	/**
	 * Corrective Content properties file name
	 */
	public static final String	AU_PATCH_PROPERTIES						= "CorrectiveContent.properties";

	/**
	 * Update description file extension.
	 */
	public static final String	UPDATE_DESCRIPTION_EXTENSION			= ".txt";

	/**
	 * Update file name key.
	 */
	public static final String	KEY_UPDATE_NAME							= "Corrective_Content_Name";

	/**
	 * Update file extension key.
	 */
	public static final String	KEY_UPDATE_EXTENSION					= "Corrective_Content_Extension";

	/**
	 * Lambda version properties file path.
	 */
	public static final String	LAMBDA_PROP_FILE_PATH					= "./LambdaVersion.properties";

	/**
	 * Temp file extension.
	 */
	public static final String	TEMP_FILE_EXTENSION						= ".temp";

	/**
	 * Text separator.
	 */
	public static final String	TEXT_SEPARATOR							= " - ";

	/**
	 * Download unit.
	 */
	public static final String	DOWNLOAD_UNIT							= "KB";

	/**
	 * Part of the whole download.
	 */
	public static final String	DOWNLOAD_PART							= "KB of ";

	/**
	 * Minor Version Key.
	 */
	public static final String	MINOR_VERSION_KEY						= "minorVersion";

	/**
	 * Major Version Key.
	 */
	public static final String	MAJOR_VERSION_KEY						= "majorVersion";
	
	/**
	 * Maintenance Version Key.
	 */
	public static final String	MAINT_VERSION_KEY						= "maintenanceVersion";
	/**
	 * Cancel reason.
	 */
	public static final int		CANCEL_REASON							    = 0;
	
	/**
	 * Continue update.
	 */
	public static final int		CONTINUE_UPDATE							    = -1;
	
	/**
	 * UpdateDescriptionMessage should be displayed
	 */
	public static final int		UPDATE_DESCRIPTION_MESSAGE			= 0x7B;
	
	/**
	 * File extensions.
	 */
	public static final String	EXT_EXE									= "exe";
	/**
	 * Extensions are compared without the dot and in lower case, as returned by getExtension.
	 */
	public static final String	EXT_ZIP									= "zip";
	/**
	 * An empty extension never matches searchFileOnLocal, because getExtension yields null for
	 * files without an extension.
	 */
	public static final String	EXT_VETO								= "";
	
	/**
	 * Filenames.
	 */
	public static final String PROPERTIES_FILE_NAME							= "./Properties.txt";
	public static final String PATCHES_SUMMARY_FILE_NAME					= "patches_summary.txt";
	public static final String SUMMARY_EXTENSION							= "txt";
	/**
	 * Used to find the first .lax file in the working directory during static initialisation.
	 */
	public static final String LAX_EXTENSION								= "lax";			
	
	public static final String LAX_COMMANDLINE_ARGS_KEY 					= "lax.command.line.args";
	/**
	 * The LAX values stay null unless a .lax file is found and loaded without error.
	 */
	public static String LAX_COMMANDLINE_ARGS_VALUE							= null;
	public static final String LAX_MAIN_CLASS_KEY							= "lax.main.class";
	public static String LAX_MAIN_CLASS_VALUE								= null;
	public static final String LAX_JVM_KEY									= "lax.nl.current.vm";
	public static String LAX_JVM_VALUE										= null;
	public static final String LAX_CLASSPATH_KEY							= "lax.class.path";
	public static String LAX_CLASSPATH_VALUE								= null;
	public static final String LAX_OPTIONAL_ARGS_KEY						= "lax.nl.java.option.additional";
	public static String LAX_OPTIONAL_ARGS_VALUE							= null;
	
	static {
		// Runs once when the class is first loaded, so the launcher values reflect the working
		// directory at that moment.
		File laxFile = AUUtilities.searchFileOnLocal(".", LAX_EXTENSION);
		
		if (laxFile != null) {
			Properties laxProps = null;
			
			try {
				// Any failure while loading or reading is caught below and leaves the values as
				// far as they were set.
				laxProps = AUUtilities.loadPropFromFile(laxFile.getAbsolutePath());
				
				LAX_COMMANDLINE_ARGS_VALUE = laxProps.getProperty(LAX_COMMANDLINE_ARGS_KEY);
				LAX_MAIN_CLASS_VALUE = laxProps.getProperty(LAX_MAIN_CLASS_KEY);
				LAX_JVM_VALUE = laxProps.getProperty(LAX_JVM_KEY);
				LAX_CLASSPATH_VALUE = laxProps.getProperty(LAX_CLASSPATH_KEY);
				LAX_OPTIONAL_ARGS_VALUE = laxProps.getProperty(LAX_OPTIONAL_ARGS_KEY);
				
				// All five keys are needed; if any is missing, BEMLauncher stays null while the
				// other values keep what was read.
				if (LAX_COMMANDLINE_ARGS_VALUE != null && LAX_MAIN_CLASS_VALUE != null && LAX_JVM_VALUE != null &&
					LAX_CLASSPATH_VALUE != null && LAX_OPTIONAL_ARGS_VALUE != null) {
						 
					// The pieces are joined with single spaces, so values containing spaces are
					// not quoted.
					BEMLauncher = LAX_JVM_VALUE + " -cp " + LAX_CLASSPATH_VALUE + " " + LAX_MAIN_CLASS_VALUE + " " +
					  		  	  LAX_COMMANDLINE_ARGS_VALUE + " " + LAX_OPTIONAL_ARGS_VALUE;
				}
				
			} catch (Exception ex) {
				AULogUtilities.error(AUConstants.class.getName(), "The launcher file could not be read", ex);
			} 
		}
	}
}
