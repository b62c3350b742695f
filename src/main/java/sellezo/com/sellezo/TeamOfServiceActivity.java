/*
 * Shows two collapsible text sections whose bodies are HTML read from asset files at start-up.
 * onCreate binds the views, fills each section through loadContent, then routes clicks on both
 * headers and the back icon to onClick. Each header click flips a boolean that records whether its
 * section is showing, toggling the body's visibility and swapping the arrow icon. The two sections
 * keep independent state.
 */
package sellezo.com.sellezo;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import sellezo.com.sellezo.utils.Utils;

public class TeamOfServiceActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout btnTeamUse, btnTeamConditon;
    private ImageView imgTeamuse, imgBack, imgTeamConditon;
    private HtmlTextView lbTeamUse, lbTeamConditon;
    private Vibrator vibrator;
    /**
     * Each flag is true while its section counts as open, so the first click on a header hides
     * that section's body.
     */
    private boolean teamUse = true, teamCondition = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup goes to Utils.issueError and the remaining steps are skipped,
        // which can leave listeners unset.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_term_of_service);
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            btnTeamUse = findViewById(R.id.layout_team_of_service_team_of_use);
            btnTeamConditon = findViewById(R.id.layout_team_of_service_team_of_condition);
            lbTeamUse = findViewById(R.id.layout_team_of_service_team_of_use_detail);
            lbTeamConditon = findViewById(R.id.layout_team_of_service_team_of_condition_detail);
            imgTeamuse = findViewById(R.id.layout_team_of_service_team_of_use_icon);
            imgTeamConditon = findViewById(R.id.layout_team_of_service_team_of_condition_icon);
            imgBack = findViewById(R.id.layout_team_of_service_back_icon);

            // The views must be looked up before this point, since loadContent writes into them
            // and the listeners below reference them.
            loadContent(lbTeamUse, "team_of_used.txt");
            loadContent(lbTeamConditon, "team_of_condition.txt");

            btnTeamUse.setOnClickListener(this);
            btnTeamConditon.setOnClickListener(this);
            imgBack.setOnClickListener(this);

            Utils.initTestingMode(this);
        } catch (Exception e) {
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * Reads the named asset as UTF-8 text and renders it as HTML in the given view, using an image
     * getter built on that view. If opening or reading fails, the error goes to Utils.issueError
     * and the view keeps its previous content.
     */
    private void loadContent(HtmlTextView htmlTextView, String contentFile) {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = this.getAssets().open(contentFile);
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            String line;
            StringBuilder text = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so one newline is appended per line to keep
                // the file's line breaks in the text passed to setHtml.
                text.append(line);
                text.append("\n");
            }
            htmlTextView.setHtml(text.toString(), new HtmlResImageGetter(htmlTextView));
        } catch (IOException e) {
            Utils.issueError(e.getStackTrace());
        } finally {
            try {
                if (is != null && isr != null && br != null) {
                    br.close();
                    isr.close();
                    is.close();
                }
            } catch (IOException e) {
                Utils.issueError(e.getStackTrace());
            }
        }
    }

    /**
     * On each header click, true hides the body and shows the down arrow, and false shows the body
     * with the up arrow. The flag is then inverted so the next click does the opposite.
     */
    private void btnTeamUseActionPerform() {

        if (teamUse) {
            lbTeamUse.setVisibility(View.GONE);
            imgTeamuse.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_18dp));
        } else {
            lbTeamUse.setVisibility(View.VISIBLE);
            imgTeamuse.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_up_black_18dp));
        }
        teamUse = !teamUse;
    }

    /**
     * Same toggle as the terms-of-use header, applied to the conditions section with its own flag.
     */
    private void btnTeamConditonActionPerform() {

        if (teamCondition) {
            lbTeamConditon.setVisibility(View.GONE);
            imgTeamConditon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_18dp));
        } else {
            lbTeamConditon.setVisibility(View.VISIBLE);
            imgTeamConditon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_up_black_18dp));
        }
        teamCondition = !teamCondition;
    }

    @Override
    public void onClick(View view) {
        try {
            // Every click gives a 10 ms vibration before it is dispatched by view id.
            vibrator.vibrate(10);
            if (view.getId() == btnTeamUse.getId()) {
                btnTeamUseActionPerform();
            }
            else if (view.getId() == btnTeamConditon.getId()) {
                btnTeamConditonActionPerform();
            }
            else if (view.getId() == imgBack.getId()) {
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
