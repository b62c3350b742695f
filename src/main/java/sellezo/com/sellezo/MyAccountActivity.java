/*
 * Shows the signed-in driver's account screen. Name and phone come from stored user data and the
 * version label from the package manager. For any driver type other than "MOTO_DUB", a remaining
 * balance is fetched from the user-detail API. Every tappable row goes through one click handler
 * that vibrates briefly and dispatches by view id. Logout is two-step: a prebuilt confirmation
 * dialog calls the UserController, which was given this activity, and the callback methods below
 * dismiss the loading indicator, show errors, or wipe stored data and switch to the login screen.
 */
package sellezo.com.sellezo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import sellezo.com.sellezo.api.ResponseListener;
import sellezo.com.sellezo.api.ServiceGenerator;
import sellezo.com.sellezo.api.UserAPI;
import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.callback.TaskCallback;
import sellezo.com.sellezo.controller.UserController;
import sellezo.com.sellezo.services.LocationUpdatesService;
import sellezo.com.sellezo.utils.ButtomNavigationHandler;
import sellezo.com.sellezo.utils.Utils;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener, APIResponseCallback<Object>{

    private Vibrator vibrator;
    private ImageView backIcon;
    private TextView lbLogout;
    private LinearLayout btnTearmService;
    private LinearLayout btnPrivacyPolicy;
    private LinearLayout mChangeLanguage;
    /**
     * Built once in onCreate and reused for every logout tap; its message is set again just before
     * each show.
     */
    private AlertDialog logoutAlert;
    private UserController controller;
    private Utils utils;
    private LinearLayout mShowBalance;
    /**
     * Last balance parsed from the user-detail response. It stays 0.0 until that request succeeds,
     * and also for MOTO_DUB drivers, since the fetch never runs for them. The balance row passes
     * this value on.
     */
    private double remainBalnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_account);
        this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        //Bottom nevigation bar binding
        LinearLayout mHomeView =  findViewById(R.id.btm_nvg_bar_home_btn);
        LinearLayout mMyWalletView =  findViewById(R.id.btm_nvg_bar_mywallet_btn);
        LinearLayout mHelpView =  findViewById(R.id.btm_nvg_bar_help_btn);
        LinearLayout mAccountView =  findViewById(R.id.btm_nvg_bar_account_btn);
        // Wires the shared bottom bar; this screen passes its own account button id and position
        // 3, as the wallet screen does with its button and position 1.
        new ButtomNavigationHandler(this,vibrator,mAccountView.getId(),3,mHomeView,mMyWalletView,mHelpView,mAccountView);
        this.backIcon = findViewById(R.id.layout_account_back_icon);
        TextView userName = findViewById(R.id.layout_account_user_name);
        TextView userPhone = findViewById(R.id.layout_account_user_phone);
        this.lbLogout = findViewById(R.id.layout_account_logout);
        this.btnTearmService = findViewById(R.id.layout_account_tearm_of_service);
        this.btnPrivacyPolicy = findViewById(R.id.layout_account_privacy_policy);
        this.mChangeLanguage = findViewById(R.id.layout_language);
        this.mShowBalance= findViewById(R.id.show_balance);
        TextView mAppVersion = findViewById(R.id.app_version_name_code);
        TextView mBalance = findViewById(R.id.balance);
        String nameStr = Utils.getUserData(this,"firstName")+" "+Utils.getUserData(this,"lastName");
        userName.setText(nameStr);
        String phone = Utils.getUserData(this,"userName");
        userPhone.setText(phone);
        // Only builds the dialog here; lbLogoutActionPerform shows it. OK runs onSignout, and
        // Cancel has no listener, so it only closes the dialog.
        AlertDialog.Builder alertb = new AlertDialog.Builder(this);
        alertb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                onSignout();
            }
        });
        alertb.setNegativeButton("Cancel",null);
        this.logoutAlert = alertb.create();
        this.logoutAlert.setTitle("Logout");
        this.backIcon.setOnClickListener(this);
        this.lbLogout.setOnClickListener(this);
        this.btnTearmService.setOnClickListener(this);
        this.btnPrivacyPolicy.setOnClickListener(this);
        this.mChangeLanguage.setOnClickListener(this);
        this.mShowBalance.setOnClickListener(this);
        this.controller = new UserController(this);
        Utils.initTestingMode(this);
        // This instance is used by onResponse, onError, onFailure and onDestroy, so it must exist
        // before any of those can run.
        this.utils = new Utils();

        PackageInfo pInfo = null;
        // If the package lookup fails, the exception is only printed and the version label keeps
        // its layout text.
        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
            String version = pInfo.versionName;
            mAppVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The balance row and its divider are made visible and loaded only for non-MOTO_DUB
        // drivers; otherwise they keep their layout visibility.
        if(!Utils.getUserData(this,"driver_type").equals("MOTO_DUB")){
            this.mShowBalance.setVisibility(View.VISIBLE);
            this.findViewById(R.id.line).setVisibility(View.VISIBLE);
            loadRemainBalance(mBalance);

        }
    }

    private void onSignout(){
        // Sends the stored user name and password; the outcome comes back through the callback
        // methods further down.
        this.controller.getUserLogout(Utils.getUserData(this,"userName"), Utils.getUserData(this,"userPassword"));
    }

    private void lbLogoutActionPerform(){
        this.logoutAlert.setMessage("You want logout?");
        this.logoutAlert.show();
    }

    private void btnTearmServiceActionPerform(){
        Intent it = new Intent(MyAccountActivity.this, TeamOfServiceActivity.class);
        startActivity(it);
    }

    private void btnPrivacyPolicyActionPerform(){
        Intent it = new Intent(MyAccountActivity.this, PrivacyPolicyActivity.class);
        startActivity(it);
    }

    @Override
    public void onClick(View view) {
        try{
            // Each tap vibrates for 10 ms before dispatch. An exception in any branch is passed to
            // Utils.issueError as a stack trace instead of propagating.
            this.vibrator.vibrate(10);
            if(view.getId() == this.backIcon.getId())
                this.onBackPressed();
            else if(view.getId() == this.lbLogout.getId())
                this.lbLogoutActionPerform();
            else if(view.getId() == this.btnTearmService.getId())
                this.btnTearmServiceActionPerform();
            else if(view.getId() == this.btnPrivacyPolicy.getId())
                this.btnPrivacyPolicyActionPerform();
            else if(view.getId() == this.mChangeLanguage.getId()){
                this.btnChangeLanguageActionPerform();
            }
            else if(view.getId() == this.mShowBalance.getId()){
                Intent intent = new Intent(MyAccountActivity.this,BalanceDetailActivity.class);
                // Sent as a double extra named "balance"; if the fetch has not finished or failed,
                // the detail screen receives 0.0.
                intent.putExtra("balance",remainBalnce);
                startActivity(intent);
            }
        }catch (Exception e){
            Utils.issueError(e.getStackTrace());
        }
    }

    /**
     * Builds a new dialog on each tap. List position 0 (Khmer) sends "kh"; any other position,
     * here only English at 1, sends "en".
     */
    private void btnChangeLanguageActionPerform() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.chooselanguage);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        arrayAdapter.add("Khmer");
        arrayAdapter.add("English");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0)
                    Utils.mKhmerLanguageActionPerformForMyAccount("kh", MyAccountActivity.this);
                else Utils.mKhmerLanguageActionPerformForMyAccount("en", MyAccountActivity.this);
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back always starts MainActivity and finishes this screen rather than simply popping
            // the back stack.
            Intent it = new Intent(MyAccountActivity.this, MainActivity.class);
            startActivity(it);
            finish();
        }catch (Exception e){
            Utils.issueError(e.getStackTrace());
        }
    }

    @Override
    public void onResponse(Object response) {
        // A response only dismisses the loading indicator; the sign-out work happens in onSuccess.
        this.utils.dismissLoading(this);
    }

    @Override
    public void onSuccess(Object result) {
        //Clear user data
        Utils.saveUserData(this,"userName","");
        Utils.saveUserData(this,"userPassword","");
        Utils.saveUserData(this,"name","");
        Utils.saveUserData(this,"lastName","");
        Utils.saveUserData(this,"firstName","");
        Utils.saveUserData(this,"driver_type","");
        Utils.saveUserData(this,"userPhotoUrl","");
        // Sign-out also stops location updates. Calling finish() after opening login keeps back
        // from returning to this account screen.
        Intent intent = new Intent(this, LocationUpdatesService.class);
        stopService(intent);
        Intent it = new Intent(MyAccountActivity.this, LoginActivity.class);
        startActivity(it);
        finish();
    }

    @Override
    public void onError(Object error) {
        // Casts the error to String, so the controller must report errors as strings or this
        // throws ClassCastException.
        utils.showErro(this, (String) error);
    }

    @Override
    public void onFailure(Throwable t) {
        // A failure only dismisses the loading indicator; no message is shown.
        this.utils.dismissLoading(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading indicator still showing when the activity is torn down.
        this.utils.dismissLoading(this);
    }

    /**
     * Requests user details for the stored driverId through the Laravel service, authorised with
     * the stored apiToken. The call is enqueued, so it returns at once and the label is filled
     * later in the listener.
     */
    private void loadRemainBalance(final TextView mRemainBalance){
        String driverId = Utils.getUserData(this,"driverId");
        UserAPI userApi = ServiceGenerator.createServiceLaravel(UserAPI.class,Utils.getUserData(this,"apiToken"));
        userApi.userDetail(driverId).enqueue(new TaskCallback(new ResponseListener(){
            @Override
            public void onSuccess(JsonElement result) {
                if(result != null){
                    // The balance is read from data.user_info.balance as a string, then parsed to
                    // a double.
                    JsonObject jsonObject =  result.getAsJsonObject().getAsJsonObject("data").getAsJsonObject("user_info");
                    String balance = jsonObject.get("balance").getAsString();
                    remainBalnce = Double.valueOf(balance);

                    // For example, a balance of "15000" sets remainBalnce to 15000.0, and the
                    // label reads the remain_balance text followed by the formatted amount and the
                    // riels text in parentheses.
                    mRemainBalance.setText(String.format("%s (%s%s)",getString(R.string.remain_balance),Utils.priceFormatter(remainBalnce),getString(R.string.riels)));
                }
            }

            @Override
            public void onError(String result) {

            }
        }));
    }

}
