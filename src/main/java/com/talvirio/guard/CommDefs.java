/*
 * Shared constants: request and result codes, preference keys, database names, versions, table
 * names and SQL column lists for the privacy, call/SMS blocking and app-list stores, plus small
 * enumerations for UI state. Nothing here computes anything. A value matters only by matching what
 * other code compares or stores, so changing one changes the meaning of data that is already
 * saved.
 */
package com.talvirio.guard;

public class CommDefs {

	/**
	 * Identify the file type when open a shared file
	 */
	
	public static final String HEAD_JPEG = "FFD8FF";
	/**
	 * Kept as hex text rather than byte arrays, so a match must be made against header bytes
	 * written out in the same uppercase hex form.
	 */
	public static final String HEAD_BMP = "424D";
	public static final String HEAD_ZIP = "504B0304";
	public static final String HEAD_ALL = "17FOXGUARD123456";
	public static final String HEAD_PNG = "89504E47";
	public static final String HEAD_RAR = "52617221";
	
	public static final String HEAD_MPEG = "000001BA";
	public static final String HEAD_RM = "2E524D46";
	public static final String HEAD_WAV = "57415645";
	public static final String HEAD_MIDI = "4D546864";
	
	public static final int HARASSSMS = 0;
	public static final int HARASSCALL = 1;
	public static final int HARASSKEYWORD = 2;
	
	
	public static final int FILE_RESULT_CODE = 10;
	public static final int CHECK_RESULT_CODE = 11;
	
	/**
	 * Together with PHONEWIRERAP ("0") and HARASSBLOCK ("3") further down, these string ids cover
	 * "0" to "8" with no repeats; a new id must avoid all nine.
	 */
	public final static String NOTIFICATION = "1";
	public final static String PERM = "2";
	public final static String SAVEMODE = "4";
	public final static String PREVENTSTEAL = "5";
	public final static String PLUGSIM = "6";
	public final static String NETWARN = "7";
	public final static String NETPACKAGE = "8";
	
	//notification related setting 
	public static final int NOTIFICATION_ALL = 0;
	public static final int NOTIFICATION_HARASS = 1;
	public static final int NOTIFICATION_TRAFFIC = 2;
	
	//add name into blacklist
	//ADD_FROM_xxx indicate which button press to add name
	public static final int ADD_FROM_CONTACTS = 0;
	public static final int ADD_FROM_CALLLOG = 1;
	public static final int ADD_FROM_MESSAGING = 2; 
	
	
	public static final String PHONEWIRERAP = "0";
	public static final int AUTORUN = 4;
	
	public static final int SHOW_SLOW = 0;
	public static final int SHOW_QUICK = 1;
	public static final String APK_UPDATEDB_NAME = "apkupdate";
	public static final String APK_UPDATEDB_TABLE = "updateinfo";
	public static final int APK_UPDATEDB_VERSION = 1;
	public static final int UPDATE_REMOVE = 20;
	
	/**
	 * The not-started state is 0, so a freshly zeroed int field reads as not started.
	 */
	public static final int CHECK_ON = 1;
	public static final int CHECK_FNISHI = 2;
	public static final int CHECK_NOT_START = 0;
	
	
	/**
	 * Success is 0, so an int field that was never set reads as success.
	 */
	public static final int ADDRESULT_SUCCESS = 0;
	public static final int ADDRESULT_HASEXITSELF = 1;
	public static final int ADDRESULT_HASEXITOTHER = 2;
	
	/**
	 * READ_YES is 0, the reverse of treating an integer as a truth value, so the integer read
	 * column must be compared against these constants.
	 */
	public static final int READ_YES = 0;
	public static final int READ_NO = 1;
	
	
	public static final String DISPLAY_NAME = "name";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String HARASSBLOCK = "3";
	
	
	//privacy define
	public static final String PRIVACY_DBNAME = "privacy.db";
	public static final String PRIVACY_NAME = "privacy_name";
	public static final String PRIVACY_ICON = "privacy_icon";
	public static final String PRIVACY_FAKE_SWITCH = "privacy_fake_switch";
	
	public static final int PRIVACY_DBVERSION = 1;
	
	public static final int PRIVACY_IMAGE = 0;
	public static final int PRIVACY_AUDIO = 1;
	public static final int PRIVACY_VIDEO = 2;
	public static final int PRIVACY_FILE = 3;
	
	/**
	 * Column lists are parenthesised so they can follow a table name in a CREATE TABLE statement;
	 * this one layout fits each of the four privacy tables below.
	 */
	public static final String PRIVACY_DBITEM 		= "(id TEXT,name TEXT,srcpath TEXT,prypath TEXT)";
	public static final String PRIVACY_IMAGETABLE 	= "image";
	public static final String PRIVACY_AUDIOTABLE 	= "audio";
	public static final String PRIVACY_VIDEOTABLE 	= "video";
	public static final String PRIVACY_FILETABLE 	= "file";
	
