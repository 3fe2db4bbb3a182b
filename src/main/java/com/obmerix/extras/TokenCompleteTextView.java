package com.obmerix.extras;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Token field whose tokens are plain Objects. TokenClickStyle, TokenListener, addObject,
 * removeObject and currentCompletionText come from the library base class.
 */
public abstract class TokenCompleteTextView extends com.tokenautocomplete.TokenCompleteTextView<Object> {

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Callers cut the typed text off the end with setText(getText().subSequence(0, n)). The
     * library treats a replaced text as deleted tokens and strips their spans from the new text
     * while still counting them, so such a cut is made as a deletion of the end.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        Editable current = getText();
        if (current != null && current.length() > 0 && text != null && text.length() <= current.length() && TextUtils.equals(current.subSequence(0, text.length()), text)) {
            current.delete(text.length(), current.length());
        } else {
            super.setText(text, type);
        }
    }
}
