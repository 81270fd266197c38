/*
 * Stand-in for Google Play services' DriveFolder (play-services-drive is not served here): the app
 * folder, a real folder on the device (see DriveApi). createFile stores contents and metadata;
 * queryChildren finds the files matching a query, newest first.
 */
package com.google.android.gms.drive;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public final class DriveFolder {

    private static final String TAG = "DriveFolder";

    static final String META_SUFFIX = ".meta";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MIME_TYPE = "mimeType";
    private static final String KEY_CREATED = "created";

    private final File mDir;

    DriveFolder(File dir) {
        mDir = dir;
    }

    /**
     * Creates a file in this folder with the title and MIME type of changeSet and what was written
     * into contents so far. The contents file is written before its metadata, so a file a query
     * finds always has its contents.
     */
    public void createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet, DriveContents contents) {
        try {
            if (!mDir.isDirectory() && !mDir.mkdirs()) {
                throw new IOException("cannot make " + mDir);
            }
            // Each new file is strictly newer than every file already here, so "newest first"
            // never ties.
            long created = System.currentTimeMillis();
            for (Metadata m : listAll()) {
                created = Math.max(created, m.getCreated() + 1);
            }
            String id = UUID.randomUUID().toString();
            try (OutputStream out = new FileOutputStream(new File(mDir, id))) {
                out.write(contents.getWrittenBytes());
            }
            Properties meta = new Properties();
            if (changeSet.getTitle() != null) {
                meta.setProperty(KEY_TITLE, changeSet.getTitle());
            }
            if (changeSet.getMimeType() != null) {
                meta.setProperty(KEY_MIME_TYPE, changeSet.getMimeType());
            }
            meta.setProperty(KEY_CREATED, Long.toString(created));
            try (OutputStream out = new FileOutputStream(new File(mDir, id + META_SUFFIX))) {
                meta.store(out, null);
            }
            Log.d(TAG, "created " + changeSet.getTitle() + " as " + id);
        } catch (IOException e) {
            Log.e(TAG, "createFile failed", e);
        }
    }

    /** The files of this folder that match query, newest first. */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient apiClient, Query query) {
        try {
            List<Metadata> found = new ArrayList<>();
            for (Metadata m : listAll()) {
                if (query.getFilter().matches(m)) {
                    found.add(m);
                }
            }
            Collections.sort(found, new Comparator<Metadata>() {
                @Override
                public int compare(Metadata a, Metadata b) {
                    return Long.compare(b.getCreated(), a.getCreated());
                }
            });
            return new PendingResult<>(new DriveApi.MetadataBufferResult(new Status(DriveApi.SUCCESS),
                    new MetadataBuffer(found)));
        } catch (IOException e) {
            Log.e(TAG, "queryChildren failed", e);
            return new PendingResult<>(new DriveApi.MetadataBufferResult(new Status(DriveApi.INTERNAL_ERROR), null));
        }
    }

    /** Every file of this folder, read from the "<id>.meta" files. */
    private List<Metadata> listAll() throws IOException {
        List<Metadata> all = new ArrayList<>();
        File[] files = mDir.listFiles();
        if (files == null) {
            return all;
        }
        for (File f : files) {
            String name = f.getName();
            if (!name.endsWith(META_SUFFIX)) {
                continue;
            }
            Properties meta = new Properties();
            try (InputStream in = new FileInputStream(f)) {
                meta.load(in);
            }
            String id = name.substring(0, name.length() - META_SUFFIX.length());
            all.add(new Metadata(new DriveId(id), meta.getProperty(KEY_TITLE), meta.getProperty(KEY_MIME_TYPE),
                    Long.parseLong(meta.getProperty(KEY_CREATED, "0"))));
        }
        return all;
    }
}
