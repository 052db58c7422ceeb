// Stand-in for the Unity engine's com.unity3d.player.IUnityPlayerLifecycleEvents (the player's
// unload/quit callbacks, implemented by the host activity).
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
