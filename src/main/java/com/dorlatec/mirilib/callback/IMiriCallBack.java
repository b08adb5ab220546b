package com.dorlatec.mirilib.callback;

/**
 * A caller that wants the activation's answer handed back to it.
 */
public interface IMiriCallBack {
    void sendBackResult(Object result);
}
