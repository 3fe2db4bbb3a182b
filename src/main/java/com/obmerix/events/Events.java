/*
 * Two value classes wrapping an Android Intent and an EditText; each constructor stores the
 * reference it gets as is, without null checks.
 */
package com.obmerix.events;

import android.content.Intent;
import android.widget.EditText;

public class Events {
    public static class StartActivity{
        public Intent intent;
        public StartActivity(Intent intent){
            this.intent = intent;
        }
    }
    public static class CurrentEditText {
        public EditText editText;
        public CurrentEditText(EditText editText){
            this.editText = editText;
        }
    }
}
