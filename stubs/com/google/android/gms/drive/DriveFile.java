/*
 * Stand-in for Google Play services' DriveFile (play-services-drive is not served here): a file in
 * the app folder, a real folder on the device (see DriveApi). It opens for reading, deletes, and
 * tells change listeners (added through a connected client) when it is deleted.
 */
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class DriveFile {

    private static final String TAG = "DriveFile";

    /** Open mode: read the contents. */
    public static final int MODE_READ_ONLY = 268435456;

    /** Told how much of the file has been read. */
    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    /** Change listeners per client, per file. */
    private static final Map<GoogleApiClient, Map<DriveId, List<ChangeListener>>> sListeners = new WeakHashMap<>();

    private final File mDir;
    private final DriveId mDriveId;

    DriveFile(File dir, DriveId driveId) {
        mDir = dir;
        mDriveId = driveId;
    }

    /** This file's id. */
    public DriveId getDriveId() {
        return mDriveId;
    }

    /**
     * Opens the file's contents; only MODE_READ_ONLY is served. The result fails when the file no
     * longer exists. listener, when given, hears the whole size once it is read.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode,
                                                            DownloadProgressListener listener) {
        if (mode != MODE_READ_ONLY) {
            throw new IllegalArgumentException("Only MODE_READ_ONLY is served");
        }
        try {
            byte[] data = Files.readAllBytes(new File(mDir, mDriveId.getResourceId()).toPath());
            if (listener != null) {
                listener.onProgress(data.length, data.length);
            }
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(DriveApi.SUCCESS),
                    new DriveContents(data)));
        } catch (IOException e) {
            Log.e(TAG, "open " + mDriveId + " failed", e);
            return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(DriveApi.RESOURCE_NOT_AVAILABLE), null));
        }
    }

    /** listener hears a ChangeEvent when this file changes, while apiClient stays connected. */
    public PendingResult<Status> addChangeListener(GoogleApiClient apiClient, ChangeListener listener) {
        synchronized (sListeners) {
            Map<DriveId, List<ChangeListener>> byFile = sListeners.get(apiClient);
            if (byFile == null) {
                byFile = new HashMap<>();
                sListeners.put(apiClient, byFile);
            }
            List<ChangeListener> list = byFile.get(mDriveId);
            if (list == null) {
                list = new ArrayList<>();
                byFile.put(mDriveId, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
        return new PendingResult<>(new Status(DriveApi.SUCCESS));
    }

    /** Deletes the file (metadata first, so no query finds it half gone) and tells its listeners. */
    public PendingResult<Status> delete(GoogleApiClient apiClient) {
        boolean metaGone = new File(mDir, mDriveId.getResourceId() + DriveFolder.META_SUFFIX).delete();
        boolean contentsGone = new File(mDir, mDriveId.getResourceId()).delete();
        if (!metaGone && !contentsGone) {
            return new PendingResult<>(new Status(DriveApi.RESOURCE_NOT_AVAILABLE));
        }
        Log.d(TAG, "deleted " + mDriveId);
        notifyChanged();
        return new PendingResult<>(new Status(DriveApi.SUCCESS));
    }

    /** Posts a ChangeEvent for this file to the listeners of every connected client. */
    private void notifyChanged() {
        final List<ChangeListener> toTell = new ArrayList<>();
        synchronized (sListeners) {
            for (Map.Entry<GoogleApiClient, Map<DriveId, List<ChangeListener>>> e : sListeners.entrySet()) {
                List<ChangeListener> list = e.getValue().get(mDriveId);
                if (list != null && e.getKey().isConnected()) {
                    toTell.addAll(list);
                }
            }
        }
        final ChangeEvent event = new ChangeEvent(mDriveId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ChangeListener l : toTell) {
                    l.onChange(event);
                }
            }
        });
    }
}
