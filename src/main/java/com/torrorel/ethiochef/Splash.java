package com.torrorel.ethiochef;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.torrorel.ethiochef.Provders.FoodProvider;

import java.util.Locale;

/**
 * Entry screen. It checks for a Play update first, and loads data and routes onward only when none
 * is available, the check fails, the update flow can't start or it returns.
 */
public class Splash extends AppCompatActivity {


    private AppUpdateManager appUpdateManager;
    private static final int MY_REQUEST_CODE = 250;
    InstallStateUpdatedListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The locale is applied before super.onCreate so the layout inflates with the saved
        // language's resources.
        ChangeLanguage(MyApp.getMyApp().getCurrentLocal(this),false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        lookForUpdate();



    }


    /**
     * On success, opens MainActivity if Login's preferences record a user, otherwise Login. The
     * flags clear the task so Back cannot return here.
     */
    public void FirstLaunch(){

        FoodProvider foodProvider=FoodProvider.getFoodProvider(this);
        foodProvider.FirstLoad(error -> {
            if(error==null){

                Class aClass;

                SharedPreferences mPrefs = getSharedPreferences(Login.class.getName(), MODE_PRIVATE);




                if (mPrefs.getBoolean("User",false)){
                    aClass=MainActivity.class;

                }
                else {
                    aClass=Login.class;

                }

                Intent intent=new Intent(this, aClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
            else {
                // The error stays on screen until Retry runs the whole load again.
                ShowError(error);
            }
        });

    }

    public void ShowError(String error){

        Snackbar snackbar=Snackbar.make(findViewById(R.id.logo),error,Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirstLaunch();
                }
            });
        snackbar.show();

    }



    /**
     * Saves the language, sets the default locale and updates the base resources. Screens already
     * inflated change only when recreated.
     */
    public void ChangeLanguage(String lang,boolean recreate_activity){


        Log.i("Lang",getResources().getConfiguration().locale.getLanguage());
        MyApp.getMyApp().SetLangauage(this,lang);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        if(recreate_activity)recreate();
    }



    /**
     * Starts an immediate update when one is available; the result reaches onActivityResult with
     * request code MY_REQUEST_CODE. If the info request fails (no Play Store), the data is loaded
     * and the app goes on as when no update is available.
     */
    private void lookForUpdate(){

        appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE){

                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, MY_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("lookForUpdate",e.toString());
                            FirstLaunch();
                        }


                    } else {
                        FirstLaunch();

                    }
        }).addOnCompleteListener(task->{
            if (task.isSuccessful())
                Log.i("InUpdate","lookForUpdate: "+task.isSuccessful()+" "+task.getResult().availableVersionCode());
            else
                FirstLaunch();
        });


        listener = state -> {
             if (state.installStatus() == InstallStatus.DOWNLOADING) {
                 long bytesDownloaded = state.bytesDownloaded();
                 long totalBytesToDownload = state.totalBytesToDownload();
                 // Show update progress bar.
             }else if (state.installStatus() == InstallStatus.DOWNLOADED) {
                 // After the update is downloaded, show a notification
                 // and request user confirmation to restart the app.
                 popupSnackbarForCompleteUpdate();

             }
             else if (state.installStatus() == InstallStatus.INSTALLED) {
                 appUpdateManager.completeUpdate();
             }
        };




    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only MY_REQUEST_CODE is handled. On update failure or any other result code, the method
        // returns without loading data or checking again; after OK the data is loaded once, and
        // after cancel the update check runs once more.
        switch (requestCode) {
            case MY_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        appUpdateManager.completeUpdate();
                        FirstLaunch();
                        return;
                    case RESULT_CANCELED:
                        // If the update is cancelled,
                        // you can request to start the update again.
                        FirstLaunch();
                        break;
                    case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
                    default:
                        return;
                }
                lookForUpdate();
                break;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(listener !=null)listener = state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADING) {
                long bytesDownloaded = state.bytesDownloaded();
                long totalBytesToDownload = state.totalBytesToDownload();
                // Show update progress bar.
            }else if (state.installStatus() == InstallStatus.DOWNLOADED) {
                // After the update is downloaded, show a notification
                // and request user confirmation to restart the app.
                popupSnackbarForCompleteUpdate();

            }
            else if (state.installStatus() == InstallStatus.INSTALLED) {
                appUpdateManager.completeUpdate();
            }
        };

        // appUpdateManager stays null until lookForUpdate has run.
        if(appUpdateManager !=null){
            appUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> {

                        //FLEXIBLE:
                        // If the update is downloaded but not installed,
                        // notify the user to complete the update.
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            // Offers a restart when a flexible update finished downloading while
                            // the screen was in the background.
                            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED){
                                popupSnackbarForCompleteUpdate();
                            }
                        } else if (appUpdateInfo.updateAvailability()
                                == UpdateAvailability.UPDATE_AVAILABLE) {
                        }
                    });
        }
    }

    /**
     * Anchored on R.id.for_snack; RESTART calls completeUpdate, which installs the update and
     * restarts the app.
     */
    private void popupSnackbarForCompleteUpdate() {

        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.for_snack),
                        "An update has just been downloaded.",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(
                ContextCompat.getColor(this,R.color.colorPrimaryDark));
        snackbar.show();

    }
}
