package com.obmerix.extras;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Token field whose tokens are plain Objects. TokenClickStyle, TokenListener, addObject,
 * removeObject and currentCompletionText come from the library base class.
 */
public abstract class TokenCompleteTextView extends com.tokenautocomplete.TokenCompleteTextView<Object> {

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
