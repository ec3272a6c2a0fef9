package com.norribex.vantage.vantagemdm.capture;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.norribex.vantage.vantagemdm.MyApplication;
import com.norribex.vantage.vantagemdm.util.AppLogger;
import com.norribex.vantage.vantagemdm.util.ErrorLogger;

/**
 * Screen-cast (MediaProjection) consent. The consent result is kept in MyApplication
 * (projection data and result code); the manager itself keeps no state, so each getInstance
 * call gives one bound to the caller's context.
 */
public class CaptureManager {

    private static final int REQUEST_CODE_SCREEN_CAPTURE = 4646;
    private static final String FRAGMENT_TAG = "capture_consent";
    private final Context context;

    private CaptureManager(Context context) {
        this.context = context;
    }

    public static CaptureManager getInstance(Context context) {
        return new CaptureManager(context);
    }

    /**
     * Asks the user for screen-cast consent. The caller must be an Activity; the result is caught
     * by a window-less fragment added to it, so the Activity needs no result handling of its own.
     */
    public void enablePermission() {
        try {
            ErrorLogger.getInstance(context).log("[CaptureManager] inside enablePermission() ");
            Activity activity = (Activity) context;
            MediaProjectionManager projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            ((MyApplication) activity.getApplicationContext()).setProjectionManager(projectionManager);
            FragmentManager fragmentManager = activity.getFragmentManager();
            ConsentFragment fragment = new ConsentFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
            fragmentManager.executePendingTransactions();
            fragment.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[CaptureManager] inside enablePermission() Exception is : " + e.toString());
        }
    }

    /**
     * Is screen-cast consent held.
     */
    public boolean isPermissionEnabled() {
        try {
            MyApplication application = (MyApplication) context.getApplicationContext();
            return application.getProjectionResultCode() == Activity.RESULT_OK && application.getProjectionData() != null;
        } catch (Exception e) {
            ErrorLogger.getInstance(context).log("[CaptureManager] inside isPermissionEnabled() Exception is : " + e.toString());
            return false;
        }
    }

    /**
     * Receives the consent result and stores it in MyApplication, then removes itself.
     */
    public static class ConsentFragment extends Fragment {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            try {
                if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
                    AppLogger.logInfo("[CaptureManager] inside onActivityResult() resultCode " + resultCode);
                    MyApplication application = (MyApplication) getActivity().getApplicationContext();
                    application.setProjectionResultCode(resultCode);
                    application.setProjectionData(resultCode == Activity.RESULT_OK ? data : null);
                }
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } catch (Exception e) {
                ErrorLogger.getInstance(MyApplication.getAppContext()).log("[CaptureManager] inside onActivityResult() Exception is : " + e.toString());
            }
        }
    }
}
