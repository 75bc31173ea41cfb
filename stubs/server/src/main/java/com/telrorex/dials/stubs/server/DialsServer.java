/*
 * Stand-in for the Dials server and the outside services the app calls (iCloud setup, Places
 * text search, the version blacklist file), which can't be had here. This is its main class:
 * Jetty on 127.0.0.1, port from the system property dials.server.port (default 8089), with the
 * HTTP routes (Api) and socket.io (socket.io-server over engine.io's Jetty WebSocket handler) on
 * the same port, as the app's channel calls and its socket share one base URL. A socket that
 * connects with ?authorization=<API token> joins its user's room, where "channel_updated" goes.
 * Jetty stops on SIGTERM.
 */
package com.telrorex.dials.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class DialsServer {

    /** The API token of the socket being connected on this thread, for the namespace to read. */
    private static final ThreadLocal<String> CONNECTING = new ThreadLocal<>();

    private DialsServer() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
        int port = Integer.getInteger("dials.server.port", 8089);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Accounts accounts = new Accounts(gson);
        Channels channels = new Channels(accounts, gson);
        Events events = new Events(accounts, channels);
        Api api = new Api(gson, accounts, events, channels, new Outside(accounts, gson));

        EngineIoServer engine = new EngineIoServer();
        SocketIoNamespace sockets = new SocketIoServer(engine).namespace("/");
        sockets.on("connection", connected -> {
            SocketIoSocket socket = (SocketIoSocket) connected[0];
            Accounts.User user;
            synchronized (api) {
                user = accounts.byToken(CONNECTING.get());
            }
            if (user != null) {
                socket.joinRoom(user.id);
            }
        });
        channels.setPush((userId, json) -> sockets.broadcast(userId, "channel_updated", new JSONObject(json)));

        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new SocketServlet(engine)), "/socket.io/*");
        context.addServlet(new ServletHolder(api), "/*");
        server.setHandler(context);
        server.setStopAtShutdown(true);
        server.start();
        System.out.println("Dials server stand-in listening on 127.0.0.1:" + port);
        server.join();
    }

    /** socket.io's endpoint: WebSocket upgrades go to engine.io's Jetty handler, polling to engine.io. */
    private static final class SocketServlet extends WebSocketServlet {
        private final EngineIoServer engine;

        SocketServlet(EngineIoServer engine) {
            this.engine = engine;
        }

        @Override
        public void configure(WebSocketServletFactory factory) {
            factory.setCreator((request, response) -> {
                List<String> auth = request.getParameterMap().get("authorization");
                return new TokenSocket(new JettyWebSocketHandler(engine), auth == null ? null : auth.get(0));
            });
        }

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException,
                ServletException {
            if ("websocket".equalsIgnoreCase(req.getHeader("Upgrade"))) {
                super.service(req, resp);
            } else {
                CONNECTING.set(req.getParameter("authorization"));
                try {
                    engine.handleRequest(req, resp);
                } finally {
                    CONNECTING.remove();
                }
            }
        }
    }

    /** Passes everything to engine.io's handler, with the socket's token known while it connects. */
    private static final class TokenSocket implements WebSocketListener {
        private final JettyWebSocketHandler handler;
        private final String token;

        TokenSocket(JettyWebSocketHandler handler, String token) {
            this.handler = handler;
            this.token = token;
        }

        @Override
        public void onWebSocketConnect(Session session) {
            CONNECTING.set(token);
            try {
                handler.onWebSocketConnect(session);
            } finally {
                CONNECTING.remove();
            }
        }

        @Override
        public void onWebSocketText(String message) {
            handler.onWebSocketText(message);
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
            handler.onWebSocketBinary(payload, offset, len);
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            handler.onWebSocketClose(statusCode, reason);
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            handler.onWebSocketError(cause);
        }
    }
}
