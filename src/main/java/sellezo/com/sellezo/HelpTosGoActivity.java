/*
 * Collects a customer-care message and sends it to the server, and also offers a phone call to
 * support. The name and phone fields are prefilled from stored user data. The submit button runs
 * submitReportActionPerform, which validates the fields, shows a loading overlay and calls
 * ServiceController, whose results come back through onResponse, onSuccess, onError and onFailure.
 * The call label opens a yes/no dialog whose click handler asks for the call permission with
 * PERMISSION_KEY. If that permission is granted, onRequestPermissionsResult dials the support
 * number.
 */
package sellezo.com.sellezo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.pavlospt.CircleView;

import sellezo.com.sellezo.callback.APIResponseCallback;
import sellezo.com.sellezo.controller.ServiceController;
import sellezo.com.sellezo.model.request.CustomerCareRequestModel;
import sellezo.com.sellezo.utils.Utils;

public class HelpTosGoActivity extends BaseActivity implements View.OnClickListener,APIResponseCallback,DialogInterface.OnClickListener {

    // variable to hold service controller
    private ServiceController mServiceController ;

    /**
     * Created once in onCreate and reused for every submission, with its type and description
     * overwritten each time.
     */
    private CustomerCareRequestModel mCustomerCareRequestModel ;

    // back icon imageview
    private ImageView backIcon ;

    // input user's name
    private EditText inputName ;

    // input user's phone number
    private EditText inputPhone ;

    // input feedback detail
    private EditText inputDetail ;

    // phone call label
    private TextView lbCall ;

    // submit report button
    private CircleView circleView ;

    // initiate utility class
    private Utils utils ;

    // vibrator for click feedback
    private Vibrator vibrator ;

    // request code for the phone call permission
    private static final int PERMISSION_KEY = 123 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            // Any exception during setup is reported to issueError and swallowed, so the screen
            // can stay open with some views or listeners unset.
            super.onCreate(savedInstanceState);

            setContentView(R.layout.layout_help_tos_go);

            mServiceController = new ServiceController(this);

            mCustomerCareRequestModel = new CustomerCareRequestModel();

            vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);

            backIcon = findViewById(R.id.layout_help_tosgo_back_icon);
            inputName = findViewById(R.id.layout_help_tosgo_name);
            inputPhone = findViewById(R.id.layout_help_phone);
            inputDetail = findViewById(R.id.layout_help_tosgo_detail);

            lbCall = findViewById(R.id.layout_help_tosgo_lbcall);

            circleView = findViewById(R.id.layout_help_tosgo_submit);

            backIcon.setOnClickListener(this);
            lbCall.setOnClickListener(this);
            circleView.setOnClickListener(this);

            // initiate utility class
            utils = new Utils();

            Utils.initTestingMode(this);

            // The name is stored first and last name joined by one space, and the phone is the
            // stored userName, the same login later sent with the request.
            inputName.setText(Utils.getUserData(this,"firstName") + " " + Utils.getUserData(this,"lastName"));
            inputPhone.setText(Utils.getUserData(this,"userName"));
        }
        catch (Exception e)
        {
            Utils.issueError(e.getStackTrace());
        }
        // This listener is set after the try block, so its catch does not cover it.
        findViewById(R.id.user_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HelpTosGoActivity.this,UserGuideActivity.class));
            }
        });
    }

    /**
     *
     * @method submitReportActionPerform
     * @description submit customer care request with current logging in information and user detail information
     *
     * */
    private void submitReportActionPerform()
    {
        // Checks run in the order name, phone, detail, and the first failure shows its message and
        // returns, so the loading overlay is only shown once all three pass.
        if(TextUtils.isEmpty(inputName.getText().toString()))
        {
            utils.showErro(this,getString(R.string.namenotblank));
            return;
        }

        if(!Utils.validCellPhone(inputPhone.getText().toString()))
        {
            utils.showErro(this,getString(R.string.invalidphonenum));
            return;
        }

        if(TextUtils.isEmpty(inputDetail.getText().toString()))
        {
            utils.showErro(this,getString(R.string.leaveuscomment));
            return;
        }

        // The overlay stays up until onResponse, onFailure or onDestroy dismisses it.
        utils.showLoading(this);

        // Only the type and the detail text go on the model; the name and phone fields gate
        // submission but are not put on it.
        mCustomerCareRequestModel.setType(1);
        mCustomerCareRequestModel.setDescription(inputDetail.getText().toString());

        // The credentials come from stored user data, not from the form fields.
        mServiceController.custormerCare(mCustomerCareRequestModel,Utils.getUserData(this,"userName"),Utils.getUserData(this,"userPassword"));
    }

    @Override
    public void onClick(View v) {
        try
        {
            // Every click vibrates for 10 ms before the view id is compared against the three
            // wired views.
            vibrator.vibrate(10);
            if(v.getId() == backIcon.getId())
            { onBackPressed(); }
            else if(v.getId() == circleView.getId())
            {
                submitReportActionPerform();
            }
            else if(v.getId() == lbCall.getId())
            {
                Utils.showAlertYesNoCallAction(this);
            }
        }
        catch (Exception e)
        { Utils.issueError(e.getStackTrace()); }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResponse(Object response) {

        utils.dismissLoading(this);
    }

    @Override
    public void onSuccess(Object response) {
        utils.showSuccess(this,getString(R.string.feedbacksent));

        // All three fields are cleared, including the prefilled name and phone, so another
        // submission needs them typed again.
        Utils.clearEditTexts(inputName,inputPhone,inputDetail);
    }

    @Override
    public void onError(Object error) {
        // The error is cast to String, so a non-String error object would throw ClassCastException
        // here.
        utils.showErro(this, (String) error);
    }

    @Override
    public void onFailure(Throwable error) {
        utils.dismissLoading(this);
    }

    /**
     *
     *@method onRequestPermissionsResult
     *@description listener on result of  permission request
     *
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case PERMISSION_KEY:
                // An empty result array, as from a cancelled request, or a denial makes no call.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Utils.doCall(this,getString(R.string.phone_number_support));
                }
                break;
            default: break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The which argument is ignored, so any button routed to this listener dismisses the
        // dialog and continues to the call.
        dialog.dismiss();

        // Passing PERMISSION_KEY makes the permission result arrive in onRequestPermissionsResult
        // under the code it checks.
        Utils.callActionPerform(this,getString(R.string.phone_number_support), PERMISSION_KEY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the overlay from outliving the activity if it closes while a
        // request is pending.
        utils.dismissLoading(this);
    }
}
