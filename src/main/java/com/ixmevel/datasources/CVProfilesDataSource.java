/*
 * Holds the cv_profile table name and the names of its personal-data columns as public constants,
 * with a DatabaseManager made from the given Context: open asks it for a writable database and
 * close closes it.
 */
package com.ixmevel.datasources;

import android.content.Context;
import android.database.SQLException;

import com.ixmevel.config.DatabaseManager;

public class CVProfilesDataSource {
	
	private DatabaseManager dbManager;	
	
	public static final String TABLE_CV_PROFILE 					= "cv_profile";
	public static final String COLUMN_FULL_NAME 					= "full_name";
	public static final String COLUMN_ALTERNATE_EMAIL 				= "alternate_email";
	public static final String COLUMN_PHONE 						= "phone";
	public static final String COLUMN_PHONE2 						= "phone2";
	public static final String COLUMN_LICENSE_DRIVE_NUMBER 			= "license_drive_number";
	public static final String COLUMN_BIRTH_PLACE 					= "birth_place";
	public static final String COLUMN_BIRTH_DATE 					= "birth_date";
	public static final String COLUMN_ADDRESS 						= "address";
	public static final String COLUMN_CITY 							= "city";
	public static final String COLUMN_PROVINCE 						= "province";
	public static final String COLUMN_ZIP 							= "zip";
	/**
	 * The permanent address has its own phone, city and province columns, kept apart from the
	 * current address, city and province above; it has no zip column of its own.
	 */
	public static final String COLUMN_PERMANENT_ADDRESS 			= "permanent_address";
	public static final String COLUMN_PERMANENT_ADDRESS_PHONE 		= "permanent_address_phone";
	public static final String COLUMN_PERMANENT_ADDRESS_CITY 		= "permanent_address_city";
	public static final String COLUMN_PERMANENT_ADDRESS_PROVINCE 	= "permanent_address_province";
	/**
	 * The eight emergency_ columns describe one emergency contact: person, occupation,
	 * relationship and phone, plus a full address with city, province and zip.
	 */
	public static final String COLUMN_EMERGENCY_CONTACT_PERSON 		= "emergency_contact_person";
	public static final String COLUMN_EMERGENCY_OCCUPATION 			= "emergency_occupation";
	public static final String COLUMN_EMERGENCY_RELATIONSHIP 		= "emergency_relationship";
	public static final String COLUMN_EMERGENCY_PHONE 				= "emergency_phone";
	public static final String COLUMN_EMERGENCY_ADDRESS 			= "emergency_address";
	public static final String COLUMN_EMERGENCY_CITY 				= "emergency_city";
	public static final String COLUMN_EMERGENCY_PROVINCE 			= "emergency_province";
	public static final String COLUMN_EMERGENCY_ZIP 				= "emergency_zip";
	
	/**
	 * A second block of columns follows; postal_code here is a separate column name from the zip
	 * column above.
	 */
	public static final String COLUMN_ID_NUMBER 					= "id_number";
	public static final String COLUMN_GENDER 						= "gender";
	public static final String COLUMN_NATIONALITY 					= "nationality";
	public static final String COLUMN_RELIGION 						= "religion";
	public static final String COLUMN_POSTAL_CODE 					= "postal_code";
	public static final String COLUMN_MARITAL_STATUS 				= "marital_status";
	public static final String COLUMN_IS_ITB 						= "is_itb";
	public static final String COLUMN_TOTAL_WORKING_EXPERIENCE 		= "total_working_experience";
	
	/**
	 * Each instance builds its own DatabaseManager from the Context.
	 */
	public CVProfilesDataSource(Context context) {
		dbManager = new DatabaseManager(context);
	}

	/**
	 * open only requests a writable database; this class keeps no database reference of its own.
	 */
	public void open() throws SQLException {
		dbManager.getWritableDatabase();
	}

	public void close() {
		dbManager.close();
	}
	
	
	
		
	
}
