/*
 * Finds the view with id text in the source, casts it to TextView and stores it in the holder's
 * text field for ButterKnife.inject; reset sets that field back to null.
 */
package lib.core.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmerix.R;

public class ComponentAdapter$UnknownObjectHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ComponentAdapter.UnknownObjectHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = (TextView) view;
  }

  public static void reset(ComponentAdapter.UnknownObjectHolder target) {
    target.text = null;
  }
}
