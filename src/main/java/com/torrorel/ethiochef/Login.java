/*
 * Signs a subscriber in by phone number. onCreate applies the saved language, wires the buttons
 * and reads the "result" extra. The login button passes the typed number, prefixed with "2519", to
 * verify, which asks a web endpoint whether that number is subscribed. A "1" reply sets the "User"
 * flag in preferences named after this class and stores the number through Subscription. It then
 * either returns RESULT_OK to the caller or starts MainActivity as a fresh task. The options menu
 * switches language through ChangeLanguage, and the registration dialog hands off to external SMS
 * or browser intents.
 */
package com.torrorel.ethiochef;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.torrorel.ethiochef.utils.Subscription;

import java.util.Locale;

public class Login extends AppCompatActivity {
    EditText phonenumber;
    Button login_btn;
    Toolbar toolbar;
    /**
     * When true, a successful verify returns RESULT_OK to the launching activity instead of
     * opening MainActivity.
     */
    private boolean result=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout inflates with the stored locale's resources.
        // False is passed because recreate would run onCreate, and so this call, again.
        ChangeLanguage(MyApp.getMyApp().getCurrentLocal(this),false);
        setContentView(R.layout.login);

        login_btn = findViewById(R.id.loginbtn);
        toolbar = findViewById(R.id.toolbar);

        phonenumber = findViewById(R.id.phonenumber);


        TextView textView=findViewById(R.id.t_a_c_button);
        textView.setOnClickListener(v -> {
            startActivity(new Intent(this,TermsAndConditions.class));
        });
        // getBooleanExtra falls back to false, so a launch without the extra takes the
        // MainActivity path.
        if (getIntent()!=null)
            result=getIntent().getBooleanExtra("result",false);
        setSupportActionBar(toolbar);
        AdView adView= findViewById(R.id.adView);
        AdRequest adRequest =  new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Button ok=findViewById(R.id.ok);

        ok.setOnClickListener((View v) -> registrationOption());

