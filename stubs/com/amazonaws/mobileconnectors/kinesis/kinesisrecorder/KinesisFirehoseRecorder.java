// Stand-in for the AWS Mobile SDK's KinesisFirehoseRecorder (not served here; the Firehose service is out of
// reach): it keeps the saved records on disk, one file per delivery stream, and on submitAllRecords hands each
// record to the log and clears it.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class KinesisFirehoseRecorder {
    private static final String SUFFIX = ".records";
    private final File directory;

    /** Records are kept under {@code directory} until they are submitted. */
    public KinesisFirehoseRecorder(File directory) {
        // Only a directory is taken here; the AWS SDK's constructor also needs a region and a
        // credentials provider.
        this.directory = directory;
        directory.mkdirs();
    }

    /** Appends one record to the queue of {@code streamName}. */
    public synchronized void saveRecord(byte[] data, String streamName) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileFor(streamName), true))) {
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            throw new RuntimeException("Could not save record for " + streamName, e);
        }
    }

    /** Hands every queued record on (to the log) and removes it from the queue. */
    public synchronized void submitAllRecords() {
        File[] files = directory.listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (files == null) return;
        for (File file : files) {
            String stream = file.getName().substring(0, file.getName().length() - SUFFIX.length());
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                while (true) {
                    byte[] record = new byte[in.readInt()];
                    in.readFully(record);
                    // Each record is written to the log and its file is then deleted, while the
                    // AWS SDK sends records to the Firehose delivery stream.
                    Log.i("KinesisFirehose", stream + ": " + new String(record, StandardCharsets.UTF_8));
                }
            } catch (EOFException end) {
                file.delete();
            } catch (IOException e) {
                throw new RuntimeException("Could not submit records for " + stream, e);
            }
        }
    }

    private synchronized long pendingBytes() {
        long used = 0;
        File[] files = directory.listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (files != null) for (File file : files) used += file.length();
        return used;
    }

    @Override
    public String toString() {
        return "KinesisFirehoseRecorder[" + directory + ", " + pendingBytes() + " bytes pending]";
    }

    private File fileFor(String streamName) {
        return new File(directory, streamName + SUFFIX);
    }
}
