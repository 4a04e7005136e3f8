/*
 * Stand-in for the Unity engine's UnityPlayer (Unity can't be had here): each message sent to a
 * Unity GameObject is printed and kept in order in messages, for the example and the tests.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
        messages.add(message);
    }
}
