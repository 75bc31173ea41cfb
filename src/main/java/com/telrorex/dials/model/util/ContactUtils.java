package com.telrorex.dials.model.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;

import com.telrorex.dials.R;
import com.telrorex.dials.model.beans.dao.Attendee;
import com.telrorex.dials.view.dao.ContactView;
import com.telrorex.dials.view.dao.PhoneInfo;
import com.telrorex.dials.view.widgets.DialsTextView;
import com.telrorex.dials.view.widgets.RoundedDrawable;

import org.apache.commons.lang.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import static com.telrorex.dials.view.util.LogUtils.LOGE;

/**
 * Static helpers that read device contacts through the ContentResolver and render contact
 * thumbnails. Every query here runs on the calling thread.
 */
public final class ContactUtils
{

	private static final String TAG = ContactUtils.class.getSimpleName();
	private static final boolean DBG = false;

	private ContactUtils()
	{

	}

	/**
	 * Creates a populated instance of <code>ContactView</code>. The
	 * <code>ContactView</code> represents a complete collection of data that
	 * describes a contact that exists on the device.
	 * 
	 * @param context
	 *            the running application or activity
	 * @param id
	 *            the contacts provider's ID
	 * @param uri
	 *            the image URI
	 * @param name
	 *            the display name
	 * @return a populated <code>ContactView</code> instance
	 */
	public static ContactView buildContactView(Context context, String id, String uri, String name)
	{
		ContentResolver cr = context.getContentResolver(); // Content resolver
		ContactView thisContact = new ContactView();
		thisContact.id = id;
		thisContact.displayName = name;
		// Phone rows are matched on CONTACT_ID, so numbers from all raw contacts joined into this
		// contact are collected.
		Cursor phoneCursor = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { id }, null);
		try
		{
			// get the phone number
			int numIx = phoneCursor.getColumnIndex(Phone.DATA1);
			// DATA2 and DATA3 are the Phone TYPE and LABEL columns. getTypeLabel uses the custom
			// label only when the type is TYPE_CUSTOM.
			int typeIx = phoneCursor.getColumnIndex(Phone.DATA2);
			int labelIx = phoneCursor.getColumnIndex(Phone.DATA3);
			while (phoneCursor.moveToNext())
			{
				String phoneNumber = phoneCursor.getString(numIx);
				int phonetype = phoneCursor.getInt(typeIx);
				String customLabel = phoneCursor.getString(labelIx);
				String phoneLabel = (String) Phone.getTypeLabel(context.getResources(), phonetype, customLabel);
				PhoneInfo phoneInfo = new PhoneInfo(phoneNumber, phoneLabel);
				thisContact.phone.add(phoneInfo);
			}
		} catch (Exception ex)
		{
			// A failure part way through keeps the numbers already added, so the result can be
			// partial instead of empty.
			LOGE(TAG, "Ignored message :: " + ex.getMessage(), ex);
		}
		finally
		{
			phoneCursor.close();
		}

