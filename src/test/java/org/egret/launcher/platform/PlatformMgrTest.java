/*
 * Drives the launched game's native side under Robolectric: each test posts a JSON message through
 * JsBridge.sendToNative on the device and reads the replies that the bridge hands to the JS
 * receiver, which Game collects into the js list. Before each test, Game.launch waits for
 * MainActivity and for the SDK's init to have answered. After each test, the device is closed and
 * the static singletons are cleared so the next test starts a fresh application. The helpers send,
 * last and updateCodes read only the replies that arrive after a recorded index, so replies from
 * earlier steps cannot satisfy a later check.
 */
package org.egret.launcher.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.ComponentName;
import android.content.IntentFilter;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.egret.launcher.sylib.DeviceInfo;
import org.egret.launcher.sylib.JsBridge;
import org.egret.launcher.sysgml.MainActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Device;
import testsupport.Game;
import testsupport.Statics;

/** The start and the game's device messages, through the launcher, MainActivity and the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class PlatformMgrTest {
    /**
     * The update and clearDir tests find the game directory by mapping this URL through
     * DeviceInfo.getFileDirByUrl under the writable path.
     */
    private static final String GAME_URL = "https://cdn.h5game.example/release/mini/index.html";
    private Device device;
    private List<String> js;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        device = Device.start();
        // launch() waits until MLSDK holds a public key but never answers the permission request.
        Game game = new Game(device).launch();
        main = game.main;
        js = game.js;
    }

    @After
    public void stop() {
        device.close();
        // The reset comes after close, so nothing the closed app still runs re-creates a singleton
        // for the next test.
        Statics.reset();
    }

    private JSONObject send(String message, String evtName) throws Exception {
        // Records the list's size before sending, so a reply with the same evtName from an earlier
        // step is not taken as this message's answer.
        int before = js.size();
        device.run(() -> JsBridge.sendToNative(message));
        // Fails the test if no matching reply arrives within 5000 ms.
        assertTrue(device.waitFor(() -> last(evtName, before) != null, 5000));
        // Searches again because the list may have grown since the wait, and returns the newest
        // match.
        return new JSONObject(last(evtName, before));
    }

    private String last(String evtName, int from) {
        // Scans backward so the newest match wins; when from equals the size, the loop is skipped
        // and null is returned.
        for (int i = js.size() - 1; i >= from; i--) {
            // This is a plain substring match on compact JSON, so a reply written as "evtName":
            // "x" with a space would not be found.
            if (js.get(i).contains("\"evtName\":\"" + evtName + "\"")) {
                return js.get(i);
            }
        }
        return null;
    }

    @Test
    public void startShowsSplashThenGameAndServerAcceptsInit() {
        assertTrue(device.lines().contains("[finished] com.melredor.sdk.SplashActivity"));
        assertTrue(device.server.logLines().stream().anyMatch(l -> l.startsWith("POST https://api.melredor.example/v2/init -> 200")));
    }

    @Test
    public void deviceMessagesAnswerTheGame() throws Exception {
        JSONObject active = send("{\"evtName\":\"activeDevice\"}", "activeDevice");
        assertEquals(1001, active.getInt("channelId"));
        assertEquals("MOBILE", active.getString("connectWay"));
        JSONObject info = send("{\"evtName\":\"deviceInfo\"}", "deviceInfo");
        assertEquals(main.getPackageName(), info.getString("packageName"));
        assertTrue(send("{\"evtName\":\"hairSize\"}", "hairSize").getBoolean("isNormal"));
    }

    /**
     * Builds an updateZip message with a single updateInfo entry; size is the byte count the
     * launcher is told to expect.
     */
    private String patch(String version, int size) {
        return "{\"evtName\":\"updateZip\",\"patchUrl\":\"https://cdn.h5game.example/release/patch/\",\"updateInfo\":[{\"version\":\""
                + version + "\",\"time\":\"20261201\",\"size\":" + size + "}]}";
    }

    private List<Integer> updateCodes(int from) throws Exception {
        List<Integer> codes = new ArrayList<>();
        for (String m : js.subList(from, js.size())) {
            // Every reply from the index on must carry an integer code, or getInt throws a
            // JSONException.
            codes.add(new JSONObject(m).getInt("code"));
        }
        return codes;
    }

    @Test
    public void updateZipResumesADroppedDownloadAndUnzips() throws Exception {
        int size = standin.CdnBackend.patchZip("102").length;
        // Makes the CDN drop the first download partway; the test then expects code 5 as the last
        // reply.
        device.server.set("cdn.cutAfter", "100");
        send(patch("102", size), "updateZip");
        assertTrue(device.waitFor(() -> js.get(js.size() - 1).contains("\"code\":5"), 5000));
        // Taken after the failed attempt, so updateCodes sees only the second attempt's replies.
        int from = js.size();
        device.run(() -> JsBridge.sendToNative(patch("102", size)));
        assertTrue(device.waitFor(() -> js.get(js.size() - 1).contains("\"code\":9"), 5000));
        List<Integer> codes = updateCodes(from);
        // indexOf returns -1 when 6 is missing, and get(-1) then throws, so this check fails
        // unless code 6 was sent.
        assertEquals(Integer.valueOf(6), codes.get(codes.indexOf(6)));
        assertTrue(codes.contains(8));
        // A 206 (partial content) answer shows the second request asked only for the bytes still
        // missing.
        assertTrue(device.server.logLines().stream().anyMatch(l -> l.contains("patch-102.zip -> 206")));
        File dir = new File(DeviceInfo.getWritablePath(true) + DeviceInfo.getFileDirByUrl(GAME_URL));
        assertEquals("{\"version\":\"102\"}", new String(Files.readAllBytes(new File(dir, "version.json").toPath()), "UTF-8"));
        // After a successful unzip the downloaded zip is removed and only version.json records
        // version 102.
        assertFalse(new File(dir, "game102.zip").exists());
    }

    @Test
    public void updateZipRefusesAnEntryOutsideTheGameDirectory() throws Exception {
        // The zip is written straight into the game directory under the name the launcher uses for
        // version 7.
        File dir = new File(DeviceInfo.getWritablePath(true) + DeviceInfo.getFileDirByUrl(GAME_URL));
        dir.mkdirs();
        File zip = new File(dir, "game7.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../../escaped.txt"));
            out.write("x".getBytes("UTF-8"));
            out.closeEntry();
        }
        int from = js.size();
        // The size sent is that of this local zip.
        device.run(() -> JsBridge.sendToNative(patch("7", (int) zip.length())));
        assertTrue(device.waitFor(() -> js.size() > from && js.get(js.size() - 1).contains("\"code\":5"), 5000));
        // Only code 6 then code 5 are expected, with no success code.
        assertEquals(List.of(6, 5), updateCodes(from));
        // dir/../../escaped.txt resolves to the directory two levels above dir, which is where the
        // file must not appear.
        assertFalse(new File(dir.getParentFile().getParentFile(), "escaped.txt").exists());
    }

    @Test
    public void clearDirEmptiesTheGameDirectory() throws Exception {
        File dir = new File(DeviceInfo.getWritablePath(true) + DeviceInfo.getFileDirByUrl(GAME_URL));
        // A nested file makes the clear recurse into subdirectories.
        new File(dir, "js").mkdirs();
        Files.write(new File(dir, "js/a.js").toPath(), new byte[] {1});
        JSONObject r = send("{\"evtName\":\"clearDir\"}", "clearDir");
        assertTrue(r.getBoolean("isSuccess"));
        assertTrue(r.getBoolean("isReload"));
        assertTrue(dir.isDirectory());
        // The directory itself stays in place and ends up empty.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void switchClientWritesTheBranchAndSchedulesARestart() {
        device.run(() -> JsBridge.sendToNative("{\"evtName\":\"switchClient\",\"isNormalVer\":false}"));
        assertTrue(device.exited());
        assertFalse(main.getIsNormalVer());
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Unwraps the next scheduled alarm's PendingIntent to the intent it would start.
        Intent restart = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.melredor.sdk.SplashActivity", restart.getComponent().getClassName());
    }

    @Test
    public void otherInfoItemsReachOtherApps() throws Exception {
        device.run(() -> JsBridge.sendToNative("{\"evtName\":\"otherInfo\",\"itemName\":\"clipText\",\"content\":\"GIFT-42\"}"));
        assertEquals("复制成功", device.toasts().get(0));
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-42", cm.getPrimaryClip().getItemAt(0).getText().toString());

        device.run(() -> JsBridge.sendToNative("{\"evtName\":\"otherInfo\",\"itemName\":\"openUrl\",\"content\":\"https://kf.support.example/a\"}"));
        // The package name before the semicolon becomes the market URL's id, as the check below
        // shows.
        device.run(() -> JsBridge.sendToNative("{\"evtName\":\"otherInfo\",\"itemName\":\"downInShop\",\"content\":\"com.example.game;none\"}"));
        assertTrue(device.lines().contains("[intent] android.intent.action.VIEW https://kf.support.example/a"));
        assertTrue(device.lines().contains("[intent] android.intent.action.VIEW market://details?id=com.example.game"));

        ComponentName other = new ComponentName("com.example.other", "com.example.other.Start");
        // Registers an activity with a MAIN/LAUNCHER filter so the package manager can resolve a
        // launch intent for com.example.other.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(other, launcher);
        device.run(() -> JsBridge.sendToNative("{\"evtName\":\"otherInfo\",\"itemName\":\"jumpApp\",\"content\":\"com.example.other\"}"));
        // Only the action is checked, because the rest of the logged launch intent is not fixed
        // here.
        assertTrue(device.lines().stream().anyMatch(l -> l.startsWith("[intent] android.intent.action.MAIN")));
    }

    @Test
    public void gameQuitEndsTheProcess() {
        device.run(() -> JsBridge.sendToNative("{\"evtName\":\"gameQuit\"}"));
        assertTrue(device.exited());
    }
}
