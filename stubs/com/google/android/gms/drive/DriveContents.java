/*
 * Stand-in for Google Play services' DriveContents (play-services-drive is not served here). New
 * contents (from DriveApi.newDriveContents) are written into memory and stored by
 * DriveFolder.createFile; contents opened with DriveFile.open hold the file's bytes to read.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {

    private final ByteArrayOutputStream mOut;
    private final byte[] mData;

    /** New, empty contents to write. */
    DriveContents() {
        mOut = new ByteArrayOutputStream();
        mData = null;
    }

    /** Contents of an existing file, to read. */
    DriveContents(byte[] data) {
        mOut = null;
        mData = data;
    }

    /** The stream to write new contents into. */
    public OutputStream getOutputStream() {
        if (mOut == null) {
            throw new IllegalStateException("These contents were opened for reading.");
        }
        return mOut;
    }

    /** The file's contents, from the start. */
    public InputStream getInputStream() {
        if (mData == null) {
            throw new IllegalStateException("New contents have nothing to read.");
        }
        return new ByteArrayInputStream(mData);
    }

    /** What was written into new contents so far. */
    byte[] getWrittenBytes() {
        return mOut.toByteArray();
    }
}
