package start;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import com.solnomex.account.MelreDor;
import com.solnomex.account.OnLoginListener;

import org.egret.launcher.sylib.JsBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric with the stand-in server. It launches the app from its launcher, then
 * plays the game's side from a session file (-Dsession=FILE), one line each:
 * <pre>
 *   {"evtName":…}          a message of the game's JS to the native side (PlatformMgr)
 *   tap ID-OR-TEXT         tap the view with that id name or text on the topmost window
 *   type ID TEXT           type TEXT into the text field with that id name ($sms: the code the server last sent)
 *   permission grant|deny  answer the last permission request
 *   back                   press back
 *   wait MS                let MS milliseconds pass
 *   png FILE               save a PNG of the topmost window
 *   server KEY=VALUE       a setting of the stand-in server (how it answers next; before the other lines: from the start)
 *   meta KEY=VALUE         (only before the other lines) an application meta-data value, set before the app starts
 *   login                  a game's call of MelreDor.Login on the open activity; prints what its listener receives
 *   # …                    a comment
 * </pre>
 * It prints every message the app sends to the JS ([js<-]), every activity, dialog and toast that opens, and each
 * request the stand-in server receives. Run it with the README's start command. It draws with Robolectric's native
 * graphics, so that png saves what the window shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Time given after a command so that posted work can run before the next line acts on the
     * screen.
     */
    private static final long SETTLE_MS = 600;

    @Test
    public void play() throws Exception {
        PrintStream out = System.out;
        Device device = Device.start(out);
        try {
            JsBridge.setJsReceiver(message -> device.report("[js<-] " + message));
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("session", "session.txt")), StandardCharsets.UTF_8);
            // Leading blank, comment, meta and server lines are used up before launch. That way
            // meta-data is in place when the app starts, and server settings hold from its first
            // request. A meta line after the first other line reaches play() and is reported as an
            // unknown command.
            while (!lines.isEmpty() && (lines.get(0).trim().isEmpty() || lines.get(0).startsWith("#") || lines.get(0).startsWith("meta ")
                    || lines.get(0).startsWith("server "))) {
                String[] kv = lines.remove(0).trim().split("\\s+", 2);
                if (kv[0].equals("meta")) {
                    // Split at the first '=' only, so the VALUE may itself contain '='.
                    String[] m = kv[1].split("=", 2);
                    device.setMetaData(m[0].trim(), m[1].trim());
                } else if (kv[0].equals("server")) {
                    // The words are rejoined with single spaces. The server case returns without
                    // the settle wait, so no time passes before launch.
                    play(device, String.join(" ", kv));
                }
            }
            device.launchApp();
            // Waits up to 10 s for the main activity. The result is not checked, and the session
            // goes on either way.
            device.waitFor(() -> device.current() != null
                    && device.current().getClass().getName().equals("org.egret.launcher.sysgml.MainActivity"), 10000);
            device.waitMs(SETTLE_MS);
            for (String raw : lines) {
                String line = raw.trim();
                // Once the app has exited, the remaining lines are skipped.
                if (device.exited()) {
                    break;
                }
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Echoed first, so the output shows each command before what it caused.
                device.report("> " + line);
                try {
                    // A failing command is reported and the session goes on. Checked exceptions
                    // still end the run, and the finally block closes the device.
                    play(device, line);
                } catch (RuntimeException e) {
                    device.report("[error] " + e.getMessage());
                }
            }
        } finally {
            device.close();
        }
    }

    private static void play(Device device, String line) throws Exception {
        // A JSON line goes to the native side on the device's thread, then settles.
        if (line.startsWith("{")) {
            device.run(() -> JsBridge.sendToNative(line));
            device.waitMs(SETTLE_MS);
            return;
        }
        // The limit of 3 keeps the rest of the line in w[2], so type TEXT may contain spaces.
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "tap":
                // Everything after "tap " is used, so an id or text with spaces works.
                device.tap(line.substring(4).trim());
                break;
            case "type":
                // A missing TEXT types "". "$sms" is replaced by the code the server last sent.
                String text = w.length > 2 ? w[2] : "";
                device.type(w[1], text.equals("$sms") ? device.lastSmsCode() : text);
                break;
            case "permission":
                // Any answer other than "grant" denies.
                device.answerPermissions(w[1].equals("grant"));
                break;
            case "back":
                device.back();
                break;
            case "wait":
                // wait, png and server return without the extra SETTLE_MS.
                device.waitMs(Long.parseLong(w[1]));
                return;
            case "png":
                device.png(new File(w[1]));
                return;
            case "server":
                // Skips "server ". A setting without '=' gets an empty value.
                String[] kv = line.substring(7).trim().split("=", 2);
                device.server.set(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
                return;
            case "login":
                // Login gets the activity on top at this moment. Both listener outcomes are
                // printed.
                device.run(() -> MelreDor.Login(device.current(), new OnLoginListener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        device.report("[login] onSuccess " + data);
                    }

                    @Override
                    public void onFailure(int code) {
                        device.report("[login] onFailure " + code);
                    }
                }));
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + line);
        }
        device.waitMs(SETTLE_MS);
    }
}
