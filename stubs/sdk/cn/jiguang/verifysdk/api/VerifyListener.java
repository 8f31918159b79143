// Stand-in for JVerification: result of loginAuth (code, token, operator).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String token, String operator);
}
