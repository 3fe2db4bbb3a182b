/*
 * A token-entry text view whose tokens are Contact objects, each shown as an inflated
 * contact_token layout holding the contact's name. The constructor installs an adapter with no
 * suggestions, an input filter and the Delete click style. defaultObject builds a Contact from
 * typed text, and getViewForObject renders a Contact as a token view.
 */
package com.obmerix.extras;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerix.R;

public class ContactsCompletionView extends TokenCompleteTextView
{

	/**
	 * Token payload holding only a display name. getViewForObject casts every token object to this
	 * type.
	 */
	public static class Contact
	{
		public String name;


		public Contact(String name)
		{
			this.name = name;
		}
	}

	public ContactsCompletionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		//It's fine to do it like this, but for something real, create a BaseAdapter that implements Filterable
		Contact[] people = new Contact[0];
		// The adapter is backed by an empty array, so it offers no completion suggestions.
		ArrayAdapter<Contact> adapter = new ArrayAdapter<Contact>(context,
																  android.R.layout.simple_expandable_list_item_1,
																  people);

		setAdapter(adapter);

		// An InputFilter that returns null keeps the typed text unchanged, so this filter accepts
		// everything. setFilters also replaces any filters set before it.
		setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				return null;
			}
		}});

		setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
	}

	@Override
	protected View getViewForObject(Object object)
	{
		// This throws ClassCastException if the token object is not a Contact.
		Contact contact = (Contact)object;

		LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating against the parent with attachToRoot false gives the token layout params
		// suited to that parent without adding it to the parent.
		LinearLayout view = (LinearLayout)l.inflate(R.layout.contact_token, (ViewGroup)getParent(), false);
		((TextView)view.findViewById(R.id.name)).setText(contact.name);

		return view;
	}

	@Override
	protected Object defaultObject(String completionText) {
		return new Contact(completionText);
	}


	@Override
	public String currentCompletionText() {
		return super.currentCompletionText();
	}
}
