package com.obmerix.fragments.notifications;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obmerix.R;
import com.obmerix.events.NotificationEvents;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.fragments.notifications.NotificationsFragment.NotificationType;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.UnderlinePageIndicator;

/**
 * Inbox: a pager with the message list and the notification list, each under a tab header that
 * shows its unread count. The toolbar overflow offers "mark all as read" for the current tab.
 */
public class NotificationsTabFragment extends KifiBaseFragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Page order; tabs, the headers and onPageSelected rely on it.
     */
    private static final int MESSAGES_PAGE = 0;
    private static final int NOTIFICATIONS_PAGE = 1;

    ViewPager contentPager;
    UnderlinePageIndicator pageIndicator;
    View messagesTab;
    View notificationsTab;
    TextView messagesCount;
    TextView notificationsCount;

    NotificationsFragment[] tabs;

    public static NotificationsTabFragment newInstance() {
        NotificationsTabFragment fragment = new NotificationsTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public NotificationsTabFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notifications_tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        contentPager = (ViewPager) view.findViewById(R.id.contentPager);
        pageIndicator = (UnderlinePageIndicator) view.findViewById(R.id.indicator);
        messagesTab = view.findViewById(R.id.messagesTab);
        notificationsTab = view.findViewById(R.id.notificationsTab);
        messagesCount = (TextView) view.findViewById(R.id.messagesCount);
        notificationsCount = (TextView) view.findViewById(R.id.notificationsCount);

        // The pages live in the child fragment manager, so neither this fragment nor the pages are
        // retained. A restore reuses the pages saved under the keys written in onSaveInstanceState.
        setRetainInstance(false);
        if (savedInstanceState == null) {
            tabs = new NotificationsFragment[]{NotificationsFragment.newInstance(NotificationType.MESSAGE), NotificationsFragment.newInstance(NotificationType.NOTIFICATION)};
        } else {
            tabs = new NotificationsFragment[]{(NotificationsFragment) getChildFragmentManager().getFragment(savedInstanceState, "messagesTab"), (NotificationsFragment) getChildFragmentManager().getFragment(savedInstanceState, "notificationsTab")};
        }

        for (NotificationsFragment fragment : tabs) {
            fragment.setRetainInstance(false);
        }

        contentPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }
        });
        pageIndicator.setViewPager(contentPager);
        pageIndicator.setFades(false);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabHeaders(position);
                // The notification list marks its unread rows read only once it has been shown,
                // and does so when it is left.
                if (position == NOTIFICATIONS_PAGE) {
                    tabs[NOTIFICATIONS_PAGE].shown();
                } else {
                    tabs[NOTIFICATIONS_PAGE].left();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        messagesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(MESSAGES_PAGE);
            }
        });
        notificationsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(NOTIFICATIONS_PAGE);
            }
        });

        updateTabHeaders(contentPager.getCurrentItem());

        setMenuOptions(R.menu.notifications, this);

        return view;
    }

    /**
     * The header of the current page is drawn at full strength, the other one dimmed.
     */
    private void updateTabHeaders(int position) {
        messagesTab.setAlpha(position == MESSAGES_PAGE ? 1 : 0.6f);
        notificationsTab.setAlpha(position == NOTIFICATIONS_PAGE ? 1 : 0.6f);
    }

    /**
     * A count of zero hides the badge.
     */
    private void setCount(TextView countView, int count) {
        if (count > 0) {
            countView.setText(String.valueOf(count));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onUnreadMessageCount(NotificationEvents.UnreadMessageCount event) {
        setCount(messagesCount, event.count);
    }

    @Subscribe
    public void onUnreadNotificationsCount(NotificationEvents.UnreadNotificationsCount event) {
        setCount(notificationsCount, event.count);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_mark_all_as_read: {
                // Marks the current tab's list on the server, then its loaded rows here.
                NotificationsFragment current = tabs[contentPager.getCurrentItem()];
                if (contentPager.getCurrentItem() == MESSAGES_PAGE) {
                    current.getCallbacks().markAllNotificationsRead("message");
                    current.maybeMarkAllMessagesRead();
                } else {
                    current.getCallbacks().markAllNotificationsRead("system");
                    current.maybeMarkAllSystemNotificationsRead();
                }
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreateView.
        getChildFragmentManager().putFragment(outState, "messagesTab", tabs[MESSAGES_PAGE]);
        getChildFragmentManager().putFragment(outState, "notificationsTab", tabs[NOTIFICATIONS_PAGE]);
    }
}
