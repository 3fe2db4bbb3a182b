/*
 * Value classes for web page data: a title, a domain, an image string, a list of image strings,
 * and a pager pair of page index and float ratio. WebEvents.PageTitle has the same shape as
 * ChatEvents.PageTitle but is a separate type.
 */
package com.obmerix.events;

import java.util.ArrayList;

public class WebEvents {
    public static class PageTitle {
        public String pageTitle;

        public PageTitle(String pageTitle) {
            this.pageTitle = pageTitle;
        }
    }

    public static class Domain {
        public String domain;

        public Domain(String domain) {
            this.domain = domain;
        }
    }

    public static class Image {
        public String image;

        public Image(String image) {
            this.image = image;
        }
    }

    public static class WebPageImages {
        public ArrayList<String> images;

        public WebPageImages(ArrayList<String> images) {
            this.images = images;
        }
    }
    public static class WebChatViewPagerEvent{
        public int currentPage;
        public float ratio;
        public WebChatViewPagerEvent(int currentPage, float ratio){
            this.currentPage = currentPage;
            this.ratio = ratio;
        }

    }

}
