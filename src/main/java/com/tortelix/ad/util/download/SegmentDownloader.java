/*
 * Downloads one byte range of a URL into a file shared with the other segments, in its own thread,
 * so several instances can fill one file in parallel. Segment threadId covers bytes
 * blockSize*(threadId-1) through blockSize*threadId-1, and the caller polls getDownloaded and
 * isFinished for progress.
 */
package com.tortelix.ad.util.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * 分段下载线程：第 threadId 段（从 1 开始），每段 blockSize 字节
 */
public class SegmentDownloader extends Thread {
    private final String url;
    private final File file;
    private final int blockSize;
    private final int threadId;
    private volatile int downloaded;
    private volatile boolean finished;

    public SegmentDownloader(String url, File file, int blockSize, int threadId) {
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        // Example: blockSize 1000 and threadId 3 give bytes 2000-2999; the long cast keeps the
        // product from overflowing int.
        long start = (long) blockSize * (threadId - 1);
        long end = start + blockSize - 1;
        try {
            URLConnection connection = new URL(url).openConnection();
            // Asks for an uncompressed body so received bytes map one to one onto file offsets.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.seek(start);
                byte[] buffer = new byte[8192];
                int read;
                // Never asks for more than the bytes still missing from the block, so extra data
                // cannot spill into the next segment.
                while (downloaded < blockSize && (read = in.read(buffer, 0, Math.min(buffer.length, blockSize - downloaded))) > 0) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                }
            }
            // Also set when the stream ends before blockSize bytes, as happens for a last block
            // shorter than the rest.
            finished = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDownloaded() {
        return downloaded;
    }

    public boolean isFinished() {
        return finished;
    }
}
