/*
 * Runs the service monitor and test targets as separate JVMs on the built classpath. It drives
 * them through two channels: a TCP port whose test command answers with the project code, and a
 * registry value read through RegConfig. awaitAnswer polls that port, so the steps wait for a
 * state change rather than a fixed delay. Each started process is destroyed in finally, so a
 * failed assert does not leave a target holding the port.
 */
package com.mirozo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mirozo.TestDatabase;
import com.mirozo.service.impl.reg.RegConfig;
import com.mirozo.service.impl.reg.RegServiceMonitor;
import com.mirozo.service.impl.socket.SckServiceMonitor;
import com.mirozo.service.impl.socket.SocketConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The monitor and its targets run as processes from the project root, with stubs/ first on PATH
 * (set by the build), as the README starts them.
 */
public class ServiceMonitorTest {
    /**
     * What a running target answers to the test command.
     */
    private static final String PROJECT_CODE = "SMS_SERVER";

    private static Process java(String... args) throws Exception {
        // Children use this JVM's java binary, UTF-8 and a one-second preferences sync interval.
        // Merging stderr leaves a single stream to read.
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Dfile.encoding=UTF-8", "-Djava.util.prefs.syncInterval=1", "-cp", "target/classes:target/lib/*"));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /**
     * Any connect or read failure becomes null, which awaitAnswer counts as nothing answering.
     */
    private static String answer() {
        SocketConfig cfg = SocketConfig.getInstance();
        try {
            return cfg.sendCommand(cfg.getCOMMAND_TEST());
        } catch (Exception ex) {
            return null;
        }
    }

    /** Waits until the target's port answers the test command with expected (null: nothing answers). */
    private static void awaitAnswer(String expected) throws Exception {
        // Polls every 200 ms for up to 30 s. The sleep sits in the update clause, so the first
        // check runs at once.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            String answer = answer();
            if (expected == null ? answer == null : expected.equals(answer)) {
                return;
            }
        }
        fail("the target's port did not answer " + expected);
    }

    @Test
    public void monitorStartsItsTargetRestartsItAndEndsWithItOnStop() throws Exception {
        TestDatabase.createTables();
        // The port must be free at the start, so a later answer can only come from the monitor's
        // target.
        assertNull("the target's port is free", answer());
        Process monitor = java("com.mirozo.service.ServiceMonitor");
        try {
            awaitAnswer(PROJECT_CODE);
            SocketConfig cfg = SocketConfig.getInstance();
            // The target replies OK to BESTOPED and goes away; the monitor restarts it, seen as
            // the port falling silent and then answering again.
            assertEquals("OK", cfg.sendCommand(cfg.getCOMMAND_BESTOPED()));
            awaitAnswer(null);
            awaitAnswer(PROJECT_CODE);

            // A second JVM given STOP must exit 0, and the running monitor must then exit within
            // 30 s with its target's port silent.
            assertEquals(0, java("com.mirozo.service.ServiceMonitor", "STOP").waitFor());
            assertTrue(monitor.waitFor(30, TimeUnit.SECONDS));
            awaitAnswer(null);
        } finally {
            monitor.destroy();
        }
    }

    @Test
    public void socketDriverSeesItsTargetAndStopsIt() throws Exception {
        Process target = java("com.mirozo.test.TestServiceSocket");
        try {
            SckServiceMonitor driver = new SckServiceMonitor();
            awaitAnswer(PROJECT_CODE);
            // The driver returns 0 for yes and 1 for no: working 0 and stopped 1 while the target
            // runs, the reverse after stop, and a second stop returns 1.
            assertEquals(0, driver.checkIfWorkingNow());
            assertEquals(1, driver.checkIfStopedNow());
            assertEquals(0, driver.stop());
            assertTrue(target.waitFor(30, TimeUnit.SECONDS));
            assertEquals(1, driver.checkIfWorkingNow());
            assertEquals(0, driver.checkIfStopedNow());
            assertEquals(1, driver.stop());
        } finally {
            target.destroy();
        }
    }

    @Test
    public void socketDriverCountsATargetThatNeverAnswersAsNotRunning() throws Exception {
        ExecutorService check = Executors.newSingleThreadExecutor();
        // Holds the target's port open without ever replying. The check runs on another thread, so
        // a hang fails after 20 s instead of blocking the suite.
        try (ServerSocket silent = new ServerSocket(Integer.parseInt(SocketConfig.getInstance().getPort()))) {
            Future<Integer> working = check.submit(() -> new SckServiceMonitor().checkIfWorkingNow());
            assertEquals(1, working.get(20, TimeUnit.SECONDS).intValue());
        } finally {
            check.shutdownNow();
        }
    }

    @Test
    public void registryDriverFollowsItsTargetInAnotherProcess() throws Exception {
        RegServiceMonitor driver = new RegServiceMonitor();
        // prepare writes the INITING value, so before any target starts the driver reports not
        // working.
        driver.prepare();
        RegConfig reg = RegConfig.getInstance();
        assertEquals(reg.getCOMMAND_INITING(), reg.getValueFromRegTable(reg.getRegPath(), reg.getRegRunKey()));
        assertEquals(1, driver.checkIfWorkingNow());
        Process target = java("com.mirozo.test.TestService");
        try {
            // Polls every 200 ms until the target reports running, failing after 20 s.
            for (long end = System.currentTimeMillis() + 20000; driver.checkIfWorkingNow() != 0; Thread.sleep(200)) {
                assertTrue("the target reports running", System.currentTimeMillis() < end);
            }
            assertEquals(1, driver.checkIfStopedNow());
            // After stop, the target must exit and checkIfStopedNow must return 0.
            driver.stop();
            assertTrue(target.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, driver.checkIfStopedNow());
        } finally {
            target.destroy();
        }
    }

    @Test
    public void shutdownHookRunsItsJobAtExit() throws Exception {
        Process p = java("com.mirozo.test.TestShutDownHook");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        // Reads to end of stream before waitFor, so the child cannot block on a full pipe. The
        // hook's line must come after the main code's output.
        for (int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
        }
        assertEquals(0, p.waitFor());
        assertEquals("==========\nthe end before.\n用户关闭应用。\n", out.toString("UTF-8"));
    }
}
