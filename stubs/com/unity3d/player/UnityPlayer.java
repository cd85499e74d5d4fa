// Stand-in for Unity's UnityPlayer (the Unity engine is not served): the game's inbox,
// printing each message sent to it on one line.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + standin.HiddenValues.mask(message));
    }
}
