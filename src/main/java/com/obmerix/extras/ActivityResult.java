/*
 * Holds one activity result triple that set fills and reset clears. Only requestCode decides
 * hasResults. For example, set(5, -1, null) makes hasResults true, but passing CODE_NONE as
 * requestCode to set still reads as empty.
 */
package com.obmerix.extras;

import android.content.Intent;

public class ActivityResult{
    // sentinel meaning no result has been stored
    static final int CODE_NONE = Integer.MIN_VALUE;

    public Intent data = null;
    public int resultCode = CODE_NONE;
    public int requestCode = CODE_NONE;

    public void set(int requestCode, int resultCode, Intent data){
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public boolean hasResults(){
        return this.requestCode != CODE_NONE;
    }

    public void reset(){
        data = null;
        requestCode = resultCode = CODE_NONE;
    }
}
