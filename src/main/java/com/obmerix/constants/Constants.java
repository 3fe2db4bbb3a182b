package com.obmerix.constants;

public class Constants {

    public static class Urls {
        /**
         * The web site; library paths are appended to it.
         */
        public static final String HOME = "https://www.app.example";
    }
}
