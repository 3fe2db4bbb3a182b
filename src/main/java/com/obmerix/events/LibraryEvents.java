/*
 * Value classes carrying a LibraryModel, a library id string, or an image URL. Follow and Unfollow
 * differ only in type, each holding one id. InviteRequestStatus pairs an id with an accepted flag.
 */
package com.obmerix.events;

import com.obmerix.models.LibraryModel;

public class LibraryEvents {
    public static class LibraryImageChosen {
        public String url;

        public LibraryImageChosen(String url) {
            this.url = url;
        }
    }
    public static class InviteRequestStatus {
        /**
         * The only constructor always overwrites this false initializer, so the initial value
         * never reaches a reader.
         */
        public boolean accepted = false;
        public String libraryId;
        public InviteRequestStatus(String libraryId, boolean accepted) {
            this.libraryId = libraryId;
            this.accepted = accepted;
        }
    }
    public static class Created {
        public LibraryModel library;

        public Created(LibraryModel library){
            this.library = library;
        }
    }
    public static class Follow{
        public String libraryId;
        public Follow(String id){
            this.libraryId = id;
        }
    }
    public static class Unfollow{
        public String libraryId;
        public Unfollow(String id){
            this.libraryId = id;
        }
    }
    /**
     * Same shape as the ScrollToTop classes in other holders here, but a distinct type, so it is
     * not interchangeable with them.
     */
    public static class ScrollToTop{
        public ScrollToTop(){
        }
    }

    public static class Update{
        public LibraryModel library;
        public Update(LibraryModel library){
            this.library = library;
        }
    }
    public static class Delete{
        public LibraryModel library;
        public Delete(LibraryModel library){
            this.library = library;
        }
    }
}
