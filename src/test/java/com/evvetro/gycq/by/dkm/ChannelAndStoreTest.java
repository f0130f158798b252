/*
 * Tests that need no server beyond Harness.fresh. They cover ChannelReader against hand-built APK
 * files set as the app's sourceDir, the SDK before initialization, and AccountManager's
 * stored-user table. installApk writes a one-entry zip and, given a payload, splices a signing
 * block between the entries and the central directory. It then repoints the end record so zip
 * readers still find the directory.
 */
package com.evvetro.gycq.by.dkm;

import android.app.Application;
import android.os.Bundle;

import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.AccountManager;
import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.database.PersonService;
import com.brivovex.sdk.union.ui.ActivityContainer;
import com.welnora.channel.ChannelReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ChannelAndStoreTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Harness.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    /** A zip, and with a payload an APK Signing Block (another entry, then the channel) before its central directory. */
    private void installApk(String payload) throws Exception {
        // Builds the test APK file and points the app's sourceDir at it.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        byte[] bytes = zip.toByteArray();
        if (payload != null) {
            // With no zip comment, the end-of-central-directory record is the last 22 bytes, and
            // its field at offset 16 holds where the central directory starts.
            int cd = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(bytes.length - 22 + 16);
            byte[] value = payload.getBytes(StandardCharsets.UTF_8);
            // The block holds: 8 bytes for the leading size; 20 for the first pair (8 length, 4
            // id, 8 value); 12 for the channel pair's length and id; the payload; then 24 for the
            // repeated size and the 16-byte magic. The 33-byte payload below gives capacity 97 and
            // size 89, since the size field does not count itself.
            ByteBuffer block = ByteBuffer.allocate(8 + 20 + 12 + value.length + 24).order(ByteOrder.LITTLE_ENDIAN);
            long size = block.capacity() - 8;
            // Each pair length counts its id plus its value: 12 is 4 plus an 8-byte zero, and the
            // channel pair is 4 plus the payload bytes.
            block.putLong(size).putLong(12).putInt(0x7109871a).putLong(0)
                    .putLong(4 + value.length).putInt(0x71777777).put(value)
                    .putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            apk.write(bytes, 0, cd);
            apk.write(block.array());
            apk.write(bytes, cd, bytes.length - cd);
            bytes = apk.toByteArray();
            // The central directory moved forward by the block's length, so the end record's
            // offset is rewritten to cd plus 97 in the example.
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length - 22 + 16, cd + block.capacity());
        }
        File file = File.createTempFile("channel", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        app.getApplicationInfo().sourceDir = file.getPath();
    }

    @Test
    public void channelReaderReadsTheSigningBlockPayload() throws Exception {
        installApk("{\"channel\":\"huawei\",\"test1\":\"v1\"}");
        assertEquals("huawei", ChannelReader.getChannel(app, "debug"));
        assertEquals("v1", ChannelReader.getChannelValue(app, "test1"));
        assertNull(ChannelReader.getChannelValue(app, "test2"));
        assertEquals(2, ChannelReader.getChannelMap(app).size());
    }

    @Test
    public void plainZipGivesDefaultChannelAndNoValues() throws Exception {
        installApk(null);
        // Without a signing block, the passed-in default comes back, and the value lookup and the
        // map are null.
        assertEquals("debug", ChannelReader.getChannel(app, "debug"));
        assertNull(ChannelReader.getChannelValue(app, "test1"));
        assertNull(ChannelReader.getChannelMap(app));
    }

    @Test
    public void actionsBeforeInitToastAndOpenNothingButTheExitDialog() throws Exception {
        // Built without Harness.initGame, so nothing is initialized. The login click and the
        // bind-phone action each show a toast, two in all, and neither starts an activity. Back
        // still opens the type 35 quit container.
        DemoActivity game = Robolectric.buildActivity(DemoActivity.class).setup().get();
        game.findViewById(R.id.login).performClick();
        UnionSDK.getInstance().invokeAction(game, 38, null, null);
        assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(Shadows.shadowOf(game).getNextStartedActivity());
        game.onBackPressed();
        Intent exit = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityContainer.class.getName(), exit.getComponent().getClassName());
        assertEquals(35, exit.getIntExtra("TYPE", 0));
    }

    private void save(String name, String code, int status, String password) {
        UserInfo user = new UserInfo();
        user.setUserName(name);
        user.setAuthorizeCode(code);
        user.setStatus(status);
        AccountManager.getInstance().saveUser(app, user, password);
    }

    @Test
    public void storedUsersNewestFirstOneRowPerName() {
        save("alice", "111", 1, "pw1");
        save("bob", "", 0, null);
        // loadUserBundle returns the most recently saved user. bob was saved with a null password,
        // so he gets a null password and an empty normalPass, and the test pins status 17 for him.
        Bundle bob = AccountManager.getInstance().loadUserBundle(app);
        assertEquals("bob", bob.getString("user_name"));
        assertNull(bob.getString("password"));
        assertEquals("", bob.getString("normalPass"));
        assertEquals(17, bob.getInt("status"));
        // Saving alice again replaces her row and moves her to the front, leaving one row per
        // name.
        save("alice", "333", 1, "pw3");
        Bundle alice = AccountManager.getInstance().loadUserBundle(app);
        assertEquals("alice 333 pw3 1", alice.getString("user_name") + " " + alice.getString("password") + " "
                + alice.getString("normalPass") + " " + alice.getInt("status"));
        assertEquals(1, new PersonService(app).query("user", "name", "alice").size());
    }
}
