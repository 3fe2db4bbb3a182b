/*
 * Lists email and phone contacts, sorted by name, and reports taps on them to the host activity.
 * onCreateView builds an adapter keyed by model id, registers the row holder and calls refresh.
 * onRefresh reads email pairs and then phone pairs from Utils on a background task and turns each
 * named pair into a model with a running id. It sorts the models and adds them to the adapter on
 * the UI thread. onAttach caches the host's UiCallbacks and onDetach drops them; getCallbacks
 * substitutes a no-op while none is attached.
 */
package com.obmerix.fragments.connections;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiSearchRecyclerViewFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;

import lib.core.Model;
import lib.core.adapters.ComponentAdapter;
import lib.core.adapters.ComponentLayoutId;
import lib.core.adapters.FilterableIdAdapter;
import lib.core.views.DividerItemDecoration;
import timber.log.Timber;

public class LocalContactsFragment extends KifiSearchRecyclerViewFragment {

  /**
   * The host activity must implement this: onAttach casts the activity to it, so any other host
   * gets a ClassCastException.
   */
  public interface Callbacks {
    UiCallbacks getLocalContactsCallbacks();
  }

  public interface UiCallbacks {
    void onEmailContactClicked(String email);
    void onPhoneNumberContactClicked(String phoneNumber);
  }

  /**
   * Base row model whose getValue returns null, so toString of a plain ContactModel named Ann
   * gives "Ann null"; the two subclasses supply the email or phone value.
   */
  class ContactModel extends Model {
    String name;

    private String id;

    /**
     * id is the key the adapter's getObjectId reads, so it has to be unique within one load.
     */
    public ContactModel(String id, String name) {
      this.id = id;
      this.name = name;
    }

    protected String getValue() {
      return null;
    }

    @Override
    public String toString() {
      return name + " " + getValue();
    }

    @Override
    public String getId() {
      return id;
    }
  }

  public class PhoneNumberContactModel extends ContactModel {
    String phoneNumber;

    public PhoneNumberContactModel(String id, String name, String phoneNumber) {
      super(id, name);
      this.phoneNumber = phoneNumber;
    }

    @Override
    protected String getValue() {
      return phoneNumber;
    }
  }

  public class EmailContactModel extends ContactModel {
    String email;

    public EmailContactModel(String id, String name, String email) {
      super(id, name);
      this.email = email;
    }

    @Override
    protected String getValue() {
      return email;
    }
  }

  @ComponentLayoutId(R.layout.row_contact)
  class ContactViewHolder extends ComponentAdapter.ViewHolder<ContactModel> {
    @InjectView(R.id.icon)
    ImageView icon;
    @InjectView(R.id.name)
    TextView name;
    @InjectView(R.id.subText)
    TextView subText;

    public ContactViewHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void onBind(final ContactModel item, int position) {
      if (item instanceof PhoneNumberContactModel) {
        icon.setImageResource(R.drawable.ic_sms_invite);
      } else {
        icon.setImageResource(R.drawable.ic_email_invite);
      }
      name.setText(item.name);
      subText.setText(item.getValue());
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (item instanceof PhoneNumberContactModel) {
            // Phone taps send only the digits of the stored number, while email taps send the
            // address unchanged.
            getCallbacks().onPhoneNumberContactClicked(getPhoneNumber(item));
          } else {
            getCallbacks().onEmailContactClicked(item.getValue());
          }
        }
      });
    }

    /**
     * Keeps only the characters Character.isDigit accepts, so "+1 (555) 010-2000" becomes
     * "15550102000" and the plus sign is lost. A value with no digits gives an empty string.
     */
    private String getPhoneNumber(ContactModel item) {
      String value = item.getValue();
      String number = "";
      for (int i = 0; i < value.length(); i++) {
        if (Character.isDigit(value.charAt(i))) {
          number = number + value.charAt(i);
        }
      }
      return number;
    }
  }


  public static LocalContactsFragment newInstance() {
    LocalContactsFragment fragment = new LocalContactsFragment();

    return fragment;
  }

  /**
   * Null while detached; getCallbacks covers that case.
   */
  UiCallbacks callbacks = null;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_localcontacts;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);
    // Injection runs on the view the superclass built, so it has to come after super.onCreateView.
    ButterKnife.inject(this, rootView);
    // Items are identified by Model.getId, which is the sequential id assigned in onRefresh.
    FilterableIdAdapter<Model, RecyclerView.ViewHolder> idAdapter = new FilterableIdAdapter<Model, RecyclerView.ViewHolder>(activity()) {
      @Override
      protected String getObjectId(Model obj) {
        return obj.getId();
      }
    };
    idAdapter.registerViewHolder(this, ContactViewHolder.class);

    setListAdapter(idAdapter);
    getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));

    refresh();
    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Runs before the view exists, so callbacks are in place before any row can be clicked.
    this.callbacks = ((Callbacks)activity).getLocalContactsCallbacks();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.callbacks = null;
  }

  @Override
  public void onRefresh() {
    // Shared between the background callable, which fills it, and the UI continuation, which reads
    // it only after the callable has finished.
    final ArrayList<ContactModel> contacts = new ArrayList<ContactModel>();

    Task.callInBackground(new Callable<Object>() {
      @Override
      public Object call() throws Exception {
        // The counter carries on from emails into phone numbers: two emails get "0" and "1", and
        // the first phone number gets "2".
        int id = 0;
        ArrayList<Pair<String, String>> emails = Utils.GetEmails(activity());
        for(Pair<String, String> email : emails) {
          // Pairs with an empty or null name are skipped, which also keeps the name sort from
          // meeting a null.
          if(!TextUtils.isEmpty(email.first)) {
            contacts.add(new EmailContactModel(Integer.toString(id++), email.first, email.second));
          }
        }
        ArrayList<Pair<String, String>> numbers = Utils.GetPhoneNumbers(activity());
        for(Pair<String, String> number : numbers) {
          if(!TextUtils.isEmpty(number.first)) {
            contacts.add(new PhoneNumberContactModel(Integer.toString(id++), number.first, number.second));
          }
        }
        // String.compareTo is case-sensitive, so "bob" sorts after "Zoe". Email and phone entries
        // are interleaved by name.
        Collections.sort(contacts, new Comparator<ContactModel>() {
          @Override
          public int compare(ContactModel lhs, ContactModel rhs) {
            return lhs.name.compareTo(rhs.name);
          }
        });
        return null;
      }
    }).continueWith(new Continuation<Object, Object>() {
      @Override
      public Object then(Task<Object> task) throws Exception {
        if (task.isFaulted()) {
          Timber.w(task.getError(), "Could not read contacts");
        } else {
          getAdapter().addAll(contacts);
        }
        endRefresh();
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * While detached, each call returns a fresh no-op, so clicks after onDetach are silently
   * ignored.
   */
  private UiCallbacks getCallbacks() {
    return this.callbacks == null ? new UiCallbacks() {
      @Override
      public void onEmailContactClicked(String email) {
        // nop
      }

      @Override
      public void onPhoneNumberContactClicked(String phoneNumber) {
        // nop
      }
    } : this.callbacks;
  }
}
