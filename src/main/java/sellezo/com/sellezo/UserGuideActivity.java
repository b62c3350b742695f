/*
 * Shows the user guide as a scrolling list of seven steps, each a caption above an image. onCreate
 * builds GuideItem pairs of a string and a drawable in step order and hands them to GuideAdapter.
 * GuideAdapter's getView builds each row from scratch as a vertical LinearLayout holding the
 * caption and the image. The back icon leaves the screen through the inherited back handling.
 */
package sellezo.com.sellezo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sellezo.com.sellezo.utils.Utils;

public class UserGuideActivity extends BaseActivity {

    /**
     * Holds one step: the caption text and the drawable resource id shown under it.
     */
    private class GuideItem {

        private String text;
        private int image;

        GuideItem(String text, int image) {
            this.text = text;
            this.image = image;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getImage() {
            return image;
        }

        public void setImage(int image) {
            this.image = image;
        }
    }

    private class GuideAdapter extends ArrayAdapter<GuideItem> {

        GuideAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<GuideItem> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            textView.setTextSize(18);
            GuideItem guideItem = getItem(position);
            ImageView imageView;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, Utils.dpToPixels(getContext(), 450));
            int padding = Utils.dpToPixels(getContext(), 12);
            textView.setPadding(0, padding, 0, padding);
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(layoutParams);
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setPadding(padding, padding, padding, padding);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // If getItem returns null, the row is returned as an empty padded layout with neither
            // the caption nor the image added.
            if (guideItem != null) {
                textView.setText(guideItem.getText());
                imageView.setImageResource(guideItem.getImage());
                linearLayout.addView(textView);
                linearLayout.addView(imageView);
            }
            return linearLayout;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide_layout);
        ListView listView = findViewById(R.id.main_view);
        // The list order is the display order, step0 first through step6 last.
        List<GuideItem> guideItems = new ArrayList<>();
        guideItems.add(new GuideItem(getString(R.string.step0), R.drawable.guide0));
        guideItems.add(new GuideItem(getString(R.string.step1), R.drawable.guide1));
        guideItems.add(new GuideItem(getString(R.string.step2), R.drawable.guide2));
        guideItems.add(new GuideItem(getString(R.string.step3), R.drawable.guide3));
        guideItems.add(new GuideItem(getString(R.string.step4), R.drawable.guide4));
        guideItems.add(new GuideItem(getString(R.string.step5), R.drawable.guide5));
        guideItems.add(new GuideItem(getString(R.string.step6), R.drawable.guide6));
        GuideAdapter adapter = new GuideAdapter(this, android.R.layout.simple_list_item_1, guideItems);
        listView.setAdapter(adapter);

        findViewById(R.id.layout_help_tosgo_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes straight to the inherited back handling, the same path as the system back
                // button, since this class does not override onBackPressed.
                UserGuideActivity.super.onBackPressed();
            }
        });
    }
}
