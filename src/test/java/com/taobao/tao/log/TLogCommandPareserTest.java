package com.taobao.tao.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.tmall.mmaster.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import gateway.GatewayServer;

/** The remote-log SDK's server commands: each is carried out and answered to the server. */
@RunWith(RobolectricTestRunner.class)
public class TLogCommandPareserTest {

    private GatewayServer server;

    @Before
    public void setUp() throws Exception {
        // Started and stopped around each test, so the replies and uploads checked belong to one
        // test.
        server = AppDriver.startGateway();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRecordingCommandSwitchesTheLogOnAndAnswers() throws Exception {
        // Command 3 starts recording; its data carries the switch, level and end time.
        TLogCommandPareser.parseCommond("{\"serialNumber\":7,\"taskId\":3,\"command\":3,\"session\":\"s-7\","
                + "\"data\":{\"tlog_destroy\":false,\"tlog_switch\":true,\"tlog_level\":\"WARN\",\"tlog_endtime\":60}}",
                null, "mtop");

        JsonNode reply = awaitReply(TLogCommandPareser.START_RECORDING_RES);
        assertEquals("0", reply.path("errCode").asText());
        // The reply echoes the command's serial number.
        assertEquals(7, reply.path("serialNumber").asInt());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The settings are kept in the default shared preferences.
        assertTrue(prefs.getBoolean("tlog_switch", false));
        assertEquals("WARN", prefs.getString("tlog_level", null));
    }

    @Test
    public void theTaskManagerRunsTheServersNextTask() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With the task status on, the query fetches the server's next task and carries it out as
        // a recording command.
        TaskManager.getInstance().setTaskStatus(context, "true");
        TaskManager.getInstance().queryTraceStatus(context);

        JsonNode reply = awaitReply(TLogCommandPareser.START_RECORDING_RES);
        assertEquals("0", reply.path("errCode").asText());
        // The session comes from the server's task, and the task is taken off the server's queue.
        assertEquals("trace-1", reply.path("session").asText());
        assertEquals(0, server.state().path("tlog").path("tasks").size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tlog_switch", false));
    }

    @Test
    public void anUploadCommandSendsTheNamedFile() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.txt");
        FileOutputStream out = new FileOutputStream(log);
        out.write("a log line".getBytes("UTF-8"));
        out.close();
        // Command 1 uploads files; filePath names the file to send.
        TLogCommandPareser.parseCommond("{\"serialNumber\":8,\"taskId\":4,\"command\":1,\"session\":\"s-8\",\"data\":"
                + "[{\"fileName\":\"tlog\",\"numberOfDay\":1,\"filePath\":\"" + log.getAbsolutePath() + "\"}]}", null, "mtop");

        // Waits for the reply that carries a url, not an earlier reply without one.
        JsonNode reply = awaitReply(TLogCommandPareser.UPLOAD_LOG_RES, "url");
        JsonNode file = server.state().path("uploader").path("files").get(0);
        // The uploaded name gets ".log" appended: crash.txt becomes crash.txt.log.
        assertEquals("crash.txt.log", file.path("fileName").asText());
        assertEquals(file.path("url").asText(), reply.path("data").path("url").asText());
    }

    @Test
    public void aRecordingCommandWithoutSettingsIsRefused() throws Exception {
        // No data object, so the command is refused with error code 2.
        TLogCommandPareser.parseCommond("{\"serialNumber\":9,\"taskId\":5,\"command\":3,\"session\":\"s-9\"}", null, "mtop");

        assertEquals("2", awaitReply(TLogCommandPareser.START_RECORDING_RES).path("errCode").asText());
    }

    @Test
    public void anUploadMatchingNoFileIsAnswered() throws Exception {
        TLogCommandPareser.parseCommond("{\"serialNumber\":10,\"taskId\":6,\"command\":1,\"session\":\"s-10\",\"data\":"
                + "[{\"fileName\":\"none\",\"numberOfDay\":1}]}", null, "mtop");

        JsonNode reply = awaitReply(TLogCommandPareser.UPLOAD_LOG_RES, "errMsg");
        // No filePath and no matching file: error code 3 and nothing is uploaded.
        assertEquals("3", reply.path("errCode").asText());
        assertEquals(0, server.state().path("uploader").path("files").size());
    }

    private JsonNode awaitReply(int command) throws InterruptedException {
        return awaitReply(command, null);
    }

    /** The first reply to the command (having the field, if one is named) the server got. */
    private JsonNode awaitReply(int command, String field) throws InterruptedException {
        // At most 100 rounds of 100 ms, 10 s in all, before failing.
        for (int i = 0; i < 100; i++) {
            // The state is read under its own lock, and a match is deep-copied so it can be used
            // after the lock is released.
            synchronized (server.state()) {
                for (JsonNode reply : server.state().path("tlog").path("replies")) {
                    if (reply.path("command").asInt() == command
                            && (field == null || !reply.path(field).asText("").isEmpty() || reply.path("data").has(field))) {
                        return reply.deepCopy();
                    }
                }
            }
            AppDriver.run(100);
        }
        throw new AssertionError("no reply to command " + command);
    }
}
