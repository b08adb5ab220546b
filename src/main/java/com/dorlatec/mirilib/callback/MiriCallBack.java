package com.dorlatec.mirilib.callback;

/**
 * Receives the outcome of a long-running step: its result, or the error that stopped it.
 */
public abstract class MiriCallBack {
    public abstract void onExecutionCompleted(Object result, Exception error);
}