	/**
	 * The name starts with a dot, following the hidden-file convention of Unix-like file listings.
	 */
	public static final String PRIVACY_FILEPATH 	= ".17foxguard_privacy";          //   隐私空间加密，存放所有加密后的数据
	
	public static final int PASSWORD_LENGTH_MIN = 6;
	public static final int PASSWORD_LENGTH_MAX = 8;
	
	//password problem
	public static final String PASSWORD_QUESTION = "privacy_pwd_question";
	public static final String PASSWORD_ANWSER = "privacy_pwd_anwser";
	
	//未读消息
	public static String SMS_NOREAD = "sms_noread_count";
	public static String CALL_NOREAD = "call_noread_count";
	
	// harass type
	public static final int HARASSBLACK = 0;
	public static final int HARASSWHITE = 1;
	public static final String HARASS_BLACKTABLE 		= "blacklist";
	public static final String HARASS_WHITETABLE 		= "whitelist";
	public static final String HARASS_CALLTABLE 		= "calllog";
	public static final String HARASS_SMSTABLE 			= "msglog";
	/**
	 * SQLite does not enforce varchar(20) lengths, so longer values are stored unless code checks
	 * them, for instance against HARASS_NUMBER_LIMIT and HARASS_NAME_LIMIT below.
	 */
	public static final String HARASS_LIST_DBITEM 		= "(id integer primary key autoincrement,type integer,name varchar(20),phone_number varchar(20))";
	public static final String HARASS_CALL_ITEM 		= "(id integer primary key autoincrement,phone_number varchar(20),date varchar(20),lable varchar(20),remarks varchar(20),read integer,rule integer,pipeline integer)";
    public static final String HARASS_SMS_ITEM 			= "(id integer primary key autoincrement,phone_number varchar(20),date varchar(20),subject varchar(20),body varchar(20),read integer,rule integer,pipeline integer,type integer)"; 
	public static final String HARASS_KEYWORDTABLE  	= "keyword";
	public static final String HARASS_KEYWORD_ITEM  	= "(id integer primary key autoincrement,phone_number varchar(20))";
	public static final int HARASS_NUMBER_LIMIT = 20;
	public static final int HARASS_NAME_LIMIT = 8;
	public static final String HARASSDB_NAME = "msgphone.db";
	
	public static final int HARASSDB_VERSION = 54;
	
	//antivirus 
	public static final String APPLIST_APPTABLE 		= "app";
	public static final String APPLIST_VERSIONTABLE 	= "version";
	/**
	 * Also the preference key under which DataMethod.isForbidApp reads its JSON list of package
	 * names.
	 */
	public static final String APPLIST_APP 				= "applist";
	public static final String APPLIST_VERSION 			= "appversion";
	public static final String APPLIST_DBITEM 			= "(packagename TEXT)"; 
	public static final String APPLIST_DB 				= "applist.db"; 
	public static final int INSTALL_SCAN = 21;
	public static final int INSTALL_VIRRUS = 22;
	
	/**
	 * Holds the same table name as APPLIST_VERSIONTABLE, so both refer to one table when they are
	 * used in the same database.
	 */
	public static final String KEYWORD_VERSIONTABLE 	= "version";
	public static final String KEYWORD_NATIVE 			= "keywordlist";
	public static final String HARASS_KEYWORDTABLE_WEB 	= "keywordweb";
	public static final String KEYWORD_VERSION 			= "keywordversion";
	
	
	//manager activity defalult index
	public static final int PROCESS = 1;
	/**
	 * Page indices 1 to 3 and 5 to 10 are taken in this group; 4 is the value of AUTORUN above.
	 */
	public static final int SPACEMGR = 3;
	public static final int BUFFER = 2;
	public static final int COAST = 10;
	public static final int APPMGR = 6;
	public static final int NOTIMGR = 7;
	public static final int NETDATA = 5;
	public static final int ANTITHEFT = 8;
	public static final int INFOAPP = 9;
	
/**
 * Radio states run from 0 to 3; the unchecked and checked values equal STATE_UNCHECKED and
 * STATE_CHECKED below (1 and 2).
 */
public static final int RADIO_STATE_DISABLE = 0;
	
	/** set to state which can be set to ckecked */
	public static final int RADIO_STATE_UNCHECKED = 1;
	
	/** set to state which can be set to unckecked */
	public static final int RADIO_STATE_CHECKED = 2;
	
	/** set to state which can be checked, but can not be set unchecked directly */
	public static final int RADIO_STATE_CHECKED_NOTSHOW = 3;
	
	public static final int STATE_NONE = 0;
	public static final int STATE_CHECKED = 2;
	public static final int STATE_UNCHECKED = 1;
}
