/*
 * Stand-in for Google Play services' DriveApi (play-services-drive is not served here). The app
 * folder is the folder "drive-appfolder" in the app's files dir on the device; each Drive file in
 * it is a contents file named by its id plus "<id>.meta" holding its title, MIME type and creation
 * time. Results come through PendingResult, delivered on the main looper. Only the members
 * BaseActivity uses.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public final class DriveApi {

    /** Status codes used by the Drive classes. */
    static final int SUCCESS = 0;
    static final int INTERNAL_ERROR = 8;
    static final int RESOURCE_NOT_AVAILABLE = 1502;

    private static final String APP_FOLDER = "drive-appfolder";

    /** Result of newDriveContents and DriveFile.open. */
    public static final class DriveContentsResult implements Result {

        private final Status mStatus;
        private final DriveContents mContents;

        DriveContentsResult(Status status, DriveContents contents) {
            mStatus = status;
            mContents = contents;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        /** The contents, or null when the call failed. */
        public DriveContents getDriveContents() {
            return mContents;
        }
    }

    /** Result of DriveFolder.queryChildren. */
    public static final class MetadataBufferResult implements Result {

        private final Status mStatus;
        private final MetadataBuffer mBuffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            mStatus = status;
            mBuffer = buffer;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        /** The matching files, or null when the call failed. */
        public MetadataBuffer getMetadataBuffer() {
            return mBuffer;
        }
    }

    DriveApi() {
    }

    /** The file with the given id in the app folder (it need not exist any more). */
    public DriveFile getFile(GoogleApiClient apiClient, DriveId id) {
        return new DriveFile(appFolderDir(apiClient), id);
    }

    /** The app folder. */
    public DriveFolder getAppFolder(GoogleApiClient apiClient) {
        return new DriveFolder(appFolderDir(apiClient));
    }

    /** New, empty contents to write into and then pass to DriveFolder.createFile. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient apiClient) {
        return new PendingResult<>(new DriveContentsResult(new Status(SUCCESS), new DriveContents()));
    }

    private static File appFolderDir(GoogleApiClient apiClient) {
        return new File(apiClient.getContext().getFilesDir(), APP_FOLDER);
    }
}
