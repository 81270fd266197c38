/*
 * Stand-in for Google Play services' Drive ChangeListener (play-services-drive is not served
 * here): added with DriveFile.addChangeListener, called on the main thread when the file changes.
 */
package com.google.android.gms.drive.events;

public interface ChangeListener {

    void onChange(ChangeEvent event);
}
