/*
 * Value classes built around a KeepModel or a URL string. Some carry the keep model alone, and
 * KeptFromKeeper pairs it with a LibraryModel. The BeginKeepFromKeeper, BeginUnkeepFromKeeper and
 * KeepRequestFailed classes hold only a URL, so they identify the item by its URL string alone.
 */
package com.obmerix.events;

import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryModel;

public class KeepEvents {
    public static class UnkeptFromKeeper{
        public KeepModel keep;
        public UnkeptFromKeeper(KeepModel keep){
            this.keep = keep;
        }
    }
    public static class KeptFromTags{
        public KeepModel keep;
        public KeptFromTags(KeepModel keep){
            this.keep = keep;
        }
    }
    public static class KeptFromKeeper{
        public KeepModel keep;
        public LibraryModel library;
        /**
         * Either argument may be null; the constructor stores both without checks.
         */
        public KeptFromKeeper(KeepModel keep, LibraryModel library){
            this.keep = keep;
            this.library = library;
        }
    }

    public static class BeginKeepFromKeeper{
        public String url;
        public BeginKeepFromKeeper(String url){
            this.url = url;
        }
    }
    public static class BeginUnkeepFromKeeper{
        public String url;
        public BeginUnkeepFromKeeper(String url){
            this.url = url;
        }
    }
    public static class KeepRequestFailed{
        public String url;
        public KeepRequestFailed(String url){
            this.url = url;
        }

    }

    public static class Update{
        public KeepModel keep;
        public Update(KeepModel keep){
            this.keep = keep;
        }
    }
    /**
     * Carries no fields; its type alone is the message.
     */
    public static class RefreshList{
        public RefreshList(){
        }
    }
}
