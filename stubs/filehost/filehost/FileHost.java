/*
 * Stand-in for the online file host that the app reads its lists and songs from, which can't be
 * had here: it serves the files under stubs/filehost-data over HTTP on loopback, each at its own
 * path (the app asks for /s/<code>/<name>?dl=1; the query is not part of the file's name). In the
 * JSON lists, {host} stands for the stand-in's own address, which is known only once it runs.
 */
package filehost;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class FileHost {
    private final MockWebServer server = new MockWebServer();
    private final File data;
    private final List<String> paths = new CopyOnWriteArrayList<>();

    public FileHost() {
        this(new File(System.getProperty("filehost.data", "stubs/filehost-data")));
    }

    public FileHost(File data) {
        this.data = data;
    }

    /**
     * Starts serving and returns the address that the app's FILE_HOST setting takes.
     */
    public String start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String path = request.getPath().split("\\?")[0];
                paths.add(path);
                return serve(path);
            }
        });
        // A free port is picked on each start, so the address differs from run to run, unlike a
        // real host's fixed one; the lists get it through {host}.
        server.start(InetAddress.getLoopbackAddress(), 0);
        return server.url("/s/").toString();
    }

    public int requestCount() {
        return server.getRequestCount();
    }

    /** How many requests asked for this file. */
    public int requestCount(String path) {
        return (int) paths.stream().filter(path::equals).count();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private MockResponse serve(String path) {
        File file = new File(data, path);
        try {
            if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath()))
                return new MockResponse().setResponseCode(404);
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (!file.getName().endsWith(".json"))
                // Songs come at a network's pace, 1 KiB each 25 ms, so a download takes a while.
                return new MockResponse().setBody(new Buffer().write(bytes)).throttleBody(1024, 25, TimeUnit.MILLISECONDS);
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{host}", server.url("/").toString())
                    .getBytes(StandardCharsets.UTF_8);
            return new MockResponse().setBody(new Buffer().write(bytes));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }
}
