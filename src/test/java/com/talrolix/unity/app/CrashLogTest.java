package com.talrolix.unity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.GameServer;
import standin.GameState;

/** The crash handler's log file from the last run is uploaded on the next start and deleted. */
public class CrashLogTest extends AppTest {

    private File crash;

    /** The last run crashed: the file UnCatchHandler writes is there before the app starts. */
    @Override
    public void launch() throws Exception {
        // The folder and file must be in place before super.launch, because the upload is looked
        // for when the app starts.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "crzy_exception_log");
        dir.mkdirs();
        crash = new File(dir, "exception2024_05_134_10_00_00.txt");
        JSONObject log = new JSONObject().put("logTime", 1715594400000L)
                .put("logContent", "\nSDK版本：35\n异常信息：java.lang.IllegalStateException: boom");
        try (FileOutputStream out = new FileOutputStream(crash)) {
            out.write(log.toString().getBytes());
        }
        super.launch();
    }

    @Test
    public void crashLogIsUploadedOnTheNextStartAndDeleted() throws Exception {
        GameState state = GameServer.get().state();
        // This waits up to 300 × 100 ms = 30 s. It sleeps rather than settles because the upload
        // does not need the main looper.
        for (int i = 0; i < 300 && state.logCount("app") == 0; i++) {// the first call of a run is slow
            Thread.sleep(100);
        }
        List<GameState.ReceivedLog> logs = state.logs();
        assertEquals(1, logs.size());
        // Both the logged content and the logTime must reach the server.
        assertTrue(logs.get(0).content, logs.get(0).content.contains("IllegalStateException: boom")
                && logs.get(0).content.contains("1715594400000"));
        assertFalse(crash.exists());
    }
}
