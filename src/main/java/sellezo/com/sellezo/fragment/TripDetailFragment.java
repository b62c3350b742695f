/*
 * Shows a driver's fee summary and rating breakdown, building every view in code and filling the
 * views from one asynchronous request. onCreateView creates a vertical column of text views, a
 * small star bar, a free badge and a spinner, wraps the column in a ScrollView, and enqueues a
 * transaction history call filtered by the stored driver id and vehicle type. When the answer
 * arrives, the callback parses the "data" array and tallies its ratings into the three fields. It
 * then appends an inflated star-breakdown panel and fills the fee texts from the first entry and
 * from sums over all entries. On error only the spinner is hidden.
 */
package sellezo.com.sellezo.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import sellezo.com.sellezo.R;
import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.model.response.ServiceModel;
import sellezo.com.sellezo.utils.Utils;

public class TripDetailFragment extends Fragment {
    /**
     * Number of entries with a rate above zero in the latest answer; it is the maximum of every
     * breakdown bar and the divisor of the average.
     */
    int mRatingCount = 0;
    /**
     * Sum of those rates, so rates 5, 5 and 4 give 14 and an average of 14/3.
     */
    float mRatingTotal = 0;
    // Summed rates per star value; index 0 holds 5 stars, index 4 holds 1 star
    float[] ratingRank = new float[5];
    /**
     * Builds and returns the whole screen at once; the data arrives later through the callback,
     * which writes into views captured here, so the ScrollView first shows empty texts and a
     * spinning progress bar.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 5 dp in pixels, reused for padding and margins; dp5*4 below gives the 20 dp top gaps.
        int dp5 = Utils.dpToPixels(getActivity(), 5);
        layout.setPadding(dp5, dp5, dp5, dp5);
        // One LayoutParams object is handed to four text views, so any change to it moves all
        // four.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(dp5, dp5, dp5, dp5);

        TextView tvFeeTitle = new TextView(getActivity());
        tvFeeTitle.setPadding(0, dp5*4, 0, 0);
        tvFeeTitle.setText(getActivity().getString(R.string.total_fee_after_discount));
        tvFeeTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvFeeTitle.setTextSize(18);

        // Large bold headline for the fee after discount; it gets an amount only from a non-empty
        // answer, or the no-fee string when the list is empty.
        TextView tv = new TextView(getActivity());
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(48);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, Utils.dpToPixels(getActivity(), 8), 0, 0);

        TextView tvTotalFee = new TextView(getActivity());
        tvTotalFee.setTextSize(18);
        tvTotalFee.setLayoutParams(layoutParams);

        TextView tvTrip = new TextView(getActivity());
        tvTrip.setTextSize(18);
        tvTrip.setLayoutParams(layoutParams);

        TextView tvMonthFee = new TextView(getActivity());
        tvMonthFee.setPadding(0, dp5*4, 0, 0);
        tvMonthFee.setTextSize(18);
        tvMonthFee.setLayoutParams(layoutParams);

        TextView tvReturn = new TextView(getActivity());
        tvReturn.setTextSize(18);
        tvReturn.setLayoutParams(layoutParams);

        TextView tvDescription = new TextView(getActivity());
        tvDescription.setTextSize(18);
        tvDescription.setGravity(Gravity.CENTER);

        // Badge stays hidden until the first entry's discount is exactly 100.
        ImageView imgFree = new ImageView(getActivity());
        imgFree.setVisibility(View.GONE);
        imgFree.setImageResource(R.drawable.free);

        int freeImgWidth = Utils.dpToPixels(getActivity(), 50);
        int freeImgHeight = Utils.dpToPixels(getActivity(), 50);
        LinearLayout.LayoutParams freeImgLayoutParams = new LinearLayout.LayoutParams(freeImgWidth, freeImgHeight);
        freeImgLayoutParams.gravity = Gravity.CENTER;
        imgFree.setLayoutParams(freeImgLayoutParams);

        TextView discountPercentText = new TextView(getActivity());
        discountPercentText.setTextColor(Color.parseColor("#43A047"));
        discountPercentText.setGravity(Gravity.CENTER);

        // Spinner shown while the request runs; both callback paths hide it.
        final ProgressBar progressView = new ProgressBar(getActivity());

        // Top star bar for the first entry's rate; it stays hidden until a non-empty list arrives,
        // and as an indicator it can't be changed by touch.
        RatingBar ratingBar = new RatingBar(getActivity(), null, R.attr.ratingBarStyleSmall);
        ratingBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams ratingBarLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        ratingBarLp.gravity = Gravity.CENTER;
        ratingBar.setLayoutParams(ratingBarLp);
        ratingBar.setIsIndicator(true);
        //ONLY 5 STAR
        ratingBar.setNumStars(5);
        ratingBar.setPadding(0, 0, 0, Utils.dpToPixels(getActivity(), 20));
        // From Lollipop the tint lists color the stars directly; older versions tint the progress
        // drawable instead, and a failure there only logs the stack trace and keeps the default
        // colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ratingBar.setProgressBackgroundTintList(ColorStateList.valueOf(
                    getResources().getColor(R.color.gray500)));
            ratingBar.setProgressTintList(ColorStateList.valueOf(
                    getResources().getColor(R.color.orange400_rating_color)));
        } else {
            try {
                Drawable drawable = ratingBar.getProgressDrawable();
                if (drawable != null) {
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.orange400_rating_color));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The order of addView sets the order on screen from top to bottom; the ratings panel
        // inflated in the callback is appended later and lands below tvReturn.
        layout.addView(tvTotalFee);
        layout.addView(tvTrip);
        layout.addView(tvFeeTitle);
        layout.addView(tv);

        layout.addView(ratingBar);
        layout.addView(tvDescription);
        layout.addView(imgFree);
        layout.addView(discountPercentText);
        layout.addView(progressView);
        layout.addView(tvMonthFee);
        layout.addView(tvReturn);

        // The service is created with the stored API token, and the request filter is built from
        // the stored driver id and vehicle type.
        ServiceAPI api = ServiceGenerator.createServiceLaravel(ServiceAPI.class, Utils.getUserData(getActivity(), "apiToken"));
        final Call<JsonElement> transactionCall = api
                .getTransactionHistory(
                        Utils.buildFilter(
                                Utils.getUserData(getActivity(), "driverId"),
                                Utils.getUserData(getActivity(), "vehicleType")
                        )
                );
        // enqueue returns at once, so the view is returned before any data exists; the listener
        // receives either the parsed JSON or an error message.
        transactionCall.enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement result) {
                // The answer can arrive after the fragment has left its activity; nothing is
                // shown then.
                if (getActivity() == null)
                    return;
                // The spinner is hidden before the shape check, so an answer that isn't a JSON
                // object leaves the screen empty without a spinner.
                progressView.setVisibility(View.GONE);
                if (result instanceof JsonObject) {
                    JsonObject resultObject = result.getAsJsonObject();
                    JsonArray data = resultObject.getAsJsonArray("data");
                    float monthlyContributionFee = 0.0f;
                    // Entries are kept in answer order; the first one feeds the headline fee
                    // texts.
                    List<ServiceModel> list = new ArrayList<>();
                    // Each load counts the ratings afresh, also when the view is created again.
                    mRatingCount = 0;
                    mRatingTotal = 0;
                    ratingRank = new float[5];
                    // Each element is mapped to a ServiceModel with Gson, then its paid flag is
                    // set from the raw "is_paid" field, true only when that field equals 1.
                    for (int i = 0; i < data.size(); i++) {
                        JsonElement itemElement = data.get(i);
                        ServiceModel item = new Gson().fromJson(itemElement, ServiceModel.class);
                        list.add(item);
                        if (itemElement instanceof JsonObject) {
                            JsonObject itemObject = itemElement.getAsJsonObject();
                            item.setPaid(itemObject.get("is_paid").getAsInt() == 1);
                        }
                        // Only rates above zero are counted, so unrated entries don't lower the
                        // average. Rates are summed per star, so two 4-star entries give
                        // ratingRank[1] = 8.
                        if (item.getRate() > 0) {
                            int aRate = item.getRate();
                            mRatingCount += 1;
                            mRatingTotal += aRate;
                            Log.i("mRatingCount_"+i, String.valueOf(aRate));
                            // Math.round on an int gives back the same whole value, so each rate
                            // lands in the bucket of its own star.
                            if (Math.round(aRate) == 5) {
                                ratingRank[0] += aRate;
                            } else if (Math.round(aRate) == 4) {
                                ratingRank[1] += aRate;
                            } else if (Math.round(aRate) == 3) {
                                ratingRank[2] += aRate;
                            } else if (Math.round(aRate) == 2) {
                                ratingRank[3] += aRate;
                            } else if (Math.round(aRate) == 1) {
                                ratingRank[4] += aRate;
                            }
                        }
                    }

                    // The breakdown panel is inflated anew on every successful answer, using the
                    // inflater and container from onCreateView without attaching it, and it is
                    // added to the column further down.
                    View ratings = inflater.inflate(R.layout.custom_ratings, container, false );
                    RatingBar ratingBar1 = ratings.findViewById(R.id.ratingBar1);
                    RatingBar ratingBar2 = ratings.findViewById(R.id.ratingBar2);
                    RatingBar ratingBar3 = ratings.findViewById(R.id.ratingBar3);
                    RatingBar ratingBar4 = ratings.findViewById(R.id.ratingBar4);
                    RatingBar ratingBar5 = ratings.findViewById(R.id.ratingBar5);

                    // Same tinting choice as the top bar, but here through a SRC_ATOP color filter
                    // on each progress drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ratingBar1.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange400_rating_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        ratingBar2.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange400_rating_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        ratingBar3.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange400_rating_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        ratingBar4.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange400_rating_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                        ratingBar5.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange400_rating_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    } else {
                        try {
                            Drawable drawableRating1 = ratingBar1.getProgressDrawable();
                            Drawable drawableRating2 = ratingBar2.getProgressDrawable();
                            Drawable drawableRating3 = ratingBar3.getProgressDrawable();
                            Drawable drawableRating4 = ratingBar4.getProgressDrawable();
                            Drawable drawableRating5 = ratingBar5.getProgressDrawable();
                            // All five are tinted when the first drawable exists; any exception is
                            // logged and the default colors remain.
                            if (drawableRating1 != null) {
                                DrawableCompat.setTint(drawableRating1,
                                        ContextCompat.getColor(getActivity(), R.color.orange400_rating_color));
                                DrawableCompat.setTint(drawableRating2,
                                        ContextCompat.getColor(getActivity(), R.color.orange400_rating_color));
                                DrawableCompat.setTint(drawableRating3,
                                        ContextCompat.getColor(getActivity(), R.color.orange400_rating_color));
                                DrawableCompat.setTint(drawableRating4,
                                        ContextCompat.getColor(getActivity(), R.color.orange400_rating_color));
                                DrawableCompat.setTint(drawableRating5,
                                        ContextCompat.getColor(getActivity(), R.color.orange400_rating_color));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    final ProgressBar progressBar_5 = ratings.findViewById(R.id.progressBar_5);
                    final ProgressBar progressBar_4 = ratings.findViewById(R.id.progressBar_4);
                    final ProgressBar progressBar_3 = ratings.findViewById(R.id.progressBar_3);
                    final ProgressBar progressBar_2 = ratings.findViewById(R.id.progressBar_2);
                    final ProgressBar progressBar_1 = ratings.findViewById(R.id.progressBar_1);

                    // Every bar's maximum is the total number of rated entries, so each bar shows
                    // its star's share: with 4 ratings of which 3 are fives, progressBar_5 fills 3
                    // of 4.
                    progressBar_5.setMax(mRatingCount);
                    progressBar_4.setMax(mRatingCount);
                    progressBar_3.setMax(mRatingCount);
                    progressBar_2.setMax(mRatingCount);
                    progressBar_1.setMax(mRatingCount);

                    // A bucket sum divided by its star value gives that star's count, so three
                    // 5-star rates sum to 15 and 15/5 = 3. The cast comes before the division,
                    // which yields the same count because each sum is a multiple of its star; an
                    // empty bucket gives 0.
                    int progress5 = (ratingRank[0] > 0) ? (int) ratingRank[0]/5 : 0;
                    int progress4 = (ratingRank[1] > 0) ? (int) ratingRank[1]/4 : 0;
                    int progress3 = (ratingRank[2] > 0) ? (int) ratingRank[2]/3 : 0;
                    int progress2 = (ratingRank[3] > 0) ? (int) ratingRank[3]/2 : 0;
                    // For one star the sum already equals the count.
                    int progress1 = (ratingRank[4] > 0) ? (int) ratingRank[4] : 0;

                    progressBar_5.setProgress(progress5);
                    progressBar_4.setProgress(progress4);
                    progressBar_3.setProgress(progress3);
                    progressBar_2.setProgress(progress2);
                    progressBar_1.setProgress(progress1);

                    // Counter 1 shows the 5-star count and counter 5 the 1-star count, following
                    // the bucket order of ratingRank rather than the id numbers.
                    TextView ratingTxtView1 = ratings.findViewById(R.id.rating_num_counter_1);
                    TextView ratingTxtView2 = ratings.findViewById(R.id.rating_num_counter_2);
                    TextView ratingTxtView3 = ratings.findViewById(R.id.rating_num_counter_3);
                    TextView ratingTxtView4 = ratings.findViewById(R.id.rating_num_counter_4);
                    TextView ratingTxtView5 = ratings.findViewById(R.id.rating_num_counter_5);
                    ratingTxtView1.setText(String.valueOf(
                            (ratingRank[0]>0)?(int)(ratingRank[0]/5):0
                    ));
                    ratingTxtView2.setText(String.valueOf(
                            (ratingRank[1]>0)?(int)(ratingRank[1]/4):0
                    ));
                    ratingTxtView3.setText(String.valueOf(
                            (ratingRank[2]>0)?(int)(ratingRank[2]/3):0
                    ));
                    ratingTxtView4.setText(String.valueOf(
                            (ratingRank[3]>0)?(int)(ratingRank[3]/2):0
                    ));
                    ratingTxtView5.setText(String.valueOf(
                            (ratingRank[4]>0)?(int)(ratingRank[4]/1):0
                    ));

                    // The average is shown with one decimal, so rates 5, 5 and 4 give 14/3 =
                    // 4.666..., shown as 4.7. When no entry is rated the text keeps its layout
                    // value.
                    TextView mTxtView_rating_avg = ratings.findViewById(R.id.txtView_rating_avg);
                    DecimalFormat df = new DecimalFormat("0.0");
                    if (mRatingCount>0)
                        mTxtView_rating_avg.setText(df.format(mRatingTotal/mRatingCount));

                    ((TextView)ratings.findViewById(R.id.rating_total_num))
                            .setText(mRatingCount+" Ratings");
                    layout.addView(ratings);

                    // An empty list leaves every fee text blank except the headline, and keeps the
                    // top star bar, badge and discount line hidden.
                    if (list.size() > 0) {
                        // The first entry alone supplies the headline, the total fee and service
                        // lines, the discount, the badge, the top stars and the distance text;
                        // only the loop below uses every entry.
                        ServiceModel item = list.get(0);
                        double remainingFee = Utils.roundPrice(item.getTotalFeeAfterDiscount());
                        tv.setText(String.format("%s %s",
                                Utils.priceFormatter(remainingFee),
                                getString(R.string.riels)));
                        // Html.fromHtml renders each amount in bold between its label and the
                        // currency string.
                        tvTotalFee.setText(Html.fromHtml
                                (
                                        String.format("%s %s %s",
                                        getString(R.string.total_fee),
                                        "<b>" + Utils.priceFormatter(
                                                Utils.roundPrice(item.getTotalFee())
                                        ) + "</b>",
                                        getString(R.string.riels)
                                )));
                        tvTrip.setText(Html.fromHtml
                                (
                                        String.format("%s %s %s",
                                        getString(R.string.trip_service),
                                        "<b>" + Utils.priceFormatter(item.getServicePrice()) + "</b>",
                                        getString(R.string.riels)
                                )));

                        discountPercentText.setText(
                                String.format("%s %s%s",
                                        getString(R.string.discount),
                                        item.getDiscountPercentage(),
                                        getString(R.string.percent)
                                )
                        );
                        // The discount line shows only for a discount above zero and the badge
                        // only for exactly 100, so a fully discounted trip shows both.
                        discountPercentText.setVisibility((item.getDiscountPercentage() > 0)?View.VISIBLE:View.GONE);
                        imgFree.setVisibility((item.getDiscountPercentage() == 100)?View.VISIBLE:View.GONE);
                        ratingBar.setVisibility(View.VISIBLE);
                        // The rate is turned into text and parsed back to a float for the star
                        // bar, so a rate of 4 draws four filled stars.
                        ratingBar.setRating(Float.parseFloat(item.getRate().toString()));
                        /*Compute total fee to return*/
                        double totalReturnForServices = 0;
                        // The return total grows only on unpaid, discounted entries with status
                        // "END TRIP": such an entry with a fee of 10000 and 8000 after discount
                        // adds 2000. Paid entries and entries without a discount add nothing.
                        for (ServiceModel ser : list) {
                            if (!ser.isPaid()) {
                                if (ser.getDiscountPercentage() > 0) {
                                    if ("END TRIP".equals(ser.getStatus()))
                                        totalReturnForServices += (ser.getTotalFee() - ser.getTotalFeeAfterDiscount());
                                }
                            }

                            // Every ended trip adds its full pre-discount fee to the monthly
                            // figure, paid or not; a null status is checked first and skipped.
                            if (ser.getStatus() != null && ser.getStatus().equals("END TRIP")) {
                                monthlyContributionFee += ser.getTotalFee();
                            }
                        }
                        // The monthly total is summed in a float, then passed through
                        // Utils.roundPrice and formatted like the other amounts.
                        tvMonthFee.setText(
                                Html.fromHtml(
                                        String.format("%s %s %s",
                                            getString(R.string.my_wallet_monthly_history),
                                            "<b>" + Utils.priceFormatter(
                                                    Utils.roundPrice(monthlyContributionFee)
                                                ) + "</b>",
                                            getString(R.string.riels)
                                    ))
                        );
                        tvReturn.setText(Html.fromHtml
                                (
                                        String.format("%s %s %s",
                                                getString(R.string.the_money_owes),
                                                "<b>" + Utils.priceFormatter(
                                                        Utils.roundPrice(totalReturnForServices)
                                                ) + "</b>",
                                                getString(R.string.riels)
                                        )));
                        // Distance and trip duration of the first entry, each in bold, each
                        // followed by its unit string.
                        tvDescription.setText(Html.fromHtml
                                (
                                        String.format("%s %s/%s %s",
                                                "<b>" +Utils.formatDouble(item.getDistance()) + "</b>",
                                                getString(R.string.kilometters),
                                                "<b>"+Utils.formatInteger(item.getTripDuration()) + "</b>",
                                                getString(R.string.mn))
                                ));
                    } else {
                        // With no entries the headline shows the no-fee message instead of an
                        // amount.
                        tv.setText(getString(R.string.no_service_fee_return));
                    }
                }
            }

            @Override
            public void onError(String message) {
                // Only the spinner is hidden; the other texts stay empty and no message is shown.
                progressView.setVisibility(View.GONE);
            }
        }));

        // The ScrollView wraps the column so the appended ratings panel stays reachable when the
        // content is taller than the screen.
        ScrollView sv = new ScrollView(getActivity());
        sv.addView(layout);

        return sv;
    }
}
