/*
 * Two empty marker classes; an instance carries no data, only its type.
 */
package com.obmerix.events;

public class AppEvents {
    public static class OnResume{
    }
    public static class OnPause{
    }

}
