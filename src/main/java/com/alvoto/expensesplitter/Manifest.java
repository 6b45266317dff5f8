/*
 * Holds one permission name string as a constant inside a nested permission class.
 */
package com.alvoto.expensesplitter;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.alvoto.expensesplitter.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
