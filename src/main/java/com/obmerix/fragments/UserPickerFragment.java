/*
 * Lets the user pick message recipients (friends from the server or a local cache, and emails from
 * the device address book or typed in), then passes them with an optional message to a host
 * callback. One FriendAdapter list holds users, address book connections, picked email rows and
 * one header row. Typing in the token view filters that list, and the header offers the typed text
 * as an email. Picks live in the participants and emails sets, each paired with a token through
 * userContactMap or emailContactMap. Rows read those sets at bind time, so every change is
 * followed by notifyDataSetChanged.
 */
package com.obmerix.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.obmerix.R;
import com.obmerix.extras.CircleTransform;
import com.obmerix.extras.ContactsCompletionView;
import com.obmerix.extras.TokenCompleteTextView;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
import com.obmerix.models.ConnectionModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.utils.ImageUtils;
import com.obmerix.utils.StringUtils.StringUtils;
import com.obmerix.views.UserImageView;
import com.squareup.picasso.Picasso;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;

import lib.core.Model;
import lib.core.adapters.FilterableIdAdapter;
import lib.core.adapters.IdAdapter;

import org.parceler.Parcels;

import timber.log.Timber;

public class UserPickerFragment extends KifiRecyclerViewFragment {
    /**
     * Sort keys: UserEmailModel.toString starts with the first and HeaderModel.toString is the
     * second, so ModelComparator can order rows by string prefix alone.
     */
    private static String EMAIL_SORT_PREFIX = "__EMAIL_SORT_PREFIX__";
    private static String EMAIL_SUGGEST_SORT_PREFIX = "__EMAIL_SUGGEST_SORT_PREFIX__";

    @InjectView(R.id.inputWrapper) ViewGroup inputWrapper;
    @InjectView(R.id.input) EditText input;
    private ContactsCompletionView completionView;

    /**
     * Maps each picked user or address to its token, so removal can find the token to drop;
     * onTokenRemoved scans these maps in reverse, from token to key.
     */
    HashMap<UserModel,ContactsCompletionView.Contact> userContactMap = new HashMap<>();
    HashMap<String,ContactsCompletionView.Contact> emailContactMap = new HashMap<>();

    /**
     * The picked recipients. getItemViewType and onBindViewHolder read these sets to choose the
     * selected layout and the click action, and onSaveInstanceState saves them.
     */
    private HashSet<UserModel> participants = new HashSet<>();
    private HashSet<String> emails = new HashSet<>();
    /**
     * Users whose ids are dropped from the friend and connection lists before they reach the
     * adapter.
     */
    private ArrayList<UserModel> excludedUsers = new ArrayList<>();

    /**
     * When true, the message row and send button are used; when false, the action bar DONE action
     * sends with an empty message.
     */
    private boolean showInput = true;

    UiCallbacks callbacks = null;

    /**
     * The single header row. headerAdded records whether it is in the adapter, so it is added and
     * removed at most once per change.
     */
    private HeaderModel headerModel = new HeaderModel();
    private boolean headerAdded = false;

    /**
     * Arguments are stored under the same keys that onSaveInstanceState writes, so onCreateView
     * can read either bundle the same way.
     */
    public static UserPickerFragment newInstance(ArrayList<UserModel> excludedUsers, boolean showInput) {
        UserPickerFragment fragment = new UserPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXCLUDED_USERS", Parcels.wrap(excludedUsers));
        args.putBoolean("SHOW_INPUT", showInput);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty arguments: showInput falls back to true and no users are excluded.
     */
    public static UserPickerFragment newInstance() {
        UserPickerFragment fragment = new UserPickerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public UserPickerFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userpicker;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.inject(this, rootView);


        // Restore participants.
        Bundle args;
        // On first creation the arguments bundle is used. After recreation the saved state takes
        // its place and also carries the picks and the message text, while SHOW_INPUT and
        // EXCLUDED_USERS are read below from whichever bundle was chosen.
        if (savedInstanceState == null) {
            args = getArguments();
        } else {
            args = savedInstanceState;
            // Only the sets are restored here; their tokens and map entries are rebuilt by the
            // addParticipant and addEmail loops at the end of this method.
            this.participants = Parcels.unwrap(args.getParcelable("PARTICIPANTS"));
            this.emails = Parcels.unwrap(args.getParcelable("EMAILS"));
            this.input.setText(args.getString("INPUT_TEXT", ""));
        }

        // The adapter must exist before the listeners below are attached, since each of them calls
        // getAdapter.
        setListAdapter(new FriendAdapter(activity()));
        getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(context()).color(context().getResources().getColor(R.color.light_gray_3)).size(1).build());

        completionView = (ContactsCompletionView)rootView.findViewById(R.id.tokenizedSearch);
        completionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }


