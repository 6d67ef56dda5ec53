package com.selletor.dse.ebridge.acme.common.nfc;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.selletor.dse.ebridge.acme.common.mfp.MFPDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A handover payload without a usable address ends in the code's failure messages. */
@RunWith(RobolectricTestRunner.class)
public class HandoverConnectTaskTest {

    @Test
    public void badHandoverPayloadFails() {
        assertEquals(List.of("Failed to retrieve MFP info"),
                run("{\"Infrastructure\":{\"IPAddress\":\"300.1.2\"}}", false));
        assertEquals(List.of("WiFi Direct network not available", "Failed to retrieve MFP info"),
                run("{}", true));
    }

    @Test
    public void handoverPayloadThatIsNotJsonFails() {
        assertEquals(List.of("Failed to retrieve MFP info"), run("not json", false));
    }

    private static List<String> run(String json, boolean allowWifiDirect) {
        Context context = RuntimeEnvironment.getApplication();
        List<String> failures = new ArrayList<>();
        new HandoverConnectTask(Base64.encode(json.getBytes(), Base64.DEFAULT),
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE),
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE),
                allowWifiDirect, MFPDevice.Type.PRINTER, "",
                new HandoverConnectTask.HandoverCallback() {
                    @Override
                    public void onSuccess(MFPDevice mfp, boolean isWifiDirectNetwork) {
                        failures.add("success");
                    }

                    @Override
                    public void onFailure(String message) {
                        failures.add(message);
                    }
                }).run();
        return failures;
    }
}
