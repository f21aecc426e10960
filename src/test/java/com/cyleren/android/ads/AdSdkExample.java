/*
 * Calls three parts of the ad SDK in turn and prints what comes back. First, an ad request is sent
 * to a LocalAdServer and answered. Next, a VAST document is parsed into VastDto and its chosen
 * media URL is printed. Last, a virtual-currency wallet is given awards and spends. Each step
 * stands alone, and only the request needs the main looper pumped before its answer arrives.
 */
package com.cyleren.android.ads;

import android.content.Context;

import com.cyleren.android.ads.common.vast.dto.VastDto;
import com.cyleren.android.ads.mediation.partners.CylerenCustomIncentListener;
import com.cyleren.android.ads.mediation.partners.IncentAds;
import com.cyleren.android.ads.network.ConnectionManager;
import com.cyleren.android.ads.network.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad SDK's parts called as a caller would: an ad request queued to a small ad server on this
 * machine, a VAST document parsed and its media file picked, and the virtual-currency wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Created before the request so the ad server setting already points at it.
        LocalAdServer server = new LocalAdServer();
        // The request queue is set up before any request is made.
        RequestManager.INSTANCE.initVolley(context);
        // The response listener adds each answer here, and runMainUntil polls for the first one
        // for up to five seconds.
        final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        new ConnectionManager().requestAd(context, "video/preroll", "publisher-1", null, 1, false,
                "zone-9", "", "video", "news", null, 0, response -> answers.add((String) response), null, Collections.singletonMap("X-App", "example"), 5000);
        LocalAdServer.runMainUntil(() -> !answers.isEmpty());
        // poll takes the request the server recorded, without waiting for one.
        LocalAdServer.Hit hit = server.hits.poll();
        System.out.println("ad server got " + hit.method + " " + hit.path + "?" + hit.query
                + " body " + hit.body + " X-App " + hit.headers.getFirst("X-App") + "; answered " + answers);
        // Stopping also clears the server setting, so later code is not sent to a closed port.
        server.stop();

        String vast = "<VAST version=\"2.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/mp4\" bitrate=\"400\">http://cdn.example/small.mp4</MediaFile>"
                + "<MediaFile type=\"video/mp4\" bitrate=\"1200\">http://cdn.example/large.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        // Passing false turns off strict parsing, so elements and attributes that VastDto does not
        // map are ignored.
        VastDto dto = new Persister().read(VastDto.class, vast, false);
        // The pick depends on the active network type: VastDtoTest shows the highest-bitrate mp4
        // on Wi-Fi and the lowest otherwise.
        System.out.println("VAST media for this network: " + dto.getAdUrl(context));

        IncentAds wallet = IncentAds.getInstance(context, new CylerenCustomIncentListener() {
            @Override
            public void onUpdateVirtualCurrency(long amount) {
                System.out.println("wallet balance " + amount);
            }

            @Override
            public void onUpdateFailedVirtualCurrency(String error) {
                System.out.println("wallet refused: " + error);
            }
        });
        // The awards total 125, so the later spend of 1000 asks for more than was ever given; the
        // listener prints whatever each call reports.
        wallet.awardVirtualCurrency(100);
        wallet.awardVirtualCurrency(25);
        wallet.setSpendVirtualCurrency(40);
        wallet.setSpendVirtualCurrency(1000);
        wallet.getTotalVirtualCurrency();
    }
}
