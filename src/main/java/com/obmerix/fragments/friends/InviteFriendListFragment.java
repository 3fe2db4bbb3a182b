/*
 * Lists a user's contacts for one invite channel in a filterable recycler list and sends invites
 * to them. The type string given to newInstance picks, in onCreateView, the network key that every
 * later step branches on: which connect button and header appear, how the adapter filters and
 * binds rows, which backend connections and bus events are kept, and how tryInvite sends.
 * Connection lists come from device contacts, the refresh button or a FriendEvents bus event, and
 * all of them reach the adapter through refreshConnections on the UI thread. Typing in the search
 * box can reveal a header that invites the typed number or address directly.
 */
package com.obmerix.fragments.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.events.FriendEvents;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiSearchRecyclerViewFragment;
import com.obmerix.models.ConnectionModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.utils.UiUtils;
import com.obmerix.views.UserImageView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.adapters.FilterableIdAdapter;
import lib.core.views.DividerItemDecoration;

public class InviteFriendListFragment extends KifiSearchRecyclerViewFragment {

    private ProgressDialog dialog;
    /**
     * Set to 'linkedin', 'email' or 'phone' from fragmentType in onCreateView, and stays null for
     * any other type.
     */
    private String network;
    /**
     * Kept in a field rather than in the arguments Bundle, so onSaveInstanceState stores it under
     * 'TYPE' and onCreateView reads it back.
     */
    private String fragmentType;
    /**
     * The clickable direct-invite line; only setHeaderView assigns it, which happens for the email
     * and SMS types, so it stays null for LinkedIn.
     */
    TextView headerView = null;
    private View connectBtn;

    @InjectView(R.id.stubLinkedinConnectBtn) ViewStub stubLinkedinConnectBtn;
    @InjectView(R.id.stubGmailConnectBtn) ViewStub stubGmailConnectBtn;
    @InjectView(R.id.connectDescription) TextView connectDescription;
    @InjectView(R.id.facebookInviteFriendsBtn) View facebookInviteFriendsBtn;

    /**
     * Host activity's callbacks, set in onAttach and cleared in onDetach; read through
     * getCallbacks.
     */
    UiCallbacks callbacks = null;


    /**
     * The arguments Bundle is left empty; the type lives only in the field and survives recreation
     * through onSaveInstanceState.
     */
    public static InviteFriendListFragment newInstance(final String fragmentType) {
        InviteFriendListFragment frag = new InviteFriendListFragment();
        frag.setArguments(new Bundle());
        frag.fragmentType = fragmentType;
        return frag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invitefriendlist;
    }

