package testsupport;

import static org.junit.Assert.assertTrue;

import com.melredor.sdk.DefaultMelreDorListener;
import com.melredor.sdk.MLSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.egret.launcher.sylib.JsBridge;
import org.egret.launcher.sysgml.MainActivity;
import org.json.JSONObject;

import start.Device;

/**
 * The game's side in tests: starts the app, answers the merge SDK's permission request, sends JS messages and
 * collects what comes back (JS messages, and the codes MLSDK hands its listeners' onResult).
 */
public final class Game {
    public final Device device;
    /**
     * The bridge and SDK callbacks add to these lists while the test thread iterates them.
     * Copy-on-write lists avoid ConcurrentModificationException.
     */
    public final List<String> js = new CopyOnWriteArrayList<>();
    public final List<Integer> results = new CopyOnWriteArrayList<>();
    public MainActivity main;

    public Game(Device device) {
        this.device = device;
    }

    /** Launches the app and answers the merge SDK's permission request, which starts its init. */
    public Game start() {
        launch();
        device.answerPermissions(true);
        return this;
    }

    /** Launches the app; the merge SDK then waits for the answer to its permission request. */
    public Game launch() {
        return launch(true);
    }

    /** Launches the app and, when initOk, waits until the MelreDor init has answered 200. */
    public Game launch(boolean initOk) {
        // Set before launching so that no message sent during startup is missed.
        JsBridge.setJsReceiver(js::add);
        device.launchApp();
        assertTrue(device.waitFor(() -> device.current() instanceof MainActivity, 5000));
        main = (MainActivity) device.current();
        // When initOk is false the wait is skipped. A non-null public key is taken as the sign
        // that init answered.
        assertTrue(!initOk || device.waitFor(() -> MLSDK.getInstance().getPublicKey() != null, 5000));
        // Set only after launch, so results holds no codes sent before this point.
        MLSDK.getInstance().setSDKListener(new DefaultMelreDorListener() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code);
            }
        });
        return this;
    }

    public boolean initialised() {
        // Code 1 among the results; false after 5 s without it.
        return device.waitFor(() -> results.contains(1), 5000);
    }

    public void send(String message) {
        device.run(() -> JsBridge.sendToNative(message));
    }

    /** The next JS message with that evtName (after the from-th message). */
    public JSONObject await(String evtName, int from) throws Exception {
        // The failure message lists every JS message received so far.
        assertTrue("no " + evtName + " in " + js, device.waitFor(() -> find(evtName, from) != null, 10000));
        return new JSONObject(find(evtName, from));
    }

    /**
     * Scans forwards, so it gives the earliest match at or after from, unlike the newest match
     * that PlatformMgrTest.last gives.
     */
    private String find(String evtName, int from) {
        for (int i = from; i < js.size(); i++) {
            if (js.get(i).contains("\"evtName\":\"" + evtName + "\"")) {
                return js.get(i);
            }
        }
        return null;
    }

    /** JS login through the own channel SDK's one-click register; returns the login reply. */
    public JSONObject loginThroughChannel() throws Exception {
        int from = js.size();
        send("{\"evtName\":\"login\"}");
        assertTrue(device.waitFor(() -> device.find("一键注册") != null, 5000));
        device.tap("一键注册");
        device.tap("注册");
        JSONObject reply = await("login", from);
        // The reply is already taken; the closing dialog is optional and only waited for 3 s.
        if (device.waitFor(() -> device.find("我知道了") != null, 3000)) {
            device.tap("我知道了");
        }
        return reply;
    }

    /** Lets the merge SDK init through the own channel SDK, then logs a new player in there. */
    public JSONObject login() throws Exception {
        // Set before answering permissions, since the answer starts the init that reads it.
        device.server.set("merge.sdkChannelID", "2");
        device.answerPermissions(true);
        assertTrue(initialised());
        return loginThroughChannel();
    }

    /** The game's role data of role "Hero" for the event dataType ("enterGame", "kf", …). */
    public void role(String dataType) {
        send("{\"evtName\":\"submitRoleInfo\",\"dataType\":\"" + dataType + "\",\"roleCTime\":\"1700000000000\",\"roleID\":\"r1\","
                + "\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"serverID\":\"s1\",\"serverName\":\"S1\",\"vipLevel\":\"0\"}");
    }

    /** The game's pay of 60 gems (6 yuan). */
    public void pay() {
        // price 600 stands for 6 yuan, so price is given in hundredths of a yuan.
        send("{\"evtName\":\"pay\",\"productId\":\"p1\",\"productName\":\"Gems\",\"productDesc\":\"60 gems\",\"price\":600,"
                + "\"serverID\":\"s1\",\"serverName\":\"S1\",\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":3,\"vip\":\"0\",\"extension\":\"ext1\"}");
    }

    /** Waits until the stand-in server has logged a line containing text. */
    public boolean serverLogged(String text, long ms) {
        return device.waitFor(() -> device.server.logLines().stream().anyMatch(l -> l.contains(text)), ms);
    }

    public boolean serverSaw(String prefix) {
        // Unlike serverLogged, this matches only at the start of a line and always waits up to 10
        // s.
        return device.waitFor(() -> device.server.logLines().stream().anyMatch(l -> l.startsWith(prefix)), 10000);
    }
}
