/*
 * One field-less class whose public constructor does nothing.
 */
package com.obmerix.events;

public class ProfileEvents {
    public static class Refresh {

        public Refresh (){
        }
    }
}
