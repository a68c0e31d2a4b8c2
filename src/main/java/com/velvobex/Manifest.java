/*
 * Holds the full permission names for push messages and map receiving as string constants.
 */
package com.velvobex;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.velvobex.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.velvobex.permission.MAPS_RECEIVE";
    } 
}
