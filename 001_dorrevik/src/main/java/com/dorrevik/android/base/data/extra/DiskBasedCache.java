/*
 * File-backed Cache with a size cap and oldest-first eviction. The first put builds an in-memory
 * index of file name to size, in write order, from the directory, and every later write and delete
 * keeps it in step. get reads files directly and never uses the index. All public methods are
 * synchronized, so queue workers can share one instance.
 */
package com.dorrevik.android.base.data.extra;

import com.dorrevik.android.base.data.Cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each entry in a file of the directory, named by the SHA-1 of its key. When the entries
 * together exceed maxBytes, the oldest written ones are deleted.
 */
public class DiskBasedCache implements Cache {
    private final File mDir;
    private final int mMaxBytes;
    // file name -> size, oldest first; null until first used
    private Map<String, Long> mEntries;
    private long mTotalBytes;
    // modification time given to the last written file, kept increasing so the age order survives
    private long mLastStamp;

    public DiskBasedCache(File dir, int maxBytes) {
        mDir = dir;
        mMaxBytes = maxBytes;
    }

    @Override
    public synchronized byte[] get(String key) {
        // A missing file and a read error both count as a miss.
        File file = new File(mDir, fileName(key));
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized void put(String key, byte[] data) {
        // get never needs the index, so it is built here, on first use.
        loadEntries();
        String name = fileName(key);
        // Dropping the old entry first moves a rewritten key to the newest position, and a put
        // that is too large still removes the stale copy.
        remove(name);
        // an entry larger than the whole cache is not kept
        if (data.length > mMaxBytes) {
            return;
        }
        mDir.mkdirs();
        File file = new File(mDir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A partly written file is deleted. The old entry is already gone, so the key then
            // reads as a miss.
            file.delete();
            return;
        }
        // Example: two puts in the same millisecond t get the stamps t and t+1, so a later
        // loadEntries sorts them in write order.
        mLastStamp = Math.max(System.currentTimeMillis(), mLastStamp + 1);
        file.setLastModified(mLastStamp);
        mEntries.put(name, (long) data.length);
        mTotalBytes += data.length;
        // Example: with maxBytes 100 holding A (40, oldest) and B (50), putting C (30) makes the
        // total 120; A is deleted, the total drops to 80 and the loop stops. The new entry is last
        // and never larger than maxBytes, so its own put never evicts it.
        Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
        while (mTotalBytes > mMaxBytes && it.hasNext()) {
            Map.Entry<String, Long> oldest = it.next();
            new File(mDir, oldest.getKey()).delete();
            mTotalBytes -= oldest.getValue();
            it.remove();
        }
    }

    private void remove(String name) {
        Long size = mEntries.remove(name);
        if (size != null) {
            mTotalBytes -= size;
            new File(mDir, name).delete();
        }
    }

    /**
     * Reads the files already in the directory, oldest first by modification time.
     */
    private void loadEntries() {
        if (mEntries != null) {
            return;
        }
        mEntries = new LinkedHashMap<String, Long>();
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        // Files with equal times keep the order listFiles gave them, which is unspecified.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            if (file.isFile()) {
                mEntries.put(file.getName(), file.length());
                mTotalBytes += file.length();
                // Continuing from the newest existing stamp keeps files written later strictly
                // newer than those already there.
                mLastStamp = Math.max(mLastStamp, file.lastModified());
            }
        }
    }

    private static String fileName(String key) {
        try {
            // Example: the 20-byte SHA-1 becomes 40 lowercase hex characters, so a key of any
            // length or characters maps to a valid file name.
            byte[] hash = MessageDigest.getInstance("SHA-1")
                    .digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has SHA-1
            throw new IllegalStateException(e);
        }
    }
}
