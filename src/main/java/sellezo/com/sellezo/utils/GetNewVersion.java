/*
 * Each run takes two steps. The background step fetches the store listing with Jsoup and pulls out
 * the version text. The main-thread step then compares that text with the installed versionName
 * and may offer the update dialog. A fetch failure is reported and gives null, which ends the
 * check without showing anything.
 */
package sellezo.com.sellezo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.IOException;

import sellezo.com.sellezo.R;

/**
 * Reads the newest version of the app from its store listing (the element marked
 * itemprop="softwareVersion") and, when it is newer than the installed versionName, offers to
 * open the app's store page.
 */
public class GetNewVersion extends AsyncTask<Void, Void, String> {

    private Activity activity;

    public GetNewVersion(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // The listing is found by package name, and the 30 second timeout limits how long the
            // background thread can wait.
            Element version = Jsoup.connect(NativeLibrary.getStoreUrl() + "?id=" + activity.getPackageName())
                    .timeout(30000)
                    .get()
                    .select("[itemprop=softwareVersion]")
                    .first();
            // A page without the marked element gives null instead of an exception.
            return version != null ? version.text().trim() : null;
        } catch (IOException e) {
            Utils.issueError(e.getStackTrace());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String newVersion) {
        String currentVersion = Utils.getAppVersion(activity);
        // No dialog appears when either version is unknown, when the store version is not newer,
        // or when the screen is already finishing, so nothing is shown over a screen that is going
        // away.
        if (newVersion == null || currentVersion == null || !isNewer(newVersion, currentVersion)
                || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.new_version_title)
                .setMessage(activity.getString(R.string.new_version_message, newVersion))
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }

    /**
     * Compares dotted versions part by part as numbers, e.g. 1.10.0 is newer than 1.9.3.
     */
    private static boolean isNewer(String version, String than) {
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        // Missing parts count as 0, so 1.2 equals 1.2.0. The first part that differs decides, and
        // equal versions are never newer.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toNumber(a[i]) : 0;
            int y = i < b.length ? toNumber(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int toNumber(String part) {
        // Non-digit characters are dropped, so 3-beta reads as 3 and a part made only of letters
        // reads as 0.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
