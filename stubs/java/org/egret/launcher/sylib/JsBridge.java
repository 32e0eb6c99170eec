/*
 * STAND-IN for the Egret runtime's bridge between the game's JS and the native side (the runtime that runs the JS is
 * the host program and is not part of this project). The native side (MainActivity) registers the handler of the
 * game's messages; the game's side (in this project: the start command's session player, or a test) registers the
 * receiver of the native messages. Each message is one JSON text.
 */
package org.egret.launcher.sylib;

public final class JsBridge {
    public interface Receiver {
        void onMessage(String message);
    }

    private static Receiver nativeSide;
    private static Receiver jsSide;

    private JsBridge() {
    }

    /** The native side registers what handles the game's messages. */
    public static void setNativeReceiver(Receiver receiver) {
        nativeSide = receiver;
    }

    /** The game's side registers what receives the native side's messages. */
    public static void setJsReceiver(Receiver receiver) {
        jsSide = receiver;
    }

    /** The game sends a message to the native side. */
    public static void sendToNative(String message) {
        if (nativeSide != null) {
            nativeSide.onMessage(message);
        }
    }

    /** The native side sends a message to the game. */
    public static void sendToJs(String message) {
        if (jsSide != null) {
            jsSide.onMessage(message);
        }
    }
}
