/*
 * A single empty class whose instances carry no data beyond their type.
 */
package com.obmerix.events;

public class KeepDialogEvents {
    public static class Close{
    }
}