        login_btn.setOnClickListener((View v) -> {
            // Rejects empty input and anything under 8 characters. No upper length limit is
            // applied here.
            if (TextUtils.isEmpty(phonenumber.getText())||phonenumber.getText().length()<8){
                Toast.makeText(Login.this,"Please fill phone number",Toast.LENGTH_SHORT).show();
                return;
            }
             // The fixed prefix is joined to the raw text, so typing 12345678 sends 251912345678
             // as the last path segment of the verify request.
             verify(("2519"+(phonenumber.getText().toString())));

        });

    }

    /**
     * Opens the messaging app with a prefilled recipient and the body "Ok". The message goes only
     * when the user sends it there.
     */
    public  void openSms(){

        Intent sendIntent =new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        sendIntent.putExtra("address","7753");
        sendIntent.putExtra("sms_body","Ok");
        startActivity(sendIntent);

    }

    public void openBank(){
        // The stored language code becomes a path segment, so the payment page opens in the app's
        // current language.
        String lang=MyApp.getMyApp().getCurrentLocal(this);
        Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse("https://recipes.example/"+lang+"/cbe_pay"));
        startActivity(intent);
    }


    public void openMaster(){

        Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse("https://payment.recipes.example/confirm.php"));
        startActivity(intent);
    }


    /**
     * Builds a choice dialog of three registration routes. Each choice launches its external
     * intent and then dismisses the dialog, while back only dismisses it.
     */
    public void registrationOption(){

        Dialog dialog = new Dialog(this);
        LayoutInflater inflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_confirm,findViewById(R.id.toor));
        // Outside touches do not close it, so the user must pick a button, the back text or the
        // system back key.
        dialog.setCanceledOnTouchOutside(false);

        Button sms =view.findViewById(R.id.sms);
        Button bank =view.findViewById(R.id.bank);
        Button master =view.findViewById(R.id.master);
        TextView back=view.findViewById(R.id.back);
        // Sizes the window to 90% of the screen each way, truncated by the int cast. On a
        // 1080x2340 display that is 972x2106 pixels.
        dialog.getWindow().setLayout((int)(getResources().getDisplayMetrics().widthPixels*0.9),(int)(getResources().getDisplayMetrics().heightPixels*0.9));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.show();

        sms.setOnClickListener((View v) -> {
            openSms();
            dialog.dismiss();

        });
        bank.setOnClickListener((View v) ->{
            openBank();
            dialog.dismiss();

        });

        master.setOnClickListener((View v) ->{
            openMaster();
            dialog.dismiss();

        });

        back.setOnClickListener((View v) -> dialog.dismiss());
    }

    /**
     * Wraps the whole target string in one clickable span. The click handler only reads the widget
     * id and discards it.
     */
    public  SpannableString spannableString(String target) {

        SpannableString ss = new SpannableString(target);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                widget.getId();
            }
        };
        ss.setSpan(clickableSpan, 0, target.length(), 0);
        return ss;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=  getMenuInflater();
        inflater.inflate(R.menu.login_langauge_menu,menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each language item passes its code to ChangeLanguage with recreate set, so the screen
        // reloads in the new locale. The "or" item maps to the code "om".
        switch (item.getItemId()){
            case R.id.am:
                ChangeLanguage("am",true);
                break;
            case R.id.or:
                ChangeLanguage("om",true);
                break;
            case R.id.en:
                ChangeLanguage("en",true);
                break;
            case R.id.privacy:
                FragmentManager fragmentManager=getSupportFragmentManager();
                PrivacyPolicy privacyPolicy=new PrivacyPolicy();
                // Shows the privacy policy as a dialog fragment under an empty tag.
                privacyPolicy.show(fragmentManager,"");

                break;


        }
        // Every item, handled or not, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Persists the choice through MyApp, then sets the JVM default locale and pushes a
     * Configuration carrying that locale onto the base context's resources.
     */
    public void ChangeLanguage(String language,boolean recreate){
        Log.i("Lang",getResources().getConfiguration().locale.getLanguage());
        MyApp.getMyApp().SetLangauage(this,language);// Saving current lang choosen by user

        Locale locale =new Locale(language);
        Locale.setDefault(locale);

        Configuration configuration =new Configuration();
        configuration.locale=locale;
        getBaseContext().getResources().updateConfiguration(configuration,getBaseContext().getResources().getDisplayMetrics());
        // Menu callers pass true so views that are already inflated reload. onCreate passes false
        // because it sets the content view afterwards.
        if (recreate)
         recreate();  // recreate this activity
    }


    /**
     * Sends a GET with the phone as a query parameter, showing a non-cancelable progress dialog
     * until a callback cancels it. Any success reply counts as sent and its body is only logged.
     * Any error marks the field "User not found".
     */
    public void forgotPassword(String phone){
        ProgressDialog progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Sending new password");
        RequestQueue requestQueue= Volley.newRequestQueue(this);
        String URL="http://203.0.113.10:8181/app/application/api/password_reset.php?phone="+phone;
        StringRequest stringRequest=new StringRequest(Request.Method.GET
                , URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Login",response);
                        progressDialog.cancel();
                        // Anchored to the login button, from which the snackbar finds its parent
                        // layout.
                        Snackbar snackbar=Snackbar.make(login_btn,"Your new password is sent to "+phone,Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        phonenumber.setText("");
                        Log.i("Login"," fp res -> "+response);
                    }
                },
                error -> {
                        Log.i("Login","Error "+error.getMessage());
                        progressDialog.cancel();
                        phonenumber.setError("User not found ");

                });


        requestQueue.add(stringRequest);
        progressDialog.show();
    }
    /**
     * Checks subscription with a GET whose trimmed body is compared with "0" and "1". Any other
     * body only logs, closes the progress dialog and stops the queue. A new queue is built per
     * call.
     */
    public void verify(String phone){
         ProgressDialog progressDialog=new ProgressDialog(this);
         progressDialog.setCancelable(false);
         progressDialog.setTitle("Signing");
         RequestQueue requestQueue= Volley.newRequestQueue(this);

         String URL="https://recipes.example/api/issubscriber/"+phone;
         StringRequest stringRequest=new StringRequest(Request.Method.GET
                 , URL,
                 response -> {
                     // Trimming lets a reply such as "1\n" still match.
                     response=response.trim();
                     Log.i("Login",response);
                     Log.i("Login","===========================================================");
                     if (response.equals("0")){
                         phonenumber.setError(getString(R.string.user_not_found));
                     }else if(response.equals("1")){
                         // LoginActivity reads this same flag, in preferences named after Login,
                         // to skip straight to MainActivity.
                         getSharedPreferences(Login.class.getName(),MODE_PRIVATE).edit().putBoolean("User",true).apply();

                         Intent mainIntent=new Intent(this, MainActivity.class);
                         Subscription subscription=Subscription.getSubscription(getBaseContext());
                         subscription.savePhoneNumber(phone);
                         // For a caller waiting on a result, finishing with RESULT_OK hands
                         // control back. Otherwise MainActivity starts as the root of a cleared
                         // task, so back does not return here.
                         if (result){
                             setResult(RESULT_OK,new Intent());
                             finish();
                         }else {
                             mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                             startActivity(mainIntent);
                             finish();
                         }
                     }
                     Log.i("Login",response);

                     progressDialog.cancel();
                     // Stopping the per-call queue ends its dispatcher threads once its single
                     // request is done.
                     requestQueue.stop();
                 },
                 error -> {
                     Log.i("Login","Error "+error.getMessage());
                     progressDialog.dismiss();
                    Toast.makeText(this,"Network error",Toast.LENGTH_SHORT).show();
                     requestQueue.stop();
                 });

          // Cancel stops the queue and closes the dialog itself, since otherwise only the request
          // callbacks close it.
          progressDialog.setButton("Cancel",(dialog, which) -> {
              requestQueue.stop();
              dialog.cancel();
          });

          requestQueue.add(stringRequest);
          // Volley delivers callbacks on the main thread, so they cannot run before show returns
          // here.
          progressDialog.show();
    }


}
