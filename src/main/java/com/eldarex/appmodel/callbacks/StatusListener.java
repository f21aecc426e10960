package com.eldarex.appmodel.callbacks;

/**
 * Callback contract: every implementer must provide all four methods.
 */
public interface StatusListener {

    void finish2();

    void setMessage(String message);

    void clearState();

    String getSelectedYear();
}
