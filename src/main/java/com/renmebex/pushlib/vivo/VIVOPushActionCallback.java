/*
 * Implements the vivo push action listener, ignoring every reported state.
 */
package com.renmebex.pushlib.vivo;

import com.vivo.push.IPushActionListener;

public class VIVOPushActionCallback implements IPushActionListener {
    @Override
    public void onStateChanged(int state) {
    }
}
