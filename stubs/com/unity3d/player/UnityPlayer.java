// Stand-in for the Unity player's UnityPlayer (the game's side): UnitySendMessage records each
// message (game object, method, message) in a public list and prints it.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
