/*
 * Lets the user build the list of people for an event. It lists device contacts through a
 * CursorLoader filtered by the search box, keeps the chosen ones in mSelectedItems, and draws them
 * as thumbnails in the mSelected strip. A SelectContact bus event opens ContactDetailsActivity.
 * Its result, and that of TempContactActivity for people not on the device, come back through
 * onActivityResult and are added to the strip. Removal through the long-press dialog or a deselect
 * event rebuilds the strip from mSelectedItems. The bus is subscribed only between onResume and
 * onPause, and Done returns the formatted list as the activity result.
 */
package com.telrorex.dials.view.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telrorex.dials.R;
import com.telrorex.dials.controller.BaseController;
import com.telrorex.dials.model.application.DialsApplication;
import com.telrorex.dials.model.util.ContactUtils;
import com.telrorex.dials.model.util.EventUtils;
import com.telrorex.dials.model.util.PhoneNumberUtils;
import com.telrorex.dials.view.adapters.ContactsCursorAdapter;
import com.telrorex.dials.view.dao.ContactView;
import com.telrorex.dials.view.dao.PhoneInfo;
import com.telrorex.dials.view.events.DeselectContact;
import com.telrorex.dials.view.events.DeselectTempContact;
import com.telrorex.dials.view.events.SelectContact;
import com.telrorex.dials.view.interfaces.Container;
import com.telrorex.dials.view.util.BaseTextWatcher;
import com.telrorex.dials.view.util.DialsAlertDialog;
import com.telrorex.dials.view.widgets.DialsTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ContactsActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
  private static final String TAG = ContactsActivity.class.getSimpleName();
  private static final boolean DBG = false;

  public static final String CONTACTS_EXTRA = "contacts";
  public static final String TITLE_EXTRA = "title";
  public static final String INTERNAL_CAL_EXTRA = "internalCal";
  public static final String CREATE_OR_EDIT_FLOW = "createOrEditFlow";

  /**
   * Column used for both the search filter and the sort order; on Honeycomb and later the primary
   * display name column is chosen, on older releases DISPLAY_NAME.
   */
  public static final String DISPLAY_NAME = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME;

  /**
   * Columns read for each list row; HAS_PHONE_NUMBER is also the filter column when the search box
   * is empty.
   */
  @SuppressLint("InlinedApi")
  private static final String[] PROJECTION = {Contacts._ID, Contacts.LOOKUP_KEY, DISPLAY_NAME, Contacts.PHOTO_THUMBNAIL_URI, Contacts.HAS_PHONE_NUMBER};

  /**
   * Contacts chosen so far, in the order added; Done returns this list, and the strip is rebuilt
   * from it after a removal.
   */
  private ArrayList<ContactView> mSelectedItems = new ArrayList<ContactView>();
  private String mTitle;
  /**
   * Read from the intent (default true) and passed unchanged to ContactDetailsActivity.
   */
  private boolean INTERNAL_CAL;

  private ContactsCursorAdapter mCursorAdapter;
  private String mSearchString;
  private EditText search;

  /**
   * Thumbnail strip. Child 0 is a placeholder that is hidden when the first contact is added and
   * shown again when the strip empties; contact thumbnails start at index 1.
   */
  private LinearLayout mSelected;
  /**
   * Number of contacts added to the strip since it was last cleared, including those folded into
   * the overflow counter; addContactToSelected uses it to decide when to switch to that counter.
   */
  private int mContactsSelected;
  private int mThumbSize;
  /**
   * Copied from the last successful ContactDetailsActivity result and returned by Done.
   */
  private boolean defaultToDials = false;
  /**
   * -1 when the intent has no such extra.
   */
  private int createOrEditFlow = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Read before any contact is added, because the preselected contacts drawn later in onCreate
    // already use mThumbSize.
    mThumbSize = (int) getResources().getDimension(R.dimen.contact_size);
    BaseController controller = new BaseController();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contacts);
    String screenTitle = getResources().getString(R.string.select_who);

    final Container container = (Container)findViewById(R.id.container);
    controller.setContainer(container);

    mSelected = (LinearLayout) findViewById(R.id.contacts_selected);
    DialsTextView title = (DialsTextView) findViewById(R.id.add_event_title);
    title.setText(screenTitle);

    ArrayList<ContactView> selectedContacts = null;
    final Intent intent = getIntent();
    if (intent != null) {
      mTitle = intent.getStringExtra(TITLE_EXTRA);
      INTERNAL_CAL = intent.getBooleanExtra(INTERNAL_CAL_EXTRA, true);
      createOrEditFlow = intent.getIntExtra(CREATE_OR_EDIT_FLOW, -1);
      selectedContacts = intent.getParcelableArrayListExtra(CONTACTS_EXTRA);
    }

    ListView listview = (ListView) findViewById(R.id.contacts_listview);
    mCursorAdapter = new ContactsCursorAdapter(this, null, 0);
    listview.setAdapter(mCursorAdapter);
    // Loader id 0 is shared with restartLoader in setSearchString; this first query runs with
    // mSearchString null, so only contacts with a phone number are listed.
    getLoaderManager().initLoader(0, null, this);

    // Preselected contacts are redrawn into the strip; entries that EventUtils.isMe matches are
    // dropped, so they are neither shown nor returned.
    if (selectedContacts != null) {
      for (ContactView thisContact : selectedContacts) {
        if (!EventUtils.isMe(this, thisContact.firstName(), thisContact.lastName())) {
          // A null id means the contact could not be found among the device contacts.
          String id = ContactUtils.lookupId(this, thisContact);
          if (id != null) {
            Drawable pic = null;
            if (thisContact.uri != null) {
              Uri myUri = Uri.parse(thisContact.uri);
              pic = ContactUtils.createRoundedContact(this, myUri, (int) getResources().getDimension(R.dimen.contact_size));
            }
            addContactToSelected(id, thisContact.uri, pic, thisContact.displayName, thisContact);
          }
          else {
            //Add the temp icon for a temp contact
            if (((thisContact.email != null) && (StringUtils.isBlank(thisContact.id) || thisContact.id.equals("-1")))
                    || (thisContact.phone != null && (StringUtils.isBlank(thisContact.id) || thisContact.id.equals("-1")))) {
              thisContact.id = "-1";
              addTempContactToSelected(thisContact);
            }
            else {
              Log.e(TAG, "Cannot resolve contact: " + thisContact.displayName);
            }
          }
        }
      }
    }

    DialsTextView done = (DialsTextView) findViewById(R.id.add_event_done);
    done.setText(getResources().getString(R.string.done));
    done.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
	  		DialsApplication.getInstance().trackEvent(getResources().getString(R.string.create_who_analytics));
    		
        //format all their phone numbers
        for (ContactView thisView : mSelectedItems) {
          for (PhoneInfo phoneInfo : thisView.phone) {
            phoneInfo.phoneNumber = PhoneNumberUtils.validateAndFormatUSNumber(
                    phoneInfo.phoneNumber);
          }
          for (String email : thisView.email) {
          }
        }

        // The caller reads the list under CONTACTS_EXTRA and the flag under "defaultToDials";
        // onBackPressed then finishes the activity with this result.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(CONTACTS_EXTRA, mSelectedItems);
        intent.putExtra("defaultToDials", defaultToDials);
        setResult(RESULT_OK, intent);
        ContactsActivity.this.onBackPressed();
      }
    });

    search = (EditText) findViewById(R.id.contacts_search);
    search.addTextChangedListener(new BaseTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both branches pass the current text; an empty box becomes "", which onCreateLoader
        // treats the same as no search.
        if (search.getText().length() == 0) {
          setSearchString("");
        }
        else {
          setSearchString(search.getText().toString());
        }
      }

    });

    ImageView showAddTempContact = (ImageView)findViewById(R.id.add_temp_contact);
    showAddTempContact.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ContactsActivity.this, TempContactActivity.class);
        // Request code 9 is matched in onActivityResult, which builds a temp contact from the
        // returned fields.
        startActivityForResult(intent, 9);
      }
    });

    ImageView upIcon = (ImageView)findViewById(R.id.up_icon);
    upIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ContactsActivity.this.onBackPressed();
      }
    });
  }

  /**
   * Store the search string and restart the contacts loader
   * @param newString
   */
  private void setSearchString(String newString) {
    // mSearchString must be set before restartLoader, because restartLoader drops the old query
    // and calls onCreateLoader, which reads this field.
    mSearchString = newString;
    getLoaderManager().restartLoader(0, null, this);
    mCursorAdapter.notifyDataSetChanged();
  }

  @Override
  public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
    // With a search term, every contact whose display name contains it is listed, including
    // contacts without a phone number; for example "an" becomes the argument "%an%". Without a
    // term, only rows with HAS_PHONE_NUMBER=1 are listed. Both queries sort by display name
    // ascending.
    if (mSearchString != null && mSearchString.length() > 0) {
      return new CursorLoader(this,
          Contacts.CONTENT_URI,
          PROJECTION,
          DISPLAY_NAME + " LIKE ?",
          new String[] {"%" + mSearchString + "%"},
          DISPLAY_NAME + " ASC");
    }
    else {
      return new CursorLoader(this,
          Contacts.CONTENT_URI,
          PROJECTION,
          Contacts.HAS_PHONE_NUMBER + "=1",
          null,
          DISPLAY_NAME + " ASC");
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    // The new cursor replaces the old one, so the selection marks are applied again by display
    // name for each selected contact.
    mCursorAdapter.swapCursor(cursor);
    for (ContactView thisContact : mSelectedItems) {
      mCursorAdapter.setSelected(thisContact.displayName, true);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> cursorLoader) {
    // Drops the adapter's cursor when the loader is reset.
    mCursorAdapter.swapCursor(null);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Check which request we're responding to
    //Clear the text box every time we return from add a contact
    search.setText("");
    // Emptying the search box above fires the text watcher, which restarts the loader with no
    // search term each time a child activity returns.
    if (requestCode == 4) {
      // Make sure the request was successful
      if (resultCode == RESULT_OK) {
        // The user picked a contact.
        ContactView contact = data.getParcelableExtra("contact");

        // Only a successful request-4 result updates defaultToDials; it becomes false when the
        // extra is absent.
        defaultToDials = data.getBooleanExtra("defaultToDials", false);
        DialsApplication.getInstance().trackEvent(getResources().getString(R.string.create_contact_selected_analytics));

        //Create the thumbnail
        Drawable pic = null;
        if (contact.uri != null) {
          Uri myUri = Uri.parse(contact.uri);
          pic = ContactUtils.createRoundedContact(this, myUri, mThumbSize);
        }
        ContactUtils.createContactThumbnail(this, null, pic, contact.displayName);
        // The list row is marked selected only when a thumbnail or overflow counter was actually
        // added to the strip.
        if (addContactToSelected(contact.id, contact.uri, pic, contact.displayName, contact)) {
          mCursorAdapter.setSelected(contact.displayName, true);
        }
      }
    }
    //Result from the TempContactActivity
    else if (requestCode == 9) {
      if (resultCode == RESULT_OK) {
        String first = data.getStringExtra("first_name");
        String last = data.getStringExtra("last_name");
        String email = data.getStringExtra("email");
        String phone = data.getStringExtra("phone");

        // Builds a temp contact: displayName is "first last", the single phone gets the label
        // "Home", id is "-1" and uri is null. That id and uri are exactly what removeContact tests
        // to route it to DeselectTempContact.
        ContactView newContact = new ContactView();
        newContact.displayName = first + " " + last;
        newContact.id = "-1";
        ArrayList<String> emails = new ArrayList<String>();
        emails.add(email);
        newContact.email = emails;
        ArrayList<PhoneInfo> rawPhones = new ArrayList<PhoneInfo>();
        PhoneInfo pi = new PhoneInfo(phone, "Home");
        rawPhones.add(pi);
        newContact.phone = rawPhones;
        newContact.uri = null;

        addTempContactToSelected(newContact);
      }
    }
    //Remove a contact
    else if (requestCode == 8) {
      // The contact to remove comes back in the "contact" extra.
      if (resultCode == RESULT_OK) {
        ContactView contactView = data.getParcelableExtra("contact");
        removeContact(contactView);
      }
    }
  }

  /**
   * Called on the main thread for each SelectContact posted while registered. The contact is
   * rebuilt from the event's id, thumbnail uri and name, and the screen's title, INTERNAL_CAL and
   * createOrEditFlow are passed along; the reply arrives as request code 4.
   */
  public void onEventMainThread(SelectContact event) {
    Intent intent = new Intent(this, ContactDetailsActivity.class);
    ContactView contactView = ContactUtils.buildContactView(this, event.getId(), event.getThumbUri(), event.getDisplayName());
    intent.putExtra("contact", (Parcelable) contactView);
    intent.putExtra("title", mTitle);
    intent.putExtra("internalCal", INTERNAL_CAL);
    intent.putExtra("createOrEditFlow", createOrEditFlow);
    startActivityForResult(intent, 4);
  }

  public void onEventMainThread(DeselectContact event) {
    mCursorAdapter.setSelected(event.getDisplayName(), false);
    ContactView thisContactView = null;
    // Only the first selected contact whose id equals the event's id is removed.
    for (ContactView thisView : mSelectedItems) {
      if ((!StringUtils.isBlank(thisView.id) || !thisView.id.equals("-1")) && thisView.id.equals(event.getId())) {
        thisContactView = thisView;
        break;
      }
    }
    if (thisContactView != null) {
      mSelectedItems.remove(thisContactView);
    }

    // The strip is rebuilt from scratch. The remaining contacts are copied out, then
    // mSelectedItems and every child after the placeholder are cleared and the count is reset.
    // Each contact is re-added through addContactToSelected, which appends it to mSelectedItems
    // again and recomputes the overflow counter.
    ArrayList<ContactView> toBeAdded = new ArrayList<ContactView>();
    toBeAdded.addAll(mSelectedItems);
    mSelectedItems.clear();
    //Remove everything before redrawing the contacts
    while (mSelected.getChildCount() > 1) {
      mSelected.removeViewAt(1);
    }
    mContactsSelected = 0;
    for (ContactView cv : toBeAdded) {
      Drawable pic = null;
      if (cv.uri != null) {
        Uri myUri = Uri.parse(cv.uri);
        pic = ContactUtils.createRoundedContact(this, myUri, mThumbSize);
      }
      ContactUtils.createContactThumbnail(this, null, pic, event.getDisplayName());
      if (!addContactToSelected(cv.id, cv.uri, pic, cv.displayName, cv)) {
      }
    }
    // With no contacts left, the placeholder at index 0 is made visible again.
    if (mContactsSelected == 0 && mSelected.getChildCount() > 0) {
      View child = mSelected.getChildAt(0);
      child.setVisibility(View.VISIBLE);
      mSelected.invalidate();
      mSelected.requestLayout();
    }
  }

  public void onEventMainThread(DeselectTempContact deselectTempContact) {
    final ContactView thisContactView = deselectTempContact.getContactView();
    if (thisContactView != null) {
      ArrayList<ContactView> toBeRemoved = new ArrayList<ContactView>();
      for (ContactView contactView : mSelectedItems) {
        // Temp contacts are matched by their email list, so every selected entry with an equal
        // list is removed.
        if (contactView.email.equals(thisContactView.email)) {
          toBeRemoved.add(contactView);
        }
      }
      mSelectedItems.removeAll(toBeRemoved);
    }

    ArrayList<ContactView> toBeAdded = new ArrayList<ContactView>();
    toBeAdded.addAll(mSelectedItems);
    mSelectedItems.clear();
    //Remove everything before redrawing the contacts
    while (mSelected.getChildCount() > 1) {
      mSelected.removeViewAt(1);
    }
    mContactsSelected = 0;
    // Same rebuild as for DeselectContact; remaining temp contacts are also re-added through
    // addContactToSelected.
    for (ContactView cv : toBeAdded) {
      Drawable pic = null;
      if (cv.uri != null) {
        Uri myUri = Uri.parse(cv.uri);
        pic = ContactUtils.createRoundedContact(this, myUri, mThumbSize);
      }
      ContactUtils.createContactThumbnail(this, null, pic, deselectTempContact.getContactView().displayName);
      if (!addContactToSelected(cv.id, cv.uri, pic, cv.displayName, cv)) {
      }
    }
    if (mContactsSelected == 0 && mSelected.getChildCount() > 0) {
      View child = mSelected.getChildAt(0);
      child.setVisibility(View.VISIBLE);
      mSelected.invalidate();
      mSelected.requestLayout();
    }
  }

  /**
   * Add the contact to the list, limit it to 4
   * If there are more than 4 "consolidate" them into an overflow counter
   * @param id
   * @param uri
   * @param pic
   * @param name
   * @param contactView
   * @return whether a thumbnail was added
   */
  private boolean addContactToSelected(String id, String uri, Drawable pic, String name, ContactView contactView) {
    boolean contactAdded = true;
    // Builds a fresh ContactView from id, uri and name, then shares the caller's email and phone
    // lists with it.
    ContactView thisItem = ContactUtils.buildContactView(this, id, uri, name);
    thisItem.email = contactView.email;
    thisItem.phone = contactView.phone;
    // The contact is appended before any view is made, so Done returns it even when this method
    // returns false.
    mSelectedItems.add(thisItem);
    DialsTextView tv = null;

    // Contacts one to three get a photo thumbnail. The fourth gets a consolidation thumbnail with
    // overflow 3+1-4+1 = 1. From the fifth on, the last child (the previous counter) is removed
    // and replaced; with 4 already counted, overflow is 4+1-4+1 = 2.
    if (mContactsSelected + 1 >= 4) {
      int overflow = mContactsSelected + 1 - 4 + 1;

      //Exactly 4 contacts, encapsulate them
      if (mContactsSelected + 1 == 4) {
        tv = ContactUtils.createConsolidationThumbnail(this, overflow);
      }
      else {
        int childCount = mSelected.getChildCount();
        if (childCount >= 1) {
          mSelected.removeViewAt(childCount - 1);
          tv = ContactUtils.createConsolidationThumbnail(this, overflow);
        }
      }
    }
    else {
      tv = ContactUtils.createContactThumbnail(this, null, pic, name);
    }
    if (tv != null) {
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mThumbSize, mThumbSize);
      lp.setMargins(0, 0, (int) getResources().getDimension(R.dimen.contact_margin), 0);
      // On the first selected contact, the placeholder at index 0 is hidden.
      if (mSelectedItems.size() == 1 && mSelected.getChildCount() > 0) {
        View child = mSelected.getChildAt(0);
        child.setVisibility(View.GONE);
      }
      mSelected.addView(tv, lp);
      tv.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // The dialog removes the caller's contactView, not the rebuilt thisItem.
          showPopupToRemoveContact(contactView);
          return true;
        }
      });
      mSelected.invalidate();
      mSelected.requestLayout();
      mContactsSelected++;
    }
    else {
      contactAdded = false;
    }
    return contactAdded;
  }

  private void showPopupToRemoveContact(final ContactView contactView) {
    DialogInterface.OnClickListener deleteContactClickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        removeContact(contactView);
      }
    };
    // Confirming the dialog calls removeContact for this contact.
    DialsAlertDialog.show(ContactsActivity.this, "Are you sure?", "Remove " + contactView.displayName + " from this event?",
            "YES", "NO", deleteContactClickListener, true);
  }

  private void removeContact(ContactView contactView) {
    //Temp contact
    if (contactView.id.equals("-1") && StringUtils.isBlank(contactView.uri)) {
      onEventMainThread(new DeselectTempContact(contactView));
    }
    else {
      onEventMainThread(new DeselectContact(contactView.id, contactView.displayName));
    }
  }

  /**
   * Add a temp contact to the list
   * @param contact
   */
  private void addTempContactToSelected(final ContactView contact) {
    // Once three or more contacts are counted, temp contacts go through addContactToSelected so
    // the overflow counter keeps counting; no photo is passed.
    if (mContactsSelected + 1 >= 4) {
      addContactToSelected(contact.id, contact.uri, null, contact.displayName, contact);
      return;
    }
    mSelectedItems.add(contact);
    final DialsTextView tv = ContactUtils.createContactThumbnail(this, null, null, contact.displayName);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mThumbSize, mThumbSize);
    lp.setMargins(0, 0, (int) getResources().getDimension(R.dimen.contact_margin), 0);
    if (mSelectedItems.size() == 1 && mSelected.getChildCount() > 0) {
      View child = mSelected.getChildAt(0);
      child.setVisibility(View.GONE);
    }
    mSelected.addView(tv, lp);
    // The contact is stored as the view's tag and read back on long-press.
    tv.setTag(contact);
    tv.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        ContactView contactView = (ContactView) tv.getTag();
        showPopupToRemoveContact(contactView);
        return true;
      }
    });
    mSelected.invalidate();
    mSelected.requestLayout();
    mContactsSelected++;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Subscribes the onEventMainThread handlers; they receive nothing while the activity is
    // paused.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Registers this activity with the application before unsubscribing from the bus.
    DialsApplication.getInstance().setCurrentActivity(this);
    EventBus.getDefault().unregister(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Asks the application to clear its references to this activity once it is no longer visible.
    DialsApplication.getInstance().clearReferences(this);
  }
}
