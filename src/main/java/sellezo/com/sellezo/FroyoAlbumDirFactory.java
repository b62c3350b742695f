/*
 * Returns a folder named albumName under the shared public Pictures directory; it only builds the
 * File and does not create it.
 */
package sellezo.com.sellezo;

import android.os.Environment;

import java.io.File;

public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), albumName);
	}

}
