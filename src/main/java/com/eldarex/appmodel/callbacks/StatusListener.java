/*
 * Callback contract for login success, getting and setting the selected year, and refreshing the
 * shelf.
 */
package com.eldarex.appmodel.callbacks;

public interface StatusListener {

    void onLoginSucceeded();

    void setSelectedYear(String year);

    void refreshShelf();

    String getSelectedYear();
}
