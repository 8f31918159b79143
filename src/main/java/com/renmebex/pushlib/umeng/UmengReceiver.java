/*
 * Declares an empty class with no members or behavior.
 */
package com.renmebex.pushlib.umeng;

public class UmengReceiver {
}
