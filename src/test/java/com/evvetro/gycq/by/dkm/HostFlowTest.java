/*
 * Host-side flows are checked against SdkServer, and each test starts from Harness.fresh(). Tests
 * press DemoActivity's buttons or call ProxyUserPlugin directly. They then check the result lines
 * the game shows, the requests the server recorded, and the activities the game started.
 */
package com.evvetro.gycq.by.dkm;

import com.brivovex.sdk.union.pay.PayRegistry;
import com.brivovex.sdk.union.ui.ActivityContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.content.Intent;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.extend.AkCustomerAct;
import cc.dkmproxy.framework.util.PlatformConfig;
import cc.dkmproxy.openapi.AkSDK;
import cc.raltato.yuewan.plugin.ProxyUserPlugin;

import com.brivovex.sdk.union.account.AccountManager;

import java.util.Map;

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
        // The init result line must carry the game and channel ids as JSON fields.
        assertTrue(line, line.contains("\"game_id\":\"1001\"") && line.contains("\"channel_id\":\"yuewan\""));
        // These requests and the pay-type table are loaded in the background after init, so the
        // test waits for them instead of asserting right away.
        Harness.waitFor(() -> server.count("/log/attribute") == 1 && server.count("/api/getReyunId") == 1
                && "wxpay".equals(PayRegistry.getInstance().getPayTypeName(2)));
        assertEquals(1, server.count("/log/startup"));
        // initGame consumed no started intent, so the first queued intent is the one started by
        // init.
        Intent realName = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), realName.getComponent().getClassName());
        assertEquals(40, realName.getIntExtra("TYPE", 0));
    }

    @Test
    public void logoutReportsTheVerifiedUser() throws Exception {
        DemoActivity game = Harness.loggedInGame();
        game.findViewById(R.id.logout).performClick();
        // The uid is read after logout, so the check relies on logout leaving AkSDKConfig.sUid in
        // place.
        String uid = cc.dkmproxy.framework.AkSDKConfig.sUid;
        assertTrue(Harness.results(game), Harness.results(game).contains("7: {\"uid\":\"" + uid + "\""));
    }

    @Test
    public void roleButtonsPostTheRole() throws Exception {
        DemoActivity game = Harness.loggedInGame();
        String uid = AccountManager.getInstance().getCurrentUser().getUid();
        game.findViewById(R.id.createRole).performClick();
        game.findViewById(R.id.enterGame).performClick();
        game.findViewById(R.id.levelUpdate).performClick();
        // Each of the three buttons posts one /log/role request. Each request must carry the
        // logged-in uid and the same role, server, level and appid values.
        Harness.waitFor(() -> server.count("/log/role") == 3);
        for (Map<String, String> p : server.requests("/log/role")) {
            assertEquals(uid + " r1 role1 s1 1 10086", p.get("uid") + " " + p.get("roleid") + " " + p.get("rolename")
                    + " " + p.get("serverid") + " " + p.get("level") + " " + p.get("appid"));
        }
    }

    @Test
    public void noRoleInfoPostsNothing() throws Exception {
        DemoActivity game = Harness.initGame();
        // With no role info set, the plugin's role calls must send nothing.
        AkSDKConfig.onEnterRoleInfo = null;
        ProxyUserPlugin plugin = new ProxyUserPlugin(game);
        plugin.createRole();
        plugin.enterGame();
        plugin.roleUpLevel();
        // Waiting for /log/startup shows that init traffic has reached the server. settle then
        // gives any late role post time to arrive.
        Harness.waitFor(() -> server.count("/log/startup") == 1);
        Harness.settle();
        assertEquals(0, server.count("/log/role"));
    }

    @Test
    public void customerServiceOpensTheHostPage() throws Exception {
        // No init is needed for customer service; the plugin only has to start AkCustomerAct.
        DemoActivity game = Robolectric.buildActivity(DemoActivity.class).setup().get();
        new ProxyUserPlugin(game).openCustomerserviceCenter();
        Harness.next(game, AkCustomerAct.class);
    }

    @Test
    public void splashLogoFollowsOrientation() throws Exception {
        Robolectric.buildActivity(DemoActivity.class).setup();
        assertEquals("heng.png", AkSDK.getInstance().getShownLogo());
        // The orientation value is read when the next activity is set up, and "1" switches the
        // logo shown.
        PlatformConfig.getInstance().setData("orientation", "1");
        Robolectric.buildActivity(DemoActivity.class).setup();
        assertEquals("shu.png", AkSDK.getInstance().getShownLogo());
    }

    @Test
    public void reyunIdIsFetchedOnceThenCached() throws Exception {
        Harness.initGame();
        Harness.waitFor(() -> server.count("/api/getReyunId") == 1 && RuntimeEnvironment.getApplication()
                .getSharedPreferences("YuewanConfig", 0).contains("reyunId"));
        // fresh() resets statics and the server but not SharedPreferences. The second init
        // therefore finds the cached "reyunId" and requests nothing.
        server = Harness.fresh();
        Harness.initGame();
        Harness.waitFor(() -> server.count("/log/startup") == 1);
        Harness.settle();
        assertEquals(0, server.count("/api/getReyunId"));
    }
}
