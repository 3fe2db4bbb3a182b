/*
 * An empty public class with no fields, constructors or methods.
 */
package com.obmerix.fragments.friends;

public class AppModels {
}
