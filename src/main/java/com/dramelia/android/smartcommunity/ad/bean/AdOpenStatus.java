/*
 * Holds one on/off flag per ad source, read and written through plain getters and setters, and
 * reSet turns every flag off.
 */
package com.dramelia.android.smartcommunity.ad.bean;

/**
 * @description: 广告开启状态
 */
public class AdOpenStatus {

    private boolean SM_IsOpen;      //穗美的广告是否开启
    private boolean GDT_IsOpen;     //腾讯广点通的广告是否开启
    private boolean Pangle_IsOpen;   //穿山甲的广告是否开启
    private boolean Own_IsOpen;      //自己平台的广告是否开启

    public AdOpenStatus() {
        // The constructor calls reSet, so a new object reports every source as closed until a
        // setter is called with true.
        reSet();
    }

    //重置
    public void reSet() {
        // reSet clears all four flags together, so a partly configured object cannot survive a
        // reset; callers must set each open source again afterwards.
        SM_IsOpen = false;
        GDT_IsOpen = false;
        Pangle_IsOpen = false;
        Own_IsOpen = false;
    }

    public boolean isSM_IsOpen() {
        return SM_IsOpen;
    }

    public void setSM_IsOpen(boolean SM_IsOpen) {
        this.SM_IsOpen = SM_IsOpen;
    }

    public boolean isGDT_IsOpen() {
        return GDT_IsOpen;
    }

    public void setGDT_IsOpen(boolean GDT_IsOpen) {
        this.GDT_IsOpen = GDT_IsOpen;
    }

    public boolean isPangle_IsOpen() {
        return Pangle_IsOpen;
    }

    public void setPangle_IsOpen(boolean pangle_IsOpen) {
        this.Pangle_IsOpen = pangle_IsOpen;
    }

    public boolean isOwn_IsOpen() {
        return Own_IsOpen;
    }

    public void setOwn_IsOpen(boolean own_IsOpen) {
        this.Own_IsOpen = own_IsOpen;
    }
}
