// Stand-in for Tencent QQ open SDK: result of a QQ share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
}
