// Stand-in for every server the plug-ins reach: starts the socket and HTTP stubs together and reads operator lines.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.server.DefaultSSLWebSocketServerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every server the plug-ins reach, started together: the class-room and teacher
 * WebSockets and the HTTP hosts (see SocketServer, ApiServer). They listen on port 443 of the
 * loopback address that stubs/hosts gives each host name of env 3, all over TLS with the
 * certificate of stubs/stubs.jks (password stubpass), which the client JVM trusts:
 *   -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/stubs.jks
 *   -Djavax.net.ssl.trustStorePassword=stubpass
 * Files are read under the folder of system property stub.dir (default "stubs"); uploads are
 * kept in stub.files (default "target/stub-files").
 * main() reads operator lines: "class <json>" pushes a command to the class-room students (both
 * plug-ins), "teacher <json>" to the teacher-socket clients, "show" prints what was recorded,
 * "quit" stops. Tests call start(), the accessors and stop().
 */
public class StubServers {

    public static final int PORT = 443;
    public static final String CLASS_HOST = "ws-class.liveclass.example";     // ClassInSocket
    public static final String OLD_CLASS_HOST = "ws-class.live.example";      // com.socket.SocketManager
    public static final String TEACHER_HOST = "ws-fishing.liveclass.example"; // YunYinSocket
    public static final String[] HTTP_HOSTS = {
            "api-shuangshi.vendor.example", // RetrofitUtils.getSerBaseUrl
            "api-yunying.vendor.example",   // RetrofitUtils.getBaseUrl
            "api.example",                  // LogUtils.upload
            "storage.example",              // Utils.testUrl
            "api-log.vendor.example"};      // com.ralsaren.tyflutterlog.OkHttpUtils

    private static SocketServer classRoom;
    private static SocketServer oldClassRoom;
    private static SocketServer teacher;
    private static ApiServer api;
    private static final List<HttpsServer> https = new ArrayList<>();
    private static ExecutorService executor;

    public static synchronized void start() throws Exception {
        if (api != null) {
            return;
        }
        String dir = System.getProperty("stub.dir", "stubs");
        Map<String, InetAddress> hosts = hosts(new File(System.getProperty("jdk.net.hosts.file", dir + "/hosts")));
        SSLContext ssl = ssl(new File(dir, "stubs.jks"), "stubpass".toCharArray());
        JsonObject room = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "stubserver/room.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        try {
            classRoom = socket("class", address(hosts, CLASS_HOST), false, room, ssl);
            oldClassRoom = socket("old-class", address(hosts, OLD_CLASS_HOST), false, room, ssl);
            teacher = socket("teacher", address(hosts, TEACHER_HOST), true, room, ssl);
            api = new ApiServer(room.has("initialPoints") ? room.get("initialPoints").getAsInt() : 10,
                    new File(System.getProperty("stub.files", "target/stub-files")));
            executor = Executors.newCachedThreadPool();
            for (String host : HTTP_HOSTS) {
                HttpsServer server = HttpsServer.create(address(hosts, host), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", api);
                server.setExecutor(executor);
                server.start();
                https.add(server);
                System.out.println("[http] listening on " + host + " " + server.getAddress());
            }
        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    public static synchronized void stop() throws InterruptedException {
        for (SocketServer s : new SocketServer[]{classRoom, oldClassRoom, teacher}) {
            if (s != null) {
                s.stop(1000);
            }
        }
        for (HttpsServer s : https) {
            s.stop(0);
        }
        https.clear();
        if (executor != null) {
            executor.shutdownNow();
        }
        classRoom = oldClassRoom = teacher = null;
        api = null;
        executor = null;
    }

    /**
     * Class-room socket of tylive (ClassInSocket).
     */
    public static SocketServer classRoom() {
        return classRoom;
    }

    /**
     * Class-room socket of pelrenix (com.socket.SocketManager).
     */
    public static SocketServer oldClassRoom() {
        return oldClassRoom;
    }

    /**
     * Teacher socket (YunYinSocket).
     */
    public static SocketServer teacher() {
        return teacher;
    }

    public static ApiServer api() {
        return api;
    }

    private static SocketServer socket(String name, InetSocketAddress address, boolean isTeacher, JsonObject room,
                                       SSLContext ssl) throws Exception {
        SocketServer server = new SocketServer(name, address, isTeacher, room);
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        server.start();
        server.awaitStarted();
        return server;
    }

    private static InetSocketAddress address(Map<String, InetAddress> hosts, String host) {
        InetAddress address = hosts.get(host);
        if (address == null) {
            throw new IllegalStateException("hosts file names no " + host);
        }
        return new InetSocketAddress(address, PORT);
    }

    /**
     * Lines "address name..." of a hosts file ('#' starts a comment).
     */
    private static Map<String, InetAddress> hosts(File file) throws Exception {
        Map<String, InetAddress> map = new HashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                map.put(words[i], InetAddress.getByName(words[0]));
            }
        }
        return map;
    }

    private static SSLContext ssl(File keystore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void show() {
        System.out.println("class: " + classRoom.received());
        System.out.println("old class: " + oldClassRoom.received());
        System.out.println("teacher: " + teacher.received());
        System.out.println("sign-ins: " + api.signIns() + "\njoins: " + api.joins() + "\npoet answers: " + api.poetAnswers()
                + "\nsaved logs: " + api.savedLogs() + "\nuploads: " + api.uploads()
                + "\ntrace logs: " + api.traceLogs() + "\nprobes: " + api.probes());
    }

    /**
     * Carries out one operator line: "class <json>", "teacher <json>", "show" or "quit".
     */
    public static void operate(String line) throws InterruptedException {
        line = line.trim();
        try {
            if (line.startsWith("class ")) {
                classRoom.push(line.substring(6));
                oldClassRoom.push(line.substring(6));
            } else if (line.startsWith("teacher ")) {
                teacher.push(line.substring(8));
            } else if (line.equals("show")) {
                show();
            } else if (line.equals("quit")) {
                stop();
                System.exit(0);
            } else if (!line.isEmpty()) {
                System.out.println("lines: class <json> | teacher <json> | show | quit");
            }
        } catch (RuntimeException e) {
            System.out.println("not done: " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub servers up; lines: class <json> | teacher <json> | show | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            operate(line);
        }
        // standard input closed (started in the background): serve until killed
        new CountDownLatch(1).await();
    }
}
