/*
 * Lets the user pick phone numbers to message, invite, forward to or form a group with, and passes
 * them comma-joined to the host activity's ContactsCallback. Two cursor loaders fill the
 * all-contacts and favorites adapters, and SearchTextWatcher fills a third adapter from typed
 * text. Every selection change reaches all three adapters, so highlighting matches in each list.
 * Chosen numbers live in selectedContacts, with visible bubbles in recipientRows and the
 * RowLayout, and numbers from arguments or saved state in preselectedContacts. onCreateView must
 * run before onActivityCreated, which builds the adapters, sets and receiver that the other
 * methods use.
 */
package com.pelvetra.gero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sybelio.widget.RowLayout;
import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.ContactAdapter;
import com.pelvetra.gero.adapter.ContactSelectionListener;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.BubbleEditListener;
import com.pelvetra.gero.util.BubbleEditText;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.NoScrollListView;
import com.pelvetra.gero.util.PhoneUtil;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public final class ContactPickerFragment extends android.support.v4.app.ListFragment
  implements android.support.v4.app.LoaderManager.LoaderCallbacks, ContactSelectionListener, BubbleEditListener
{
  /**
   * Shown instead of the contacts list when loader 0 returns no rows; onLoadFinished and
   * SearchTextWatcher toggle it.
   */
  View contactsEmptyView;
  /**
   * Shown while a search cursor has no rows.
   */
  View searchEmptyView;
  /**
   * Set to Invite, Add or Forward in onActivityCreated; each selection change rebuilds the button
   * text from it.
   */
  String addButtonLabel;
  /**
   * Set in onAttach by casting the host activity, which must implement ContactsCallback or the
   * cast throws.
   */
  public ContactsCallback callbacks;
  /**
   * Every chosen number, preselected ones included; being a set, a number added twice is kept
   * once.
   */
  HashSet selectedContacts;
  /**
   * SelectedContact rows in the order they were added; its size enables the add button and drives
   * the recipient cap in SearchTextWatcher.
   */
  ArrayList recipientRows;
  /**
   * The last limit dialog shown, kept so that a newer one can cancel it and DismissDialogListener
   * can dismiss it.
   */
  AlertDialog maxRecipientsDialog;
  RowLayout recipientRowLayout;
  /**
   * The recipient last tapped or long-pressed; onEmptyBackspace and the delete menu act on it, and
   * any search edit clears it.
   */
  Contact selectedRecipient;
  View selectedView;
  /**
   * Null until onActivityCreated fetches the default tracker, so every event send checks it first.
   */
  Tracker analyticsTracker;
  BubbleEditText searchEditText;
  StickyListHeadersListView contactsListView;
  /**
   * All three adapters take this fragment as listener and get the same setSelected and deselect
   * calls.
   */
  ContactAdapter contactsAdapter;
  ContactAdapter searchAdapter;
  ContactAdapter favoritesAdapter;
  ListView searchListView;
  private NoScrollListView favoritesListView;
  /**
   * Numbers selected without a bubble, from the group arguments or saved state;
   * collectSelectedNumbers(false) leaves them out.
   */
  HashSet preselectedContacts;
  Button addButton;
  private Button cancelButton;
  /**
   * Read from key_invite in onCreateView, before the loaders start. It limits loader queries to
   * numbers beginning with 63 and switches search to queryByNumber.
   */
  boolean inviteFilter = false;
  private final int maxRecipients = 5;
  private final int maxGroupRecipients = 30;
  /**
   * Mode flags read from arguments. Callback dispatch tests inviteMode, forwardingMessage,
   * forwardingVoice and isGroup in that order.
   */
  boolean inviteMode = false;
  boolean forwardingMessage = false;
  boolean forwardingVoice = false;
  boolean isGroup = false;
  /**
   * Null for a new group; read from key_group_id only on a first creation without saved state.
   */
  String groupId = null;
  /**
   * Registered in onActivityCreated and unregistered in onDestroy.
   */
  private BroadcastReceiver photoToggleReceiver = new ContactPhotoToggleReceiver(this);
  /**
   * One listener shared by the contacts, search and favorites lists.
   */
  private AdapterView.OnItemClickListener contactClickListener = new SelectionItemClickListener(this);
  private View.OnCreateContextMenuListener recipientMenuListener = new RecipientContextMenuListener(this);

  /**
   * Sends a UX event with the given action and label, and does nothing before the tracker is set.
   */
  private void trackEvent(String action, String label)
  {
    if (this.analyticsTracker != null)
      this.analyticsTracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, action, label, null).build());
  }

  // Marks a number as selected; numbers not added as recipient rows are remembered as preselected.
  private void selectNumber(String number, boolean userSelected)
  {
    this.selectedContacts.add(number);
    if (!userSelected)
    {
      if (this.preselectedContacts == null)
        this.preselectedContacts = new HashSet();
      this.preselectedContacts.add(number);
    }
    // Each adapter gets the same call, so the number is marked in whichever list shows it.
    this.contactsAdapter.setSelected(number, userSelected);
    this.favoritesAdapter.setSelected(number, userSelected);
    this.searchAdapter.setSelected(number, userSelected);
    // For example, label Add with 3 numbers gives "Add (3)", or "Add (3/30)" in group mode; the
    // count includes preselected numbers.
    this.addButton.setText(new StringBuilder().append(this.addButtonLabel).append(" (").append(this.selectedContacts.size()).append(this.isGroup ? "/30" : "").append(")").toString());
    // Enabling follows recipientRows, not selectedContacts, so preselected numbers alone leave the
    // button disabled.
    updateAddButtonState();
  }

  /**
   * Matches rows by number, not by object, and removes each match through the iterator so the list
   * can shrink during the loop.
   */
  private void removeRecipient(Contact contact)
  {
    Iterator iterator = this.recipientRows.iterator();
    while (iterator.hasNext())
    {
      SelectedContact row = (SelectedContact)iterator.next();
      if (contact.number.equals(row.contact.number))
      {
        this.recipientRowLayout.removeView(row.view);
        deselectNumber(row.contact.number);
        iterator.remove();
      }
    }
  }

  /**
   * Undoes selectNumber for one number in the set, the adapters and the button, but leaves
   * preselectedContacts unchanged.
   */
  private void deselectNumber(String number)
  {
    this.selectedContacts.remove(number);
    this.contactsAdapter.deselect(number);
    this.favoritesAdapter.deselect(number);
    this.searchAdapter.deselect(number);
    this.addButton.setText(new StringBuilder().append(this.addButtonLabel).append(" (").append(this.selectedContacts.size()).append(this.isGroup ? "/30" : "").append(")").toString());
    updateAddButtonState();
  }

  // Tells the user the recipient limit is reached, replacing an earlier notice.
  final void showMaxRecipientsDialog()
  {
    // Cancelling the earlier dialog keeps at most one on screen.
    if (this.maxRecipientsDialog != null)
      this.maxRecipientsDialog.cancel();
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(getActivity().getString(R.string.err_max_recipients_reached)).setPositiveButton("OK", new DismissDialogListener(this));
    this.maxRecipientsDialog = builder.create();
    this.maxRecipientsDialog.show();
  }

  final void updateAddButtonState()
  {
    if (this.recipientRows.size() > 0)
    {
      this.addButton.setEnabled(true);
      return;
    }
    this.addButton.setEnabled(false);
  }

  // Returns the selected numbers comma-separated; a number typed in the search field is added first.
  public final String collectSelectedNumbers(boolean includePreselected)
  {
    // Collecting also ends any recipient highlight.
    if (this.selectedView != null)
      this.selectedView.setSelected(false);
    this.selectedRecipient = null;
    if (this.searchEditText.getText().length() > 0)
    {
      // Text with no ASCII letters and at least one digit counts as a number: "0917 555" becomes a
      // recipient, while "Ann" is only cleared.
      if (this.searchEditText.getText().toString().matches("(?=[^A-Za-z]+$).*[0-9].*"))
      {
        // Normalized the same way as the typed-number search row, so the contains check finds a
        // number already picked from that row.
        String number = PhoneUtil.normalizeForCountry(this.searchEditText.getText().toString(), getActivity());
        if (!this.selectedContacts.contains(number))
        {
          Contact contact = new Contact();
          contact.number = number;
          // addRecipient refuses the user's own number; otherwise it adds a bubble and selects the
          // number.
          addRecipient(contact);
        }
      }
      this.searchEditText.setText("");
    }
    String numbers = "";
    // Preselected numbers are removed from selectedContacts itself, not from a copy, so they stay
    // out of the set afterwards.
    if (!includePreselected)
    {
      Log.d(".fragment.ContactPickerFragment", "selected contacts = " + this.selectedContacts + ", preselected contacts = " + this.preselectedContacts);
      Iterator preselectedIterator = this.preselectedContacts.iterator();
      while (preselectedIterator.hasNext())
        this.selectedContacts.remove((String)preselectedIterator.next());
      Log.d(".fragment.ContactPickerFragment", "selected contacts after = " + this.selectedContacts);
    }
    // HashSet order is unspecified, so the joined order can differ from the bubble order.
    Iterator iterator = this.selectedContacts.iterator();
    while (iterator.hasNext())
    {
      String joined = numbers + (String)iterator.next();
      numbers = joined + ",";
    }
    // Each number gets a trailing comma and the last comma is cut: {a, b} builds "a,b," then
    // returns "a,b". An empty set returns "".
    return !numbers.equals("") ? numbers.substring(0, numbers.lastIndexOf(",")) : numbers;
  }

  @Override
  public final void onContactSelected(String number)
  {
    // A tap on a contact finishes at once. The number joins the set and the full list goes to the
    // callback for the current mode; any other mode, group included, reaches removeContact.
    trackEvent(TrackingConstants.chooseContactsSingleEvent, TrackingConstants.pressLabel);
    trackEvent(TrackingConstants.chooseContactsTapEvent, TrackingConstants.pressLabel);
    if (!this.selectedContacts.contains(number))
      this.selectedContacts.add(number);
    if (this.inviteMode)
    {
      this.callbacks.toggleFavorite(collectSelectedNumbers(true));
      return;
    }
    if (this.forwardingMessage)
    {
      this.callbacks.renameContact(collectSelectedNumbers(true), getArguments().getString("key_message"));
      return;
    }
    if (this.forwardingVoice)
    {
      this.callbacks.addContact(collectSelectedNumbers(true), JsonUtil.parseMediaInfo(getArguments().getString("key_message")));
      return;
    }
    this.callbacks.removeContact(collectSelectedNumbers(true));
  }

  /**
   * Returns false only for the user's own number, after showing an error. Otherwise it returns
   * true, even when an empty display name means no bubble is added.
   */
  public final boolean addRecipient(Contact contact)
  {
    boolean added;
    if (PhoneUtil.isCurrentUser(getActivity(), contact.number))
    {
      this.searchEditText.setText("");
      CTMDialog.showDialogWithListener(getActivity(), getActivity().getResources().getString(R.string.err_send_to_self), null);
      added = false;
    }
    else
    {
      String displayName;
      // A stored name is used first; otherwise the name is looked up from the number.
      if ((contact.name != null) && (contact.name.length() > 0))
        displayName = contact.name;
      else
        displayName = Contact.getDisplayName(getActivity(), contact.number);
      // An empty display name gives no row and no selection, though the search text is still
      // cleared.
      if (!displayName.equals(""))
      {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService("layout_inflater");
        View view = inflater.inflate(R.layout.textview, this.recipientRowLayout, false);
        TextView nameView = (TextView)view.findViewById(R.id.edtTxt1);
        view.setOnClickListener(new RecipientRowClickListener(this, contact, view));
        nameView.setText(displayName);
        // Registering the bubble lets a long press open the delete menu that recipientMenuListener
        // builds.
        getActivity().registerForContextMenu(view);
        view.setOnCreateContextMenuListener(this.recipientMenuListener);
        SelectedContact row = new SelectedContact(this, view, contact);
        // RecipientContextMenuListener reads this tag to learn which recipient was long-pressed.
        view.setTag(R.id.contact_key, contact);
        this.recipientRows.add(row);
        selectNumber(contact.number, true);
        this.recipientRowLayout.addView(view, this.recipientRows.size());
      }
      this.searchEditText.setText("");
      added = true;
    }
    return added;
  }

  @Override
  public final void onEmptyBackspace()
  {
    // A highlighted recipient is removed first; otherwise the last row goes, so repeated
    // backspaces delete bubbles from the end.
    if (this.selectedRecipient != null)
    {
      removeRecipient(this.selectedRecipient);
      this.selectedRecipient = null;
      return;
    }
    if (!this.recipientRows.isEmpty())
    {
      SelectedContact row = (SelectedContact)this.recipientRows.remove(this.recipientRows.size() - 1);
      this.recipientRowLayout.removeView(row.view);
      deselectNumber(row.contact.number);
    }
  }

  public final String getSelectedNumbers()
  {
    return collectSelectedNumbers(true);
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // This local tracker only records the screen view; the field used for events is set near the
    // end.
    Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
    if (tracker != null)
      tracker.send(MapBuilder.createAppView().set("&cd", TrackingConstants.contactPickerScreen).build());
    // Without arguments every flag keeps its false default.
    if (getArguments() != null)
    {
      this.inviteMode = getArguments().getBoolean("key_invite", false);
      this.forwardingMessage = getArguments().getBoolean("key_forward_message", false);
      this.forwardingVoice = getArguments().getBoolean("key_forward_voice", false);
      this.isGroup = getArguments().getBoolean("key_is_group", false);
    }
    // Invite takes precedence over forwarding: invite plus forward message still gives "Invite".
    if (this.inviteMode)
      this.addButtonLabel = "Invite";
    else if (!this.forwardingMessage && !this.forwardingVoice)
      this.addButtonLabel = "Add";
    else
      this.addButtonLabel = "Forward";
    this.addButton.setText(new StringBuilder().append(this.addButtonLabel).append(" (0").append(this.isGroup ? "/30" : "").append(")").toString());
    this.addButton.setOnClickListener(new AddClickListener(this));
    // The layout's list must be a StickyListHeadersListView, or this cast fails.
    this.contactsListView = ((StickyListHeadersListView)getListView());
    this.contactsListView.setAreHeadersSticky(true);
    this.contactsListView.setOnScrollListener(new ScrollClearFocusListener(this));
    this.searchListView.setOnScrollListener(new ScrollHideKeyboardListener(this));
    View header = View.inflate(getActivity(), R.layout.listview_header_layout_padding, null);
    ((TextView)header.findViewById(R.id.header)).setText("SEARCH RESULTS");
    // The search header is not selectable and, like the favorites header below, is added before
    // its adapter is set.
    this.searchListView.addHeaderView(header, null, false);
    this.contactsAdapter = new ContactAdapter(getActivity(), false);
    this.contactsAdapter.listener = this;
    this.contactsAdapter.showSections = false;
    this.searchAdapter = new ContactAdapter(getActivity(), false);
    this.searchAdapter.listener = this;
    this.favoritesAdapter = new ContactAdapter(getActivity(), true);
    this.favoritesAdapter.listener = this;
    this.contactsListView.addHeaderView(this.favoritesListView);
    this.contactsListView.setAdapter(this.contactsAdapter);
    // Sections show only outside group mode; this overrides the false set when the adapter was
    // created.
    this.contactsAdapter.showSections = !this.isGroup;
    this.favoritesListView.setAdapter(this.favoritesAdapter);
    this.favoritesAdapter.showSections = !this.isGroup;
    this.searchListView.setAdapter(this.searchAdapter);
    this.searchAdapter.showSections = !this.isGroup;
    this.contactsListView.setOnItemClickListener(this.contactClickListener);
    this.searchListView.setOnItemClickListener(this.contactClickListener);
    this.searchEditText.setListener(this);
    this.favoritesListView.setOnItemClickListener(this.contactClickListener);
    // Both loaders report to this fragment; ids 0 and 1 choose the query in onCreateLoader.
    getActivity().getSupportLoaderManager().initLoader(0, null, this);
    getActivity().getSupportLoaderManager().initLoader(1, null, this);
    this.searchEditText.addTextChangedListener(new SearchTextWatcher(this));
    // The sets are created before saved state is restored, because addRecipient and selectNumber
    // below write into them.
    this.selectedContacts = new HashSet();
    this.preselectedContacts = new HashSet();
    this.recipientRows = new ArrayList();
    // Saved state replaces the argument path, so key_contact and key_group_id are read only on a
    // first creation.
    if (savedInstanceState != null)
    {
      if (savedInstanceState.containsKey("selected_contacts"))
      {
        // Each saved contact goes through addRecipient again, which rebuilds its bubble and
        // selects its number.
        ArrayList savedContacts = (ArrayList)savedInstanceState.getSerializable("selected_contacts");
        Iterator iterator = savedContacts.iterator();
        while (iterator.hasNext())
        {
          Contact contact = (Contact)iterator.next();
          addRecipient(contact);
        }
      }
      if (savedInstanceState.containsKey("preselected_contacts"))
      {
        HashSet savedPreselected = (HashSet)savedInstanceState.getSerializable("preselected_contacts");
        Log.d(".fragment.ContactPickerFragment", "savedInstaceState has preselected!! " + savedPreselected);
        Iterator iterator = savedPreselected.iterator();
        // Restored preselected numbers are selected without bubbles, as on a first creation.
        while (iterator.hasNext())
          selectNumber((String)iterator.next(), false);
      }
    }
    else if (this.isGroup)
    {
      String numbers = (String)getArguments().get("key_contact");
      this.groupId = ((String)getArguments().get("key_group_id"));
      if (numbers != null)
      {
        // key_contact is comma-joined: "a,b" preselects a and b without bubbles.
        Iterator iterator = Arrays.asList(numbers.split(",")).iterator();
        while (iterator.hasNext())
        {
          String number = (String)iterator.next();
          selectNumber(number, false);
        }
      }
    }
    this.analyticsTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
    // The receiver acts only on the photo-toggle action; the other actions arrive and are ignored.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.pelvetra.gero.broadcast.toogleContactPhoto");
    filter.addAction("com.pelvetra.gero.broadcast.beginImportContacts");
    filter.addAction("com.pelvetra.gero.broadcast.progressImportContacts");
    filter.addAction("com.pelvetra.gero.broadcast.endImportContacts");
    filter.addAction("com.pelvetra.gero.broadcast.groupNotAdded");
    filter.addAction("com.pelvetra.gero.broadcast.groupError");
    getActivity().registerReceiver(this.photoToggleReceiver, filter);
  }

  @Override
  public final void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // Throws ClassCastException when the activity does not implement ContactsCallback.
    this.callbacks = ((ContactsCallback)activity);
  }

  @Override
  public final boolean onContextItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    // The number is deselected, then removeRecipient drops every row with that number. The
    // highlight fields are cleared afterwards.
    case R.id.action_delete_recipient:
      deselectNumber(this.selectedRecipient.number);
      removeRecipient(this.selectedRecipient);
      this.selectedRecipient = null;
      this.selectedView = null;
      break;
    default:
      break;
    }
    // Returns true for every item, so this fragment consumes all context menu selections it
    // receives.
    return true;
  }

  // Loader 0 loads all contacts, loader 1 the favorites.
  @Override
  public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args)
  {
    android.support.v4.content.CursorLoader loader;
    switch (id)
    {
    case 0:
    {
      Uri uri = CTMContentProvider.contactsUri;
      // Rows with a null name sort as an empty string, before named ones, and names compare
      // case-insensitively.
      if (this.inviteFilter)
        loader = new android.support.v4.content.CursorLoader(getActivity(), uri, null, "number LIKE '63%'", null, "(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
      else
        loader = new android.support.v4.content.CursorLoader(getActivity(), uri, null, null, null, "(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
      break;
    }
    case 1:
    {
      Uri uri = CTMContentProvider.contactsUri;
      // Favorites bind is_favorite to 1 as an argument and use the same optional number filter and
      // order.
      if (this.inviteFilter)
        loader = new android.support.v4.content.CursorLoader(getActivity(), uri, null, "is_favorite = ? AND number LIKE '63%'", new String[] { Integer.toString(1) }, "(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
      else
        loader = new android.support.v4.content.CursorLoader(getActivity(), uri, null, "is_favorite = ?", new String[] { Integer.toString(1) }, "(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
      break;
    }
    default:
      // Any other id yields no loader.
      loader = null;
      break;
    }
    return loader;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_contact_picker, container, false);
    this.searchEditText = ((BubbleEditText)view.findViewById(R.id.et_search));
    this.searchListView = ((ListView)view.findViewById(R.id.lv_search));
    // Inflated from its own layout because it becomes a header of the contacts list in
    // onActivityCreated.
    this.favoritesListView = ((NoScrollListView)View.inflate(getActivity(), R.layout.favorites_listview, null).findViewById(R.id.lv_favorites));
    if (getArguments() != null)
    {
      // Set here because the loaders start in onActivityCreated and onCreateLoader reads
      // inviteFilter.
      this.inviteFilter = getArguments().getBoolean("key_invite", false);
      this.isGroup = getArguments().getBoolean("key_is_group", false);
    }
    this.addButton = ((Button)view.findViewById(R.id.add));
    this.cancelButton = ((Button)view.findViewById(R.id.cancel));
    this.cancelButton.setOnClickListener(new ContactPickerCancelClickListener(this));
    this.contactsEmptyView = view.findViewById(R.id.contacts_empty);
    this.searchEmptyView = view.findViewById(R.id.search_empty);
    this.recipientRowLayout = ((RowLayout)view.findViewById(R.id.row_layout));
    this.recipientRowLayout.setOnClickListener(new SearchFocusClickListener(this));
    return view;
  }

  @Override
  public final void onDestroy()
  {
    // Pairs with the registration in onActivityCreated.
    getActivity().unregisterReceiver(this.photoToggleReceiver);
    super.onDestroy();
  }

  /**
   * Fast scroll is re-enabled on every load.
   */
  @Override
  public final void onLoadFinished(android.support.v4.content.Loader loader, Object data)
  {
    Cursor cursor = (Cursor)data;
    if (loader.getId() == 0)
    {
      this.contactsAdapter.swapCursor(cursor);
      this.contactsListView.setFastScrollEnabled(true);
      // Only loader 0 has an empty view; favorites rows only fill the list header.
      if (cursor.getCount() > 0)
      {
        this.contactsEmptyView.setVisibility(View.GONE);
        return;
      }
      this.contactsEmptyView.setVisibility(View.VISIBLE);
    }
    else if (loader.getId() == 1)
    {
      this.favoritesAdapter.swapCursor(cursor);
    }
  }

  @Override
  public final void onLoaderReset(android.support.v4.content.Loader loader)
  {
    if (loader.getId() == 0)
    {
      // The adapters drop their cursors when the loader resets its data.
      this.contactsAdapter.swapCursor(null);
    }
    else if (loader.getId() == 1)
    {
      this.favoritesAdapter.swapCursor(null);
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState)
  {
    // Only bubble contacts are saved, in row order. Preselected numbers go under a second key, and
    // only when non-empty, matching the two keys onActivityCreated reads.
    ArrayList contacts = new ArrayList();
    Iterator iterator = this.recipientRows.iterator();
    while (iterator.hasNext())
      contacts.add(((SelectedContact)iterator.next()).contact);
    outState.putSerializable("selected_contacts", contacts);
    if ((this.preselectedContacts != null) && (this.preselectedContacts.size() > 0))
    {
      Log.d(".fragment.ContactPickerFragment", "savedInstanceState putting preselected: " + this.preselectedContacts);
      outState.putSerializable("preselected_contacts", this.preselectedContacts);
    }
    super.onSaveInstanceState(outState);
  }
}
