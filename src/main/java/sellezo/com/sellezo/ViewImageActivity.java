/*
 * Runs in a fixed order. onCreate shows a black full-screen ImageView, makes sure the needed
 * permissions are granted, and then openSource starts the camera or the picker. onActivityResult
 * takes that answer, copies a picked image into a new album file, decodes the file into the view
 * and sets the result. A refusal or a failure at any step goes through cancel. photoPath is the
 * state these steps share, and onSaveInstanceState carries it over when the screen is rebuilt
 * while the camera runs.
 */
package sellezo.com.sellezo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sellezo.com.sellezo.utils.Utils;

/**
 * Takes a photo (extra "ACTION" = MainActivity.ACTION_CAMERA) or picks one from the gallery
 * (MainActivity.ACTION_GALLERY), keeps it in a file of the app's album and shows it. The result
 * is RESULT_OK with the file's path under IMAGE_PATH, or RESULT_CANCELED when nothing was taken.
 * A tap on the photo goes back.
 */
public class ViewImageActivity extends BaseActivity {
    /**
     * Also used as the saved-state key for photoPath.
     */
    public static final String IMAGE_PATH = "image_path";
    /**
     * onActivityResult copies the picked image only for REQUEST_GALLERY; any other code, here the
     * camera's, keeps the file already at photoPath.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_PERMISSIONS = 3;

    private ImageView imageView;
    /**
     * Absolute path of the photo file; null until openSource or the gallery copy creates one.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() keeps whatever result was last set: RESULT_OK once a photo is shown,
                // otherwise the activity's default of RESULT_CANCELED.
                finish();
            }
        });
        setContentView(imageView);

        // The camera may recreate this screen; the file it writes to is kept across.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(IMAGE_PATH);
            // Returning here keeps the camera or picker from being started a second time; its
            // answer still arrives in onActivityResult.
            return;
        }
        // Both sources need storage access because createImageFile writes into the album under
        // external storage; the camera also needs camera access.
        String[] permissions = isCamera()
                ? new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Asks for the whole list, not just the missing permission, and stops here;
                // onRequestPermissionsResult continues the flow.
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                return;
            }
        }
        openSource();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(IMAGE_PATH, photoPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One refused permission among the answers is enough to cancel the screen.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                cancel();
                return;
            }
        }
        openSource();
    }

    private boolean isCamera() {
        // Any other value of the extra, or none at all, picks from the gallery.
        return MainActivity.ACTION_CAMERA.equals(getIntent().getStringExtra("ACTION"));
    }

    private void openSource() {
        if (isCamera()) {
            try {
                File file = createImageFile();
                // Set before the camera starts, so the path can be saved if the screen is rebuilt,
                // and the empty file can be deleted if nothing is taken.
                photoPath = file.getAbsolutePath();
                // The authority must match the FileProvider declared for this package; the camera
                // receives a content URI rather than a file path.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Lets the camera app write into the file behind the URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA);
            } catch (IOException e) {
                // If the file cannot be created, the screen ends as cancelled.
                Utils.issueError(e.getStackTrace());
                cancel();
            }
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // The camera leaves an empty file behind when nothing was taken.
            if (photoPath != null) {
                new File(photoPath).delete();
            }
            cancel();
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            try {
                // The picked image is copied into a file of the album, so the result is a plain
                // file path, just as it is for the camera.
                File file = createImageFile();
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
                photoPath = file.getAbsolutePath();
            } catch (IOException e) {
                Utils.issueError(e.getStackTrace());
                cancel();
                return;
            }
        }
        showPhoto();
        // Set after the photo is shown; the screen stays open until the user taps the photo.
        setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, photoPath));
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Decodes the photo at about the screen's width.
     */
    private void showPhoto() {
        // The first pass with inJustDecodeBounds reads only the image size and allocates no
        // pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        // For example, a 4000 px wide photo on a 1080 px wide screen gives 4000 / 1080 = 3. A
        // photo narrower than the screen gives 0, which is raised to 1, meaning full size.
        options.inSampleSize = Math.max(1, options.outWidth / getResources().getDisplayMetrics().widthPixels);
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeFile(photoPath, options));
    }

    /**
     * A new file in the camera album named after the app, e.g. IMG_20240101_120000_123.jpg. The
     * album lies under the external storage root, which GenericFileProvider shares.
     */
    private File createImageFile() throws IOException {
        AlbumStorageDirFactory albumStorageDirFactory = new BaseAlbumDirFactory();
        File albumDir = albumStorageDirFactory.getAlbumStorageDir(
                getApplicationInfo().loadLabel(getPackageManager()).toString());
        // If the album cannot be made, createTempFile throws an IOException, which each caller
        // turns into cancel.
        albumDir.mkdirs();
        // Locale.US keeps the digits of the name in ASCII whatever the device language.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile adds a unique number between prefix and suffix, so two photos taken in
        // the same second get different names.
        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", albumDir);
    }
}
