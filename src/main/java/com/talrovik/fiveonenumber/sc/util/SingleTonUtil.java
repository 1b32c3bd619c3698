/*
 * Declares a final class holding only an empty static nested class.
 */
package com.talrovik.fiveonenumber.sc.util;

public final class SingleTonUtil {
    static class SingleHolder{

    }

}