		// get the Email address
		Cursor emailCursor = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[] { id }, null);
		try
		{
			int dataIx = emailCursor.getColumnIndex(Email.DATA1);
			while (emailCursor.moveToNext())
			{
				String email = emailCursor.getString(dataIx);
				thisContact.email.add(email);
			}
		} catch (Exception ex)
		{
			LOGE(TAG, "Ignored message :: " + ex.getMessage(), ex);
		}
		finally
		{
			emailCursor.close();
		}

		// No image URI given, so query the contact's thumbnail URI by id
		if (StringUtils.isBlank(uri))
		{
			// Used only when the caller passes a blank uri. With no photo the column is null, and
			// thisContact.uri stays null.
			Cursor uriCursor = cr
					.query(Contacts.CONTENT_URI, new String[] { Contacts.PHOTO_THUMBNAIL_URI }, Contacts._ID + " = ?", new String[] { id }, null);
			try
			{
				int uriIx = uriCursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI);
				while (uriCursor.moveToNext())
				{
					// Any later row overwrites earlier ones. With an _ID match at most one row is
					// expected.
					thisContact.uri = uriCursor.getString(uriIx);
				}
			} catch (Exception ex)
			{
				LOGE(TAG, "Ignored message :: " + ex.getMessage(), ex);
			}
			finally
			{
				uriCursor.close();
			}
		}
		else
		{
			thisContact.uri = uri;
		}

		return thisContact;
	}

	/**
	 * Finds the contactId for the contact associated with the
	 * <code>contact</code> instance.
	 * 
	 * @param context
	 *            the running application or activity
	 * @param contact
	 *            the contact whose phone numbers and emails are used in the search
	 * @return the contactId or <code>null</code> if never found
	 */
	public static String lookupId(Context context, ContactView contact)
	{
		// Phone numbers are tried before emails, and the first number that resolves wins even if a
		// later email points to another contact.
		for (PhoneInfo phoneInfo : contact.phone)
		{
			String result = lookupIdByPhoneNumber(context, phoneInfo.phoneNumber);
			if (result != null)
			{
				return result;
			}
		}

		// If we got this far, then let's check email
		for (String email : contact.email)
		{
			String result = lookupIdByEmail(context, email);
			if (result != null)
			{
				return result;
			}
		}

		// Didn't get anything
		return null;	
	}

	/**
	 * Finds the contactId for the contact associated with the
	 * <code>attendee</code> instance.
	 * 
	 * @param context
	 *            the running application or activity
	 * @param attendee
	 *            the person used to search for a contactId with
	 * @return the contactId or <code>null</code> if never found
	 */
	private static String lookupId(Context context, Attendee attendee)
	{
		// keyParts[0] is the text before the first '@'. It is used only on the phone-mail branch
		// below.
		String[] keyParts = attendee.getEmail().split("@");

		// First check if a phone is set and search that first
		if (StringUtils.isNotBlank(attendee.getPhone()))
		{
			String lookupId = lookupIdByPhoneNumber(context, attendee.getPhone());
			if (lookupId != null)
			{
				// We've got a match! Return to the caller
				return lookupId;
			}
		}
		else if (attendee.getEmail().contains("@phonemail.example"))
		{
			// This is an email based on their phone number... let's extract that puppy and try again
			// Now search all "phone numbers" for a match
			String lookupId = lookupIdByPhoneNumber(context, keyParts[0]);
			if (lookupId != null)
			{
				// We've got a match! Return to the caller
				return lookupId;
			}
		}

		// Now search all of the emails for a match
		if (StringUtils.isNotBlank(attendee.getEmail()))
		{
			String lookupId = lookupIdByEmail(context, attendee.getEmail());
			if (lookupId != null)
			{
				// We've got a match! Return to the caller
				return lookupId;
			}
		}

		// Didn't get anything
		return null;
	}

	/**
	 * Performs a contact query against the device database based upon
	 * <code>phoneNumber</code>.
	 * 
	 * @param context
	 *            the running application or activity
	 * @param phoneNumber
	 *            the phone number to use in the query
	 * @return the <code>contactId</code> for the matching contact
	 */
	private static String lookupIdByPhoneNumber(Context context, String phoneNumber)
	{
		String lookupId = null;
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor phoneCursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID }, null, null, null);
		try
		{
			// ID field
			Set<String> uniqueIds = new HashSet<String>();
			if (phoneCursor != null)
			{
				while (phoneCursor.moveToNext())
				{
					uniqueIds.add(phoneCursor.getString(phoneCursor.getColumnIndex(PhoneLookup._ID)));
				}
			}

			// We only want to do this if there is 1 unique id
			if (uniqueIds.size() == 1)
			{
				for (String uniqueId : uniqueIds)
				{
					lookupId = uniqueId;
				}
			}

		} catch (Exception ex)
		{
			LOGE(TAG, "Ignored message :: " + ex.getMessage(), ex);
		}
		finally
		{
			if (phoneCursor != null)
			{
				phoneCursor.close();
			}
		}
		return lookupId;
	}

    /**
     * Performs a contact query against the device database based upon
     * <code>email</code>.
     *
     * @param context
     *            the running application or activity
     * @param email
     *            the email address to use in the query
     * @return the <code>contactId</code> for the matching contact
     */
    private static String lookupIdByEmail(Context context, String email)
    {
        String lookupId = null;
        ContentResolver cr = context.getContentResolver();
        final String[] PROJECTION = new String[] {
                Email._ID,
                Email.CONTACT_ID,
                Email.LOOKUP_KEY
        };
        // The MIMETYPE filter limits Data rows to email rows. The address goes in as a bound LIKE
        // argument, not concatenated into the SQL.
        final String SELECTION = Email.ADDRESS + " LIKE ? AND " + ContactsContract.Data.MIMETYPE + " = '" + Email.CONTENT_ITEM_TYPE + "'";
        String[] selectionArgs = {email};
        Uri cUri = ContactsContract.Data.CONTENT_URI;
        Cursor emailCursor = cr.query(cUri, PROJECTION, SELECTION, selectionArgs, null);
        if (emailCursor != null)
        {
            try
            {
                // ID field
                while (emailCursor.moveToNext())
                {
                    // Each matching email row triggers a second query on Contacts to read the
                    // display name.
                    String contactId = emailCursor.getString(emailCursor.getColumnIndex(Email.CONTACT_ID));
                    // Now we can search and see if the email is actually a
                    // device contact and ensure this is not one of the emails
                    // they've added to themselves...
                    Uri uri = android.provider.ContactsContract.Contacts.CONTENT_URI;
                    String[] cProjection = new String[] {
                            android.provider.ContactsContract.Contacts._ID,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY : android.provider.ContactsContract.Contacts.DISPLAY_NAME
                    };
                    String cSelection = android.provider.ContactsContract.Contacts._ID + "=?";
                    String[] cSelectionArgs = new String[] { contactId};
                    Cursor cCursor = cr.query(uri, cProjection, cSelection, cSelectionArgs, null);
                    if (cCursor != null)
                    {
                        try
                        {
                            while (cCursor.moveToNext())
                            {
                                // Skip contacts whose display name is just the email itself;
                                // any other match takes the contact's id
                                int columnIndex1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? cCursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY)
                                        : cCursor.getColumnIndex(android.provider.ContactsContract.Contacts.DISPLAY_NAME);
                                String thisEntry = cCursor.getString(columnIndex1);
                                // A contact whose display name equals the email, ignoring case, is
                                // skipped. The id of the last non-skipped row is kept, so with
                                // several matches the later one wins.
                                if (!StringUtils.equalsIgnoreCase(thisEntry, email))
                                {
                                    lookupId = contactId;
                                }
                            }
                        }
                        finally
                        {
                            if (cCursor != null)
                            {
                                cCursor.close();
                            }
                        }
                    }
                }
            } catch (Exception ex)
            {
                LOGE(TAG, "Ignored message :: " + ex.getMessage(), ex);
            }
            finally
            {
                if (emailCursor != null)
                {
                    emailCursor.close();
                }
            }
        }
        return lookupId;
    }


    /**
	 * Performs a quick look up for a phone number based upon the contact's name.
	 * 
	 * @param context
	 *            the running application or activity
	 * @param name
	 *            the display name to search for
	 * @return the phone number, without dashes, of the first matching contact, or an empty string
	 */
	public static String lookupIdByName(Context context, String name)
	{
		// This is returned unchanged ("") when no display name matches.
		String number = "";
		Uri uri = Phone.CONTENT_URI;
		String[] projection = null;
		projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };
		Cursor people = context.getContentResolver().query(uri, projection, null, null, null);
		int indexName = people.getColumnIndex(Phone.DISPLAY_NAME);
		int indexNumber = people.getColumnIndex(Phone.NUMBER);
		// The whole phone table is scanned with no selection. The comparison on names is done in
		// Java, case-insensitively. An empty table has no first row to read.
		if (people.moveToFirst())
		do
		{
			String Name = people.getString(indexName);
			String Number = people.getString(indexNumber);
			if (Name.equalsIgnoreCase(name))
			{
				// Only '-' is removed. Spaces and parentheses stay in the returned number.
				number = Number.replace("-", "");
				people.close();
				return number;
			}

		} while (people.moveToNext());
		if (!StringUtils.equalsIgnoreCase(number, ""))
		{
			number = number.replace("-", "");
		}
		people.close();
		return number;

	}

	/**
	 * Determines a set of initials for an input name. For example, a first
	 * and last name -> the first letter of each, upper-cased.
	 * 
	 * @param input
	 *            the value to parse
	 * @return the initials
	 */
	public static String getInitials(String input)
	{
		if (StringUtils.isBlank(input))
		{
			return "";
		}
		else
		{
			// strip @ if needed
			int amper = input.indexOf('@');
			String substring = input;
			if (amper != -1)
			{
				// Keep only the part in front of the @
				substring = input.substring(0, amper);
			}

			// Space, underscore, dot, dash and opening brackets all count as word breaks, so
			// "mary-jane" gives "MJ".
			StringTokenizer st = new StringTokenizer(substring, " _.-([{|");
			if (st == null || !st.hasMoreTokens())
				return "??";

			String first = st.nextToken();
			String second = "";
			if (st.hasMoreTokens())
			{
				second = st.nextToken();
			}
			else if (substring.length() > 1)
			{
				second = substring.charAt(1) + "";
			}

			return (first.substring(0, 1).toUpperCase() + ((second.length() > 0) ? second.substring(0, 1).toUpperCase() : ""));
		}
	}

	/**
	 * Creates a <code>Drawable</code> rendering that showcases the contact's
	 * image
	 * 
	 * @param context
	 *            the running application or activity
	 * @param uri
	 *            the location of the image that will be used
	 * @param size
	 *            the dimension of size the requires
	 * @return a <code>Drawable</code> rerepsentation of the image
	 */
	public static Drawable createRoundedContact(Context context, Uri uri, int size)
	{
		Drawable thumbnail;
		// The margin comes from the inlay_bg_margin dimension, in pixels.
		int margin = (int) context.getResources().getDimension(R.dimen.inlay_bg_margin);
		thumbnail = createRoundedContactDials(context, uri, size, margin);
		return thumbnail;
	}

	/**
	 * Creates a <code>Drawable</code> rendering that showcases the contact's
	 * image
	 * 
	 * @param context
	 *            the running application or activity
	 * @param uri
	 *            the location of the image that will be used
	 * @param size
	 *            the dimension of size the requires
	 * @param margin
	 *            the dimension to use for the margins
	 * @return a <code>Drawable</code> rerepsentation of the image
	 */
	public static Drawable createRoundedContactDials(Context context, Uri uri, int size, int margin)
	{
		RoundedDrawable thumbnail = null;
		try
		{
			// Any IOException from loading the image leaves thumbnail null, and callers then get
			// no drawable.
			Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
			// Scales and center-crops to a size×size square before rounding.
			Bitmap sizedBitmap = ThumbnailUtils.extractThumbnail(originalBitmap, size, size);
			thumbnail = new RoundedDrawable(sizedBitmap, margin);
			// The full-size bitmap is recycled once the square copy exists. Only sizedBitmap is
			// held by the drawable.
			originalBitmap.recycle();
		} catch (IOException e)
		{
			LOGE(TAG, "Ignored message :: " + e.getMessage(), e);
		}

		return thumbnail;
	}

	/**
	 * Creates a view representation of a contact set's initials. For example
	 * a first and last name would render their two initials in a <code>View</code>.
	 * 
	 * @param context
	 *            the running application or activity
	 * @param tv
	 *            a <code>View</code> representation of the UI control to use.
	 *            This is optional. If <code>null</code>, a new
	 *            <code>View</code> instance will be created
	 * @param thumbnail
	 *            the <code>Drawable</code> image to use with the <code>View</code> rendering. If <code>null</code>
	 *            then the initials are shown on a default background
	 * @param name
	 *            the contacts name to load based upon
	 * @return a <code>DialsTextView</code> that represents the resolved initials for a display string
	 */
	public static DialsTextView createContactThumbnail(Context context, DialsTextView tv, Drawable thumbnail, String name)
	{
		final DialsTextView textView;
		// Initials are shown only over the default background. When a photo is supplied the text
		// is cleared, so a reused view shows no old initials.
		String initials = thumbnail == null ? getInitials(name) : "";
		if (tv == null)
		{
			textView = new DialsTextView(context);
		}
		else
		{
			textView = tv;
		}

		if (thumbnail == null)
		{
			// create a new color inlay
			thumbnail = context.getResources().getDrawable(R.drawable.contact_view_new_small);
			// Gravity is set only in the default case, so a reused view with a photo keeps
			// whatever gravity it had.
			textView.setGravity(Gravity.CENTER);
		}

		textView.setText(initials);
		// set the contact thumbnail bg
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) // API 16
		{
			textView.setBackground(thumbnail);
		}
		else
		{
			textView.setBackgroundDrawable(thumbnail);
		}

		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_tiny));
		textView.setTextColor(Color.BLACK);
		return textView;
	}



	/**
	 * Creates a view representation of a contact set's initials. For example
	 * a first and last name would render their two initials in a <code>View</code>.
	 * 
	 * @param context
	 *            the running application or activity
	 * @param tv
	 *            a <code>View</code> representation of the UI control to use.
	 *            This is optional. If <code>null</code>, a new
	 *            <code>View</code> instance will be created
	 * @param thumbnail
	 *            the <code>Drawable</code> image to use with the <code>View</code> rendering. If <code>null</code>
	 *            then the initials are shown on a default background
	 * @param name
	 *            the contacts name to load based upon
	 * @return a <code>DialsTextView</code> that represents the resolved initials for a display string
	 */
	public static DialsTextView createContactThumbnailForContactDetailScreen(Context context, DialsTextView tv, Drawable thumbnail, String name)
	{
		final DialsTextView textView;
		// This differs from createContactThumbnail in its large white-circle background and in
		// leaving the text size unchanged.
		String initials = StringUtils.upperCase(thumbnail == null ? getInitials(name) : "");
		if (tv == null)
		{
			textView = new DialsTextView(context);
		}
		else
		{
			textView = tv;
		}

		if (thumbnail == null)
		{
			// create a new color inlay
			thumbnail = context.getResources().getDrawable(R.drawable.contact_view_white_circle_big);
			textView.setGravity(Gravity.CENTER);
		}

		textView.setText(initials);
		// set the contact thumbnail bg
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) // API 16
		{
			textView.setBackground(thumbnail);
		}
		else
		{
			textView.setBackgroundDrawable(thumbnail);
		}

		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(Color.BLACK);
		return textView;
	}

	/**
	 * Creates a thumbnail that describes the number of additional contacts that
	 * are stacked, but not rendered on the user interface.
	 * 
	 * @param context
	 *            the running application or activity
	 * @param number
	 *            the number of additional contacts
	 * @return a <code>DialsTextView</code> that represents the requirements
	 */
	public static DialsTextView createConsolidationThumbnail(Context context, int number)
	{
		// default option
		int defaultDrawableColor = context.getResources().getColor(R.color.default_initial_inlay);

		final DialsTextView textView = new DialsTextView(context);
		Drawable thumbnail = context.getResources().getDrawable(R.drawable.round_button);
		// SRC_ATOP paints the default inlay color over the round shape's own pixels, keeping its
		// outline.
		thumbnail.setColorFilter(new PorterDuffColorFilter(defaultDrawableColor, PorterDuff.Mode.SRC_ATOP));
		textView.setGravity(Gravity.CENTER);
		// For number 3 the badge reads "+3". No sign check is made, so -2 reads "+-2".
		textView.setText("+" + String.valueOf(number));

		// set the contact thumbnail bg
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) // API 16
		{
			textView.setBackground(thumbnail);
		}
		else
		{
			textView.setBackgroundDrawable(thumbnail);
		}

		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_tiny));
		return textView;
	}

	/**
	 * Responsible for converting a contact view - which contains all possible information to an "attendee view" which contains just the
	 * data that should be synchronized to persistant storage
	 *
	 * @param thisContact the instance to convert
	 * @return a set of attendees with just the information need to be invited - not specifically linked to a device contact
	 */
	public static List<Attendee> contactViewToAttendee(ContactView thisContact)
	{
		List<Attendee> attendeeList = new ArrayList<Attendee>();
		// One attendee is created per unique non-blank email, then one per unique phone, so a
		// single contact can produce several attendees. HashSet iteration order decides their
		// order.
		if (thisContact.email != null && !thisContact.email.isEmpty())
		{
			// Drop blank and duplicate emails
			Set<String> emailList = new HashSet<String>();
			for (String email : thisContact.email)
			{
				if (StringUtils.isNotBlank(email))
				{
					emailList.add(email);
				}
			}

			for (String email : emailList)
			{
				Attendee attendee = new Attendee();
				// Some contacts may not contain first names so we come
				// back with names blank
				attendee.setFirstName(thisContact.firstName());
				attendee.setLastName(thisContact.lastName());
				// Take this email
				attendee.setEmail(email);
				// Add this to the list
				attendeeList.add(attendee);
			}
		}

		// Also add one attendee for each unique phone number
		if (thisContact.phone != null && !thisContact.phone.isEmpty())
		{
			Set<String> phoneList = new HashSet<String>();
			for (PhoneInfo phone : thisContact.phone)
			{
				if (StringUtils.isNotBlank(phone.phoneNumber))
				{
					phoneList.add(phone.phoneNumber);
				}
			}

			for (String phone : phoneList)
			{
				Attendee attendee = new Attendee();
				// Some contacts may not contain first names so we come
				// back with names blank
				attendee.setFirstName(thisContact.firstName());
				attendee.setLastName(thisContact.lastName());
				// Take this phone number
				attendee.setPhone(phone);
				// Add this to the list
				attendeeList.add(attendee);
			}
		}

		return attendeeList;
	}

	/**
	 * Responsible for converting an attendee view to a contact view based on the correlation of the two objects in relation
	 * to the device contact data if there is one. If a matching device contact is found, it is built from the device data.
	 * Otherwise, if the attendee has an email and is not the current user, a temporary contact is returned; in all other
	 * cases the result is null.
	 *
	 * @param context the running application or activity
	 * @param attendee the attendee instance to convert
	 * @return	a <code>ContactView</code> instance if a match was found or a non-user
	 */
	public static ContactView attendeeToContactView(Context context, Attendee attendee)
	{
		ContactView cv = null;
		// search for the contact
		String id = ContactUtils.lookupId(context, attendee);
		if (id != null)
		{
			String name = attendee.getFirstName();
			if(!StringUtils.isBlank(attendee.getLastName()))
			{
				name = name + " " + attendee.getLastName();
			}
			// A null uri makes buildContactView look up the photo thumbnail by id.
			cv = ContactUtils.buildContactView(context, id, null, name);
		}

		if (id == null && StringUtils.isNotBlank(attendee.getEmail()) && !EventUtils.isMe(context, attendee.getFirstName(), attendee.getLastName()))
		{
			// create a temporary contact for an attendee without a device contact
			cv = createTempContactView(attendee.getFirstName(), attendee.getLastName(), attendee.getEmail());
		}
		return cv;
	}

	@NonNull
	private static ContactView createTempContactView(String firstName, String lastName,  String email)
	{
		ContactView cv;
		cv = new ContactView();
		// add the email
		cv.email.add(email);
		// Build the name
		String name = firstName;
		if(StringUtils.isNotBlank(lastName))
		{
			name = name + " " + lastName;
		}
		cv.displayName = name;
		return cv;
	}
}
