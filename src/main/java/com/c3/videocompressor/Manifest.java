/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.c3.videocompressor;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.c3.videocompressor.permission.C2D_MESSAGE";
    }
}
