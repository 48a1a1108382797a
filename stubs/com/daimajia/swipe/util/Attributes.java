// Stand-in for the swipe library's Attributes (the library is not served by any registry).
package com.daimajia.swipe.util;

/** Swipe settings shared by adapters. */
public class Attributes {

    /** Single: at most one row open at a time. Multiple: any number of rows open. */
    public enum Mode { Single, Multiple }
}
