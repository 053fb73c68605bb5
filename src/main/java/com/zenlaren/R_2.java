/*
 * A final class with only a private constructor and no members, so it cannot be instantiated.
 */
package com.zenlaren;

public final class R_2 {
    private R_2() {}
}
