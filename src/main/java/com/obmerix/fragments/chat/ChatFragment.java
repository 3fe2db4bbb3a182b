/*
 * Shows one message thread as a chat: a header describing the page, a recycler view of messages
 * and an input box for sending. A ChatInfo from the arguments or the saved state supplies the
 * thread id. Cached messages are shown first, then the thread is loaded from the backend, and
 * refreshThread merges each loaded ThreadModel into the adapter and into the shared thread field.
 * Locally sent messages appear at once with a temporary id and are re-keyed to the server id when
 * the send succeeds. Web socket events add incoming messages, update participants and reload after
 * reconnects.
 */
package com.obmerix.fragments.chat;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.activities.AddParticipantsActivity;
import com.obmerix.activities.ConversationParticipantsActivity;
import com.obmerix.activities.WebActivity;
import com.obmerix.analytics.Tracker;
import com.obmerix.app.KifiApplication;
import com.obmerix.events.MessageEvents;
import com.obmerix.events.WebSocketEvents;
import com.obmerix.extras.AnyBar;
import com.obmerix.extras.CenterCropResizeTransformation;
import com.obmerix.extras.RoundedTransformation;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.chat.models.ChatModels;
import com.obmerix.fragments.chat.viewholders.ChatViewHolders;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
import com.obmerix.fragments.notifications.NotificationModels;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.MessageModel;
import com.obmerix.models.ThreadModel;
import com.obmerix.models.UserModel;
import com.obmerix.models.helpers.ThreadModelHelper;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.obmerix.utils.UiUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import lib.core.CachedModel;
import lib.core.Model;
import lib.core.Storage;
import lib.core.adapters.IdAdapter;
import lib.core.adapters.OrderedIdAdapter;
import lib.core.viewholders.RefreshViewHolder;
import lib.core.views.listeners.InfiniteScrollListener;

import org.parceler.Parcel;
import org.parceler.Parcels;

