/*
 * Turns a remote song URL into something a player can open, with each URL's cache file named by a
 * name-based UUID of the URL. When that file exists, getProxyUrl returns a file URI for it.
 * Otherwise, on first need, it opens a loopback server socket on a free port, and the socket's
 * accept loop gives each connection its own daemon thread. serve reads the request line and any
 * Range header, then answers from the cache file or from fetch. fetch relays the origin and keeps
 * a 200 body only when the read finished and its length matched the header or none was given. It
 * renames the temporary .download file into place, then calls evict to trim the folder. The server
 * field is set only inside the synchronized getProxyUrl. evict shares the same monitor, so
 * trimming passes never overlap.
 */
package com.library.core;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the caching proxy behind com.library.core.PlayerCore, an AndroidVideoCache-style
 * library (not served by any registry). Remote songs are streamed through a small HTTP server on
 * 127.0.0.1 that saves each whole response into the cache folder; a fully cached song is played
 * from its file. The least recently used files are removed once the folder holds more than maxBytes.
 */
public class PlayerCore {
    private static final String TAG = "PlayerCore";
    private final File cacheDir;
    private final long maxBytes;
    private ServerSocket server;

    public PlayerCore(File cacheDir, long maxBytes) {
        this.cacheDir = cacheDir;
        this.maxBytes = maxBytes;
        cacheDir.mkdirs();
    }

    /** The url itself when not http(s), a cached file's URI, or else the proxy's URL for it. */
    public synchronized String getProxyUrl(String url) {
        if (!url.toLowerCase(Locale.US).startsWith("http"))
            return url;
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        try {
            if (server == null) {
                server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
                start(new Runnable() {
                    public void run() {
                        try {
                            while (true) {
                                final Socket socket = server.accept();
                                start(new Runnable() {
                                    public void run() {
                                        serve(socket);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            Log.w(TAG, "proxy stopped", e);
                        }
                    }
                });
            }
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "proxy unavailable, playing " + url + " directly", e);
            return url;
        }
    }

    private File cacheFile(String url) {
        return new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes(Charset.forName("UTF-8"))).toString());
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String url = URLDecoder.decode(reader.readLine().split(" ")[1].substring(1), "UTF-8");
            String range = null;
            for (String line; (line = reader.readLine()) != null && line.length() > 0; )
                if (line.toLowerCase(Locale.US).startsWith("range:"))
                    range = line.substring(6).trim();
            File file = cacheFile(url);
            if (file.exists())
                serveFile(file, range, s.getOutputStream());
            else
                fetch(url, range, file, s.getOutputStream());
        } catch (Exception e) {
            Log.w(TAG, "request failed", e);
        }
    }

    private void serveFile(File file, String range, OutputStream out) throws IOException {
        long length = file.length();
        long from = range != null && range.startsWith("bytes=") ? Long.parseLong(range.substring(6).split("-")[0]) : 0;
        out.write(((range == null ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes "
                + from + "-" + (length - 1) + "/" + length + "\r\n") + "Content-Length: " + (length - from)
                + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        try (InputStream in = new FileInputStream(file)) {
            in.skip(from);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
        }
    }

    /** Streams the origin to the client; a whole (200) response is also saved, even if the client leaves. */
    private void fetch(String url, String range, File file, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null)
            connection.setRequestProperty("Range", range);
        int code = connection.getResponseCode();
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + connection.getResponseMessage() + "\r\n");
        for (String name : new String[]{"Content-Type", "Content-Length", "Content-Range", "Accept-Ranges"})
            if (connection.getHeaderField(name) != null)
                head.append(name).append(": ").append(connection.getHeaderField(name)).append("\r\n");
        out.write(head.append("Connection: close\r\n\r\n").toString().getBytes("UTF-8"));
        File temp = code == 200 ? File.createTempFile(file.getName(), ".download", cacheDir) : null;
        long expected = connection.getContentLength(), total = 0;
        boolean complete = false;
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
             OutputStream save = temp != null ? new FileOutputStream(temp) : null) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) != -1; total += n) {
                if (save != null)
                    save.write(buffer, 0, n);
                try {
                    if (out != null)
                        out.write(buffer, 0, n);
                } catch (IOException e) {
                    if (save == null)
                        return;
                    out = null; // the player left; the download goes on into the cache
                }
            }
            complete = true;
        } finally {
            connection.disconnect();
            if (temp != null && complete && (expected < 0 || total == expected) && temp.renameTo(file))
                evict();
            else if (temp != null)
                temp.delete();
        }
    }

    private synchronized void evict() {
        File[] files = cacheDir.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long size = 0;
        for (File f : files) {
            if (!f.getName().endsWith(".download") && (size += f.length()) > maxBytes)
                f.delete();
        }
    }
}
