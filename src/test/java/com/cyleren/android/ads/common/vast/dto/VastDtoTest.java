/*
 * Checks how VastDto chooses a media file URL. adUrl fakes an active, connected network of the
 * given type, parses the XML with Persister and asks for the URL. The sample document offers mp4
 * files at bitrates 500, 900 and 300 and a webm at 2000, plus two click tracking entries.
 */
package com.cyleren.android.ads.common.vast.dto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class VastDtoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static final String VAST = "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>s</AdSystem>"
            + "<Creatives><Creative sequence=\"1\"><Linear><Duration>00:00:15</Duration>"
            + "<VideoClicks><ClickThrough>http://ads.example/go</ClickThrough>"
            + "<ClickTracking>http://ads.example/t1</ClickTracking><ClickTracking>http://ads.example/t2</ClickTracking></VideoClicks><MediaFiles>"
            + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"500\">http://cdn.example/mid.mp4</MediaFile>"
            + "<MediaFile delivery=\"progressive\" type=\"video/webm\" bitrate=\"2000\">http://cdn.example/top.webm</MediaFile>"
            + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"900\">http://cdn.example/high.mp4</MediaFile>"
            + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"300\"><![CDATA[http://cdn.example/low.mp4]]></MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    /**
     * Only the network type changes between calls, and it is what decides the URL picked.
     */
    private String adUrl(String xml, int networkType) throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        // Passing false turns off strict parsing, so elements VastDto does not map are skipped.
        return new Persister().read(VastDto.class, xml, false).getAdUrl(context);
    }

    @Test
    public void picksHighestMp4OnWifiAndLowestOtherwise() throws Exception {
        // On Wi-Fi the mp4 at 900 wins; the webm at 2000 has a higher bitrate but is not mp4.
        assertEquals("http://cdn.example/high.mp4", adUrl(VAST, ConnectivityManager.TYPE_WIFI));
        // On mobile the mp4 at 300 wins, and its URL is read from inside CDATA.
        assertEquals("http://cdn.example/low.mp4", adUrl(VAST, ConnectivityManager.TYPE_MOBILE));
        VideoClicks clicks = new Persister().read(VastDto.class, VAST, false).vastAds.get(0).inline.creatieves.get(0).linear.videoClick;
        assertEquals(2, clicks.clickTrackingUrls.size());
        // Repeated ClickTracking elements become a list in document order.
        assertEquals("http://ads.example/t2", clicks.clickTrackingUrls.get(1).trackingUrl);
    }

    @Test
    public void documentWithoutMediaGivesEmptyUrl() throws Exception {
        // The sample is a single line, so the regex removes the whole MediaFiles block. No media
        // gives an empty string rather than null, and so does a VAST document with no Ad at all.
        assertEquals("", adUrl(VAST.replaceAll("<MediaFiles>.*</MediaFiles>", ""), ConnectivityManager.TYPE_WIFI));
        assertEquals("", adUrl("<VAST version=\"2.0\"/>", ConnectivityManager.TYPE_WIFI));
    }
}
