/*
 * Shows a grid of personas fetched from the backend, lets the user toggle them on and off, and
 * passes the list to the hosting activity when continue is pressed. The persona fetch is held in a
 * static task shared by all instances, so a new fragment reuses the last request unless a refresh
 * is asked for. onRefresh reads that task on the UI thread and fills the adapter. The column count
 * is computed once after the first layout pass and also drives the staggered pop-in of added
 * items. Selecting or deselecting calls updateContinueBtn, which slides the continue button in or
 * out depending on whether any persona is selected.
 */
package com.obmerix.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
import com.obmerix.models.PersonaModel;
import com.obmerix.models.PersonaResponseModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.AppStorage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.animators.BaseItemAnimator;

import lib.core.adapters.ComponentAdapter;
import lib.core.adapters.IdAdapter;

import org.parceler.Parcels;

public class WhoAreYouFragment extends KifiRecyclerViewFragment {

  /**
   * Set from the host activity in onAttach and cleared in onDetach; it is read through
   * getCallbacks, so a detached fragment gets a no-op.
   */
  UiCallbacks callbacks;

  @InjectView(R.id.continueBtn) View continueBtn;

  /**
   * Maps persona ids to bundled drawables that serve as Picasso placeholders while the remote
   * image loads; ids not listed get no placeholder.
   */
  HashMap<String, Integer> defaultResources = new HashMap<String, Integer>() {{
      put("animal_lover", R.drawable.ic_persona_animal_lover);
      put("artist", R.drawable.ic_persona_artist);
      put("deep_thinker", R.drawable.ic_persona_deep_thinker);
      put("developer", R.drawable.ic_persona_developer);
      put("entrepreneur", R.drawable.ic_persona_entrepreneur);
      put("fashionista", R.drawable.ic_persona_fashionista);
      put("foodie", R.drawable.ic_persona_foodie);
      put("gamer", R.drawable.ic_persona_gamer);
      put("health_nut", R.drawable.ic_persona_health_nut);
      put("investor", R.drawable.ic_persona_investor);
      put("parent", R.drawable.ic_persona_parent);
      put("science_buff", R.drawable.ic_persona_science_buff);
      put("student", R.drawable.ic_persona_student);
      put("techie", R.drawable.ic_persona_techie);
      put("traveler", R.drawable.ic_persona_traveler);
    }
  };

  /**
   * Each element's selected flag is the selection state, and this same list is saved, passed to
   * done and scanned by updateContinueBtn.
   */
  ArrayList<PersonaModel> personas = new ArrayList<PersonaModel>();

  boolean loggedIn = false;
  /**
   * Stays 1 until the first layout pass sets it; animateAddImpl reads it to turn an adapter
   * position into a row and a column.
   */
  int spans = 1;

