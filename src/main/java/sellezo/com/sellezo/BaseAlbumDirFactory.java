/*
 * Resolves an album name to a folder under the dcim directory of the external storage root, e.g.
 * root/dcim/Trips.
 */
package sellezo.com.sellezo;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {
    private static final String CAMERA_DIR = "/dcim/";

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
    }
}
