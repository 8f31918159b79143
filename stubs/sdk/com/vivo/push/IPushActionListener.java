// Stand-in for vivo push: state of a push client request.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