  /**
   * refreshPersonas is stored in the arguments and read in onCreateView; true forces a new backend
   * request instead of the cached task.
   */
  public static WhoAreYouFragment newInstance(boolean refreshPersonas) {
    WhoAreYouFragment fragment = new WhoAreYouFragment();
    Bundle args = new Bundle();
    args.putBoolean("REFRESH_PERSONAS", refreshPersonas);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_who_are_you;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = super.onCreateView(inflater, container, savedInstanceState);

    final Bundle args;
    // After recreation the saved state is read instead of the arguments; onSaveInstanceState puts
    // only PERSONAS there, so REFRESH_PERSONAS falls back to false unless the base class saves it.
    if (savedInstanceState != null) {
      args = savedInstanceState;
    } else {
      args = getArguments();
    }

    // Items are keyed by persona id, and each item uses PersonaViewHolder with the item_persona
    // layout.
    setListAdapter(new IdAdapter<PersonaModel, RecyclerView.ViewHolder>(activity()) {{
      addComponentType(WhoAreYouFragment.this, PersonaModel.class, PersonaViewHolder.class, R.layout.item_persona);
    }

    @Override
    protected String getObjectId(PersonaModel object) {
      return object.getId();
    }
  });


    // The column count needs the root width, which is only known after layout; the listener
    // removes itself so the layout manager is built once.
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int itemSize = getResources().getDimensionPixelSize(R.dimen.who_are_you_item_size);
        // For example, a 1080 px root and a 300 px item size give 3 columns; a root narrower than
        // one item still gets 1.
        spans = Math.max(1, rootView.getWidth() / itemSize);
        GridLayoutManager layoutManager = new GridLayoutManager(activity(), spans) {
          @Override protected int getExtraLayoutSpace(RecyclerView.State state) {
            // Extra layout space equal to the device height makes the grid lay out rows beyond the
            // visible area.
            return Utils.getDeviceSize(activity()).y;
          }
        };
        setLayoutManager(layoutManager);
      }
    });

    getRecyclerView().setItemAnimator(new BaseItemAnimator() {
      @Override
      protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
      }

      @Override
      protected void preAnimateAdd(RecyclerView.ViewHolder holder) {
        super.preAnimateAdd(holder);
        // Items start at zero scale so that animateAddImpl can grow them to full size.
        holder.itemView.setScaleX(0);
        holder.itemView.setScaleY(0);
      }

      @Override
      protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        // A holder that is not a PersonaViewHolder uses position 0, which gives the shortest
        // delay.
        int position = 0;
        if (holder instanceof PersonaViewHolder) {
          position = ((PersonaViewHolder) holder).position;
        }
        // Stagger the pop-in by the cell's distance from the top-left of the grid
        int x = (position % spans);
        int y = position / spans;
        // With 3 columns, position 7 is x=1, y=2, so the delay is 150 + (long)(sqrt(5)*70) = 150 +
        // 156 = 306 ms; position 0 starts after 150 ms.
        long delayTime = 150L + (long) (Math.sqrt((x*x)+(y*y)) * 70);
        ViewCompat.animate(holder.itemView)
                .setStartDelay(delayTime)
                .scaleX(1).scaleY(1).
                setListener(new DefaultAddVpaListener(holder))
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(235);
      }
    });

    boolean refreshPersonas = args.getBoolean("REFRESH_PERSONAS", false);
    // Starts the persona request or reuses the cached one early, so the images are prefetched
    // before onRefresh reads the same task.
    getPersonas(activity(), refreshPersonas);

    if (args.containsKey("PERSONAS")) {
      // Restores the list saved in onSaveInstanceState so the grid has content before the network
      // answer.
      personas = Parcels.unwrap(args.getParcelable("PERSONAS"));
      getAdapter().addAll(personas);
      updateContinueBtn();
    }

    refresh();
    updateContinueBtn();
    // The login flag only chooses between the user and visitor tracker events, here and in the
    // click handlers.
    loggedIn = AppStorage.get(activity()).getBoolean("LOGGED_IN", false);
    if(loggedIn) {
      Tracker.Get().userViewedPage("persona").send();
    } else {
      Tracker.Get().visitorViewedPage("persona").send();
    }

    return rootView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host activity does not implement Callbacks.
    callbacks = ((Callbacks) activity).getWhoAreYouUiCallbacks();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callbacks = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putParcelable("PERSONAS", Parcels.wrap(personas));
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRefresh() {
    // Passes false so the cached task is reused; onRefreshBtnClick replaces the task first when
    // fresh data is wanted. The continuation runs on the UI thread because it touches the adapter
    // and the views.
    getPersonas(activity(), false).continueWith(new Continuation<PersonaResponseModel, Object>() {
      @Override
      public Object then(Task<PersonaResponseModel> task) throws Exception {
        if (task.getError() == null) {
          personas = task.getResult().personas;
          getAdapter().addAll(personas);
          updateContinueBtn();
        } else {
          // On failure the grid is emptied; endRefresh runs in both branches, so the refresh
          // always ends.
          getAdapter().clear();
        }
        endRefresh();
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }


  /**
   * Shared across all instances for the life of the process; a failed task stays cached until a
   * call with refresh true replaces it.
   */
  private static Task<PersonaResponseModel> cachedPersonaResponse = null;
  public static Task<PersonaResponseModel> getPersonas(final Context context, boolean refresh) {
    if (cachedPersonaResponse == null || refresh) {
      cachedPersonaResponse = KifiBackend.Get().Users().getPersonas().onSuccess(new Continuation<PersonaResponseModel, PersonaResponseModel>() {
        @Override
        public PersonaResponseModel then(Task<PersonaResponseModel> task) throws Exception {
          for (PersonaModel persona : task.getResult().personas) {
            // Fetches each image into Picasso's cache without a target, so the grid binds faster
            // later.
            Picasso.with(context).load(persona.getImageUri()).fetch();
          }
          return task.getResult();
        }
      });
    }
    return cachedPersonaResponse;
  }

  public void selectPersona(final PersonaModel persona) {
    persona.selected = true;
    // notifyItemChanged rebinds the cell so that its itemView picks up the new selected state.
    getAdapter().notifyItemChanged(getAdapter().getPosition(persona));
    updateContinueBtn();
    GridLayoutManager layoutManager = (GridLayoutManager) getRecyclerView().getLayoutManager();
    getRecyclerView().smoothScrollToPosition(getAdapter().getPosition(persona));
  }

  public void deselectPersona(final PersonaModel persona) {
    persona.selected = false;
    getAdapter().notifyItemChanged(getAdapter().getPosition(persona));
    updateContinueBtn();
    getRecyclerView().smoothScrollToPosition(getAdapter().getPosition(persona));
  }

  @OnClick(R.id.continueBtn)
  public void onContinueBtnClick() {
    if(loggedIn) {
      Tracker.Get().userClickedPage("persona", "closed").send();
    } else {
      Tracker.Get().visitorClickedPage("persona", "closed").send();
    }
    // Passes the whole list, selected or not, so the receiver must check each selected flag;
    // without an attached host this goes to the no-op.
    getCallbacks().done(personas);
  }

  @OnClick(R.id.emptyState)
  public void onRefreshBtnClick() {
    // Replaces the cached task with a new request so that the following refresh reads fresh data.
    getPersonas(activity(), true);
    refresh();
  }

  @Override
  public boolean onBackPressed() {
    if(loggedIn) {
      Tracker.Get().userClickedPage("persona", "back").send();
    } else {
      Tracker.Get().visitorClickedPage("persona", "back").send();
    }

    return false;
  }

  public void updateContinueBtn() {
    // One selected persona is enough to show the button.
    boolean selected = false;
    for (PersonaModel persona : personas) {
      if (persona.selected) {
        selected = true;
        break;
      }
    }
    if (!selected) {
      // Animates only when the button is visible, so repeated calls with nothing selected do
      // nothing.
      if (continueBtn.getVisibility() == View.VISIBLE) {
        // Slides the button down by the btn_who_are_you_continue dimension and hides it when the
        // animation ends; INVISIBLE keeps its space in the layout.
        final TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, getResources().getDimensionPixelSize(R.dimen.btn_who_are_you_continue));
        anim.setDuration(150);
        anim.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            continueBtn.setVisibility(View.INVISIBLE);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }
        });
        continueBtn.startAnimation(anim);
      }
    } else {
      if (continueBtn.getVisibility() == View.INVISIBLE) {
        // The reverse slide starts offset by the same dimension and ends at 0, and the button is
        // made visible at once.
        final TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, getResources().getDimensionPixelSize(R.dimen.btn_who_are_you_continue), 0.0f);
        anim.setDuration(150);
        continueBtn.startAnimation(anim);
        continueBtn.setVisibility(View.VISIBLE);
      }
    }
  }

  public void togglePersonaSelected(PersonaModel persona) {
    // For example, id deep_thinker gives selectedPersonaDeep_thinker, and
    // unselectedPersonaDeep_thinker on deselect; an empty id would throw at charAt(0).
    String action = "selectedPersona" + Character.toUpperCase(persona.getId().charAt(0)) + persona.getId().substring(1);
    if (!persona.selected) {
      selectPersona(persona);
      if(loggedIn) {
        Tracker.Get().userClickedPage("persona", action).send();
      } else {
        Tracker.Get().visitorClickedPage("persona", action).send();
      }

    } else {
      deselectPersona(persona);
      if(loggedIn) {
        Tracker.Get().userClickedPage("persona", "un"+action).send();
      } else {
        Tracker.Get().visitorClickedPage("persona", "un"+action).send();
      }
    }
  }

  /**
   * A non-static inner class, so it can call togglePersonaSelected, activity() and
   * defaultResources on the fragment.
   */
  class PersonaViewHolder extends ComponentAdapter.ViewHolder<PersonaModel> {
    @InjectView(R.id.name) TextView name;
    @InjectView(R.id.image) ImageView image;

    PersonaModel personaModel;
    /**
     * The adapter position captured at bind time, which the add animation reads to compute the
     * stagger delay.
     */
    int position = 0;

    public PersonaViewHolder(View itemView) {
      super(itemView);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // personaModel is the item bound last, so a click on a recycled cell toggles its current
          // item.
          togglePersonaSelected(personaModel);
        }
      });
    }

    @Override
    public void onBind(PersonaModel item, int position) {
      personaModel = item;
      this.position = position;

      name.setText(item.displayName.toUpperCase());

      // fit waits for the ImageView's size, and centerInside scales the image to lie fully within
      // it.
      RequestCreator r = Picasso.with(activity()).load(item.getImageUri()).fit().centerInside();
      if (defaultResources.containsKey(item.getId())) {
        r = r.placeholder(defaultResources.get(item.getId()));
      }
      r.into(image);

      // Gives the cell its selected-state look from the model flag.
      itemView.setSelected(item.selected);
    }
  }

  private UiCallbacks getCallbacks() {
    // Falls back to a no-op so that a continue click after onDetach does not dereference null.
    return callbacks == null ? new UiCallbacks() {
      @Override public void done(ArrayList<PersonaModel> personas) {}
    } : callbacks;
  }

  public interface Callbacks {
    UiCallbacks getWhoAreYouUiCallbacks();
  }

  public interface UiCallbacks {
    void done(ArrayList<PersonaModel> selectedPersonas);
  }

}
