package com.telrorex.dials;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Surefire's run listener: starts the server stand-in (stubs/server, built by the pom) in its own
 * process before the tests, on the port GlobalConfig reads, and stops it after them. A server that
 * already listens there (one started by hand) is used as it is.
 */
public class ServerStandIn extends RunListener {
    private Process mServer;

    @Override
    public void testRunStarted(Description description) throws Exception {
        String port = System.getProperty("dials.server.port", "8089");
        try (Socket ignored = new Socket("127.0.0.1", Integer.parseInt(port))) {
            return;
        } catch (Exception notListening) {
            // start our own below
        }
        String lib = "stubs/server/target/";
        mServer = new ProcessBuilder("java", "-Ddials.server.port=" + port, "-cp",
                lib + "dials-server.jar" + File.pathSeparator + lib + "lib/*",
                "com.telrorex.dials.stubs.server.DialsServer")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(mServer.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening on")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("the server stand-in did not start");
        }
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                    // the server's log is not needed by the tests
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        if (mServer != null) {
            mServer.destroy();
            mServer.waitFor();
        }
    }
}
