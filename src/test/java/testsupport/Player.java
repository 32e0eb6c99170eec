package testsupport;

import static org.junit.Assert.assertTrue;

import com.melredor.sdk.HG6KWSDK;
import com.melredor.sdk.MLSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.egret.launcher.sylib.JsBridge;
import org.egret.launcher.sysgml.MainActivity;

import start.Device;

/** The game's JS side and its player in tests: the app started from its launcher, then the game's messages. */
public final class Player {
    public final Device device;
    public final List<String> js = Collections.synchronizedList(new ArrayList<String>());
    public final MainActivity main;

    /** Launches the app and waits until the game runs (and, when initOk, until the MelreDor init has answered 200). */
    public Player(Device device, boolean initOk) {
        this.device = device;
        JsBridge.setJsReceiver(js::add);
        device.launchApp();
        assertTrue(device.waitFor(() -> device.current() instanceof MainActivity, 5000));
        main = (MainActivity) device.current();
        assertTrue(!initOk || device.waitFor(() -> MLSDK.getInstance().getPublicKey() != null, 5000));
    }

    public void send(String message) {
        device.run(() -> JsBridge.sendToNative(message));
    }

    /** Logs a new player in through the own channel SDK (one-click register); returns when the game has its token. */
    public void login() {
        device.server.set("merge.sdkChannelID", "2");
        device.answerPermissions(true);
        assertTrue(device.waitFor(() -> HG6KWSDK.getInstance().isInited(), 5000));
        send("{\"evtName\":\"login\"}");
        assertTrue(device.waitFor(() -> device.find("一键注册") != null, 5000));
        device.tap("一键注册");
        device.tap("注册");
        assertTrue(device.waitFor(() -> js.stream().anyMatch(m -> m.contains("\"evtName\":\"login\"") && m.contains("\"isSuccess\":true")), 10000));
    }

    /** The game's role data of role "Hero" for the event dataType ("enterGame", "kf", …). */
    public void role(String dataType) {
        send("{\"evtName\":\"submitRoleInfo\",\"dataType\":\"" + dataType + "\",\"roleCTime\":\"1700000000000\",\"roleID\":\"r1\","
                + "\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"serverID\":\"s1\",\"serverName\":\"S1\",\"vipLevel\":\"0\"}");
    }

    /** The game's pay of 60 gems (6 yuan). */
    public void pay() {
        send("{\"evtName\":\"pay\",\"productId\":\"p1\",\"productName\":\"Gems\",\"productDesc\":\"60 gems\",\"price\":600,"
                + "\"serverID\":\"s1\",\"serverName\":\"S1\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,\"vip\":\"0\",\"extension\":\"ext1\"}");
    }

    /** Waits until the stand-in server has logged a line containing text. */
    public boolean serverLogged(String text, long ms) {
        return device.waitFor(() -> device.server.logLines().stream().anyMatch(l -> l.contains(text)), ms);
    }
}
