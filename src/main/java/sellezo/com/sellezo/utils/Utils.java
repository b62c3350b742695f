/*
 * Static helpers used across the app, plus instance-based AlertDialog helpers. Session strings
 * live in one SharedPreferences file whose name isPro picks from the API base URL. saveUserData,
 * getUserData, huaweiDialog and upsertDriver therefore all share one file for a given base URL.
 * upsertDriver merges those stored values with the last recorded location into the Firebase
 * drivers/<id> node, and upsertUserIfNeeded calls it when a snapshot does not have the expected
 * number of children. The query builders write dates through getDate as UTC wall-clock text, which
 * parseString reads back as GMT, and mockUpDriverMove replays fixed coordinates into the same
 * drivers node on a timer.
 */
package sellezo.com.sellezo.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellezo.com.sellezo.R;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.model.firebase.Driver;
import sellezo.com.sellezo.model.firebase.TosLocation;
import sellezo.com.sellezo.model.request.QueryRequestModel;
import sellezo.com.sellezo.services.LocationUpdatesService;

/**
 * Mostly static members, but the dialog methods are instance methods: each instance keeps its own
 * lazily built builders and its own last-created dialog, so show and dismiss calls must go through
 * the same instance.
 */
public class
Utils {
    /**
     * Used by mockUpDriverMove to express its timer delay and period in milliseconds.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;
    /**
     * Keys into the preference file chosen by isPro, written by saveUserData and read by
     * getUserData; upsertDriver reads driverId, driverType, firstName, lastName and phone through
     * these keys.
     */
    public static final String driverId = "driverId";
    public static final String apiToken = "apiToken";
    public static final String firstName = "firstName";
    public static final String lastName = "lastName";
    public static final String name = "name";
    public static final String gender = "gender";
    /**
     * The field named phone holds the key "userName", so the value that upsertDriver sends as
     * phone_number is whatever was stored under that key.
     */
    public static final String phone = "userName";
    public static final String passwrod = "userPassword";
    public static final String notificationTokenId = "notificationTokenId";
    public static final String balance = "balance";
    public static final String id = "id";
    /**
     * Key under which both language methods store the chosen language code in the isPro-chosen
     * file.
     */
    public static final String currentLanuage = "currentLanuage";
    //on line status
    public static Map<String, String> mUserOnlineStatus = new HashMap<>();
    /**
     * Uses the same three keys as mUserOnlineStatus and maps each status to the drawable used as
     * its button background. A status outside "0", "1" and "2" finds no entry, and get returns
     * null.
     */
    public static Map<String, Integer> mUserOnlineStatusBg = new HashMap<>();
    /**
     * Maps server status codes, some of which contain spaces such as "END TRIP", to display text.
     * historyQueryParams counts trips by that same "END TRIP" code.
     */
    public static final Map<String, String> serviceStatus = new HashMap<>();
    public static int intervalRecordLatlng = 5;
    public final static String driverType = "driver_type";
    public static final String vehicleType = "vehicleType";
    public static final long UPDATE_INTERVAL = 20000;

    public static final String minDeposit = "min_deposit";
    public static final String alertTopupBalance = "alert_topup_balance";
    public static final String userPhotoUrl = "userPhotoUrl";

    static {
        // Runs once when the class loads, so all three maps are filled before any method of this
        // class can read them.
        serviceStatus.put("FAILED", "Service Failed");
        serviceStatus.put("REQUESTED", "Client Request Service");
        serviceStatus.put("ACCEPTED", "Driver Accepted");
        serviceStatus.put("ON ARRIVAL", "Driver Arrived");
        serviceStatus.put("START TRIP", "In Progress");
        serviceStatus.put("END TRIP", "Completed");
        serviceStatus.put("CANCELLED", "Canceled");
        mUserOnlineStatus.put("0", "Offline");
        mUserOnlineStatus.put("1", "Online");
        mUserOnlineStatus.put("2", "Busy");
        mUserOnlineStatusBg.put("0", R.drawable.border_coner_btn_offline);
        mUserOnlineStatusBg.put("1", R.drawable.border_coner_btn_accept);
        mUserOnlineStatusBg.put("2", R.drawable.border_coner_btn_busy);
    }

    /**
     * Looks up the label through the package manager using this app's own package name. A
     * NameNotFoundException is logged, and the label falls back to the literal "Unknown".
     */
    private static String getAppLable(Context c) {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = c.getPackageManager();
        try {
            applicationInfo = packageManager.getApplicationInfo(c.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e.getClass().getName(), e.getMessage());
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    /**
     * Huawei device optimizing settings
     *
     * @param context
     */
    @SuppressLint("BatteryLife")
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void huaweiDialog(final Activity context) {
        // A null activity returns before any intent, preference read or dialog.
        if (context == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // One Intent object serves both launches below. The second setAction and setData
            // overwrite the first values only after the first intent has already been passed to
            // startActivity.
            Intent intent = new Intent();
            @SuppressLint("InlinedApi")
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            try {
                // When the app is not yet exempt from battery optimizations, this asks the
                // platform to open the exemption request for this package.
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    context.startActivity(intent);
                }
                // With battery saver on, a second screen for background data restrictions opens,
                // so one call can open both screens. If the first launch throws
                // ActivityNotFoundException, the catch also skips this second launch.
                if (pm.isPowerSaveMode()) {
                    intent.setAction(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    context.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Log.e(e.getClass().getName(), e.getMessage());
            }
        }

        // Uses the same file name rule as saveUserData and getUserData, so the shown-once flag
        // sits beside the session data and is kept apart for the production URL and any other.
        final SharedPreferences sp = context.getApplicationContext().getSharedPreferences(Utils.isPro() ? "Tos-Tov" : "Tos-Tov-Dev", Context.MODE_PRIVATE);
        // The prompt shows only when the manufacturer string matches and the flag is still unset.
        // Only the positive button sets the flag. Dismissing the dialog another way, such as with
        // Back, leaves it false, so the prompt returns on the next call.
        if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER)
                && !sp.getBoolean("HuaweiProtectedApps", false)) {
            new android.support.v7.app.AlertDialog.Builder(context).setTitle(context.getString(R.string.power_saving_mode))
                    .setMessage(context.getString(R.string.to_keep) + " " + getAppLable(context)
                            + " " + context.getString(R.string.power_description))
                    .setPositiveButton(context.getString(R.string.go_app),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    // The flag is stored whatever the shell command does, because
                                    // huaweiProtectedApps swallows its IOException.
                                    huaweiProtectedApps(context);
                                    sp.edit().putBoolean("HuaweiProtectedApps", true).apply();
                                }
                            }).create().show();
        }
    }

    /**
     * Start HuaWei huaweiProtectedApps
     *
     * @param context
     */
    private static void huaweiProtectedApps(Context context) {
        try {
            // Runs the activity manager shell command to open a vendor settings screen directly by
            // its component name.
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // From API 17 the command names the current user by serial number. When
                // getUserSerial fails, it returns an empty string and nothing follows "--user ".
                cmd += " --user " + getUserSerial(context);
            }
            // exec returns a Process that is never waited on, so this call does not block while
            // the screen opens.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    /**
     * Current user's serial number
     *
     * @param context
     * @return
     */
    private static String getUserSerial(Context context) {
        //noinspection ResourceType
        Object userManager = context.getSystemService(Context.USER_SERVICE);
        // Without a user manager there is no serial to look up, and the empty result flows into
        // the shell command.
        if (null == userManager) return "";

        try {
            // Both steps go through reflection. Process.myUserHandle gives the current user's
            // handle, and UserManager.getSerialNumberForUser turns it into a long serial. Passing
            // the class as the receiver works because myUserHandle is static, and invoke ignores
            // the receiver for static methods.
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            // The parameter type is taken from the handle's runtime class, so the lookup matches
            // the UserHandle overload.
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
        }
        // Any reflective failure named in the catch ends here with an empty string instead of an
        // exception.
        return "";
    }

    public static boolean	validCellPhone(String number)
    {
        // The length counts every character, separators included: "012345678" (9 characters)
        // passes this check, while "12345678" (8) fails. A null number throws NullPointerException
        // here.
        if(number.length()<9||number.length()>11)
        {
            return false;
        }
        // After the length check, the whole string must match the platform phone pattern, because
        // matches anchors both ends.
        return android.util.Patterns.PHONE.matcher(number).matches();
    }
    public static void issueError(String error)
    {
        Log.e("Error -> :", error);
    }

    /**
     * Joins each frame's text, each followed by a newline, into one string and logs it as a single
     * error entry through issueError(String).
     */
    public static void	issueError(StackTraceElement[] stackTraceElements)
    {
        StringBuilder builder=new StringBuilder();
        for (StackTraceElement sTE:stackTraceElements) {
            builder.append(sTE.toString());
            builder.append("\n");
        }
        issueError(builder.toString());
    }

    public static void onRequestLocationPermissionAllowed(final Activity context,
                                                          final GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener,
                                                          final GoogleMap mMap)
    {
        // Either fine or coarse location permission is enough. With neither granted, nothing
        // happens and no permission is requested, so the caller must ask first; enabling the
        // my-location layer without a grant throws SecurityException.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            mMap.setMyLocationEnabled(true);
            // The listener is attached only in the granted branch, so it gets no updates while
            // permission is missing.
            mMap.setOnMyLocationChangeListener(onMyLocationChangeListener);
        }
    }

    public static void	clearEditTexts(EditText...editText)
    {
        // A null element among the varargs throws NullPointerException.
        for (EditText lEdittext:editText) {
            lEdittext.setText("");
        }
    }
    public static boolean	validateEdittext(Activity context, EditText...editText)
    {
        // A fresh instance is needed because showErro is an instance method, so its error builder
        // starts empty on every call.
        Utils ultil=new Utils();

        try
        {
            // Checks fields in the order given and stops at the first empty one, so only that
            // field's hint appears in the error and later fields go unchecked.
            for (EditText text:editText) {
                // TextUtils.isEmpty treats null and zero length as empty, so a field holding only
                // spaces passes.
                if (TextUtils.isEmpty(text.getText())) {
                    // For a field without a hint, getHint() returns null and toString() throws,
                    // which lands in the catch below.
                    ultil.showErro(context,"Please Enter : "+text.getHint().toString());
                    return false;
                }
            }
            return true;
        }
        catch (Exception  exception)
        {
            issueError(exception.getStackTrace());
            // If the exception message is null, showErro shows its own default text instead.
            ultil.showErro(context,exception.getLocalizedMessage());
            return false;
        }

    }


    public static void callActionPerform(Context mContext, final String msisdn, int requestCode)
    {
        doCall(mContext, msisdn);
    }

    public static void doCall(Context context, final String msisdn)
    {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is involved. For example, "012" becomes the data URI
        // "tel:012".
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + msisdn));
        context.startActivity(callIntent);
    }


    /**
     * Each builder is created by the first call of its show method, bound to the Activity given
     * then, and reused afterwards. Later calls change only the message, so titles, buttons and
     * listeners keep the values of the first call.
     */
    private AlertDialog.Builder alertSuccess;

    private AlertDialog.Builder alertErrorCallBack;

    private AlertDialog.Builder alertError;

    private AlertDialog.Builder alertOption;

    private AlertDialog.Builder alertLoading;

    /**
     * Holds the dialog most recently created by any show method of this instance. dismissLoading
     * dismisses whatever this holds, which may be a success or error dialog created after the
     * loading one.
     */
    private AlertDialog dialog;

    public void showOptionYesNo(Activity act, String title, String message, String btnOk, DialogInterface.OnClickListener callAction)
    {
        // Title, OK text and callAction are applied only when the builder is first made. Later
        // calls with different values keep the originals and replace only the message.
        if (alertOption == null)
        {
            alertOption = new AlertDialog.Builder(act);
            alertOption.setPositiveButton(btnOk, callAction);
            alertOption.setTitle(title);
            alertOption.setNegativeButton("Cancel", null);
        }
        // A null message shows as empty text.
        alertOption.setMessage(message == null ? "" : message);
        dialog = alertOption.create();
        // For a finishing activity, show is skipped, but the dialog is still created and stored in
        // the dialog field.
        if (!act.isFinishing())
            dialog.show();
    }
    public void showLoading(Activity act)
    {
        if(act == null){
            return;
        }
        try {
            // The loading builder is not cancelable, so the dialog stays up until something
            // dismisses the dialog field.
            if (alertLoading == null)
            {
                alertLoading = new AlertDialog.Builder(act);
                alertLoading.setCancelable(false);
            }
            // A new loading view is inflated on each call and replaces the builder's previous
            // view, so every created dialog holds its own copy.
            LayoutInflater inflater = LayoutInflater.from(act);
            View view = inflater.inflate(R.layout.loading_layout, null, false);
            alertLoading.setView(view);
            dialog = alertLoading.create();
            if (!act.isFinishing()){
                dialog.show();
            }
        } catch (Exception e){
            Log.e(e.getClass().getName(), e.getMessage());
        }
    }

    public void dismissLoading(Activity act)
    {
        if(act == null){
            return;
        }
        // Does nothing when no dialog was ever created on this instance or the activity is
        // finishing.
        if (dialog != null && !act.isFinishing())
            dialog.dismiss();
    }
    public void showSuccess(Activity act,String message)
    {
        if(act == null){
            return;
        }
        // Not cancelable, with a single Close button that only dismisses.
        if (alertSuccess == null)
        {
            alertSuccess = new AlertDialog.Builder(act);
            alertSuccess.setCancelable(false);
            alertSuccess.setTitle("Success");
            alertSuccess.setNegativeButton("Close", null);
        }
        // A null message becomes "Success...".
        alertSuccess.setMessage(message == null ? "Success..." : message);
        dialog = alertSuccess.create();
        if (!act.isFinishing())
            dialog.show();
    }
    public void showErrorCallBack(Activity act,String message, DialogInterface.OnClickListener onClickListener)
    {
        if(act == null){
            return;
        }
        if (alertErrorCallBack == null)
        {
            // The Close listener is captured on the first call only, so later calls passing a
            // different onClickListener still run the first one.
            alertErrorCallBack = new AlertDialog.Builder(act);
            alertErrorCallBack.setCancelable(false);
            alertErrorCallBack.setTitle("Oop!");
            alertErrorCallBack.setNegativeButton("Close",onClickListener);
        }
        alertErrorCallBack.setMessage(message == null ? "Error..." : message);
        dialog = alertErrorCallBack.create();
        if (!act.isFinishing())
            dialog.show();
    }

    public void showErro(Activity act, String message){
        if(act == null){
            return;
        }
        // Shared by validateEdittext. A null message shows "Unexpected problem!".
        if (alertError == null){
            alertError = new AlertDialog.Builder(act);
            alertError.setCancelable(false);
            alertError.setTitle("Oop!");
            alertError.setNegativeButton("Close", null);
        }
        alertError.setMessage(message == null ? "Unexpected problem!" : message);
        dialog = alertError.create();
        if (!act.isFinishing()){
            dialog.show();
        }
    }
    public static String getDeviceId(Context context){
        // Reads the value stored under the ANDROID_ID key through the given context's content
        // resolver.
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as wall-clock time in serverTimeZone. Unparsable text prints a
     * stack trace and yields null, and an unknown zone id makes TimeZone.getTimeZone fall back to
     * GMT.
     */
    private static Date convertDateFromServerToApp(String dateReceivedFromServer, String serverTimeZone) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone(serverTimeZone));
        try {
            return formatter.parse(dateReceivedFromServer);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Server text is read as UTC, so a time of 10:00:00 gives the instant of 10:00 UTC, which
     * shows as 17:00 on a device at +07:00.
     */
    public static Date convertDateFromServerToApp(String dateReceivedFromServer) {
        return convertDateFromServerToApp(dateReceivedFromServer, "UTC");
    }

    public static void initTestingMode(Activity act) {
        // Does nothing when the current layout has no testing_mode view.
        LinearLayout testing = act.findViewById(R.id.testing_mode);

        if (testing != null) {
            // The banner shows for both the dev and staging base URLs, but only staging relabels
            // product_type, so dev keeps the layout's own text. Any other URL hides the banner.
            if (ServiceGenerator.API_BASE_URL.equals(ServiceGenerator.API_BASE_URL_DEV)) {
                testing.setVisibility(View.VISIBLE);
            } else if (ServiceGenerator.API_BASE_URL.equals(ServiceGenerator.API_BASE_URL_STAGING)) {
                testing.setVisibility(View.VISIBLE);
                TextView productType = testing.findViewById(R.id.product_type);
                productType.setText("Staging");
            } else {
                testing.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compresses to JPEG at quality 30 out of 100, then encodes with Base64 NO_WRAP so the text
     * has no line breaks. A null bitmap returns null.
     */
    public static String convertImageToStringForServer(Bitmap bitmap) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bs);
            return Base64.encodeToString(bs.toByteArray(), Base64.NO_WRAP);
        } else {
            return null;
        }
    }




    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    /**
     * Names are IMG_ plus a US-locale timestamp plus "_", and createTempFile then adds a unique
     * part and ".jpg", so two calls within the same second still get distinct files. If the album
     * directory is null, createTempFile uses the default temporary directory. An IOException gives
     * null.
     */
    private static File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        File imageF = null;
        try {
            imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageF;
    }
    private static File getAlbumDir() {
        File storageDir = null;

        // Only mounted external storage yields a directory; otherwise the method returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "Tos Drive");

            if (storageDir != null) {
                // mkdirs returns false both on failure and when the folder already exists, so
                // exists() tells the two apart. Only a folder still missing after the attempt
                // returns null.
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }

        }

        return storageDir;
    }


    /**
     * Subtracts the default zone's offset at this moment (its raw offset, plus its DST savings
     * only while they are in effect), so a formatter in the local zone prints UTC wall-clock
     * time. For example, at +07:00 with no DST savings, 14:00 local prints as 07:00.
     */
    public static String getCurrentDate() {
        long nowMillis = Calendar.getInstance().getTime().getTime();
        int currentOffsetFromUTC = TimeZone.getDefault().getOffset(nowMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return sdf.format(new Date(nowMillis - currentOffsetFromUTC));
    }

    /**
     * Writes the driver's fields into drivers/<driverId> with updateChildren, which changes only
     * the keys in the map and leaves the node's other children as they are. Fields whose stored
     * value is null are left out instead of being written as null.
     */
    public static void upsertDriver(Context context, int workingStatus, double latitude, double longitude) {
        DatabaseReference myRef = Constant.getDatabaseReference();
        String driverId = Utils.getUserData(context, Utils.driverId);
        String driver_type = Utils.getUserData(context, Utils.driverType);
        String driverFirstName = Utils.getUserData(context, Utils.firstName);
        String driverLastName = Utils.getUserData(context, Utils.lastName);
        String driverPhoneNumber = Utils.getUserData(context, Utils.phone);
        Map<String, Object> driverData = new HashMap<>();
        if (driverId != null) {
            driverData.put("id", driverId);
        }
        if (driver_type != null) {
            driverData.put("type", driver_type);
        }
        // Latitude and longitude are chosen separately. Each comes from the service's last
        // recorded location when one exists and that coordinate is non-zero, and from the argument
        // otherwise. Example: a recorded location of (0, 104.9) with arguments (11.5, 105.0)
        // writes lat 11.5 and lng 104.9.
        if (LocationUpdatesService.lastHistoryMyLocation != null && LocationUpdatesService.lastHistoryMyLocation.getLatitude() != 0) {
            Double lat = LocationUpdatesService.lastHistoryMyLocation.getLatitude(); //record by the position history
            driverData.put("lat", lat);
        } else {
            driverData.put("lat", latitude);
        }
        if (LocationUpdatesService.lastHistoryMyLocation != null && LocationUpdatesService.lastHistoryMyLocation.getLongitude() != 0) {
            Double lng = LocationUpdatesService.lastHistoryMyLocation.getLongitude(); //record by the position history
            driverData.put("lng", lng);
        } else {
            driverData.put("lng", longitude);
        }
        // Written as an int; the keys of mUserOnlineStatus are the same values as strings.
        driverData.put("on_line_status", workingStatus);
        // The name is written only when both parts are stored: "A" and "B" give "A B".
        if (driverFirstName != null && driverLastName != null) {
            String driverName = driverFirstName + " " + driverLastName;
            driverData.put("driver_name", driverName);
        }
        if (driverPhoneNumber != null) {
            driverData.put("phone_number", driverPhoneNumber);
        }
        if (Utils.getCurrentDate() != null) {
            // modified_date is UTC wall-clock text produced by getCurrentDate.
            driverData.put("modified_date", Utils.getCurrentDate());
        }
        PackageInfo pInfo;
        try {
            // A package lookup failure or a missing version name leaves app_version out of the
            // update without stopping the write.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            if (version != null) {
                driverData.put("app_version", version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(e.getClass().getName(), e.getMessage());
        }

        // Without a stored, non-empty driverId nothing is written, so calling this before those
        // values are saved drops the update.
        if (driverId != null && !driverId.equals("")) {
            myRef.child("drivers").child(driverId).updateChildren(driverData);
        }
    }

    /**
     * Only a node with exactly nine children counts as complete. Eight or ten both fail, and
     * upsertUserIfNeeded then rewrites the node.
     */
    private static boolean isValidDriver(DataSnapshot snapshot) {
        return snapshot.getChildrenCount() == 9;
    }

    public static String getAppVersion(Activity activity) {
        try {
            // Returns versionName from the package info. It is null when the lookup fails or no
            // version name is set.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(e.getClass().getName(), e.getMessage());
        }
        return null;
    }

    /* Making phone call */
    public static void showAlertYesNoCallAction(final Activity mContext)
    {
        // Works in two steps: first a list of numbers, then a confirm dialog for the chosen one,
        // whose Call button passes the number to callActionPerform to open the dialer.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.choosenumber);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1);
        // The list holds one fixed entry, so which is always 0 in the item click below.
        arrayAdapter.add("023000000");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // The chosen text is captured as final so the inner Call listener can still use it
                // after this list dialog closes.
                final String strName = arrayAdapter.getItem(which);
                AlertDialog.Builder builderInner = new AlertDialog.Builder(
                        mContext);
                builderInner.setMessage(strName);
                builderInner.setTitle(R.string.nubmerchosen);
                builderInner.setPositiveButton(R.string.call,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                Utils.callActionPerform(mContext, strName, MAKE_ACTION_CALL_TYPE);
                            }
                        });
                builderInner.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                // Both dialogs skip show when the activity is finishing.
                if (!mContext.isFinishing())
                    builderInner.show();
            }
        });
        if (!mContext.isFinishing())
            builder.show();
    }
    /*END CALL*/

    public static String priceFormatter (Double price){
        // Groups digits by three with no fraction digits. DecimalFormat rounds half-even by
        // default, so 1234567.5 gives "1,234,568" and 2.5 gives "2". Separators follow the default
        // locale, and a null price reaches format(Object), which throws IllegalArgumentException.
        DecimalFormat format = new DecimalFormat("###,###,###");
        return format.format(price);
    }
    /**
     * Uses the same pattern, rounding and null behaviour as the Double overload.
     */
    public static String priceFormatter (Float price){
        DecimalFormat format = new DecimalFormat("###,###,###");
        return format.format(price);
    }

    public static int dpToPixels(Context context, int dp) {
        Resources r = context.getResources();
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative results. 3
        // dp at density 1.5 is 4.5 + 0.5 = 5.0, giving 5 px; 10 dp at density 2.625 is 26.25 + 0.5
        // = 26.75, giving 26 px.
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Passed as the request code from showAlertYesNoCallAction into callActionPerform.
     */
    public static final int MAKE_ACTION_CALL_TYPE = 123;
    public static final int MAKE_ACTION_CALL_CANCEL_SERVICE = 124;

    public static double roundPrice(double price){
        // Rounds to the nearest hundred, with halves going toward positive infinity. 1250 gives
        // 12.5, rounded to 13, so 1300; 1249 gives 1200; -1250 gives -12.5, rounded to -12, so
        // -1200. Math.round returns a long, so the product is exact before it widens back to
        // double.
        return Math.round(price/100) * 100;
    }

    /**
     * Each animation's end starts the other, so v loops out and in with no end until its animation
     * is cleared or these listeners are replaced. The listeners are set before the first start so
     * the first end is caught.
     */
    public static void scaleView(final View v, final Animation animationOut, final Animation animationIn){
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                v.startAnimation(animationIn);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                v.startAnimation(animationOut);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The loop begins with the out animation.
        v.startAnimation(animationOut);
    }

    public static Date parseString(String date) {
        // A null string returns null. Unparsable text returns the current time rather than null,
        // which differs from convertDateFromServerToApp.
        if (date == null){
            return  null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            // Reads the text as GMT wall-clock time, the same way getDate and getCurrentDate write
            // it, so their output parses back to the original instant, to the second.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            return formatter.parse(date);
        }catch (ParseException e){
            return new Date();
        }
    }

    public static String formatDouble(double value) {
        // At least one integer digit, exactly two fraction digits, no grouping and half-even
        // rounding: 0.5 gives "0.50", 1234.567 gives "1234.57", and 0.125 gives "0.12".
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(value);
    }
    public static String formatDecimal(double value) {
        // Uses the same pattern and gives the same results as formatDouble.
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(value);
    }
    public static String formatInteger(double value) {
        // No fraction digits and half-even rounding: 2.5 gives "2", 3.5 gives "4", and 7.6 gives
        // "8".
        DecimalFormat df = new DecimalFormat("##0");
        return df.format(value);
    }

    public static List<TosLocation> getMockUpData() {
        // Returns a one-element list holding a single fixed coordinate pair.
        List<TosLocation> locations = new ArrayList<>();
        locations.add(new TosLocation(11.5655067, 104.8710367));
        return locations;
    }

    /**
     * Wraps an inflated popup layout with a title, a message and an OK view. The caller's listener
     * is attached to OK once, in the constructor, and is its only click handling.
     */
    public static class PopupAlert {

        private TextView lbTitle;
        private TextView lbMessage;
        private TextView btnOk;
        private View view;

        private String title;
        private String message;
        private View.OnClickListener btnOkCallback;

        public PopupAlert(View view, Context context, View.OnClickListener btnOkCallback, String title, String message) {

            this.btnOkCallback = btnOkCallback;
            this.title = title;
            this.message = message;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the view has no parent and the layout's root layout
            // parameters are not applied.
            this.view = inflater.inflate(R.layout.layout_popup_alert, null);

            lbTitle = this.view.findViewById(R.id.layout_popup_alert_title);
            lbMessage = this.view.findViewById(R.id.layout_popup_alert_message);
            btnOk = this.view.findViewById(R.id.layout_popup_alert_btn_ok);

            lbTitle.setText(this.title);
            lbMessage.setText(this.message);
            btnOk.setOnClickListener(this.btnOkCallback);

        }

        public void setTitle(String title) {
            this.title = title;
            // The stored value changes even when the label is null, which happens only if the
            // layout lacks that id.
            if (lbTitle != null) {
                lbTitle.setText(this.title);
            }
        }

        public void setMessage(String message) {
            this.message = message;
            if (lbMessage != null) {
                lbMessage.setText(this.message);
            }
        }
    }
    ////////////////////////////// MOCK UP ON UPDATE DRIVER PROGRESS//////////////////
    private static int mockUpIndex = 0;




    /**
     * Provides a context whose resources use a chosen locale, built through wrap.
     */
    public static class ContextWrapper extends android.content.ContextWrapper {

        public ContextWrapper(Context base){
            super(base);
        }

        public static ContextWrapper wrap(Context context, Locale newLocale){
            Configuration configuration = context.getResources().getConfiguration();
            // From API 17 the locale goes into the configuration and a new context is made from
            // it, and from API 24 the locale list is set too, including the process-wide default
            // list. Before API 17 the resources' configuration is updated in place instead.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(newLocale);

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                    LocaleList localeList = new LocaleList(newLocale);
                    LocaleList.setDefault(localeList);
                    configuration.setLocales(localeList);

                }
                // The wrapper returned below wraps this new context, not the one passed in.
                context = context.createConfigurationContext(configuration);
            }else{
                Resources resources = context.getResources();
                configuration.locale = newLocale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
            return new ContextWrapper(context);
        }
    }


    public static void mKhmerLanguageActionPerform(String language, Activity activity) {
        // A null language defaults to "kh".
        if(language == null){
            language = "kh";
        }
        // The code is stored twice: under "LANG" in the default preferences and under
        // currentLanuage in the isPro-chosen file, so readers of either file see it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("LANG", language).apply();
        // Changes the locale in place without recreating the activity, so only text loaded or
        // views inflated afterwards use the new language.
        setLangRecreate(language, activity);
        Utils.saveUserData(activity, Utils.currentLanuage, language);
    }
    public static void mKhmerLanguageActionPerformForMyAccount(String language, Activity activity) {
        if(language == null){
            language = "kh";
        }
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("LANG", language).apply();
        // This variant ends by recreating the activity, so all of its text reloads in the new
        // language.
        setLangRecreateForMyAccount(language, activity);
        Utils.saveUserData(activity, Utils.currentLanuage, language);
    }

    private static void setLangRecreate(String lang, Activity mActivity) {
        Locale locale = null;
        Configuration config = mActivity.getResources().getConfiguration();
        // The country is always "US", so "kh" becomes kh_US. The process default locale changes
        // too, which affects later default-locale formatting such as the DecimalFormat calls in
        // this class.
        locale = new Locale(lang, "US");
        Locale.setDefault(locale);
        config.locale = locale;
        mActivity.getResources().updateConfiguration(config, mActivity.getResources().getDisplayMetrics());
    }

    private static void setLangRecreateForMyAccount(String lang, Activity mActivity) {
        Locale locale = null;
        Configuration config = mActivity.getResources().getConfiguration();
        locale = new Locale(lang, "US");
        Locale.setDefault(locale);
        config.locale = locale;
        mActivity.getResources().updateConfiguration(config, mActivity.getResources().getDisplayMetrics());
        mActivity.recreate();
    }

    /**
     * The file name depends on isPro at call time, so the production URL and any other keep
     * separate data. apply updates memory at once and writes to disk in the background.
     */
    public static void saveUserData(final Context context, String key, String value) {
        final SharedPreferences tosLog = context.getSharedPreferences(isPro() ? "Tos-Tov" : "Tos-Tov-Dev", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tosLog.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getUserData(Context context, String key) {
        final SharedPreferences tosLog = context.getSharedPreferences(isPro() ? "Tos-Tov" : "Tos-Tov-Dev", Context.MODE_PRIVATE);
        // Returns null for a key never stored, which upsertDriver checks for before adding each
        // field.
        return tosLog.getString(key, null);
    }

    public static boolean isPro() {
        // True only when the active base URL exactly equals the production URL.
        return ServiceGenerator.API_BASE_URL.equals(ServiceGenerator.API_BASE_URL_PRO);
    }



    //get fake data
    public static ArrayList<TosLocation> getMockUpData2() {
        // Parses a fixed JSON array of twelve latitude and longitude pairs into locations, kept in
        // array order; mockUpDriverMove replays them one per tick.
        ArrayList<TosLocation> positions = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray("[ {\n" +
                    "  \"latitude\" : 11.5485153,\n" +
                    "  \"longitude\" : 104.9135013\n" +
                    "}, {\n" +
                    "  \"latitude\" : 11.550974,\n" +
                    "  \"longitude\" : 104.9210272\n" +
                    "}, {\n" +
                    "  \"latitude\" : 11.5595407,\n" +
                    "  \"longitude\" : 104.9199533\n" +
                    "}, {\n" +
                    "  \"latitude\" : 11.5671046,\n" +
                    "  \"longitude\" : 104.918879\n" +
                    "}, {\n" +
                    "  \"latitude\" : 11.5713918,\n" +
                    "  \"longitude\" : 104.9183038\n" +
                    "}, {\n" +
                    "  \"latitude\" : 11.5735651,\n" +
                    "  \"longitude\" : 104.9169236\n" +
                    "}, {\n" +
                    "  \"latitude\" : 11.5724538,\n" +
                    "  \"longitude\" : 104.9171163\n" +
                    "}, {\n" +
                    "  \"latitude\" : 11.5698263,\n" +
                    "  \"longitude\" : 104.918436\n" +
                    "}, {\n" +
                    "  \"latitude\" : 11.5654202,\n" +
                    "  \"longitude\" : 104.9191426\n" +
                    "}, {\n" +
                    "  \"latitude\" : 11.5576606,\n" +
                    "  \"longitude\" : 104.9198549\n" +
                    "}, {\n" +
                    "  \"latitude\" : 11.5508223,\n" +
                    "  \"longitude\" : 104.9164532\n" +
                    "}, {\n" +
                    "  \"latitude\" : 11.5485294,\n" +
                    "  \"longitude\" : 104.9134891\n" +
                    "} ]\n");
            // On a JSONException the error is logged and the locations parsed so far are returned,
            // so the list can be shorter than the array.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TosLocation position = new TosLocation(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
                positions.add(position);
            }
        } catch (JSONException e) {
            Log.e(e.getClass().getName(), e.getMessage());
        }
        return positions;
    }
    /**
     * readLine drops line breaks and they are not added back, so a body of "a", newline, "b" comes
     * back as "ab". An IOException mid-read returns the text read so far.
     */
    private static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            // InputStreamReader here decodes with the platform default charset, and closing the
            // reader in finally closes the stream too.
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the geocode response, or null when the request fails. Calling this on the main
     * thread throws inside the try block and also returns null. A non-2xx response throws from
     * getInputStream and ends the same way.
     */
    public static String getAddress(double lat, double lng, String key)
    {
        // Coordinates are joined with Double.toString, so 11.5 becomes "11.5". The key is appended
        // as given, without URL encoding.
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat
                + "," + lng + "&key=" + key + "&sensor=true" + "&language=en";
        // replaced by the response, or by null when the request fails
        String result = "[ {\n" +
                "  \"latitude\" : 11.5485153,\n" +
                "  \"longitude\" : 104.9135013\n" +
                "}, {\n" +
                "  \"latitude\" : 11.550974,\n" +
                "  \"longitude\" : 104.9210272\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5595407,\n" +
                "  \"longitude\" : 104.9199533\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5671046,\n" +
                "  \"longitude\" : 104.918879\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5713918,\n" +
                "  \"longitude\" : 104.9183038\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5735651,\n" +
                "  \"longitude\" : 104.9169236\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5724538,\n" +
                "  \"longitude\" : 104.9171163\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5698263,\n" +
                "  \"longitude\" : 104.918436\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5654202,\n" +
                "  \"longitude\" : 104.9191426\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5576606,\n" +
                "  \"longitude\" : 104.9198549\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5508223,\n" +
                "  \"longitude\" : 104.9164532\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5485294,\n" +
                "  \"longitude\" : 104.9134891\n" +
                "} ]";
        HttpURLConnection conn = null;
        try {
            // openConnection sends nothing by itself; getInputStream sends the request and opens
            // the body.
            conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            result = readStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (conn != null) {
                // Disconnects on every path, including failure.
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * False when no network is active or the active one is not connected.
     */
    public static boolean isNetworkAvailable(Activity context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one. The index is static and never reset, so once the list is used up, the next tick
     * cancels the timer, and later calls write nothing and stop at their first tick.
     */
    public static void mockUpDriverMove(final String driverId) {
        // The location list is parsed once per call and captured by the task.
        final DatabaseReference myRef = Constant.getDatabaseReference();
        final List<TosLocation> locations = Utils.getMockUpData2();

        final Handler handler = new Handler();
        final Timer timer = new Timer();
        // The TimerTask runs on the Timer's own thread and only posts to the handler, so every
        // Firebase write and every index change happens on the caller's thread.
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mockUpIndex is static, so calls made at the same time share one index,
                        // and a tick from any of them advances it.
                        if(locations.size()>mockUpIndex){
                            TosLocation loc = locations.get(mockUpIndex);
                            // Latitude and longitude go out as two separate setValue writes, so a
                            // reader can briefly see the new lat together with the old lng.
                            myRef.child("drivers").child(driverId).child("lat").setValue(loc.getLatitude());
                            myRef.child("drivers").child(driverId).child("lng").setValue(loc.getLongitude());
                            Log.d("wait_me", loc.getLatitude() + " : " + loc.getLongitude());
                            mockUpIndex++;
                        } else {
                            // Cancelling stops future ticks. Timer.cancel may be called from
                            // outside the timer thread and lets a task that is already running
                            // finish.
                            timer.cancel();
                        }
                    }
                });
            }
        };

        timer.schedule(doAsynchronousTask, MILLISECONDS_PER_SECOND, 8 * MILLISECONDS_PER_SECOND);//first run after 1000 ms, then every 8000 ms
    }





    public static String getFakeData() {
        // Returns fixed JSON text of seven latitude and longitude pairs without parsing it.
        return "[ {\n" +
                "  \"latitude\" : 11.5406237,\n" +
                "  \"longitude\" : 104.8961871\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5435531,\n" +
                "  \"longitude\" : 104.8899088\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5452429,\n" +
                "  \"longitude\" : 104.8897601\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5460771,\n" +
                "  \"longitude\" : 104.901999\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5474932,\n" +
                "  \"longitude\" : 104.9111003\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5511581,\n" +
                "  \"longitude\" : 104.9222736\n" +
                "}, {\n" +
                "  \"latitude\" : 11.5533142,\n" +
                "  \"longitude\" : 104.9233761\n" +
                "} ]\n";
    }

    /**
     * Two Location objects are built only to call distanceTo, which returns meters. The provider
     * names are just labels.
     */
    public static boolean isInRange(double lat1, double lng1, double lat2, double lng2, Context context) {
        Location l1 = new Location("location1");
        l1.setLatitude(lat1);
        l1.setLongitude(lng1);
        Location l2 = new Location("location2");
        l2.setLatitude(lat2);
        l2.setLongitude(lng2);
        float distance = l2.distanceTo(l1);
        // The stored "second_distance_range" is multiplied by 1000 before comparing with meters,
        // so "1.5" allows up to 1500 m, and a distance exactly at the limit counts as in range. A
        // missing value throws NullPointerException, and a non-numeric one throws
        // NumberFormatException.
        return distance <= Float.valueOf(Utils.getUserData(context, "second_distance_range")) * 1000;
    }

    public static int getWorkingStatus(DataSnapshot dataSnapshot, Activity activity) {
        // getValue maps the node onto Driver. A missing node gives null and a result of 0, the
        // code that mUserOnlineStatus labels "Offline".
        Driver value = dataSnapshot.getValue(Driver.class);
        if (value != null) {
            return value.getOn_line_status();
        }
        return 0;
    }

    /**
     * For an incomplete node this writes fresh data and returns the status just written. A stored
     * "isOnline" that is not an integer throws here.
     */
    public static int upsertUserIfNeeded(DataSnapshot dataSnapshot, Activity activity) {
        if (!isValidDriver(dataSnapshot)) {
            // Without a recorded location these are 0 and 0, and upsertDriver then applies its own
            // preference for non-zero recorded coordinates.
            double lat = LocationUpdatesService.lastHistoryMyLocation != null ? LocationUpdatesService.lastHistoryMyLocation.getLatitude() : 0;
            double lng = LocationUpdatesService.lastHistoryMyLocation != null ? LocationUpdatesService.lastHistoryMyLocation.getLongitude() : 0;
            String isOnline = Utils.getUserData(activity, "isOnline");
            int onlineStatusWhenUserFirstLogin = 0;
            if (isOnline != null) {
                // The stored status, such as "1", is parsed into an int; a missing value leaves 0.
                onlineStatusWhenUserFirstLogin = Integer.valueOf(isOnline);
            }
            Utils.upsertDriver(activity, onlineStatusWhenUserFirstLogin, lat, lng);
            return onlineStatusWhenUserFirstLogin;
        }
        Driver value = dataSnapshot.getValue(Driver.class);
        if (value != null) {
            return value.getOn_line_status();
        }
        return 0;
    }

    public static QueryRequestModel buildFilter(String userId, String serviceType) {
        QueryRequestModel queryRequestModel = new QueryRequestModel();
        QueryRequestModel.Filter filter = new QueryRequestModel.Filter();
        // Sorts newest first by created_date and, with the offset and limit set below, returns at
        // most 50 results starting from offset 0.
        QueryRequestModel.Sort sort = new QueryRequestModel.Sort("created_date", "DESC");
        List<QueryRequestModel.AND> condition = new ArrayList<>();
        condition.add(new QueryRequestModel.AND("driver_id", "=", userId));
        // Any serviceType other than "MOTO_DUB" selects the other type value. A null serviceType
        // throws NullPointerException.
        if (serviceType.equals("MOTO_DUB")) {
            condition.add(new QueryRequestModel.AND("type", "=", "TOSEAT"));
        }else{
            condition.add(new QueryRequestModel.AND("type", "=", "TOSGO"));
        }
        // Moves the calendar to local midnight on day 1 of the current month. clear marks the
        // minute, second and millisecond fields as unset, and unset time fields count as zero when
        // the time is recomputed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.DATE, 1);
        Date firstDayOfMonth  = calendar.getTime();
        // getDate turns that local midnight into UTC wall-clock text: at +07:00, local 00:00 on
        // day 1 prints as 17:00 on the previous day.
        condition.add(new QueryRequestModel.AND("created_date", ">=",getDate(firstDayOfMonth.getTime())));
        filter.setAND(condition);
        queryRequestModel.setOffset(0);
        queryRequestModel.setLimit(50);
        queryRequestModel.setSort(sort);
        queryRequestModel.setFilter(filter);
        return queryRequestModel;
    }

    /**
     * to sets the upper bound and from the lower bound, both inclusive, even though to comes first
     * among the parameters; getDate writes both as UTC wall-clock text.
     */
    public static QueryRequestModel historyQueryParams(String driverId, String vehicleType, long to, long from) {
        QueryRequestModel queryRequestModel = new QueryRequestModel();
        QueryRequestModel.Filter filter = new QueryRequestModel.Filter();
        List<QueryRequestModel.AND> condition = new ArrayList<>();
        condition.add(new QueryRequestModel.AND("driver_id", "=", driverId));
        condition.add(new QueryRequestModel.AND("created_date", "<=", getDate(to)));
        condition.add(new QueryRequestModel.AND("created_date", ">=", getDate(from)));
        filter.setAND(condition);
        queryRequestModel.setFilter(filter);

        //for count
        QueryRequestModel.Count count = new QueryRequestModel.Count();
        // The count conditions hold the driver and the "END TRIP" status but no created_date
        // bounds.
        List<QueryRequestModel.AND> conditionCount = new ArrayList<>();
        conditionCount.add(new QueryRequestModel.AND("driver_id", "=", driverId));
        conditionCount.add(new QueryRequestModel.AND("status", "=", "END TRIP"));
        count.setAND(conditionCount);
        queryRequestModel.setCount(count);
        return queryRequestModel;
    }

    public static QueryRequestModel topUpQueryParams(String driverId, String vehicleType, long to, long from) {
        QueryRequestModel queryRequestModel = new QueryRequestModel();
        QueryRequestModel.Filter filter = new QueryRequestModel.Filter();
        List<QueryRequestModel.AND> condition = new ArrayList<>();
        condition.add(new QueryRequestModel.AND("driver_id", "=", driverId));
        // This filter uses created_at instead of created_date, and the driver id is also set
        // directly on the model below.
        condition.add(new QueryRequestModel.AND("created_at", "<=", getDate(to)));
        condition.add(new QueryRequestModel.AND("created_at", ">=", getDate(from)));
        filter.setAND(condition);
        queryRequestModel.setFilter(filter);
        queryRequestModel.setDriverId(driverId);
        return queryRequestModel;
    }

    /**
     * Subtracts the default zone's offset at the given instant, then formats in the default zone,
     * giving UTC wall-clock text. Because the offset is taken at that instant, a date inside
     * summer time uses the summer offset.
     */
    private static String getDate(long milliSeconds) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        int currentOffsetFromUTC = TimeZone.getDefault().getOffset(milliSeconds);
        calendar.setTimeInMillis(milliSeconds - currentOffsetFromUTC);
        return formatter.format(calendar.getTime());
    }

    public static void alertMessage(String title, String message, Activity mActivity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        if (title != null) {
            dialog.setTitle(title);
        }
        // The title is skipped when null, and OK has no listener, so it only closes the dialog.
        dialog.setMessage(message);
        dialog.setPositiveButton(mActivity.getString(android.R.string.ok), null);
        dialog.show();
    }

    /**
     * A successful lookup means the package is installed, and NameNotFoundException means it is
     * not.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_locaction_updates";

    /**
     * Returns true if requesting location updates, otherwise returns false.
     *
     * @param context The {@link Context}.
     */
    public static boolean requestingLocationUpdates(Context context){
        // Reads the default preferences file, not the isPro-chosen one, and gives false if the
        // flag was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    /**
     * Stores the location updates state in SharedPreferences.
     * @param requestingLocationUpdates The location updates state.
     */
    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates){
        // Writes the same default-preferences key that requestingLocationUpdates reads.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                .apply();
    }

    /**
     * Returns the {@code location} object as a human readable string.
     * @param location  The {@link Location}.
     */
    public static String getLocationText(Location location) {
        return location == null ? "Unknown location"
                : "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
    }

    public static String getLocationTitle(Context context) {
        // Fills the location_updated string with the current date and time in the default locale's
        // default style.
        return context.getString(R.string.location_updated,
                DateFormat.getDateTimeInstance().format(new Date()));
    }

    /**
     * static synchronized locks on the Utils class, so calls run one at a time. The token is read
     * from the isPro-chosen file and is null if none was stored.
     */
    public static synchronized String getFCMDeviceToken(final Activity activity) {
        return Utils.getUserData(activity, Utils.notificationTokenId);
    }

}
