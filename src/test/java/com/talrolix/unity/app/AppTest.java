package com.talrolix.unity.app;

import com.unity3d.player.UnityPlayer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.GameServer;

/** Base of the job tests: the game server's stand-in runs, and each test starts the app afresh, drawn as the start draws it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected Host host;

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
        // the first TLS connection of a run is slow: it is made here, not in a test's first call
        new OkHttpClient().newCall(new Request.Builder().url("https://www.game-portal.example/").build()).execute().close();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        GameServer.shutdown();
    }

    @Before
    public void launch() throws Exception {
        GameServer.get().reset();
        UnityPlayer.clearSentMessages();
        host = new Host().launch();
    }

    @After
    public void close() throws Exception {
        host.close();
    }
}