public class ChatFragment extends KifiRecyclerViewFragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * The page a conversation is about. It is serialized by its Parcelable wrapper as three
     * strings.
     */
    @Parcel
    public static class PageModel {
        public String title;
        public String imageUrl;
        public String url;
    }

    /**
     * Holds everything the fragment needs before the thread itself is loaded. A ChatInfo built
     * from a thread id alone keeps type UNKNOWN. That makes onCreateView fetch the thread and
     * rebuild this object with fromThread.
     */
    @Parcel
    public static class ChatInfo {
        public enum Type {
            LIBRARY, USER, PAGE, UNKNOWN

        }

        public Type type = Type.UNKNOWN;
        public PageModel page;
        public ArrayList<UserModel> participants = new ArrayList<>();
        public LibraryModel library;
        public UserModel user;
        public String threadId;

        public ChatInfo() {
        }

        public ChatInfo(String threadId) {
            this.threadId = threadId;
        }

        /**
         * Builds a PAGE chat from a message notification and uses the notification's participants
         * list object itself. imageUrl stays null unless the notification has a URI summary with
         * an image URL.
         */
        public static ChatInfo fromMessageNotification(NotificationModels.MessageNotificationModel notif) {
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.threadId = notif.thread;
            chatInfo.type = Type.PAGE;
            chatInfo.page = new PageModel();
            chatInfo.page.url = notif.url;
            chatInfo.page.title = notif.title;
            chatInfo.participants = notif.participants;
            if (notif.uriSummary != null && notif.uriSummary.getImageUrl() != null) {
                chatInfo.page.imageUrl = notif.uriSummary.getImageUrl();
            }
            return chatInfo;
        }

        /**
         * Builds a PAGE chat from a loaded thread. The page title is left null, so updateHeader
         * shows the URL as the title and hides the subtitle.
         */
        public static ChatInfo fromThread(ThreadModel thread) {
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.type = Type.PAGE;
            chatInfo.page = new PageModel();
            chatInfo.page.url = thread.nUrl;
            chatInfo.page.imageUrl = thread.imageUrl;
            chatInfo.threadId = thread.getId();
            chatInfo.participants = thread.participants;
            return chatInfo;
        }
    }

    private ChatInfo chatInfo;

    /**
     * Both factories store the ChatInfo under CHAT_INFO, the key that onCreateView reads and
     * onSaveInstanceState writes.
     */
    public static ChatFragment newInstance(ChatInfo chatInfo) {
        final ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putParcelable("CHAT_INFO", Parcels.wrap(chatInfo));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a chat known only by its thread id. Its ChatInfo type stays UNKNOWN until the thread
     * is fetched.
     */
    public static ChatFragment newInstance(String threadId) {
        final ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putParcelable("CHAT_INFO", Parcels.wrap(new ChatInfo(threadId)));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Host hooks: refreshThread reports each merge through onThreadUpdated, and mute forwards menu
     * choices through muteThread.
     */
    public interface UiCallbacks {
        void onThreadUpdated(ThreadModel thread);

        void muteThread(ThreadModel thread, boolean muted);
    }

    private UiCallbacks callbacks;

    /**
     * Must be implemented by the hosting activity. onAttach casts the activity to this interface,
     * so a host without it fails there with a ClassCastException.
     */
    public interface Callbacks {
        UiCallbacks getChatUiCallbacks();
    }

    private ThreadModel thread = null;
    /**
     * Chat rows shown for each locally sent message, keyed by its temporary id. This lets the send
     * result re-key, or mark as failed, exactly those rows.
     */
    private Map<String, ArrayList<ChatModels.ChatMessageModel>> unconfirmedChatMessageMap;
    /**
     * Sent messages not yet confirmed. addMessageFromWebSocket compares incoming own messages
     * against their text to drop the echo of a local send.
     */
    private ArrayList<MessageModel> unconfirmedMessages;
    private MeModel me = null;
    /**
     * Counts onResume calls so the first resume, which follows onCreateView's own loading, does
     * not fetch again.
     */
    private int resumed = 0;
    /**
     * Id of the last message in the merged thread's set order. onRefresh passes it to the backend.
     */
    private String lastSeenMessageId = null;
    /**
     * Counter behind temporary ids such as TEMP_MESSAGE_ID_0 and TEMP_MESSAGE_ID_1. It only grows
     * during the life of this instance.
     */
    private int tempMessageId = 0;
    private boolean keyboardIsVisible = false;
    /**
     * Loading row added by infinite scroll, removed by getMessages when a page arrives.
     */
    RefreshViewHolder.RefreshRowModel currentRefreshModel = null;

    @InjectView(R.id.input)
    EditText input;

    @InjectView(R.id.sendBtn)
    View sendBtn;

    @InjectView(R.id.chatInfo)
    View chatInfoView;

    @InjectView(R.id.chatInfoImage)
    ImageView chatInfoImage;

    @InjectView(R.id.chatInfoTitle)
    TextView chatInfoTitle;

    @InjectView(R.id.chatInfoSubTitle)
    TextView chatInfoSubTitle;

    public ChatFragment() {
        unconfirmedMessages = new ArrayList<MessageModel>();
        unconfirmedChatMessageMap = new HashMap<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_conversation;
    }

    private PopupMenu overflowPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        setRetainInstance(false);
        setHasOptionsMenu(true);
        setupOverflowPopup();
        me = UserStorage.get(context()).get("ME", MeModel.class);
        Bundle data = getArguments();
        // Saved state takes priority over the arguments. A recreated fragment therefore restores
        // the ChatInfo it last saved, possibly rebuilt from a fetched thread, along with the
        // unsent input text.
        if (savedInstanceState != null) {
            data = savedInstanceState;
        }

        if (data != null) {
            // chatInfo must be set here because fillFromCache, the UNKNOWN check and updateHeader
            // below all read it.
            this.chatInfo = Parcels.unwrap(data.getParcelable("CHAT_INFO"));
            this.input.setText(data.getString("INPUT_TEXT", ""));
        }

        this.input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enables send only when the text has a non-whitespace character. For input of
                // three spaces the trimmed length is 0, so the button stays disabled at 0.4 alpha.
                if (!TextUtils.isEmpty(editable) && editable.toString().trim().length() > 0) {
                    sendBtn.setAlpha(1.0f);
                    sendBtn.setEnabled(true);
                } else {
                    sendBtn.setAlpha(0.4f);
                    sendBtn.setEnabled(false);
                }
            }
        });

        // The adapter must exist before fillFromCache, because refreshThread adds rows to it.
        setUpRecyclerView();
        fillFromCache();
        refresh();

        getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // hide keyboard on scroll
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    Utils.hideKeyboard(view);
                }
                // Returning false lets the recycler view still handle the touch and scroll.
                return false;
            }
        });

        // A chat opened by thread id alone has no page data yet. On success the fetched thread
        // becomes the thread field, ChatInfo is rebuilt from it and the header is redrawn. On
        // error an error bar is shown.
        if (chatInfo.type == ChatInfo.Type.UNKNOWN) {
            KifiBackend.Get().Threads()
                    .forID(chatInfo.threadId)
                    .continueWith(new Continuation<ThreadModel, Object>() {
                        @Override
                        public Object then(Task<ThreadModel> threadModelTask) throws Exception {
                            if (threadModelTask.getError() == null) {
                                thread = threadModelTask.getResult();
                                ChatFragment.this.chatInfo = ChatInfo.fromThread(thread);
                                ChatFragment.this.refreshThread(thread);
                                updateHeader();
                            } else {
                                AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Unable to open this conversation").show(activity());
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }

        updateHeader();

        updateParticipants();

        // Detects the soft keyboard from how much of the root view lies below the visible frame.
        // With a root height of 2000 px and r.bottom at 1400, the hidden 600 px exceeds 15% (300
        // px), so the header is hidden to leave room. Otherwise the header is shown again, unless
        // the chat type is still UNKNOWN.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();

                view.getWindowVisibleDisplayFrame(r);

                int screenHeight = view.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.

                // if keypad is shown, the r.bottom is smaller than that before.

                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.

                    keyboardIsVisible = true;

                    chatInfoView.setVisibility(View.GONE);

                } else if (chatInfo.type != ChatInfo.Type.UNKNOWN) {

                    chatInfoView.setVisibility(View.VISIBLE);
                }

            }
        });

        return view;
    }

    /**
     * Shows the toolbar's overflow button and attaches the conversation menu to it, with this
     * fragment receiving item clicks.
     */
    private void setupOverflowPopup() {
        View overflow = getToolBar().getCustomView().findViewById(R.id.overflow);
        overflow.setVisibility(View.VISIBLE);
        overflowPopup = UiUtils.setMenuOptionsForView(R.menu.conversation, this, overflow);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current ChatInfo, which may have been rebuilt from a fetched thread, and the
        // draft text. onCreateView prefers these over the arguments.
        outState.putParcelable("CHAT_INFO", Parcels.wrap(this.chatInfo));
        outState.putString("INPUT_TEXT", this.input.getText().toString());
    }

    private void updateHeader() {
        // Only PAGE chats fill the header. UNKNOWN hides it, and other types leave it unchanged.
        if (chatInfo.type == ChatInfo.Type.PAGE) {

            // With a title, the title view shows it and the subtitle shows the URL. Without one,
            // the URL takes the title's place and the subtitle is hidden.
            if (!TextUtils.isEmpty(chatInfo.page.title)) {
                chatInfoTitle.setVisibility(View.VISIBLE);
                chatInfoTitle.setText(chatInfo.page.title);
                chatInfoSubTitle.setText(chatInfo.page.url);
            } else {
                chatInfoSubTitle.setVisibility(View.GONE);
                chatInfoTitle.setText(chatInfo.page.url);
            }

            if (!TextUtils.isEmpty(chatInfo.page.imageUrl)) {
                chatInfoImage.setVisibility(View.VISIBLE);
                // The image is center-cropped to a 48 dp square and rounded with the standard
                // button radius, and a grey placeholder shows while it loads.
                int size = Utils.convertDip2Pixels(context(), 48);

                Picasso
                        .with(activity())
                        .load(chatInfo.page.imageUrl)
                        .placeholder(R.drawable.round_rect_light_grey)
                        .transform(new CenterCropResizeTransformation(size, size))
                        .transform(new RoundedTransformation(context().getResources().getDimensionPixelSize(R.dimen.btn_radius_standard), 0))
                        .into(chatInfoImage);
            } else {
                chatInfoImage.setVisibility(View.GONE);
            }
            // The header stays hidden while the layout listener has flagged the keyboard as shown.
            if (!keyboardIsVisible) {
                Utils.showView(chatInfoView);
            }

        } else if (chatInfo.type == ChatInfo.Type.UNKNOWN) {
            chatInfoView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.chatInfo)
    public void onChatInfoClicked() {
        // Prefers the loaded thread's URL and falls back to the page URL from ChatInfo before the
        // thread arrives.
        WebActivity.Start(activity(), thread != null ? thread.nUrl : chatInfo.page.url);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for the four menu ids handled here and false for others. Adding and showing
        // participants both need a loaded thread. Without one, the first does nothing and the
        // second shows an error bar.
        switch (item.getItemId()) {
            case (R.id.item_mute): {
                mute(true);
                return true;
            }
            case (R.id.item_unmute): {
                mute(false);
                return true;
            }
            case (R.id.item_addParticipants): {
                Tracker.Get().userClickedPage("chat", "addParticipants").send();
                if (this.thread != null) {
                    AddParticipantsActivity.Start(activity(), thread);
                }
                return true;
            }
            case (R.id.item_showParticipants): {
                if (this.thread != null) {
                    ConversationParticipantsActivity.Start(activity(), this.thread.participants);
                } else {
                    AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Unable to show participants").show(activity());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Without a thread, mute and add-participants are disabled. With one, exactly one of mute and
     * unmute is visible, chosen by the muted flag.
     */
    private void updateOverflowPopup(boolean muted) {
        if (this.thread == null) {
            overflowPopup.getMenu().findItem(R.id.item_mute).setEnabled(false);
            overflowPopup.getMenu().findItem(R.id.item_addParticipants).setEnabled(false);
        } else {
            if (muted) {
                overflowPopup.getMenu().findItem(R.id.item_mute).setVisible(false);
                overflowPopup.getMenu().findItem(R.id.item_unmute).setVisible(true);
            } else {
                overflowPopup.getMenu().findItem(R.id.item_mute).setVisible(true);
                overflowPopup.getMenu().findItem(R.id.item_unmute).setVisible(false);
            }
            overflowPopup.getMenu().findItem(R.id.item_addParticipants).setEnabled(true);
        }
    }

    /**
     * Logs the choice and updates the menu at once, then hands the thread and the new state to the
     * host callbacks. With no host attached, that call does nothing.
     */
    private void mute(Boolean mute) {
        if (mute) {
            Tracker.Get().userClickedPage("chat", "mute").send();
        } else {
            Tracker.Get().userClickedPage("chat", "unmute").send();
        }
        updateOverflowPopup(mute);
        getCallbacks().muteThread(thread, mute);
    }

    @OnClick(R.id.sendBtn)
    public void onSendBtnClicked() {
        // Sends the trimmed text, then clears and refocuses the input. Blank text is dropped by
        // sendMessage.
        sendMessage(input.getText().toString().trim());
        this.input.setText("");
        this.input.requestFocus();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.callbacks = ((Callbacks) activity).getChatUiCallbacks();
    }

    private void setUpRecyclerView() {
        // Each registration maps a row model class to its view holder and layout. A model class
        // missing from this list has no row type.
        OrderedIdAdapter<Model, RecyclerView.ViewHolder> adapter = new OrderedIdAdapter<Model, RecyclerView.ViewHolder>(activity()) {
            {
                addComponentType(ChatModels.MyTextMessageModel.class, ChatViewHolders.MyTextMessageViewHolder.class, R.layout.row_conversation_me_text);
                addComponentType(ChatModels.ParticipantTextMessageModel.class, ChatViewHolders.ParticipantTextMessageViewHolder.class, R.layout.row_conversation_friend_text);
                addComponentType(ChatModels.MyImageMessageModel.class, ChatViewHolders.MyImageMessageViewHolder.class, R.layout.row_conversation_me_img);
                addComponentType(ChatModels.ParticipantImageMessageModel.class, ChatViewHolders.ParticipantImageMessageViewHolder.class, R.layout.row_conversation_friend_img);
                addComponentType(ChatModels.SystemTextMessageModel.class, ChatViewHolders.SystemTextMessageViewHolder.class, R.layout.row_conversation_system);
                addComponentType(ChatModels.MyLookHereTextMessageModel.class, ChatViewHolders.MyLookHereMessageViewHolder.class, R.layout.row_conversation_me_look_here_text);
                addComponentType(ChatModels.ParticipantLookHereTextMessageModel.class, ChatViewHolders.ParticipantLookHereMessageViewHolder.class, R.layout.row_conversation_friend_look_here_text);
                addComponentType(ChatModels.MyLookHereImageMessageModel.class, ChatViewHolders.MyLookHereImageMessageViewHolder.class, R.layout.row_conversation_me_look_here_img);
                addComponentType(ChatModels.ParticipantLookHereImageMessageModel.class, ChatViewHolders.ParticipantLookHereImageMessageViewHolder.class, R.layout.row_conversation_friend_look_here_img);
                addComponentType(RefreshViewHolder.RefreshRowModel.class, RefreshViewHolder.class, R.layout.row_refresh);
            }

            @Override
            protected String getObjectId(Model model) {
                return model.getId();
            }

            // Non-message rows such as the loading row sort before chat messages. Pieces of the
            // same message share an id and keep their split order. Otherwise messages sort by
            // time, so times 100 and 250 put the 100 message first.
            @Override
            protected Comparator<Model> getComparator() {
                return new Comparator<Model>() {
                    @Override
                    public int compare(Model lhs, Model rhs) {
                        if (!(lhs instanceof ChatModels.ChatMessageModel)) {
                            return -1;
                        } else if (!(rhs instanceof ChatModels.ChatMessageModel)) {
                            return 1;
                        } else {
                            ChatModels.ChatMessageModel left = (ChatModels.ChatMessageModel) lhs;
                            ChatModels.ChatMessageModel right = (ChatModels.ChatMessageModel) rhs;

                            return left.id.equals(right.id) ? left.order - right.order : Long.valueOf(left.time).compareTo(right.time);
                        }
                    }
                };
            }
        };

        setListAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
        // Reverse layout draws adapter position 0 at the bottom of the list.
        layoutManager.setReverseLayout(true);
        setLayoutManager(layoutManager);

        getRecyclerView().setInfiniteScrollListener(
                new InfiniteScrollListener() {
                    // Adds a loading row before asking for more, and getMessages removes it once a
                    // page arrives.
                    @Override
                    public void onLoadMore() {
                        currentRefreshModel = new RefreshViewHolder.RefreshRowModel();
                        getAdapter().add(currentRefreshModel);
                        refresh();
                    }
                }

        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Post-increment makes the first resume compare 0 and skip the fetch. Later resumes, such
        // as returning from another screen, reload with a null message id.
        if (resumed++ > 0) {
            getMessages(null);
        }
        Tracker.Get().userViewedPage("chat").send();
    }

    /**
     * Asks for the thread with a count of 20 and the given message id. On success, on the UI
     * thread, it removes any loading row, merges the result and records the last message id for
     * the next request. onSuccess skips the continuation on failure, so errors are not handled
     * here.
     */
    private void getMessages(String lastMessageId) {
        KifiBackend.Get()
                .Threads()
                .forID(chatInfo.threadId, 20, lastMessageId)
                .onSuccess(new Continuation<ThreadModel, Object>() {
                    @Override
                    public Object then(Task<ThreadModel> threadModelTask) throws Exception {
                        if (currentRefreshModel != null) {
                            getAdapter().remove(currentRefreshModel);
                            currentRefreshModel = null;
                        }
                        refreshThread(threadModelTask.getResult());
                        lastSeenMessageId = thread.messages.last().getId();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Sets the activity title from the loaded thread's participants, or from ChatInfo's
     * participant list before the thread loads.
     */
    private void updateParticipants() {
        if (thread != null) {
            final String text = ThreadModelHelper.ParticipantsText(thread, me);
            activity().setTitle(text);
        } else {
            final String text = ThreadModelHelper.ParticipantsText(chatInfo.participants, me);
            activity().setTitle(text);
        }
    }

    /**
     * Each refresh continues from the last recorded message id.
     */
    @Override
    protected void onRefresh() {
        getMessages(lastSeenMessageId);
    }

    @Nullable
    public ThreadModel getThread() {
        return thread;
    }

    @Subscribe
    public void onThreadParticipantsReceived(WebSocketEvents.ThreadParticipants event) {
        // Ignores participant updates for other threads, or ones that arrive before the thread has
        // loaded.
        if (thread != null && thread.getId().equals(event.threadId)) {
            thread.participants = event.participants;
            updateParticipants();
        }
    }

    @Subscribe
    public void onWebSocketConnected(final WebSocketEvents.WebSocketConnectedEvent event) {
        // Reloads the newest page after the socket connects, so the thread is brought up to date
        // after a reconnect.
        KifiBackend.Get().Threads().forID(chatInfo.threadId, 20, null).onSuccess(new Continuation<ThreadModel, Object>() {
            @Override
            public Object then(Task<ThreadModel> task) throws Exception {
                ChatFragment.this.refreshThread(task.getResult());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Subscribe
    public void onMessageReceived(final WebSocketEvents.MessageReceived message) {
        // Skips socket messages once the fragment is no longer valid.
        if (isValid())
            addMessageFromWebSocket(message.threadId, message.message);
    }

    private void refreshThread(ThreadModel newThread) {
        UiUtils.assertUiThread();

        // The first thread to arrive becomes the current one, so message conversion below always
        // has a thread to read.
        synchronized (this) {
            if (thread == null) {
                thread = newThread;
            }
        }
        // If a different thread already has messages and newThread's last message is later than
        // the current first one, the adapter is cleared, thread is replaced and this method calls
        // itself. The second call sees thread == newThread and takes the merge branch.
        if (thread != newThread && thread.messages.size() > 0 && newThread.messages.last().getTime() > thread.messages.first().getTime()) {
            getAdapter().clear();
            thread = newThread;
            refreshThread(newThread);
        } else {
            final ArrayList<ChatModels.ChatMessageModel> chatMessageModels = new ArrayList<ChatModels.ChatMessageModel>();

            for (MessageModel message : newThread.messages) {
                final ArrayList<ChatModels.ChatMessageModel> chatMessages = ChatHelper.convertMessageToChatMessages(activity(), thread, message, me);
                chatMessageModels.addAll(chatMessages);
            }

            // Measured before rows are added, so the list follows new messages only if the reader
            // was already at position 0.
            final boolean shouldScroll = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition() == 0;

            getAdapter().addAll(chatMessageModels);

            getCallbacks().onThreadUpdated(thread);

            // The current-conversation event is posted only when the thread has participants or a
            // last author.
            if (thread.participants != null || thread.lastAuthor != null) {
                Utils.Bus().post(new MessageEvents.CurrentConversationThread(thread));
            }
            updateParticipants();

            if (shouldScroll) {
                getRecyclerView().scrollToPosition(0);
            }
            // Carries the old messages into the new set before it replaces thread, so the merged
            // set holds both. The set's own ordering decides where each message lands.
            newThread.messages.addAll(thread.messages);
            synchronized (this) {
                thread = newThread;
            }
            // Marks the set's first message as read, then caches the thread and updates the menu
            // from its muted state.
            if (thread.messages.size() > 0) {
                setMessageRead(thread.messages.first());
            }
            cacheThread();
            updateOverflowPopup(thread.muted);
        }
    }

    public void addMessageFromWebSocket(String threadId, MessageModel message) {
        UiUtils.assertUiThread();
        // Messages for another thread, or ones arriving before the thread loads, are dropped. In
        // debuggable builds they throw instead.
        if (thread != null && thread.getId().equals(threadId)) {
            final MeModel me = UserStorage.get(context()).get("ME", MeModel.class, new MeModel());
            final boolean myMessage = me.getId().equals(message.getUserId());
            // Own messages may be echoes. One whose text matches a pending local send, or whose id
            // is already in the thread, is skipped so it does not appear twice.
            if (myMessage) {
                for (MessageModel unconfirmed : unconfirmedMessages) {
                    if (message.text.equals(unconfirmed.text)) {
                        return;
                    }
                }

                for (MessageModel messageModel : thread.messages) {
                    if (messageModel.getId().equals(message.getId())) {
                        return;
                    }
                }
            }
            addMessage(message);
        } else {
            if (KifiApplication.isDebuggable)
                throw new RuntimeException("THREAD NULL FROM WEBSOCKET?");
        }
    }

    /**
     * Stores at most 20 messages. The trimmed set replaces thread.messages only while storing, and
     * the full set is then put back, all under the lock so other synchronized blocks never see the
     * short set.
     */
    private void cacheThread() {
        synchronized (this) {
            if (thread != null) {
                int count = 0;

                final TreeSet<MessageModel> originalMessages = thread.messages;
                final TreeSet<MessageModel> messages = new TreeSet<>();

                for (MessageModel message : thread.messages) {
                    // The counter check runs before adding, so messages at counts 0 to 19 are kept
                    // and the loop stops when the count reaches 20.
                    if (count++ == 20) {
                        break;
                    }
                    messages.add(message);
                }
                thread.messages = messages;

                UserStorage.get(context()).putCachedObject(Storage.createKey("THREAD", thread.getId()), new CachedModel<>(thread));

                thread.messages = originalMessages;
            }
        }
    }

    /**
     * Shows the thread that cacheThread saved under the same THREAD key, but only if nothing has
     * loaded yet.
     */
    private void fillFromCache() {
        final CachedModel<ThreadModel> cachedModel = UserStorage.get(context()).getCachedObject(Storage.createKey("THREAD", chatInfo.threadId), ThreadModel.class);

        if (cachedModel != null && cachedModel.getObject() != null && thread == null) {
            refreshThread(cachedModel.getObject());
        }
    }

    /**
     * The message joins the thread's set, which orders it by the set's comparator, and is marked
     * read.
     */
    private void addMessageToThreadInOrder(MessageModel message) {
        if (thread != null) {
            synchronized (this) {
                thread.messages.add(message);
                setMessageRead(message);
            }
        }
    }

    private void setMessageRead(MessageModel message) {
        // Messages with temporary ids are not known to the server yet.
        if (!message.getId().contains("TEMP")) {
            // Ids containing TEMP come from sendMessage and are never sent to the server as read.
            Utils.webSocketBus().post(new WebSocketEvents.SetMessageRead(message.getId()));
        }
    }


    /**
     * Records the message in the thread and the cache, then adds its chat pieces to the adapter
     * from last to first.
     */
    private void addMessage(MessageModel message) {
        if (thread != null) {
            setMessageRead(message);
            addMessageToThreadInOrder(message);
            cacheThread();

            ArrayList<ChatModels.ChatMessageModel> chatMessages = ChatHelper.convertMessageToChatMessages(activity(), thread, message, me);

            // Scrolls to position 0 only if the list was empty or the reader was already there.
            boolean shouldScroll = getAdapter().getItemCount() == 0 || (getAdapter().getItemCount() > 0 && ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition() == 0);

            for (int i = chatMessages.size() - 1; i >= 0; i--) {
                getAdapter().add(chatMessages.get(i));
            }

            if (shouldScroll) {
                getRecyclerView().smoothScrollToPosition(0);
            }
        } else {
            if (KifiApplication.isDebuggable)
                throw new RuntimeException("THREAD NULL FROM WEBSOCKET?");
        }
    }

    // These are messages that the client added to the chat. When the messages is confirmed, we will update these models.
    private void addUnconfirmedMessage(MessageModel message) {
        // Shows a pending message at once and remembers its rows by temporary id. The list always
        // jumps to position 0, since the user just sent the message.
        if (thread != null) {
            synchronized (this) {
                unconfirmedMessages.add(message);
            }

            ArrayList<ChatModels.ChatMessageModel> chatMessages = ChatHelper.convertMessageToChatMessages(activity(), thread, message, me);
            unconfirmedChatMessageMap.put(message.getId(), chatMessages);

            for (int i = chatMessages.size() - 1; i >= 0; i--) {
                getAdapter().add(chatMessages.get(i));
            }
            getRecyclerView().scrollToPosition(0);
        } else {
            if (KifiApplication.isDebuggable)
                throw new RuntimeException("WHY IS THIS THREAD NULL?");
        }
    }

    /**
     * Nothing is sent without text and a loaded thread. The message is first shown in the SENDING
     * state with a temporary id from the counter.
     */
    private void sendMessage(String text) {
        if (!TextUtils.isEmpty(text) && thread != null) {
            final MessageModel message = new MessageModel();
            message.text = text;
            message.setUserId(me.getId());
            message.setTime(System.currentTimeMillis());
            message.id = "TEMP_MESSAGE_ID_" + tempMessageId++;
            message.state = MessageModel.State.SENDING;
            addUnconfirmedMessage(message);

            KifiBackend.Get().Messages().send(text, thread.nUrl, null, thread.id).continueWith(new Continuation<MessageModel, Object>() {
                @Override
                public Object then(Task<MessageModel> task) throws Exception {

                    if (task.getError() == null) {
                        MessageModel newMessage = task.getResult();

                        // On success, each pending row gets the server message id, a plus sign and
                        // its index. For server id abc with two rows, the new ids are abc+0 and
                        // abc+1. The adapter is re-keyed to these ids and the rows are marked
                        // SUCCESS.
                        String originalId = message.id;
                        if (unconfirmedChatMessageMap.get(originalId) != null) {
                            ArrayList<ChatModels.ChatMessageModel> unconfirmedChatMessages = unconfirmedChatMessageMap.get(originalId);
                            int index = 0;
                            Map<String, String> idsToUpdate = new HashMap<>();

                            for (ChatModels.ChatMessageModel chatMessage : unconfirmedChatMessages) {
                                String oldId = chatMessage.getId();
                                String newId = String.format("%s+%s", newMessage.id, index++);
                                idsToUpdate.put(oldId, newId);

                                chatMessage.id = newId;
                                chatMessage.state = MessageModel.State.SUCCESS;
                            }
                            unconfirmedChatMessageMap.remove(originalId);
                            unconfirmedMessages.remove(message);

                            for (Map.Entry<String, String> entry : idsToUpdate.entrySet()) {
                                ChatModels.ChatMessageModel cmm = (ChatModels.ChatMessageModel) ((IdAdapter) getAdapter()).updateId(entry.getKey(), entry.getValue());
                                cmm.state = MessageModel.State.SUCCESS;
                            }
                            // Redraws from the first re-keyed row onward so the new states appear.
                            int startChangePos = getAdapter().getPosition(unconfirmedChatMessages.get(0));

                            getAdapter().notifyItemRangeChanged(startChangePos, getAdapter().getItemCount());
                        }
                    } else {
                        // On failure, the pending rows stay listed under their temporary id and
                        // are marked FAILED.
                        ArrayList<ChatModels.ChatMessageModel> unconfirmedChatMessages = unconfirmedChatMessageMap.get(message.getId());
                        if (unconfirmedChatMessages != null) {
                            for (ChatModels.ChatMessageModel chatMessage : unconfirmedChatMessages) {
                                chatMessage.state = MessageModel.State.FAILED;
                            }

                            int startChangePos = getAdapter().getPosition(unconfirmedChatMessages.get(0));

                            getAdapter().notifyItemRangeChanged(startChangePos, getAdapter().getItemCount());
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Falls back to a do-nothing implementation so callers need not check for a missing host.
     */
    private UiCallbacks getCallbacks() {
        return callbacks == null ? new UiCallbacks() {
            @Override
            public void onThreadUpdated(ThreadModel thread) {

            }

            @Override
            public void muteThread(ThreadModel thread, boolean muted) {

            }

        } : callbacks;
    }

}
