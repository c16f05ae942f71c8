/*
 * Stand-in for the Unity engine's player (an engine is not rebuilt here): the static send method
 * that the SDK reaches by reflection prints each message and keeps it for its caller to read.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public final class UnityPlayer {
    private static final List<String> MESSAGES = new ArrayList<>();

    private UnityPlayer() {
    }

    /**
     * This only prints and records the message, unlike Unity, which delivers it to the named
     * GameObject's method.
     */
    public static synchronized void UnitySendMessage(String gameObject, String method, String msg) {
        String message = gameObject + "." + method + "(" + msg + ")";
        System.out.println("UnityPlayer " + message);
        MESSAGES.add(message);
    }

    public static synchronized List<String> getSentMessages() {
        return new ArrayList<>(MESSAGES);
    }
}
