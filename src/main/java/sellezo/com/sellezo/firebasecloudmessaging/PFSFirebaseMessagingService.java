/*
 * Receives Firebase Cloud Messaging traffic for the driver app. A refreshed token is stored
 * locally and uploaded, and each data message is routed by which key it carries. Messages with
 * alert_type post a notification, send an in-app broadcast or start LocationUpdatesService.
 * Messages with service_info are parsed as JSON and either open ReceiveMultipleServiceActivity or
 * are broadcast, depending on ON_RECEIVE_STATUS. Messages with data become a tappable
 * notification. generateIntent is the shared step that turns service_info JSON into a typed intent
 * extra, and createChannel runs before each notify call.
 */
package sellezo.com.sellezo.firebasecloudmessaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import sellezo.com.sellezo.LoginActivity;
import sellezo.com.sellezo.MainActivity;
import sellezo.com.sellezo.MyWalletActivity;
import sellezo.com.sellezo.MyWorkActivity;
import sellezo.com.sellezo.R;
import sellezo.com.sellezo.ReceiveMultipleServiceActivity;
import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceAPI;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.model.firebase.NotificationTosEat;
import sellezo.com.sellezo.model.firebase.NotificationTosGo;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.utils.Utils;

public class PFSFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Extra key shared by every intent this service sends; it holds the parsed request model, the
     * alert type string or the menu body, depending on the action.
     */
    public static final String NOTIFICATION_SERVICE_INTENT_KEY = "notification_service";

    /**
     * Broadcast action for ServiceAlreadyGet messages; it carries the same parsed model as a new
     * request.
     */
    public static final String NOTIFICATION_SERVICE_ACCEPT_LATE = "com.sellezo.android.intent.action.NOTIFICATION_SERVICE_ACCEPT_LATE";

    /**
     * The cancel and menu actions carry a plain string under NOTIFICATION_SERVICE_INTENT_KEY
     * rather than a model.
     */
    public static final String NOTIFICATION_SERVICE_CANCEL = "com.sellezo.android.intent.action.NOTIFICATION_SERVICE_CANCEL";

    public static final String NOTIFICATION_UPDATE_MENU = "com.sellezo.android.intent.action.NOTIFICATION_UPDATE_MENU";

    /**
     * Used instead of opening a new activity when ON_RECEIVE_STATUS is true.
     */
    public static final String NOTIFICATION_SERVICE_MULTIPLE_REQUEST_ACTION = "com.sellezo.android.intent.action.NOTIFICATION_SERVICE_MULTIPLE_REQUEST";

    /**
     * Chooses between broadcasting a TOSGO or TOSEAT request and starting
     * ReceiveMultipleServiceActivity. This class only reads it and never writes it. As a static
     * field it is shared across the process and starts as false in each new process.
     */
    public static Boolean ON_RECEIVE_STATUS = false;

    /**
     * One Gson instance, reused for every service_info and data payload this service parses.
     */
    private Gson gson = new Gson();

    @Override
    public void onNewToken(String token) {
        // The token is saved before the upload is attempted, so it is kept even when no driver is
        // stored yet and sendRegistrationToServer sends nothing.
        super.onNewToken(token);
        Log.d("tagToken", "Refreshed token: " + token);
        Utils.saveUserData(this, "notificationTokenId", token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {

        // Both values come from the local user store. Only driverId decides whether the request is
        // sent, and apiToken is passed on exactly as read.
        final String driverId = Utils.getUserData(getApplicationContext(), "driverId");
        final String apiToken = Utils.getUserData(getApplicationContext(), "apiToken");
        if (driverId != null) {
            ServiceAPI serviceAPI = ServiceGenerator.createServiceLaravel(ServiceAPI.class, apiToken);
            HashMap<String, String> params = new HashMap<>();
            params.put("device_token", token);
            // The outcome is only logged, on success and on error alike.
            serviceAPI.updateFirebaseToken(driverId, params).enqueue(new TaskCallback(new ResponseListener() {
                @Override
                public void onSuccess(JsonElement content) {
                    Log.d("result", content.toString());
                }

                @Override
                public void onError(String error) {
                    Log.d("error", error);
                }
            }));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // All routing below reads the data payload only; the notification part of the
        // RemoteMessage is never used.
        Map<String,String> data=remoteMessage.getData();
        Log.d("remoteMessage", data.toString());
        for (String key: data.keySet()) {
            Log.d("keyRemoteMessage: " +key, data.get(key));
        }

        // This runs before any routing, so any incoming message restarts location tracking while
        // LocationUpdatesService has no last location.
        if (LocationUpdatesService.lastHistoryMyLocation == null){
            startService(new Intent(this, LocationUpdatesService.class));
        }

        // alert_type takes priority. A message carrying both alert_type and service_info goes down
        // this branch, and there service_info is read only for ServiceAlreadyGet. An alert type
        // not listed below does nothing.
        if (data.containsKey("alert_type")) {
            String alertType = remoteMessage.getData().get("alert_type");
            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");
            // CANCELLED both shows a notification and broadcasts NOTIFICATION_SERVICE_CANCEL with
            // the alert type. An open screen can therefore react while the user still sees the
            // message in the tray.
            if ("CANCELLED".equals(alertType)) {
                createSimpleNotification(title, body,alertType);
                onClientCancelServiceBroadcast(alertType);
            } else if ("ServiceAlreadyGet".equals(alertType)  && data.containsKey("service_info")) {
                Log.d("serviceInfos", "Service Late");
                onRequestServiceBroadcast(remoteMessage.getData().get("service_info"),NOTIFICATION_SERVICE_ACCEPT_LATE);
            } else if ("WAKEUP".equals(alertType)){
                Intent service = new Intent(this, LocationUpdatesService.class);
                startService(service);
            } else if ("TOPUP".equals(alertType)){
                createSimpleNotification(title, body,alertType);
            } else if ("CANCELLED_ITEM".equals(alertType)) {
                createSimpleNotification(title, body,alertType);
                onMenuUpdate(body);
            }
        }else if (data.containsKey("service_info")) {
            String serviceInfo = data.get("service_info");
            String alertType = gson.fromJson(serviceInfo, JsonObject.class).get("type").getAsString();
            if ("TOSGO".equals(alertType)) {
                // Ride requests are only handled while a driver is logged in
                if (TextUtils.isEmpty(Utils.getUserData(this, "driverId")) || TextUtils.isEmpty(Utils.getUserData(this, "userName")) || TextUtils.isEmpty(Utils.getUserData(this, "userPassword"))) {
                    return;
                }
                Log.d("ON_RECEIVE_STATUS", ON_RECEIVE_STATUS + "");
                // When ON_RECEIVE_STATUS is true, the request reaches the already open receiver as
                // a multiple-request broadcast. Otherwise a fresh ReceiveMultipleServiceActivity
                // is started.
                if (ON_RECEIVE_STATUS) {
                    onRequestServiceBroadcast(remoteMessage.getData().get("service_info"),NOTIFICATION_SERVICE_MULTIPLE_REQUEST_ACTION);
                }else{
                    onStartReceiveServiceActivity(remoteMessage.getData().get("service_info"));
                }
            } else if ("TOSEAT".equals(alertType))  {
                Log.d("ON_RECEIVE_STATUS", ON_RECEIVE_STATUS + "");
                if (ON_RECEIVE_STATUS) {
                    onRequestServiceBroadcast(remoteMessage.getData().get("service_info"),NOTIFICATION_SERVICE_MULTIPLE_REQUEST_ACTION);
                }else{
                    onStartReceiveServiceActivity(remoteMessage.getData().get("service_info"));
                }
            }
        }else if (data.containsKey("data")) {
            String serviceInfo = data.get("data");
            JsonObject result = gson.fromJson(serviceInfo, JsonObject.class);
            sendNotification(result.get("title").getAsString(), result.get("body").getAsString(),result.get("alert_type").getAsString());
        }
    }

    /**
     * Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK also
     * removes the activities already in that task. Parsing or launch failures are printed and
     * reported through Utils.issueError instead of escaping onMessageReceived.
     */
    private void onStartReceiveServiceActivity(String serviceInfo) {
        try {
            Intent intent = new Intent(getApplicationContext(), ReceiveMultipleServiceActivity.class);
            generateIntent(serviceInfo, intent);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
            Utils.issueError(exception.getStackTrace());
            Log.d( "onMessageReceived", "onStartRecieveServiceActivity_Fail");
        }
    }

    /**
     * Carries the same payload as onStartReceiveServiceActivity, but delivers it as a broadcast
     * with the given action. Failures are reported through Utils.issueError only.
     */
    private void onRequestServiceBroadcast(String serviceInfo, String action) {
        try {
            Intent intent = new Intent(action);
            generateIntent(serviceInfo, intent);
            // The request and its customer data stay inside this app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } catch (Exception exception) {
            Utils.issueError(exception.getStackTrace());
        }
    }

    private void onClientCancelServiceBroadcast(final String alertType) {
        sendBroadcast(new Intent(NOTIFICATION_SERVICE_CANCEL).putExtra(NOTIFICATION_SERVICE_INTENT_KEY, alertType));
    }
    private void onMenuUpdate(final String body) {
        sendBroadcast(new Intent(NOTIFICATION_UPDATE_MENU).putExtra(NOTIFICATION_SERVICE_INTENT_KEY, body));
    }
    /**
     * Parses serviceInfo twice: first as a generic JsonObject to read type, then into the model
     * class for that type. For example, {"type":"TOSEAT",…} yields a NotificationTosEat extra and
     * serviceType "TOSEAT". Any other type adds no model extra but still sets serviceType.
     */
    private void generateIntent(String serviceInfo, Intent intent) {
        Log.i("StatusModel__Firebase", serviceInfo);
        String alertType = gson.fromJson(serviceInfo, JsonObject.class).get("type").getAsString();
        if ("TOSGO".equals(alertType)) {
            NotificationTosGo notificationTosGo = gson.fromJson(serviceInfo, NotificationTosGo.class);
            intent.putExtra(NOTIFICATION_SERVICE_INTENT_KEY, notificationTosGo);
        } else if ("TOSEAT".equals(alertType)) {
            NotificationTosEat notificationTosEat = gson.fromJson(serviceInfo, NotificationTosEat.class);
            intent.putExtra(NOTIFICATION_SERVICE_INTENT_KEY, notificationTosEat);
        }
        intent.putExtra("serviceType", alertType);
    }

    /**
     * Builds a notification on channel chhanel01. A tap opens MainActivity for TOPUP and
     * CANCELLED_ITEM and MyWalletActivity for any other status, with the parent activities
     * declared for LoginActivity stacked beneath it.
     */
    private void createSimpleNotification(String title, String message, String status) {
        Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131689472");
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "chhanel01")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setSound(alarmSound)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setAutoCancel(true);
        Intent resultIntent = new Intent(this, MyWalletActivity.class );
        if("TOPUP".equals(status) || "CANCELLED_ITEM".equals(status)) {
            resultIntent = new Intent(this, MainActivity.class );
        }else if("CANCELLED".equals(status)) {
            resultIntent = new Intent(this, MyWalletActivity.class );
        }
        // isCancelService is set for every target activity, including those opened for TOPUP.
        resultIntent.putExtra("isCancelService", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(LoginActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the pending intent for the same target
        // activity and replaces its extras, rather than creating a second one.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(notificationManager, "chhanel01", alarmSound);
        // Both notify calls in this service use id 1, so each new notification replaces the one
        // already shown, whichever channel either was posted on.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Unlike createSimpleNotification, this one uses channel02 and launches its activity directly,
     * with no parent back stack.
     */
    private void sendNotification(String title, String messageBody, String status) {
        // Opens the activity matching the notification status
        Intent intent = new Intent(this, MainActivity.class);
        if ("OFFLINE".equals(status)) {
            intent = new Intent(this, MyWorkActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                0);

        Uri defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131689472");
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "channel02")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(notificationManager, "channel02", defaultSoundUri);
        notificationManager.notify(1, notificationBuilder.build());
    }

    /** Android 8 and later drop notifications whose channel does not exist, and play its sound. */
    private void createChannel(NotificationManager manager, String id, Uri sound) {
        // Channels exist only from Android 8. Re-creating an existing id does not change the sound
        // it already has, so the sound passed here only applies when the channel is first created.
        // Both channels use the app label as their visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            manager.createNotificationChannel(channel);
        }
    }
}
