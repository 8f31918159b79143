// Stand-in for GDT (Tencent ads): load error; the stand-in never fails, so none is made.
package com.qq.e.comm.util;

public interface AdError {
    int getErrorCode();

    String getErrorMsg();
}
