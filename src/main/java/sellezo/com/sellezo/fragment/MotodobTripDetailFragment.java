/*
 * Shows a fee and rating summary for a driver, built in code rather than from a layout.
 * onCreateView reads the stored driver id, vehicle type and API token, then requests the
 * transaction history. When the fragment has a positive orderId argument, it also requests that
 * order's receipt at once. Otherwise the receipt request waits for the history and uses the first
 * transaction's order. The history reply tallies the ratings into a star breakdown, sums the fees
 * after discount and may show a congratulation dialog.
 */
package sellezo.com.sellezo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import java.util.Locale;

import retrofit2.Call;

import sellezo.com.sellezo.R;
import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.model.response.ServiceModel;
import sellezo.com.sellezo.utils.Utils;

public class MotodobTripDetailFragment extends Fragment {

	/**
	 * Running count and sum of positive ratings from the latest history reply; together they give
	 * the average shown.
	 */
	private int mRatingCount = 0;
	private float mRatingTotal = 0;
	/**
	 * Per-star sums of rating values, with index 0 for five stars down to index 4 for one star. A
	 * sum divided by its star value gives the number of ratings when the rates are whole numbers.
	 */
	private float[] ratingRank = new float[5];
	/**
	 * Order whose receipt is shown; 0 means no order was passed in.
	 */
	private int orderId  = 0;
	
