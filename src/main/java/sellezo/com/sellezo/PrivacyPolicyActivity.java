/*
 * Shows the privacy policy bundled as the asset privacy_policy.txt, rendered as HTML in an
 * HtmlTextView, with a back icon that closes the screen. onCreate wires the views and then loads
 * the text synchronously on the main thread.
 */
package sellezo.com.sellezo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import sellezo.com.sellezo.utils.Utils;

public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener {
    private HtmlTextView contentViewer;
    private ImageView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is reported through Utils.issueError instead of crashing the
        // screen.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_privacy_policy);
            backIcon = findViewById(R.id.layout_privacty_policy_back_icon);
            contentViewer = findViewById(R.id.layout_privacy_policy_tab_content_viewer);
            backIcon.setOnClickListener(this);
            loadPrivacyPolicy();
            Utils.initTestingMode(this);
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * Reads the asset line by line as UTF-8 and re-joins the lines with "\n". It then renders the
     * result as HTML, using the view itself to resolve drawable images. A read failure is reported
     * and leaves the viewer empty.
     */
    private void loadPrivacyPolicy() {
        InputStream inputStream = null;
        InputStreamReader inputReader = null;
        BufferedReader buffReader = null;
        try {
            inputStream = getAssets().open("privacy_policy.txt");
            inputReader = new InputStreamReader(inputStream, "UTF-8");
            buffReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder text = new StringBuilder();
            while ((line = buffReader.readLine()) != null) {
                text.append(line).append("\n");
            }
            contentViewer.setHtml(text.toString(), new HtmlResImageGetter(contentViewer));
        } catch (IOException e) {
            Utils.issueError(e.getStackTrace());
        } finally {
            // The readers are closed innermost first, and only when all three were opened.
            if (inputStream != null && inputReader != null && buffReader != null) {
                try {
                    buffReader.close();
                    inputReader.close();
                    inputStream.close();
                } catch (IOException e) {
                    Utils.issueError(e.getStackTrace());
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        try {
            // Only the back icon is handled; other clicks do nothing.
            if (v.getId() == backIcon.getId()) {
                onBackPressed();
            }
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