    protected int getRowLayoutId() {
        return R.layout.row_connection;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // Injection must come before the type branch below, which inflates the stubs and rewrites
        // connectDescription.
        ButterKnife.inject(this, v);

        // On recreation the value newInstance put in the field is gone, so the type is read back
        // from the saved 'TYPE' entry.
        if (savedInstanceState != null) {
            fragmentType = savedInstanceState.getString("TYPE");
        }

        if ("INVITE_LINKEDIN".equals(fragmentType)) {
            network = "linkedin";

            // Inflating the stub adds the LinkedIn button to the layout; it can be found by
            // findViewById only after this call.
            stubLinkedinConnectBtn.inflate();
            connectBtn = v.findViewById(R.id.linkedinConnectBtn);
            // The description's layout text is used as a format string with the network name
            // filled into its placeholder, so a text like 'Connect %s' becomes 'Connect LinkedIn'.
            connectDescription.setText(String.format(connectDescription.getText().toString(), "LinkedIn"));
            connectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes through getCallbacks so a click after onDetach reaches a no-op instead
                    // of a null reference.
                    getCallbacks().onClickedConnectViaLinkedIn();
                }
            });

        } else if ("INVITE_EMAIL".equals(fragmentType)) {
            Tracker.Get().userClickedPage("friends", "invite").addProperty("source", "email").send();

            Task.callInBackground(new Callable<ArrayList<ConnectionModel>>() {
                @Override
                public ArrayList<ConnectionModel> call() throws Exception {
                    ArrayList<Pair<String,String>> nameEmailPairs = Utils.GetEmails(activity());
                    ArrayList<ConnectionModel> connections = new ArrayList<ConnectionModel>();
                    for (Pair<String, String> pair : nameEmailPairs) {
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
                    // Runs on the UI executor; refreshConnections also checks isAdded, so a result
                    // that arrives after the fragment is removed is not added.
                    refreshConnections(task.getResult());
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

            network = "email";
            getSearchBox().setHint("Enter a connection or email address");
            // The header is inflated into headerLayout hidden and only appears once the search
            // text looks like an address.
            setHeaderView(v, R.layout.header_connection_email);
            stubGmailConnectBtn.inflate();
            connectBtn = v.findViewById(R.id.gmailConnectBtn);

            connectDescription.setText(String.format(connectDescription.getText().toString(), "gmail"));
            connectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Gmail button imports nothing; it only shows an informational dialog that
                    // the OK button dismisses.
                    AlertDialog d = new AlertDialog.Builder(activity())
                            .setTitle("Coming Soon!")
                            .setMessage("We currently don't support importing gmail contacts on mobile, please navigate to settings on kifi.com")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create();
                    d.show();
                }
            });

        } else if ("INVITE_SMS".equals(fragmentType)) {
            getSearchBox().setHint("Enter a connection or phone number");
            network = "phone";
            setHeaderView(v, R.layout.header_connection_phone);
        }

        // The adapter constructor reads network, so the adapter must be created after the type
        // branch above has set it.
        final ConnectionAdapter adapter = new ConnectionAdapter(activity());
        setListAdapter(adapter);
        setLayoutManager(new LinearLayoutManager(activity()));
        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // Hides the keyboard on any touch of the list; returning false leaves the event
        // unconsumed, so scrolling and row taps still work.
        getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utils.hideKeyboard(view);
                return false;
            }
        });

        getSearchBox().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                if ("phone".equals(network) && Pattern.matches("^[0-9]+$", str)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                        headerView.setText(String.format("Send SMS invite to\n%s", str));
                    } else {
                        headerView.setVisibility(View.GONE);
                    }
                } else if ("email".equals(network) && str.contains("@")) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                        headerView.setText(String.format("Send Email invite to\n%s", str));
                    } else {
                        headerView.setVisibility(View.GONE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                }
            }
        });
        refresh(false);


        return v;
    }

    /**
     * Fetches all of the user's connections from the backend and keeps those whose networkType
     * matches this fragment's network. They are sorted by label and passed to refreshConnections.
     * When the task has an error, nothing changes.
     */
    @OnClick(R.id.refreshBtn)
    public void onClickedRefreshConnections(View view) {

        KifiBackend.Get().Users().connections().continueWith(new Continuation<ModelCollection<ConnectionModel>, Object>() {

            @Override
            public Object then(Task<ModelCollection<ConnectionModel>> task) throws Exception {

                if (task.getError() == null) {
                    ModelCollection<ConnectionModel> connections = task.getResult();
                    final ArrayList<ConnectionModel> facebookConnections = new ArrayList<ConnectionModel>();
                    final ArrayList<ConnectionModel> linkedInConnections = new ArrayList<ConnectionModel>();
                    final ArrayList<ConnectionModel> emailConnections = new ArrayList<ConnectionModel>();

                    // Walks from the last item, so each bucket holds reverse server order until
                    // the label sort; networkTypes other than the three checked are dropped.
                    for (int i = connections.size() - 1; i >= 0; i--) {
                        ConnectionModel connection = connections.get(i);
                        if ("linkedin".equals(connection.networkType)) {
                            linkedInConnections.add(connection);
                        } else if ("facebook".equals(connection.networkType)) {
                            facebookConnections.add(connection);
                        } else if ("email".equals(connection.networkType)) {
                            emailConnections.add(connection);
                        }
                    }

                    // Only the bucket for the current network is used; for 'phone' no branch
                    // matches and the fetch has no visible effect.
                    if ("email".equals(network)) {
                        Collections.sort(emailConnections, new Comparator<ConnectionModel>() {
                            @Override
                            public int compare(ConnectionModel conn1, ConnectionModel conn2) {
                                return conn1.label.compareTo(conn2.label);
                            }
                        });
                        refreshConnections(emailConnections);
                    } else if ("facebook".equals(network)) {
                        Collections.sort(facebookConnections, new Comparator<ConnectionModel>() {
                            @Override
                            public int compare(ConnectionModel conn1, ConnectionModel conn2) {
                                return conn1.label.compareTo(conn2.label);
                            }
                        });
                        refreshConnections(facebookConnections);
                    } else if ("linkedin".equals(network)) {
                        Collections.sort(linkedInConnections, new Comparator<ConnectionModel>() {
                            @Override
                            public int compare(ConnectionModel conn1, ConnectionModel conn2) {
                                return conn1.label.compareTo(conn2.label);
                            }
                        });
                        activity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshConnections(linkedInConnections);
                            }
                        });
                    }
                }
                return null;
            }
        });
    }

    /**
     * Single path into the adapter: it posts to the UI thread, skips the update once the fragment
     * is no longer added, and otherwise adds the list, asks the adapter to sort and redraws. It
     * never clears the adapter; onReceivedConnections clears before calling it.
     */
    private void refreshConnections(final ArrayList<ConnectionModel> connections) {
        activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    getAdapter().addAll(connections);
                    getAdapter().sort();
                    getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Subscribe
    public void onReceivedConnections(FriendEvents.Connections event) {
        ArrayList<ConnectionModel> connections = null;
        if (event.type == FriendEvents.Connections.Type.EMAIL && "email".equals(network)) {
            connections = event.connections;
        } else if (event.type == FriendEvents.Connections.Type.FACEBOOK && "facebook".equals(network)) {
            connections = event.connections;
        } else if (event.type == FriendEvents.Connections.Type.LINKEDIN && "linkedin".equals(network)) {
            connections = event.connections;
        }

        if (connections != null && connections.size() > 0) {
            final ArrayList<ConnectionModel> finalConnections = connections;
            activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("facebook".equals(network))
                        facebookInviteFriendsBtn.setVisibility(View.VISIBLE);

                    // The clear runs inside this UI-thread runnable before refreshConnections
                    // posts its own, so the new rows are always added after the clear.
                    getAdapter().clear();
                    refreshConnections(finalConnections);
                }
            });
        }
        endRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the read in onCreateView; without it a recreated fragment would have no type
        // and would set up no channel-specific UI.
        outState.putString("TYPE", fragmentType);
    }

    /**
     * Rows are models keyed by getId. Whether filtering also matches contact values and whether
     * rows show a sub-text line depends on the network at construction.
     */
    class ConnectionAdapter extends FilterableIdAdapter<Model, RecyclerView.ViewHolder> {

        boolean filterWithValueId = false;

        public ConnectionAdapter(Context context) {
            super(context);
            // Fixed when the adapter is built; network must already be non-null here, and phone
            // and email lists also match on the contact value.
            if (network.equals("phone") || network.equals("email")) {
                filterWithValueId = true;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @Override
        protected String getObjectId(Model object) {
            return object.getId();
        }

        /**
         * In value mode an item matches if its lowercased toString contains the constraint, or if
         * its value id does once spaces, hyphens and parentheses are removed. For example, '(555)
         * 123-4567' becomes '5551234567', so '5551' matches. Every item is cast to ConnectionModel
         * here. Other networks use the base adapter's filter.
         */
        @Override
        protected boolean filterObject(Model myObject, String constraint) {

            boolean matches = false;

            if (filterWithValueId) {

                if (myObject.toString() != null) {
                    String valueText = myObject.toString().toLowerCase();
                    ConnectionModel conn = (ConnectionModel) myObject;
                    boolean valueMatch = conn.getValueId().replaceAll(" ", "").replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "").contains(constraint);
                    if (valueMatch || valueText.contains(constraint)) {
                        matches = true;
                    }
                }
            } else {
                matches = super.filterObject(myObject, constraint);
            }
            return matches;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            LayoutInflater inflater = (LayoutInflater) activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(getRowLayoutId(), parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder vh = (ViewHolder) holder;
            final ConnectionModel connection = (ConnectionModel) getItem(position);

            vh.name.setText(connection.label);
            // Only phone and email rows show the value id under the name; other networks hide the
            // sub-text line.
            if (network.equals("phone") || network.equals("email")) {
                vh.subText.setVisibility(View.VISIBLE);
                vh.subText.setText(connection.getValueId());
            } else {
                vh.subText.setVisibility(View.GONE);
            }
        }

        /**
         * Fields are filled by ButterKnife.inject from the row view when the holder is created,
         * once per inflated row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.name) TextView name;
            @InjectView(R.id.subText) TextView subText;
            @InjectView(R.id.image) UserImageView image;
            @InjectView(R.id.imageWrapper) ViewGroup imageWrapper;
            TextView connectedBtntext;

            public ViewHolder(View v) {
                super(v);
                ButterKnife.inject(this, v);
            }
        }
    }




    /**
     * Inflates the given header layout into headerLayout and keeps its text view hidden. A click
     * on it invites whatever is in the search box: with network 'phone' and text '5551234', the
     * new connection's value is 'phone/5551234'.
     */
    private void setHeaderView(View v, int headerLayoutId) {
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.headerLayout);

        View inputView = activity().getLayoutInflater().inflate(headerLayoutId, layout);
        headerView = (TextView) inputView.findViewById(R.id.header);
        headerView.setVisibility(View.GONE);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectionModel connection = new ConnectionModel();
                connection.value = String.format("%s/%s", network, getSearchBox().getText().toString());
                tryInvite(connection);
                Utils.hideKeyboard(headerView);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks; any other activity makes this cast throw a
        // ClassCastException.
        callbacks = ((Callbacks)activity).getInviteFriendChooserUiCallbacks();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Phone invites open the SMS app addressed with getValueId and a prefilled message, with no
     * backend call. Other networks show a cancelable progress dialog and send the value to the
     * backend invite call. The dialog is dismissed on the UI thread. A success whose code is not
     * 'client_handle' shows an 'Invite Sent' bar and marks the connection 'invited'. Errors only
     * dismiss the dialog.
     */
    private void tryInvite(final ConnectionModel connection) {
        if ("phone".equals(network)) {
            Uri smsUri = Uri.parse("sms:" + connection.getValueId());
            Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
            intent.putExtra("sms_body", String.format("Hey! I've been using Kifi for sharing all the cool things I find, check it out! http://obmerix.com"));
            startActivity(intent);
        } else {
            dialog = ProgressDialog.show(activity(), null, "Sending invite...", true, true);

            KifiBackend.Get().Users().invite(connection.value).continueWith(new Continuation<JsonObject, Object>() {
                @Override
                public Object then(Task<JsonObject> task) throws Exception {
                    UiUtils.tryDialogDismiss(dialog);

                    if (task.getError() == null) {
                        JsonObject result = task.getResult();
                        String code = result.get("code").getAsString();
                        if ("client_handle".equals(code)) {
                            if ("facebook".equals(network)) {
                            }
                        } else {
                            AnyBar.forStyle(AnyBar.Style.FULL).icon(R.drawable.ic_send_white).message("Invite Sent").show(activity());
                            connection.status = "invited";
                            getAdapter().notifyDataSetChanged();
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Returns a no-op implementation while detached, so clicks that arrive without a host do
     * nothing.
     */
    private UiCallbacks getCallbacks() {
        return callbacks == null ? new UiCallbacks() {
            @Override
            public void onClickedConnectViaLinkedIn() {
                //nop
            }
        } : callbacks;
    }

    /**
     * Implemented by the host activity; onAttach uses it to fetch the UiCallbacks.
     */
    public static interface Callbacks {
        UiCallbacks getInviteFriendChooserUiCallbacks();
    }

    public static interface UiCallbacks {
        void onClickedConnectViaLinkedIn();
    }
}
