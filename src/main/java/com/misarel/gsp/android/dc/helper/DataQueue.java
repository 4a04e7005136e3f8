package com.misarel.gsp.android.dc.helper;

import android.content.Context;

import com.misarel.gsp.android.dc.utils.HeLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The pending event JSON strings, oldest first, thread-safe. flushToFile writes them to a file in
 * the app's files dir, one per line (JSON text has no raw line breaks), and the constructor reads
 * that file back, so the events survive a restart.
 */
public class DataQueue {

    private static final String TAG = "[DataQueue] ";
    private static final String FILE_NAME = "he_dc_queue";
    /**
     * Most entries handed out in one batch.
     */
    private static final int BATCH_SIZE = 50;

    public static class Entry {
        public final String data;
        /**
         * Grows by one per push; a batch is deleted up to its last entry's index.
         */
        public final long index;

        Entry(String data, long index) {
            this.data = data;
            this.index = index;
        }
    }

    private final File file;
    private final LinkedList<Entry> entries = new LinkedList<Entry>();
    private long nextIndex = 0;

    public DataQueue(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.isEmpty()) {
                        push(line);
                    }
                }
            } catch (Exception e) {
                HeLog.e(TAG, "Unable to read " + file, e);
            }
            HeLog.d(TAG + entries.size() + " events read back from " + file);
        }
    }

    public synchronized void push(String data) {
        entries.add(new Entry(data, nextIndex++));
    }

    public synchronized boolean hasData() {
        return !entries.isEmpty();
    }

    /**
     * The oldest entries, at most BATCH_SIZE of them.
     */
    public synchronized List<Entry> getSendData() {
        return new ArrayList<Entry>(entries.subList(0, Math.min(BATCH_SIZE, entries.size())));
    }

    /**
     * Drops every entry up to and including index, from the file as well.
     */
    public synchronized void delSendData(long index) {
        while (!entries.isEmpty() && entries.getFirst().index <= index) {
            entries.removeFirst();
        }
        flushToFile();
    }

    /**
     * Writes the queue to its file, replacing what the file held.
     */
    public synchronized void flushToFile() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Entry entry : entries) {
                writer.write(entry.data);
                writer.write('\n');
            }
        } catch (Exception e) {
            HeLog.e(TAG, "Unable to write " + file, e);
        }
    }
}
