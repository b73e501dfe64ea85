package com.taltator.sdk.bridge;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaltatorSdkUnityBridgeTest {
    @Test
    public void initReachesOnInitNotifyThroughTheServer() throws Exception {
        JSONObject result = new GameHost().init("En");
        assertEquals(0, result.getInt("R_CODE"));
        assertEquals("EN-DEMO", result.getString("SDK_PID"));
    }
}
