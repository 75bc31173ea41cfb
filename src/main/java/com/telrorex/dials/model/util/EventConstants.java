/*
 * Holds string constants shared by the event code: labels for how often an event repeats, custom
 * X- property names, property and parameter names in the style of iCalendar, and the role and
 * participation-status values that go with them. The class has only static final fields, so
 * callers read the constants directly and no state is kept.
 */
package com.telrorex.dials.model.util;

/**
 * Placeholder for event constant information
 */
public final class EventConstants
{
	/**
	 * The private constructor means the class can't be instantiated.
	 */
	private EventConstants()
	{

	}


	/**
	 * Repeat timing
	 */
	public static final String	REPEAT_NEVER		= "NEVER";
	public static final String	REPEAT_EVERY_DAY	= "EVERY DAY";
	public static final String	REPEAT_EVERY_WEEK	= "EVERY WEEK";
	public static final String	REPEAT_EVERY_2_WEEKS= "EVERY 2 WEEKS";
	public static final String	REPEAT_EVERY_MONTH	= "EVERY MONTH";
	public static final String	REPEAT_EVERY_YEAR	= "EVERY YEAR";

	/**
	 * Copy these tag strings exactly: the first two use an underscore after EVENT, while the
	 * custom-properties tag uses hyphens throughout.
	 */
	public static final String	X_EVENT_TYPE_TAG	= "X-EVENT_TYPE";
	public static final String	X_EVENT_LAT_LNG_TAG	= "X-EVENT_LAT_LNG";
	public static final String X_EVENT_CUSTOM_PROPERTIES_TAG	= "X-EVENT-CUSTOM-PROPERTIES";	

	public static final String	UPDATED_STATUS_TAG	= "UPDATED";
	public static final String	CANCELLED_STATUS_TAG	= "CANCELLED";

	public static final String	ATTENDEE_TAG	= "ATTENDEE";
	public static final String	ORGANIZER_TAG	= "ORGANIZER";
	public static final String	CN_TAG	= "CN";
	public static final String	ROLE_TAG	= "ROLE";
	public static final String	ROLE_CHAIR	= "CHAIR";
	public static final String	STATUS_TAG	= "STATUS";
	
	/**
	 * Values for the role parameter named by ROLE_TAG.
	 */
	public static final String	REQ_PARTICIPANT_TAG	= "REQ-PARTICIPANT";
	public static final String	OPT_PARTICIPANT_TAG	= "OPT-PARTICIPANT";
	public static final String	NON_PARTICIPANT	= "NON-PARTICIPANT";
	
	public static final String	VEVENT_TAG	= "VEVENT";
	public static final String RRULE_TAG = "RRULE";
	public static final String EXDATE_TAG = "EXDATE";
	public static final String PARTSTAT_TAG = "PARTSTAT";
	
	public static final String TENTATIVE = "TENTATIVE";
	public static final String ACCEPTED = "ACCEPTED";
	public static final String DECLINED = "DECLINED";
}
