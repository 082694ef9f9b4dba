// STAND-IN: the video cache client (obfuscated type b.f) that ClientProvider builds and AdActivity
// plays through. No registry serves it, so this small replacement is written from its callers:
// a(url) gives the cached file when the cache folder holds the whole video, else an address on
// 127.0.0.1 where a proxy streams the video to the player while writing it into the cache;
// a() stops the proxy.
package b;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class f {

    private final File cacheDir;
    private ServerSocket server;

    private f(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** What the player is to play for url: the cached file, or the proxy's address for it. */
    public synchronized String a(String url) {
        File cached = new File(cacheDir, name(url));
        if (cached.exists()) {
            return cached.getAbsolutePath();
        }
        try {
            if (server == null) {
                server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
                final ServerSocket listening = server;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                final Socket socket = listening.accept();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        serve(socket);
                                    }
                                }).start();
                            }
                        } catch (IOException closed) {
                            // a() closed the proxy
                        }
                    }
                }, "video-cache-proxy").start();
            }
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    /** Stops the proxy. */
    public synchronized void a() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
    }

    private void serve(Socket socket) {
        File part = null;
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String path = reader.readLine().split(" ")[1];
            while (!reader.readLine().isEmpty()) {
                // request headers are not used
            }
            String url = URLDecoder.decode(path.substring(1), "UTF-8");
            URLConnection connection = new URL(url).openConnection();
            long length = connection.getContentLengthLong();
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + connection.getContentType() + "\r\n"
                    + (length >= 0 ? "Content-Length: " + length + "\r\n" : "")
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            part = new File(cacheDir, name(url) + ".download");
            long written = 0;
            try (InputStream in = connection.getInputStream(); FileOutputStream file = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    file.write(buffer, 0, read);
                    out.write(buffer, 0, read);
                    written += read;
                }
            }
            out.flush();
            if (length < 0 || written == length) {
                part.renameTo(new File(cacheDir, name(url)));
            }
        } catch (Exception e) {
            if (part != null) {
                part.delete();
            }
        }
    }

    private static String name(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builder: a(File) sets the cache folder, a() builds the client. */
    public static class a_2 {
        private File cacheDir;

        public a_2(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public a_2 a(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public f a() {
            cacheDir.mkdirs();
            return new f(cacheDir);
        }
    }
}
