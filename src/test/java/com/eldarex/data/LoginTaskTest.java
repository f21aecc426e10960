/*
 * Runs LoginTask for a ShelfActivity from StandInTestBase while the subscription server is
 * unreachable. It expects the no-connection alert and no success callback. check() clears earlier
 * alerts, executes the task, waits for it to finish and reads the latest alert, so each call sees
 * only its own alert.
 */
package com.eldarex.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.cyleren.ffy.R;
import com.eldarex.appmodel.callbacks.StatusListener;
import com.eldarex.screens.ShelfActivity;
import com.eldarex.sync.StandInTestBase;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest extends StandInTestBase {

    /**
     * Counts onLoginSucceeded calls; the listener's other methods do nothing.
     */
    int finished;

    final StatusListener dialog = new StatusListener() {
        public void onLoginSucceeded() {
            finished++;
        }

        public void setSelectedYear(String year) {
        }

        public void refreshShelf() {
        }

        public String getSelectedYear() {
            return "";
        }
    };

    @Test
    public void unreachableServerShowsNoConnection() throws Exception {
        ShelfActivity shelf = shelf("trash_flag");
        // The subscription server out of reach: its connections (HTTPS, to the resolved address) go to
        // a SOCKS proxy that isn't there.
        ProxySelector direct = ProxySelector.getDefault();
        // Only port 443 is diverted; other connections go direct, so local servers stay reachable.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Nothing listens on port 1 of the loopback address, so each diverted connection
                // fails.
                return Collections.singletonList(uri.getPort() != 443 ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            assertEquals(shelf.getString(R.string.alert_no_connection), check(shelf, "secret"));
        } finally {
            ProxySelector.setDefault(direct);
        }
        // A failed connection never reports success.
        assertEquals(0, finished);
    }

    /** Runs the check for the March 2025 issue; returns the alert's message, or null when none shows. */
    String check(ShelfActivity shelf, String password) throws InterruptedException {
        ShadowAlertDialog.reset();
        LoginTask task = new LoginTask(shelf, dialog, "reader", password, "2025-03-01");
        task.execute();
        // The wait is on the task's own status, so the alert read afterwards is already shown.
        until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }
}
