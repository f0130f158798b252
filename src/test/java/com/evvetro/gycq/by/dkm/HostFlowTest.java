package com.evvetro.gycq.by.dkm;

import com.brivovex.sdk.union.pay.PayRegistry;
import com.brivovex.sdk.union.ui.ActivityContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.content.Intent;

import server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostFlowTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.fresh();
    }

    @Test
    public void initReportsGameIdsLoadsPayTypesAndOpensRealName() throws Exception {
        DemoActivity game = Harness.initGame();
        String line = Harness.results(game);
        assertTrue(line, line.contains("\"game_id\":\"1001\"") && line.contains("\"channel_id\":\"yuewan\""));
        Harness.waitFor(() -> server.count("/log/attribute") == 1 && server.count("/api/getReyunId") == 1
                && "wxpay".equals(PayRegistry.getInstance().getPayTypeName(2)));
        assertEquals(1, server.count("/log/startup"));
        Intent realName = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), realName.getComponent().getClassName());
        assertEquals(40, realName.getIntExtra("TYPE", 0));
    }

    @Test
    public void logoutReportsTheVerifiedUser() throws Exception {
        DemoActivity game = Harness.initGame();
        server.addUser("player1", "pass1234", null);
        ActivityContainer screen = Harness.login(game, "player1", "pass1234");
        assertTrue(screen.isFinishing());
        game.findViewById(R.id.logout).performClick();
        String uid = cc.dkmproxy.framework.AkSDKConfig.sUid;
        assertTrue(Harness.results(game), Harness.results(game).contains("7: {\"uid\":\"" + uid + "\""));
    }
}
