/*
 * Four named intent source values, with NONE meaning no source.
 */
package com.dramelia.android.smartcommunity.view.zxing;

public enum IntentSource {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
