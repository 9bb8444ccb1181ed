// Stand-in for the Unity engine's player: logs each message the game receives, under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i("Unity", gameObject + "." + method + " " + text);
    }
}