    /**
     * Stores the order id in the arguments bundle so the fragment keeps it when it is created
     * again.
     */
    public static MotodobTripDetailFragment newInstance(int orderId) {
    	Bundle args = new Bundle();
        args.putInt("orderId", orderId);
        MotodobTripDetailFragment fragment = new MotodobTripDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds one vertical column inside a ScrollView and starts the history request. The text
     * views are filled later by the two asynchronous callbacks, so they start out empty.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {

    	LinearLayout view = new LinearLayout(getActivity());
    	view.setOrientation(LinearLayout.VERTICAL);

    	// 5 dp converted to pixels; it is used as padding, margin and, four times over, as the gap
    	// above the headings.
    	int padding = Utils.dpToPixels(getActivity(), 5);
    	view.setPadding(padding, padding, padding, padding);

    	// This one params object is shared by the four detail rows, each with the same
    	// wrap-content size and 5 dp margins.
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    	lp.setMargins(padding, padding, padding, padding);
    	
    	// Heading placed above the large total.
    	TextView finishedTV = new TextView(getActivity());
    	finishedTV.setPadding(0, padding * 4, 0, 0);
    	finishedTV.setText(getActivity().getString(R.string.total_fee_after_discount));
    	finishedTV.setGravity(Gravity.CENTER_HORIZONTAL);
    	finishedTV.setTextSize(18f);
    	
    	// Large bold total. The receipt callback sets it to menu price plus service price plus VAT
    	// fee. With no history it shows a no-fee message instead.
    	TextView tripFeeAfterDiscount = new TextView(getActivity());
    	tripFeeAfterDiscount.setTypeface(null, Typeface.BOLD);
    	tripFeeAfterDiscount.setTextSize(48f);
    	tripFeeAfterDiscount.setGravity(Gravity.CENTER);
    	tripFeeAfterDiscount.setPadding(0, Utils.dpToPixels(getActivity(), 8), 0, 0);
    	
    	TextView tripFeeTv = new TextView(getActivity());
    	tripFeeTv.setTextSize(18f);
    	tripFeeTv.setLayoutParams(lp);
    	
    	TextView tripChargeTv = new TextView(getActivity());
    	tripChargeTv.setTextSize(18f);
    	tripChargeTv.setLayoutParams(lp);
    	
    	TextView vatTv = new TextView(getActivity());
    	vatTv.setTextSize(18f);
    	vatTv.setLayoutParams(lp);
    	
    	TextView pointMoney = new TextView(getActivity());
    	pointMoney.setPadding(0, padding * 4, 0, 0);
    	pointMoney.setTextSize(18f);
    	pointMoney.setLayoutParams(lp);
    	
    	TextView tripFeeReturnInMonth = new TextView(getActivity());
    	tripFeeReturnInMonth.setTextSize(18f);
    	tripFeeReturnInMonth.setLayoutParams(lp);
    	
    	ImageView freeImageView = new ImageView(getActivity());
    	freeImageView.setVisibility(View.GONE);
    	freeImageView.setImageResource(R.drawable.free);
    	int freeImgWidth = Utils.dpToPixels(getActivity(), 50);
        int freeImgHeight = Utils.dpToPixels(getActivity(), 50);
        LinearLayout.LayoutParams fLayoutParams = new LinearLayout.LayoutParams(freeImgWidth, freeImgHeight);
        fLayoutParams.gravity = Gravity.CENTER;
        freeImageView.setLayoutParams(fLayoutParams);
    	
    	TextView freeText = new TextView(getActivity());
    	freeText.setTextColor(Color.parseColor("#43A047"));
    	freeText.setGravity(Gravity.CENTER);
    	
    	// Spinner that stays visible until the history call succeeds or fails.
    	ProgressBar progressBar = new ProgressBar(getActivity());
    	
    	// Small read-only five-star bar, hidden until the history has at least one transaction.
    	RatingBar ratingBar = new RatingBar(getActivity(),null,R.attr.ratingBarStyleSmall);
    	ratingBar.setVisibility(View.GONE);
    	LinearLayout.LayoutParams ratingBarLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingBarLp.gravity = Gravity.CENTER;
        ratingBar.setLayoutParams(ratingBarLp);
        ratingBar.setIsIndicator(true);
        ratingBar.setNumStars(5);
        
        // From Lollipop on, the tint lists color the star background and fill. Older versions tint
        // the whole progress drawable, and any failure is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        ratingBar.setProgressBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.gray500)));
	        ratingBar.setProgressTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.orange400_rating_color)));
        } else {
        	try {
            	Drawable stars = ratingBar.getProgressDrawable();
            	if (stars != null) {
            		DrawableCompat.setTint(stars, ContextCompat.getColor(ratingBar.getContext(), R.color.orange400_rating_color));
    			}
        	} catch (Exception e) {
                e.printStackTrace();
            }
        }

    	// Order of the column: fee rows, total heading and amount, stars, spinner, then the money
    	// rows. The rating breakdown is appended after all of these.
    	view.addView(tripFeeTv);
    	view.addView(tripChargeTv);
    	view.addView(vatTv);
    	view.addView(finishedTV);
    	view.addView(tripFeeAfterDiscount);
    	view.addView(ratingBar);
    	view.addView(freeImageView);
    	view.addView(freeText);
    	view.addView(progressBar);
    	view.addView(pointMoney);
    	view.addView(tripFeeReturnInMonth);

        // Driver id, vehicle type and token come from stored user data; the token is passed when
        // the API service is built.
        final String driverId = Utils.getUserData(getActivity(), "driverId");
        final String vehicleType = Utils.getUserData(getActivity(), "vehicleType");
        final String apiToken = Utils.getUserData(getActivity(), "apiToken");
        final ServiceAPI driverAPI = ServiceGenerator.createServiceLaravel(ServiceAPI.class, apiToken);
		// The call is only built here. It is enqueued once the listener below exists.
		Call<JsonElement> call = driverAPI.getTransactionHistory(Utils.buildFilter(driverId, vehicleType));
		
		// The arguments are checked before reading, so a fragment created without newInstance
		// keeps orderId at 0.
		if (this.getArguments() != null && this.getArguments().containsKey("orderId")) {
    		orderId = this.getArguments().getInt("orderId", 0);
	    }
		
		// Ids at or below 0 skip the early receipt request and wait for the history reply.
		if (orderId > 0) {
			getMenuDetail(orderId, tripFeeTv, tripChargeTv, tripFeeAfterDiscount, vatTv);
		}

        ResponseListener listener = new ResponseListener() {

            @SuppressWarnings("deprecation")
			@Override
            public void onSuccess(JsonElement responseJsonData) {
            	
            	// The reply can arrive after the fragment has left its activity. Stopping here
            	// avoids calling getActivity() on null.
            	if (getActivity() == null)
            		return;

            	progressBar.setVisibility(View.GONE);

                // A reply that is not a JSON object leaves only the hidden spinner; nothing else
                // changes.
                if (responseJsonData instanceof JsonObject) {

                	JsonObject responseData = responseJsonData.getAsJsonObject();
                    JsonArray arrData = responseData.getAsJsonArray("data");                    
                    
                    List<ServiceModel> listTransations = new ArrayList<>();
                    // Each load counts the ratings afresh, also when the view is created again.
                    mRatingCount = 0;
                    mRatingTotal = 0;
                    ratingRank = new float[5];

                    // Each element of the data array is turned into a ServiceModel by Gson and
                    // also read for its paid flag and rating.
                    for (int i = 0; i < arrData.size(); i++) {
                        JsonElement serviceData = arrData.get(i);

                        ServiceModel serviceModel = new Gson().fromJson(serviceData, ServiceModel.class);
                        listTransations.add(serviceModel);
                        	
                        // The paid flag is read as an integer from is_paid, where 1 means paid and
                        // any other number means not paid.
                        if (serviceData instanceof JsonObject) {
                        	JsonObject serviceObj = serviceData.getAsJsonObject();
                        	boolean isPaid = serviceObj.get("is_paid").getAsInt() == 1 ? true : false;
                        	serviceModel.setPaid(isPaid);
                        }
                        
                        // Ratings of zero or below are treated as unrated and left out of the
                        // count, sum and breakdown.
                        if (serviceModel.getRate() > 0) {
                        	//get rating
                        	float rate = serviceModel.getRate();
                        	mRatingCount += 1;
                    		mRatingTotal += rate;
                        	Log.i("mRatingCount_" + i, String.valueOf(serviceModel.getRate()));
                        	
                        	// The rate is rounded to pick a star bucket, and the unrounded rate is
                        	// added to it. For example, two rates of 4 put 8 into index 1.
                        	if (Math.round(rate) == 5) //5
                        		ratingRank[0] += rate;
                        	else if (Math.round(rate) == 4) //4
                        		ratingRank[1] += rate;
                        	else if (Math.round(rate) == 3) //3
                        		ratingRank[2] += rate;
                        	else if (Math.round(rate) == 2) //2
                        		ratingRank[3] += rate;
                        	else if (Math.round(rate) == 1) //1
                        		ratingRank[4] += rate;

                        }
                    }
                    
                  //inflate custom ratings
                    View ratingsView = inflater.inflate(R.layout.custom_ratings, container, false);
                    // Inflated against the container for its layout params but not attached; it is
                    // added to the column further down.
                    RatingBar ratingBar1 = ratingsView.findViewById(R.id.ratingBar1);
    				RatingBar ratingBar2 = ratingsView.findViewById(R.id.ratingBar2);
    				RatingBar ratingBar3 = ratingsView.findViewById(R.id.ratingBar3);
    				RatingBar ratingBar4 = ratingsView.findViewById(R.id.ratingBar4);
    				RatingBar ratingBar5 = ratingsView.findViewById(R.id.ratingBar5);
    				
    				// The five breakdown bars use the same orange as the main star bar. Lollipop
    				// and later get a color filter, and older versions get a tint.
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    					ratingBar1.getProgressDrawable().setColorFilter(getActivity().getResources().getColor(R.color.orange400_rating_color), PorterDuff.Mode.SRC_ATOP);
    					ratingBar2.getProgressDrawable().setColorFilter(getActivity().getResources().getColor(R.color.orange400_rating_color), PorterDuff.Mode.SRC_ATOP);
    					ratingBar3.getProgressDrawable().setColorFilter(getActivity().getResources().getColor(R.color.orange400_rating_color), PorterDuff.Mode.SRC_ATOP);
    					ratingBar4.getProgressDrawable().setColorFilter(getActivity().getResources().getColor(R.color.orange400_rating_color), PorterDuff.Mode.SRC_ATOP);
    					ratingBar5.getProgressDrawable().setColorFilter(getActivity().getResources().getColor(R.color.orange400_rating_color), PorterDuff.Mode.SRC_ATOP);
    				} else {
    					try {
    						Drawable drawableProgress1 = ratingBar1.getProgressDrawable();
    						Drawable drawableProgress2 = ratingBar2.getProgressDrawable();
    						Drawable drawableProgress3 = ratingBar3.getProgressDrawable();
    						Drawable drawableProgress4 = ratingBar4.getProgressDrawable();
    						Drawable drawableProgress5 = ratingBar5.getProgressDrawable();
    						if (drawableProgress1 != null) {
    							DrawableCompat.setTint(drawableProgress1, ContextCompat.getColor(view.getContext(), R.color.orange400_rating_color));
    							DrawableCompat.setTint(drawableProgress2, ContextCompat.getColor(view.getContext(), R.color.orange400_rating_color));
    							DrawableCompat.setTint(drawableProgress3, ContextCompat.getColor(view.getContext(), R.color.orange400_rating_color));
    							DrawableCompat.setTint(drawableProgress4, ContextCompat.getColor(view.getContext(), R.color.orange400_rating_color));
    							DrawableCompat.setTint(drawableProgress5, ContextCompat.getColor(view.getContext(), R.color.orange400_rating_color));
    						}
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
    				
    				//set mRating to progressBar                        
                    ProgressBar progBar5 = ratingsView.findViewById(R.id.progressBar_5);
                    ProgressBar progBar4 = ratingsView.findViewById(R.id.progressBar_4);
                    ProgressBar progBar3 = ratingsView.findViewById(R.id.progressBar_3);
                    ProgressBar progBar2 = ratingsView.findViewById(R.id.progressBar_2);
                    ProgressBar progBar1 = ratingsView.findViewById(R.id.progressBar_1);
                    
                    // Each bar's maximum is the number of rated transactions, so a bar shows its
                    // star's share of all ratings.
                    int totalCounter = mRatingCount;
                    progBar5.setMax(totalCounter);
                    progBar4.setMax(totalCounter);
                    progBar3.setMax(totalCounter);
                    progBar2.setMax(totalCounter);
                    progBar1.setMax(totalCounter);
                    
                    // Each bucket sum is cast to int and divided by its star value to get a count.
                    // Example: three 4-star ratings give a sum of 12, and 12 / 4 fills 3 of a
                    // maximum of 3.
                    progBar5.setProgress((ratingRank[0] > 0) ? ((int)ratingRank[0] / 5)	: 0);
                	progBar4.setProgress((ratingRank[1] > 0) ? ((int)ratingRank[1] / 4) : 0);
                    progBar3.setProgress((ratingRank[2] > 0) ? ((int)ratingRank[2] / 3) : 0);
                    progBar2.setProgress((ratingRank[3] > 0) ? ((int)ratingRank[3] / 2) : 0);
                    progBar1.setProgress((ratingRank[4] > 0) ? ((int)ratingRank[4]) : 0);
                    
                    // The counter ids run the other way: rating_num_counter_1 holds the five-star
                    // count and rating_num_counter_5 the one-star count.
                    TextView counter5 = ratingsView.findViewById(R.id.rating_num_counter_1);
                    TextView counter4 = ratingsView.findViewById(R.id.rating_num_counter_2);
                    TextView counter3 = ratingsView.findViewById(R.id.rating_num_counter_3);
                    TextView counter2 = ratingsView.findViewById(R.id.rating_num_counter_4);
                    TextView counter1 = ratingsView.findViewById(R.id.rating_num_counter_5);

                    // Here the float sum is divided before the cast. For whole rates this gives
                    // the same count as the bars.
                    counter5.setText(String.valueOf((ratingRank[0] > 0) ? (int)(ratingRank[0] / 5) : 0));
                    counter4.setText(String.valueOf((ratingRank[1] > 0) ? (int)(ratingRank[1] / 4) : 0));
                    counter3.setText(String.valueOf((ratingRank[2] > 0) ? (int)(ratingRank[2] / 3) : 0));
                    counter2.setText(String.valueOf((ratingRank[3] > 0) ? (int)(ratingRank[3] / 2) : 0));
                    counter1.setText(String.valueOf((ratingRank[4] > 0) ? (int)(ratingRank[4] / 1) : 0));
                    
                    TextView ratingAvg = ratingsView.findViewById(R.id.txtView_rating_avg);
                    DecimalFormat df = new DecimalFormat("0.0");
                    // Skipped when nothing is rated, so the layout's own text stays and no
                    // division by zero happens. Example: rates 5, 4 and 3 give 12 / 3, shown as
                    // 4.0.
                    if (mRatingCount > 0)
                    	ratingAvg.setText(df.format(mRatingTotal/mRatingCount));

                    TextView ratingTotalNum = ratingsView.findViewById(R.id.rating_total_num);
                    ratingTotalNum.setText(mRatingCount + " Ratings");

                    // The breakdown is added on every successful history reply, below the money
                    // rows.
                    view.addView(ratingsView);
                    
                    // Only a non-empty history shows the star bar, the wallet totals and the
                    // dialog.
                    if (listTransations.size() > 0) {

                        ServiceModel serviceModel = listTransations.get(0);

                        ratingBar.setVisibility(View.VISIBLE);
                        // The small star bar shows the rating of the first transaction in the
                        // reply.
                        ratingBar.setRating(Float.parseFloat(serviceModel.getRate().toString()));
                        
                        float sumTotalAfterDiscount = 0;     
                        for (ServiceModel model : listTransations) {
                        	// Each fee is added with its cents. For example, 12.75 and 3.40 sum to
                        	// 16.15.
                        	sumTotalAfterDiscount += model.getTotalFeeAfterDiscount().floatValue();
                        }
                        
                        // Wallet line showing the summed fee in bold, built as HTML.
                        String paid = getActivity().getString(R.string.my_wallet_monthly_history);
                        String dollarAmount =  "<b>" + Utils.formatDouble(sumTotalAfterDiscount) + "</b>";
                        String text = String.format("%s %s $", paid, dollarAmount);
                        pointMoney.setText(Html.fromHtml(text));
                        
                        // The amount owed is always shown as a formatted zero.
                        text = String.format("%s %s $", getActivity().getString(R.string.the_money_owes), 
                        		"<b>" + Utils.formatDouble(0.0) + "</b>");
                        tripFeeReturnInMonth.setText(Html.fromHtml(text));
                        
                        // Fragments opened without an order show the receipt of the first
                        // transaction in the history.
                        if (orderId == 0)
                        	getMenuDetail(serviceModel.getOrderId(), tripFeeTv, tripChargeTv, tripFeeAfterDiscount, vatTv);
                        
                        // The dialog reports the sum of all fees after discount from
                        // this history response.
                        endTripPopup(sumTotalAfterDiscount);

                    } else {
                		// An empty history puts the no-fee message where the total would be.
                		tripFeeAfterDiscount.setText(getActivity().getString(R.string.no_service_fee_return));
                	}
                }
            }

            // Failure only hides the spinner and leaves the other views empty.
            @Override
            public void onError(String message) {
            	progressBar.setVisibility(View.GONE);
            }

        };

        // TaskCallback passes the reply to the listener's onSuccess or onError.
        call.enqueue(new TaskCallback(listener));

        // Wrapping the column in a ScrollView keeps the rows that are added later reachable on
        // small screens.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(view);
        
        return scrollView;
    }

	/**
	 * Fetches one order and fills the menu price, service price, VAT and large total text views.
	 * It can run from onCreateView or from the history callback, so it reads the token from the
	 * text view's context.
	 */
	private void getMenuDetail(int orderId, TextView tripFeeTv, TextView tripChargeTv, TextView tripFeeAfterDiscount, TextView vatTv) {
    	final String apiToken = Utils.getUserData(tripFeeTv.getContext(), "apiToken");
    	final ServiceAPI apiServices = ServiceGenerator.createServiceLaravel(ServiceAPI.class, apiToken);
    	Call<JsonElement> call = apiServices.readOrder(orderId);

    	call.enqueue(new TaskCallback(new ResponseListener() {

            @Override
            public void onSuccess(JsonElement responseJsonData) {

            	// A JSON null reply or a fragment that has left its activity leaves the texts
            	// unchanged.
            	if (responseJsonData.isJsonNull() || getActivity() == null)
            		return;

            	JsonObject responseData = responseJsonData.getAsJsonObject();
        		JsonObject receiptData = responseData.getAsJsonObject("data");
        		// The order total and the service price are read without a presence check, while
        		// the vat and vat_fee fields fall back to 0 when absent.
        		float mTotalOrderTotal = receiptData.get("order_total_fee_after_discount").getAsFloat();
        		float mServiceChargeTotal = receiptData.get("service_price").getAsFloat();
        		int mVatPerc = receiptData.has("vat") ? receiptData.get("vat").getAsInt() : 0;
        		float mTotalOrderTotalVat = receiptData.has("vat_fee") ? receiptData.get("vat_fee").getAsFloat() : 0;
        		// Locale.US fixes the formatting of the VAT percent, and %% prints a literal
        		// percent sign.
        		vatTv.setText(String.format(Locale.US, "%s(%d%%) : %s $", getActivity().getString(R.string.tax), mVatPerc, Utils.formatDouble(mTotalOrderTotalVat)));
        		tripFeeTv.setText(String.format("%s : %s $", getActivity().getString(R.string.menu_price), Utils.formatDouble(mTotalOrderTotal)));
    			tripChargeTv.setText(String.format("%s : %s $", getActivity().getString(R.string.service_price), Utils.formatDouble(mServiceChargeTotal)));
    			// Example: a menu price of 10, a service price of 2 and a VAT fee of 1.2 give a
    			// total of 13.2.
    			float totalFeeAfterDiscount = (mTotalOrderTotal + mServiceChargeTotal) + mTotalOrderTotalVat;
    			tripFeeAfterDiscount.setText(String.format("%s $", Utils.formatDouble(totalFeeAfterDiscount)));
            }

            // A failed order request leaves the fee rows empty.
            @Override
            public void onError(String message) {

            }
        }));
    }
	
	/**
	 * Shows a dialog with the summed fee, formatted by priceFormatter, unless the host activity
	 * was opened with the isMenuClick extra set to true.
	 */
	private void endTripPopup(double totalPrice) {
		
		// The flag is read from the host activity's intent, not from the fragment's arguments.
		Intent activityIntent = getActivity().getIntent();
		if (activityIntent != null && activityIntent.getBooleanExtra("isMenuClick", false))
			return;
		
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(getString(R.string.congratulations));
        alertDialog.setMessage("Congratulation! Now you have earned " + Utils.priceFormatter(totalPrice) + "$ . Keep on fighting for better income.");
        // The only button closes the dialog; no other action is taken.
        alertDialog.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
      			}
        });
        alertDialog.show();
  }
	
}
