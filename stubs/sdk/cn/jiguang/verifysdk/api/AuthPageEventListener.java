// Stand-in for JVerification: auth page events; the stand-in shows no auth page, so none are sent.
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int code, String message);
}
