/*
 * One empty class; only its type carries meaning to whoever receives it.
 */
package com.obmerix.events;

public class PersonaEvents {
    public static class Updated{
        public Updated(){
        }
    }
}
