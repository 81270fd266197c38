/*
 * Stand-in for Google Play services' Drive entry point (play-services-drive is not served here,
 * and the Drive Android API is shut down). The app folder is a real folder on the device: see
 * DriveApi. Only the members BaseActivity uses.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    /** The Drive API, for GoogleApiClient.Builder.addApi. */
    public static final Api API = new Api("Drive.API");

    /** The scope of the app folder, for GoogleApiClient.Builder.addScope. */
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    /** Entry to files, folders and new contents. */
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
