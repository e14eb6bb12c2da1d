/*
 * Shows the permissions not yet granted and asks for them through BBPermissionRequestManager; the
 * outcome goes back to the caller as an activity result. Whether the user granted them is not part
 * of that result: a caller that needs to know checks again.
 */
package com.ralbetec.jalnoren;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalnoren.managers.PermissionManager;
import com.jalnoren.utils.PermissionUtils;
import com.ralbetec.jalnoren.baseservice.BBPermissionRequestManager;
import com.ralbetec.jalnoren.selfcare.R;

import java.util.List;

/**
 * The permission prompt: OK asks the system for the denied permissions and, once they are
 * answered, gives RESULT_OK; Cancel or Back gives RESULT_CANCELED.
 */
public class PermissionAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // Computed once, when the activity is created; the same list is shown in the text and used
        // by the request on OK.
        final List<String> denied = PermissionUtils.getDeniedPermissions(this, PermissionUtils.getRequiredPermissions(this));
        ((TextView) findViewById(R.id.tv_permissions)).setText(getString(R.string.permission_text) + "\n" + TextUtils.join("\n", denied));
        findViewById(R.id.btn_permission_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code serves both as this call's key in the manager and as the code
                // the system passes back to onRequestPermissionsResult below.
                BBPermissionRequestManager.getInstance().requestPermissions(PermissionAct.this, denied.toArray(new String[0]),
                        PermissionManager.REQUEST_PERMISSION, new BBPermissionRequestManager.ResultListener() {
                            @Override
                            public void onResult(String[] permissions, int[] grantResults) {
                                // Set for any answer, whether or not each permission was granted.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
            }
        });
        findViewById(R.id.btn_permission_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the result unset, and an unset result reads as RESULT_CANCELED too.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's answer to the manager, which finds the listener for this request
        // code and so reaches the OK handler above.
        BBPermissionRequestManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
