package com.tvbus.engine;

/** Stand-in for the TVBus P2P engine's listener interface: the engine's life events, each with its JSON. */
public interface TVListener {
    void onInited(String result);

    void onPrepared(String result);

    void onStart(String result);

    void onStop(String result);

    void onQuit(String result);

    void onInfo(String result);
}