            // Filters by the text typed after the last token only, so existing tokens never narrow
            // the list. Filter completion then reaches onFilterComplete, which shows or hides the
            // header.
            @Override
            public void afterTextChanged(Editable editable) {
                ((FilterableIdAdapter)getAdapter()).getFilter().filter(completionView.currentCompletionText());
            }
        });
        completionView.setTokenListener(new TokenCompleteTextView.TokenListener() {
            @Override
            public void onTokenAdded(Object o) {
                getAdapter().notifyDataSetChanged();
                showOrHideChatTextView();
            }

            // A token carries only its display text, so the pick is classified by whether that
            // text looks like an email, and the matching key is found by scanning the map's
            // values.
            @Override
            public void onTokenRemoved(Object o) {
                ContactsCompletionView.Contact contact = (ContactsCompletionView.Contact)o;
                if (contact.name.matches("^[^@]+@[^@]+\\.[^@]+$")) {
                    String email = null;
                    for (Map.Entry<String,ContactsCompletionView.Contact> entry : emailContactMap.entrySet()) {
                        if (entry.getValue().equals(o)) { email = entry.getKey(); }
                    }
                    if (email != null) {
                        emailContactMap.remove(email);
                        emails.remove(email);
                    }
                } else {
                    UserModel user = null;
                    for (Map.Entry<UserModel,ContactsCompletionView.Contact> entry : userContactMap.entrySet()) {
                        if (entry.getValue().equals(o)) { user = entry.getKey(); }
                    }
                    if (user != null) {
                        userContactMap.remove(user);
                        participants.remove(user);
                    }
                }

                getAdapter().notifyDataSetChanged();
                showOrHideChatTextView();
            }
        });
        completionView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Acts on the Enter key or the Done action, but only while the header row is in
                // the adapter and its text is an email. It repeats the steps of addEmail inline,
                // adding a UserEmailModel row and sorting as well.
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (((IdAdapter)getAdapter()).objectForId(headerModel.getId()) != null && isEmail(headerModel.text)) {
                        // Email suggestion selected.
                        getAdapter().add(new UserEmailModel(headerModel.text));
                        emails.add(headerModel.text);
                        getAdapter().sort(new ModelComparator());
                        ContactsCompletionView.Contact contact = new ContactsCompletionView.Contact(headerModel.text);
                        emailContactMap.put(headerModel.text, contact);

                        // Strips the typed text before the token is added. For example, with 12
                        // characters in the view of which the last 5 are being typed, the first 7
                        // are kept.
                        int len = completionView.currentCompletionText().length();
                        completionView.setText(completionView.getText().subSequence(0, completionView.getText().length() - len));
                        completionView.addObject(contact);
                    }
                }
                // Returning false leaves the default editor-action handling in place.
                return false;
            }
        });

        // If "Input" is present at all (shared or not)
        showInput = args.getBoolean("SHOW_INPUT", true);
        // With input shown, the message row still starts hidden; showOrHideChatTextView reveals it
        // once a recipient is picked.
        if (showInput) {
            inputWrapper.setVisibility(View.GONE);
        } else {
            setActionBarAction("DONE", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getCallbacks().onSend("", new ArrayList<UserModel>(participants), new ArrayList<String>(emails));
                }
            });
        }

        // Must run before refreshFriends below, which filters against this list.
        if (args.containsKey("EXCLUDED_USERS")) {
            excludedUsers = Parcels.unwrap(args.getParcelable("EXCLUDED_USERS"));
        }

        showOrHideChatTextView();

        // See if we can load up users right away
        ArrayList<UserModel> friends = UserStorage.get(activity()).getArrayList("FRIENDS", UserModel.class);

        // Cached friends fill the list immediately; onRefresh replaces the cache when the server
        // answers.
        refreshFriends(friends);
        refresh();




        setHasOptionsMenu(true);

        // If the web-started conversation fragment is the only back stack entry, remove this fragment
        Fragment fragment = getFragmentManager().findFragmentByTag("NEW_CONVERSATION_FROM_WEB");
        // When the web-started conversation fragment exists and the back stack holds exactly one
        // entry, this fragment removes itself.
        if (getFragmentManager().getBackStackEntryCount() == 1 && fragment != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }

        // Load address book emails

        Task.callInBackground(new Callable<ArrayList<ConnectionModel>>() {
            @Override
            public ArrayList<ConnectionModel> call() throws Exception {
                // Reads the address book off the UI thread. Each (name, email) pair becomes one
                // connection row.
                ArrayList<Pair<String,String>> nameEmailPairs = Utils.GetEmails(activity());

                ArrayList<ConnectionModel> connections = new ArrayList<>();
                for (Pair<String,String> pair : nameEmailPairs) {
                    ConnectionModel cm = new ConnectionModel();
                    cm.networkType = "email";
                    cm.label = pair.first;
                    cm.value = String.format("email/%s", pair.second);
                    connections.add(cm);
                }

                return connections;
            }
        }).continueWith(new Continuation<ArrayList<ConnectionModel>, Object>() {
            @Override
            public Object then(Task<ArrayList<ConnectionModel>> task) throws Exception {
                // Runs on the UI thread because it changes the adapter. A failed address book read
                // is dropped and adds no rows.
                if (task.getError() == null) {
                    refreshConnections(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        // Hide the keyboard when the list is touched
        getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the keyboard on any touch of the list; the listener returns false, so
                // scrolling and row clicks still happen.
                unfocusSearchBox();
                return false;
            }
        });

        // Rebuilds the tokens for picks restored from saved state; on first creation both sets are
        // empty.
        for (UserModel participant : participants) {
            addParticipant(participant);
        }

        for (String email : emails) {
            addEmail(email);
        }

        return rootView;
    }



    private boolean isEmail(String str) {
        return str.matches("^[^@]+@[^@]+\\.[^@]+$");
    }



    /**
     * Written under the same keys that onCreateView reads, so a recreated fragment gets back its
     * exclusions, picks, mode and message text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("EXCLUDED_USERS", Parcels.wrap(excludedUsers));
        outState.putParcelable("PARTICIPANTS", Parcels.wrap(participants));
        outState.putParcelable("EMAILS", Parcels.wrap(emails));
        outState.putBoolean("SHOW_INPUT", showInput);
        outState.putString("INPUT_TEXT", input.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks, or the cast throws. onDetach clears the
        // reference again.
        callbacks = ((Callbacks) activity).getUserPickerCallbacks();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @OnClick(R.id.sendBtn)
    public void onClickedSend() {
        // This should only be valid if "ShowInput" is true

        if (input.getText().length() > 0) {
            // Sends only when the message is non-empty. The sets are copied into new lists, so the
            // receiver does not hold the live sets.
            getCallbacks().onSend(
                    input.getText().toString(),
                    new ArrayList<>(participants),
                    new ArrayList<>(emails)
            );
        }
    }

    private void unfocusSearchBox() {
        Utils.hideKeyboard(completionView);
    }

    public void refreshFriends(ArrayList<UserModel> friends) {
        ArrayList<UserModel> filteredFriends = friends;
        // With no exclusions the given list is used as is. Otherwise each friend is checked
        // against every excluded id, which costs friends times exclusions comparisons.
        if (excludedUsers.size() > 0) {
            // We need to filter down the friends if there are excluded users.
            filteredFriends = new ArrayList<>();
            for (UserModel user : friends) {
                boolean contains = false;
                for (UserModel excludedUser : excludedUsers) {
                    if (user.getId().equals(excludedUser.getId())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) { filteredFriends.add(user); }
            }
        }

        // Sorting after each add keeps ModelComparator's order: header first, then picked emails,
        // then the other rows, with address book connections last.
        getAdapter().addAll(filteredFriends);
        getAdapter().sort(new ModelComparator());
        getAdapter().notifyDataSetChanged();
    }
    public void refreshConnections(ArrayList<ConnectionModel> connections) {
        ArrayList<ConnectionModel> filteredConnections = connections;
        // A connection is dropped when its value id equals an excluded user's id.
        if (excludedUsers.size() > 0) {
            // We need to filter down the connections if there are excluded users.
            filteredConnections = new ArrayList<>();
            for (ConnectionModel connection : connections) {
                boolean contains = false;
                for (UserModel excludedUser : excludedUsers) {
                    if (connection.getValueId().equals(excludedUser.getId())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) { filteredConnections.add(connection); }
            }
        }

        getAdapter().addAll(filteredConnections);
        getAdapter().sort(new ModelComparator());
        getAdapter().notifyDataSetChanged();
    }


    @Override
    public void onRefresh() {
        // On success the friend list is cached for the next start and then shown. A failed request
        // leaves the current rows as they are.
        KifiBackend.Get().Users().friends().continueWith(new Continuation<ArrayList<UserModel>, Object>() {
            @Override
            public Object then(Task<ArrayList<UserModel>> task) throws Exception {
                if (task.getError() == null) {
                    ArrayList<UserModel> friends = task.getResult();
                    UserStorage.get(activity()).putArrayList("FRIENDS", friends);
                    refreshFriends(friends);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Focuses the token view once two or more tokens exist. For example, one user plus one email
     * gives 2, so focus moves there.
     */
    private void maybeFocusUsers() {
        if (userContactMap.size() + emailContactMap.size() > 1) {
            completionView.requestFocus();
        }
    }

    // Shows the message input once at least one recipient is picked.
    private void showOrHideChatTextView() {
        // With no picks the message row is hidden.
        if (userContactMap.size() == 0 && emailContactMap.size() == 0) {
            inputWrapper.setVisibility(View.GONE);
        } else if (showInput && inputWrapper.getVisibility() == View.GONE) {
            // Acts only on the change from hidden to shown, so a message the user has typed is
            // never overwritten. An empty message is prefilled and focused.
            inputWrapper.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(input.getText())) {
                input.setText("Check this out");
                input.requestFocus();
            }
        }

        maybeFocusUsers();
    }

    /**
     * The header is added and sorted only once, but its text is refreshed on every call.
     */
    private void maybeAddHeader() {
        if (!headerAdded) {
            headerAdded = true;
            getAdapter().add(headerModel);
            getAdapter().sort(new ModelComparator());
        }

        headerModel.text = completionView.currentCompletionText();
        // active decides whether the bound header row is clickable and bold.
        headerModel.active = headerModel.text.matches("^[^@]+@[^@]+\\.[^@]+$");
    }

    /**
     * Only the header row leaves the list; its text and active flag stay as they were.
     */
    private void maybeRemoveHeader() {
        if (headerAdded) {
            headerAdded = false;
            getAdapter().remove(headerModel);
        }
    }


    /**
     * Receives the message text with user and email recipients in separate lists.
     */
    public interface UiCallbacks {
        void onSend(String message, ArrayList<UserModel> userParticipants, ArrayList<String> emailParticipants);
    }

    /**
     * Implemented by the host activity, which onAttach reads from.
     */
    public interface Callbacks {
        UiCallbacks getUserPickerCallbacks();
    }


    // Helper Models
    class ModelComparator implements Comparator<Model> {
        @Override
        public int compare(Model model1, Model model2) {
            // Connections always sort after every other row and are ordered among themselves by
            // label.
            boolean m1Connection = model1 instanceof ConnectionModel;
            boolean m2Connection = model2 instanceof ConnectionModel;

            if (m1Connection && m2Connection) { return ((ConnectionModel)model1).label.compareTo(((ConnectionModel)model2).label); }
            if (m1Connection) { return 1; }
            if (m2Connection) { return -1; }



            // For all other rows the order comes from toString. The header comes first, then
            // picked email rows, then the rest by case-insensitive text. For example, comparing
            // the header with any user gives -1.
            String s1 = model1.toString();
            String s2 = model2.toString();

            boolean email1 = s1.startsWith(EMAIL_SORT_PREFIX);
            boolean email2 = s2.startsWith(EMAIL_SORT_PREFIX);

            // Email suggestion should always be first if it exists

            if (s1.startsWith(UserPickerFragment.EMAIL_SUGGEST_SORT_PREFIX)) {
                return -1;
            } else if (s2.startsWith(UserPickerFragment.EMAIL_SUGGEST_SORT_PREFIX)) {
                return 1;
            } else if (email1 && !email2) {
                return -1;
            } else if (!email1 && email2) {
                return 1;
            } else {
                return s1.toLowerCase().compareTo(s2.toLowerCase());
            }
        }
    }

    /**
     * A picked address shown as a row. The "email_" id prefix keeps its adapter key apart from the
     * header's "header".
     */
    class UserEmailModel extends Model {
        public String email;

        public UserEmailModel(String email) {
            this.email = email;
        }

        @Override
        public String getId() {
            return "email_"+email;
        }

        /**
         * onBindViewHolder treats type 2 as a picked email row.
         */
        @Override
        public int getType() {
            return 2;
        }

        @Override
        public String toString() {
            return EMAIL_SORT_PREFIX + email;
        }
    }

    /**
     * The row offering the typed text as an email. Its fixed id lets onEditorAction find it
     * through objectForId.
     */
    class HeaderModel extends Model {

        public String text;
        public boolean active = false;

        @Override
        public String getId() {
            return "header";
        }

        @Override
        public int getType() {
            // onBindViewHolder treats type 1 as the header and binds it with an EmailViewHolder.
            return 1;
        }

        @Override
        public String toString() {
            return EMAIL_SUGGEST_SORT_PREFIX;
        }
    }

    // Add/remove participant

    public void addParticipant(final UserModel participant) {
        // Records the pick, creates its token and updates the message row. It then strips the
        // typed text and adds the token, as in the Enter path. The rebind moves the row to the
        // selected layout, where a click removes the pick.
        participants.add(participant);
        ContactsCompletionView.Contact contact = new ContactsCompletionView.Contact(participant.getFullName());
        userContactMap.put(participant, contact);
        showOrHideChatTextView();
        int len = completionView.currentCompletionText().length();
        completionView.setText(completionView.getText().subSequence(0, completionView.getText().length() - len));
        completionView.addObject(contact);

        getAdapter().notifyDataSetChanged();
    }

    public void removeParticipant(final UserModel participant) {
        input.clearFocus();
        participants.remove(participant);
        // The token is found through the map entry being removed. The picked row's layout switches
        // back on rebind.
        completionView.removeObject(userContactMap.remove(participant));
        getAdapter().notifyDataSetChanged();
        maybeFocusUsers();
    }

    public void addEmail(String email) {
        // Like addParticipant, except that the token text is the address itself and the message
        // row is updated after the token is added.
        emails.add(email);
        ContactsCompletionView.Contact contact = new ContactsCompletionView.Contact(email);
        emailContactMap.put(email, contact);

        int len = completionView.currentCompletionText().length();
        completionView.setText(completionView.getText().subSequence(0, completionView.getText().length() - len));
        completionView.addObject(contact);
        showOrHideChatTextView();
        getAdapter().notifyDataSetChanged();
    }

    public void removeEmail(String email) {
        input.clearFocus();
        // The UserEmailModel row, if any, stays in the adapter; its next bind notices the address
        // is gone and removes it.
        emails.remove(email);
        completionView.removeObject(emailContactMap.remove(email));
        getAdapter().notifyDataSetChanged();
        maybeFocusUsers();
    }

    /**
     * While detached, sends go to a no-op callback and are dropped.
     */
    private UiCallbacks getCallbacks() {
        if (callbacks == null) {
            return new UiCallbacks() {
                @Override
                public void onSend(String message, ArrayList<UserModel> users, ArrayList<String> emails) { }
            };
        }
        return callbacks;
    }

    // Custom adapter
    class FriendAdapter extends FilterableIdAdapter<Model, RecyclerView.ViewHolder> {


        /**
         * Rows are keyed by each model's getId, which objectForId uses to find the header.
         */
        public FriendAdapter(Context context) {
            super(context);
        }

        @Override
        protected String getObjectId(Model object) {
            return object.getId();
        }

        /**
         * Used for user, connection and picked email rows; any of its fields can be null when a
         * layout lacks the id.
         */
        class FriendViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.name) @Optional TextView name;
            @InjectView(R.id.text) @Optional TextView text;
            @InjectView(R.id.image) @Optional UserImageView image;

            public FriendViewHolder(View view) {
                super(view);
                ButterKnife.inject(this, view);
            }
        }
        /**
         * Used only for the header row.
         */
        class EmailViewHolder extends RecyclerView.ViewHolder {
            @InjectView(R.id.text) @Optional TextView text;
            @InjectView(R.id.image) @Optional ImageView image;
            public EmailViewHolder(View view) {
                super(view);
                ButterKnife.inject(this, view);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater)activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RecyclerView.ViewHolder holder;

            // View types 0 and 10 use the default row layout and 1 and 11 the selected one, all
            // with FriendViewHolder. Any other type gets the header layout with EmailViewHolder.
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.row_newconversation_default, parent, false);
                holder = new FriendViewHolder(view);
            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.row_newconversation_selected, parent, false);
                holder = new FriendViewHolder(view);
            } else if (viewType == 10) {
                View view = inflater.inflate(R.layout.row_newconversation_default, parent, false);
                holder = new FriendViewHolder(view);
            } else if (viewType == 11) {
                View view = inflater.inflate(R.layout.row_newconversation_selected, parent, false);
                holder = new FriendViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.listheader_externalmessage_email, parent, false);
                holder = new EmailViewHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final Model model = getItem(position);
            final int type = model.getType();
            // Connections are checked before the getType branches, so their own getType value
            // plays no part here.
            if (model instanceof ConnectionModel) {
                FriendViewHolder emailViewHolder = (FriendViewHolder)viewHolder;
                final ConnectionModel connection = (ConnectionModel)model;
                // Shows the address once when the label equals it; otherwise it shows the label,
                // then the address on a second line.
                if (connection.label.equals(connection.getValueId())) {
                    emailViewHolder.name.setText(connection.getValueId());
                } else {
                    emailViewHolder.name.setText(connection.label + "\n" + connection.getValueId());
                }
                // Holders are reused, so the old image is cleared before the label's letter avatar
                // loads.
                emailViewHolder.image.clear();
                emailViewHolder.image.setVisibility(View.VISIBLE);
                Picasso.with(activity())
                        .load(ImageUtils.getLetterUri(connection.label))
                        .transform(new CircleTransform())
                        .into(emailViewHolder.image.getImageView());
                // The click toggles the address: a picked one is removed and an unpicked one is
                // added.
                if (emails.contains(connection.getValueId())) {
                    emailViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeEmail(connection.getValueId());
                        }
                    });
                } else {
                    emailViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addEmail(connection.getValueId());
                        }
                    });
                }

            } else if (type == 0) {
                // A user row: a click removes the friend if picked, or adds them otherwise.
                final FriendViewHolder vh = (FriendViewHolder)viewHolder;
                final UserModel friend = (UserModel)model;
                vh.name.setText(friend.firstName + " " + friend.lastName);
                vh.image.setVisibility(View.VISIBLE);
                vh.image.setUser(friend);
                if (participants.contains(friend)) {
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeParticipant(friend);
                        }
                    });
                } else {
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addParticipant(friend);
                        }
                    });
                }
            } else if (type == 2) {
                // A picked email row: a click removes the address.
                final FriendViewHolder vh = (FriendViewHolder)viewHolder;
                final String email = ((UserEmailModel)model).email;
                vh.name.setText(email);
                vh.image.setVisibility(View.GONE);
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeEmail(((UserEmailModel)model).email);
                    }
                });

                // The address was removed elsewhere, through removeEmail or a deleted token. The
                // stale row is removed 16 ms later by a Handler post rather than inline during the
                // bind.
                if (!emails.contains(email)) {
                    Timber.d("EMAILS DOES NOT CONTAIN SOME EMAIL: " + email);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            remove(model);
                            notifyDataSetChanged();
                        }
                    }, 16);
                }


            } else if (type == 1) {
                // Fills the header's resource string with the typed text.
                final EmailViewHolder vh = (EmailViewHolder)viewHolder;
                final HeaderModel header = (HeaderModel)model;
                vh.text.setText(String.format(getResources().getString(R.string.externalmessage_email), header.text));
                vh.image.setVisibility(View.VISIBLE);

                // Only an active header, whose text is an email, is bold, black and clickable.
                if (header.active) {
                    vh.text.setTextColor(Color.BLACK);
                    vh.text.setTypeface(Typeface.DEFAULT_BOLD);
                    vh.itemView.setClickable(true);
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Adds the picked email row, then the token, then re-sorts so the new
                            // row takes its place under the header.
                            getAdapter().add(new UserEmailModel(header.text));
                            addEmail(header.text);
                            getAdapter().sort(new ModelComparator());
                        }
                    });
                } else {
                    // An inactive header is gray, plain and not clickable.
                    vh.text.setTextColor(getResources().getColor(R.color.gray));
                    vh.text.setTypeface(Typeface.DEFAULT);
                    vh.itemView.setClickable(false);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            Model model = getItem(position);
            int type;
            // A connection uses 11 when its address is picked and 10 otherwise, matching the
            // layout choice in onCreateViewHolder.
            if (model instanceof ConnectionModel) {
                ConnectionModel connection = (ConnectionModel)model;
                if (emails.contains(connection.getValueId())) {
                    type = 11;
                } else {
                    type = 10;
                }
            } else if (model.getType() == UserModel.TYPE_NORMAL) {
                // A user row uses 1 (selected layout) when picked and 0 otherwise.
                if (participants.contains(model)) {
                    type = 1;
                } else {
                    type = 0;
                }
            } else if (model.getType() == UserModel.TYPE_EXTERNALMESSAGE_EMAIL) {
                // Every other model falls to 2, which onCreateViewHolder binds with the header
                // layout.
                type = 1;
            } else {
                type = 2; // Generic = header
            }
            return type;
        }

        @Override
        protected boolean filterObject(Model object, String constraint) {
            // Lowercased once here, so every comparison below is case-insensitive.
            constraint = constraint.toLowerCase();

            // A user matches when the text appears in the first or last name, or when
            // StringUtils.filter accepts the full name. For example, "jo" matches "John Smith".
            if (object instanceof UserModel) {
                UserModel user = (UserModel)object;
                if (user.firstName.toLowerCase().contains(constraint) || user.lastName.toLowerCase().contains(constraint)) {
                    return true;
                }
                if (StringUtils.filter((user.firstName + " " + user.lastName).toLowerCase(), constraint)) {
                    return true;
                }
            } else if (object instanceof UserEmailModel) {
                // A picked email row matches on a substring of its address.
                String email = ((UserEmailModel)object).email;
                return (email.toLowerCase().contains(constraint.toLowerCase()));
            } else if (object instanceof ConnectionModel) {
                ConnectionModel connection = (ConnectionModel)object;
                // A connection matches on its address, or on its label when a label exists.
                if (connection.getValueId().toLowerCase().contains(constraint) || (connection.label != null && StringUtils.filter(connection.label.toLowerCase(), constraint))) {
                    return true;
                }
            } else {
                // Every other model, the header included, always passes, so filtering never hides
                // it.
                return true;
            }
            return false;
        }

        /**
         * Runs after each filter pass to decide whether the header row is shown.
         */
        @Override
        protected void onFilterComplete() {
            String searchStr = completionView.currentCompletionText();
            boolean show = false;
            if (!TextUtils.isEmpty(searchStr) && !searchStr.contains(" ")) {
                show = true;
                int count = getCount();
                // No header when a listed user's full name equals the typed text, ignoring case.
                for (int i = 0; i < count; i++) {
                    Model model = getItem(i);
                    if (model instanceof UserModel) {
                        UserModel friend = (UserModel)model;
                        if (searchStr.toLowerCase().equals(friend.getFullName().toLowerCase())) {
                            show = false;
                            break;
                        }
                    }
                }
            }


            // Adding also refreshes the header's text and active flag; removing leaves them as
            // they were.
            if (show) {
                maybeAddHeader();
            } else {
                maybeRemoveHeader();
            }
        }
    }
}
