/*
 * STAND-IN for the game's file host (cdn.h5game.example): serves the game's patch zips
 * (GET .../<version>/<time>/patch-<version>.zip), honouring "Range: bytes=N-" with 206. Each zip is built from its
 * version (stored entries, fixed times), so its size is the same on every run.
 * It also serves the app's update package (GET /apk/<name>.apk, the /v2/init 301 answer's url): a 3 MiB APK.
 * Setting: cdn.cutAfter=N makes the next patch answer stop after N bytes (a dropped download, to be resumed).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CdnBackend {
    public static final String HOST = "cdn.h5game.example";
    private static final Pattern PATCH = Pattern.compile(".*/([^/]+)/([^/]+)/patch-([^/]+)\\.zip");
    private static final Pattern APK = Pattern.compile("/apk/[^/]+\\.apk");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final StandInServer server;

    public CdnBackend(StandInServer server) {
        this.server = server;
        server.route(HOST, this::handle);
    }

    private StandInServer.Reply handle(StandInServer.Request req) throws Exception {
        if (APK.matcher(req.path).matches()) {
            return new StandInServer.Reply(200, "application/vnd.android.package-archive", updateApk());
        }
        Matcher m = PATCH.matcher(req.path);
        if (!m.matches() || !m.group(1).equals(m.group(3))) {
            return null;
        }
        byte[] zip = patchZip(m.group(1));
        int from = 0;
        String range = req.header("Range");
        if (range != null) {
            Matcher r = RANGE.matcher(range);
            if (r.matches()) {
                from = Integer.parseInt(r.group(1));
            }
        }
        if (from >= zip.length) {
            return StandInServer.Reply.text(416, "range not satisfiable");
        }
        StandInServer.Reply reply = new StandInServer.Reply(from > 0 ? 206 : 200, "application/zip", Arrays.copyOfRange(zip, from, zip.length));
        if (from > 0) {
            reply.header("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
        }
        String cut = server.setting("cdn.cutAfter", "");
        if (!cut.isEmpty()) {
            server.set("cdn.cutAfter", "");
            reply.cutAfter = Integer.parseInt(cut);
        }
        return reply;
    }

    /** The patch of one version: its version file and a script. */
    public static byte[] patchZip(String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "version.json", "{\"version\":\"" + version + "\"}");
            put(zip, "js/patch-" + version + ".js", "console.log('patch " + version + "');\n");
        }
        return bytes.toByteArray();
    }

    /** The update package: a stored zip, large enough for a download's progress to show in MB. */
    static byte[] updateApk() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "AndroidManifest.xml", "<manifest package=\"com.tencent.tmgp.wswhjzsgxx\" android:versionCode=\"2\"/>");
            put(zip, "assets/game.bin", "0".repeat(3 << 20));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ZipEntry e = new ZipEntry(name);
        e.setMethod(ZipEntry.STORED);
        e.setTime(1767225600000L);
        e.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        e.setCrc(crc.getValue());
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }
}
