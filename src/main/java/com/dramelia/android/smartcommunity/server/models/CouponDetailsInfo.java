/*
 * Declares no fields or methods and serves only as a type.
 */
package com.dramelia.android.smartcommunity.server.models;

public class CouponDetailsInfo {
}
