/*
 * Shows the driver's home screen: profile details from stored user data, a bottom navigation bar,
 * and a profile photo that can be replaced from the camera or the gallery. Tapping the photo opens
 * a popup whose buttons start ViewImageActivity for a result. onActivityResult then downsizes,
 * rotates and encodes the returned file and passes it to ServiceController, and onSuccess shows
 * and stores the new photo URL. onCreate also starts a version check when online, a delayed lookup
 * that reopens an unfinished trip, a news request that may show a self-closing dialog, and a
 * config request.
 */
package sellezo.com.sellezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.controller.ServiceController;
import sellezo.com.sellezo.fragment.MyWalletCompleteFragment;
import sellezo.com.sellezo.model.request.UploadImageRequestModel;
import sellezo.com.sellezo.model.response.DownloadImageResponseModel;
import sellezo.com.sellezo.model.response.ServiceModel;
import sellezo.com.sellezo.utils.ButtomNavigationHandler;
import sellezo.com.sellezo.utils.Connection;
import sellezo.com.sellezo.utils.DataUtil;
import sellezo.com.sellezo.utils.GetNewVersion;
import sellezo.com.sellezo.utils.Utils;

/**
 * Of the APIResponseCallback methods, only onSuccess does anything. It reacts only to a
 * DownloadImageResponseModel.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, APIResponseCallback {
    /**
     * These values are sent to ViewImageActivity as the "ACTION" extra, so that screen knows
     * whether to use the camera or the gallery.
     */
    public static final String ACTION_CAMERA = "action-camera";
    public static final String ACTION_GALLERY = "action-gallery";
    /**
     * Sent with startActivityForResult in actionProfilePic. onActivityResult acts only on a result
     * that carries this code.
     */
    public static final int REQUEST_CODE_UPDATE_PIC = 1;
    private LinearLayout contianer;
    private LinearLayout btnGalary, btnCamera;
    private TextView btnPopupCancel;
    private ImageView imgStartWork, userImage;
    private PopupWindow popUpWindow;
    private GetNewVersion getVersionTask;
    private ServiceController mServiceController;
    private Vibrator vibrator;
    private UploadImageRequestModel mUploadImageRequestModel;
    private DownloadImageResponseModel mDownloadImageResponseModel;
    /**
     * This flag is static, so it outlives the activity for the rest of the process. Once the
     * driver presses Close on the news dialog, later MainActivity instances skip the dialog. When
     * the one-minute timer closes the dialog instead, the flag stays true and the news shows again
     * next time.
     */
    private static boolean isAlertInfo = true;
    /**
     * The shown news dialog and the timer that closes it; onDestroy ends both.
     */
    private Dialog newsDialog;
    private Timer newsTimer;

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Utils.huaweiDialog(this);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        LinearLayout btmNavigationBarHome = findViewById(R.id.btm_nvg_bar_home_btn);
        LinearLayout btmNavigationBarWallet = findViewById(R.id.btm_nvg_bar_mywallet_btn);
        LinearLayout btmNavigationBarHelp = findViewById(R.id.btm_nvg_bar_help_btn);
        LinearLayout btmNavigationBarAcc = findViewById(R.id.btm_nvg_bar_account_btn);
        new ButtomNavigationHandler(this, vibrator, btmNavigationBarHome.getId(), 0, btmNavigationBarHome,
                btmNavigationBarWallet, btmNavigationBarHelp, btmNavigationBarAcc);

        userImage = findViewById(R.id.main_layout_user_icon);
        imgStartWork = findViewById(R.id.main_layout_img_start_work);
        contianer = findViewById(R.id.layout_main_container);


        TextView userName = findViewById(R.id.main_layout_user_name);
        TextView userPhone = findViewById(R.id.main_layout_user_phone);
        TextView userType = findViewById(R.id.main_layout_user_type);

        // This builds "driverId | firstName lastName" from stored user data, with a single space
        // between the two names.
        userName.setText(String.format("%s | %s %s", Utils.getUserData(this, "driverId"),
                Utils.getUserData(this, "firstName"),
                Utils.getUserData(this, "lastName")));
        userPhone.setText(Utils.getUserData(this, "userName"));

        String vehicleType = Utils.getUserData(this, "driver_type");
        // The stored driver_type code is mapped to a display label. Any value not listed,
        // including null, falls through to "Moto Dub". For example, "TAXI_SUV" shows "Taxi SUV".
        userType.setText("TUK_TUK_IN".equals(vehicleType) ? "Tuk Tuk Rickshaw" :
                "TUK TUK".equals(vehicleType) ? "Tuk Tuk Khmer" :
                        "TAXI".equals(vehicleType) ? "Taxi Classic" :
                                "TAXI_SUV".equals(vehicleType) ? "Taxi SUV" :
                                        "Moto Dub");

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.layout_select_image_and_capture, null, false);

        btnPopupCancel = popUpView.findViewById(R.id.layout_choose_image_cancel);
        btnGalary = popUpView.findViewById(R.id.layout_choose_image_galaray);
        btnCamera = popUpView.findViewById(R.id.layout_choose_image_camera);
        // The popup fills the whole window and is focusable, so it takes input until it is
        // dismissed. onClick shows it centred over the main container.
        popUpWindow = new PopupWindow(popUpView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        userImage.setOnClickListener(this);
        btnPopupCancel.setOnClickListener(this);
        btnGalary.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        imgStartWork.setOnClickListener(this);
        Utils.initTestingMode(this);

        mServiceController = new ServiceController(this);
        mUploadImageRequestModel = new UploadImageRequestModel();
        mDownloadImageResponseModel = new DownloadImageResponseModel();
        String userImageUrl = Utils.getUserData(this, "userPhotoUrl");
        // With no stored photo URL, the layout's default image stays. With a URL that fails to
        // load, the account-circle drawable is shown.
        if (!TextUtils.isEmpty(userImageUrl)) {
            Picasso.get().load(userImageUrl)
                    .error(R.drawable.ic_account_circle_black_36dp)
                    .into(userImage);
        }

        // The version check runs only when online. onDestroy cancels it if it was started.
        if (Connection.isNetworkConnected(this)) {
            // The task is kept in a field so onDestroy can cancel it with interruption.
            getVersionTask = new GetNewVersion(this);
            getVersionTask.execute();
        }

        // check incomingService
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs two seconds after onCreate, on the thread that created the Handler. It
                // asks the server for the transaction history filtered by driver id and vehicle
                // type.
                String driverId = Utils.getUserData(MainActivity.this, "driverId");
                String vehicleType = Utils.getUserData(MainActivity.this, "vehicleType");
                ServiceAPI service = ServiceGenerator.createServiceLaravel(ServiceAPI.class,
                        Utils.getUserData(MainActivity.this, "apiToken"));

                Call<JsonElement> call = service.getTransactionHistory(Utils.buildFilter(driverId, vehicleType));
                call.enqueue(new TaskCallback(new ResponseListener() {
                    @Override
                    public void onSuccess(JsonElement response) {
                        List<ServiceModel> serviceModels = new ArrayList<>();
                        // A response that is not a JSON object is ignored. Each element of its
                        // "data" array is turned into a ServiceModel with Gson.
                        if (response instanceof JsonObject) {
                            JsonArray jsonArray = ((JsonObject) response).getAsJsonArray("data");
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonElement orderElement = jsonArray.get(i);
                                ServiceModel order = new Gson().fromJson(orderElement, ServiceModel.class);
                                serviceModels.add(order);
                            }
                            // An empty history leaves the driver on this screen.
                            if (serviceModels.size() < 1)
                                return;
                            ServiceModel mInfo = serviceModels.get(0);
                            // Only the first entry is checked. If its status is CANCELLED, END
                            // TRIP or FAILED, there is no trip to resume and the screen does
                            // nothing.
                            if (mInfo.getStatus().equals("CANCELLED")
                                    || mInfo.getStatus().equals("END TRIP")
                                    || mInfo.getStatus().equals("FAILED")) {
                                return;
                            }

                            // The lookup table depends on the type. "TOSEAT" uses
                            // motoDobMapActivity and any other type uses tuktukMapActivity. In
                            // both cases the status picks the screen. For example, type TOSEAT
                            // with status S opens motoDobMapActivity.get(S).
                            Class actitivty = mInfo.getType().equals("TOSEAT") ? MyWalletCompleteFragment.motoDobMapActivity.get(mInfo.getStatus())
                                    : MyWalletCompleteFragment.tuktukMapActivity.get(mInfo.getStatus());
                            Intent i = new Intent(MainActivity.this, actitivty);
                            // The target screen gets the service id so it can load that trip.
                            i.putExtra("serviceId", mInfo.getId());
                            startActivity(i);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                }));
            }
        }, 2000);
        // Both requests are queued at once and do not wait for each other or for the delayed
        // history check.
        alertInfos();
        readConfig();
    }

    /**
     * The activity is finished after starting MyWorkActivity, so Back from there does not come
     * back to this screen.
     */
    private void imgStartWorkActionPerform() {
        Intent intent = new Intent(this, MyWorkActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        try {
            // A 10 ms vibration gives tap feedback before the click is dispatched by view id.
            vibrator.vibrate(10);
            if (v.getId() == userImage.getId()) {
                popUpWindow.showAtLocation(contianer, Gravity.CENTER, 0, 0);
            } else if (v.getId() == btnPopupCancel.getId()) {
                popUpWindow.dismiss();
            } else if (v.getId() == btnGalary.getId()) {
                // The popup closes right after the image screen is launched, and the result
                // returns to onActivityResult.
                actionProfilePic(ACTION_GALLERY);
                popUpWindow.dismiss();
            } else if (v.getId() == btnCamera.getId()) {
                actionProfilePic(ACTION_CAMERA);
                popUpWindow.dismiss();
            } else if (v.getId() == imgStartWork.getId())
                imgStartWorkActionPerform();
        } catch (Exception e) {
            // Any exception in a click handler, such as from the vibrator or the popup, is
            // reported through Utils.issueError instead of crashing.
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity acts only on a successful result for the photo request code. Cancelled or
        // other results are ignored.
        if (requestCode == REQUEST_CODE_UPDATE_PIC && resultCode == Activity.RESULT_OK) {
            String filePath = data.getStringExtra(ViewImageActivity.IMAGE_PATH);
            // The file is decoded at roughly the profile view's size and upright, then encoded to
            // a string for upload. The upload also sends the stored user name and password.
            Bitmap bitmap = compressBitmap(filePath);
            String mBase64String = Utils.convertImageToStringForServer(bitmap);
            mUploadImageRequestModel.setBase64(mBase64String);
            mServiceController.getUpdloadImageProfile(mUploadImageRequestModel,
                    Utils.getUserData(this, "userName"),
                    Utils.getUserData(this, "userPassword"));
        }
    }

    @Override
    public void onResponse(Object response) {

    }

    @Override
    public void onSuccess(Object response) {
        // The returned model holds the new photo URL. It is displayed at once and saved, so the
        // next onCreate loads it from the saved value.
        if (response instanceof DownloadImageResponseModel) {
            mDownloadImageResponseModel = (DownloadImageResponseModel) response;
            Picasso.get().load(mDownloadImageResponseModel.getData()).into(userImage);
            Utils.saveUserData(this, "userPhotoUrl", mDownloadImageResponseModel.getData());
        }
    }

    @Override
    public void onFailure(Throwable t) {

    }

    @Override
    public void onError(Object error) {

    }

    /**
     * Opens the image screen for the given camera or gallery action.
     */
    private void actionProfilePic(String action) {
        // A null action starts nothing.
        if (action != null) {
            Intent i = new Intent(this, ViewImageActivity.class);
            i.putExtra("ACTION", action);
            startActivityForResult(i, REQUEST_CODE_UPDATE_PIC);
        }
    }

    private Bitmap compressBitmap(String path) {

        Bitmap photoBitmap = null;
        // The target is the on-screen size of the profile view. Before layout both values are 0,
        // and then the scale factor below stays 1 and the full image is decoded.
        int targetW = userImage.getWidth();
        int targetH = userImage.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This first pass reads only the image's width and height into bmOptions, without
        // allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        if ((targetW > 0) && (targetH > 0)) {
            // The factor is the smaller of the two ratios, so the decoded image stays at least as
            // large as the view along one side. For a 4000×3000 photo and a 200×200 view it is
            // min(20, 15) = 15. A photo smaller than the view gives 0, which the decoder treats as
            // 1.
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // The second pass decodes the pixels, keeping about one of every inSampleSize pixels per
        // side.
        bmOptions.inSampleSize = scaleFactor;
        photoBitmap = BitmapFactory.decodeFile(path, bmOptions);

        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();

            // The EXIF orientation tag is turned into a rotation. Any other value, including
            // undefined, leaves the matrix as identity, so createBitmap returns an unrotated copy.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            /** Rotating Bitmap */
            photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
                    photoBitmap.getHeight(), matrix, true);
        } catch (IOException exception) {
            // If EXIF cannot be read, the error is printed and the scaled bitmap is returned
            // without rotation.
            exception.printStackTrace();
        } catch (Exception exception) {
            // Other failures, such as a decode that returned null, are logged. photoBitmap keeps
            // whatever value it had before the failure.
            Log.e(exception.getClass().getName(), exception.getMessage());
        }

        return photoBitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The version task exists only if the device was online in onCreate.
        if (getVersionTask != null) {
            getVersionTask.cancel(true);
        }
        // newsTimer and newsDialog are assigned together in alertInfos, so a non-null timer means
        // there is a dialog to dismiss.
        if (newsTimer != null) {
            newsTimer.cancel();
            newsDialog.dismiss();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language code becomes the locale of the wrapped base context. This happens
        // before onCreate, so every string resource in this activity resolves in the chosen
        // language.
        String currentLanuage = Utils.getUserData(newBase, "currentLanuage");
        Locale newLocale = new Locale(currentLanuage);
        Context context = Utils.ContextWrapper.wrap(newBase, newLocale);
        super.attachBaseContext(context);
    }

    private void alertInfos() {
        final ServiceAPI service = ServiceGenerator.createServiceLaravel(ServiceAPI.class,
                Utils.getUserData(this, "apiToken"));


        Call<JsonElement> call = service.drivernews();
        call.enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement response) {
                // The response is expected to be an object with a boolean "success" and a "data"
                // entry.
                Boolean success = response.getAsJsonObject().get("success").getAsBoolean();
                JsonElement jsonContent = response.getAsJsonObject().get("data");
                // A JSON null in "data" means there is no news, and no dialog is shown.
                if (jsonContent.isJsonNull())
                    return;
                String contentInfos = jsonContent.getAsJsonObject().get("post_content").getAsString();
                // The post's "guid" field is loaded as the image URL. A globe placeholder shows
                // until the image arrives.
                String linkImageInfos = response.getAsJsonObject().getAsJsonObject("data").get("guid").getAsString();

                // The dialog appears only when the server reports success and the driver has not
                // closed the news earlier in this process.
                if (success && isAlertInfo) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setTitle(getString(R.string.information));
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View myView = inflater.inflate(R.layout.activity_main_custom_alert, null, false);
                    alertDialog.setView(myView);
                    final ImageView imagePost = myView.findViewById(R.id.main_image_view_custom_alert);
                    Picasso.get().load(linkImageInfos).placeholder(R.drawable.ic_language_white_48dp).into(imagePost);
                    TextView contentPost = myView.findViewById(R.id.main_text_view_custom_alert);
                    contentPost.setText(contentInfos);
                    alertDialog.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only this manual close turns off the news for later screens.
                            isAlertInfo = false;
                        }
                    });

                    // The shown dialog is kept in a field so onDestroy can close it.
                    final Dialog dialog = newsDialog = alertDialog.show();
                    // close the shown dialog automatically after one minute
                    final Timer timer = newsTimer = new Timer();
                    // After 60000 ms, or one minute, the task closes the dialog and cancels its
                    // own timer, so the timer thread ends.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            timer.cancel();
                        }
                    }, 60000);
                }


            }

            @Override
            public void onError(String errorMsg) {
                android.util.Log.d("error", errorMsg);
            }
        }));
    }


    private void readConfig() {
        final ServiceAPI service = ServiceGenerator.createServiceLaravel(ServiceAPI.class,
                Utils.getUserData(this, "apiToken"));

        Call<JsonElement> call = service.readConfig();
        call.enqueue(new TaskCallback(new ResponseListener() {
            @Override
            public void onSuccess(JsonElement response) {
                // The response is cast to JsonObject and handed to DataUtil.readConfig with this
                // activity as the context.
                JsonObject jsonObject = (JsonObject) response;
                DataUtil.readConfig(jsonObject, MainActivity.this);
            }

            @Override
            public void onError(String errorMsg) {
                Log.e("onError", errorMsg);
            }
        }));
    }
}
