/*
 * Holds three custom Android permission names as string constants in the nested permission class,
 * so code can refer to them by field instead of literal text.
 */
package com.calravik.snssea.gp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calravik.snssea.gp.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.calravik.snssea.gp.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.calravik.snssea.gp.permission.MIPUSH_RECEIVE";
    }
}
