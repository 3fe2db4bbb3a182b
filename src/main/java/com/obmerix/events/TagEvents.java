/*
 * Wraps one TagModel reference, stored as passed with no checks.
 */
package com.obmerix.events;

import com.obmerix.models.TagModel;

public class TagEvents {
    public static class Update{
        public TagModel tag;
        public Update(TagModel tag){
            this.tag = tag;
        }
    }
}
