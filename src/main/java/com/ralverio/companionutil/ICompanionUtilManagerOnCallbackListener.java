package com.ralverio.companionutil;

/**
 * Receives the result of a CompanionUtilManager call that takes a listener (bind, unbind,
 * disconnect, power-off): an Integer, Activity.RESULT_OK (-1) or an error code.
 */
public interface ICompanionUtilManagerOnCallbackListener {
    void resultCallback(Object result);
}
