package com.callalin.npaccount;

/**
 * Fully qualified permission name, exposed as a compile-time string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.callalin.dynastywarriors.permission.C2D_MESSAGE";
    }
}
