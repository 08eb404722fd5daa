/*
 * Signs a user in with an SMS verification code. onCreate opens straight away when the shared
 * "User" flag is set. Otherwise onResume checks the connection type and either shows progress or
 * offers to enable mobile data or type a number. SendVerficationPhoneNumber stores a random
 * four-digit code, and the receiver registered in onStart passes a code from a fixed sender's SMS
 * to ReciveCodeMEssage. ReciveCodeMEssage shows the code field, checks typed input against the
 * stored code and opens automatically on a match. Open sets the same preference flag Login uses,
 * so either screen marks the user signed in.
 */
package com.torrorel.ethiochef;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    View phnusuge,infolayout;
    TextView phonenumbersuggestion;
    View verifiayview;
    View phoneinputview;
    ProgressBar progressBar;
    /**
     * Null until a number is accepted. onResume runs the network check only while it is null, the
     * countdown stops on null, and ReForm resets it.
     */
    String phonenumber=null;
    TextView counter;
    /**
     * Countdown ticks elapsed, out of sixty. ReForm resets it to 0.
     */
    int count=0;
    /**
     * Set once a code matches, which keeps the countdown from scheduling more ticks.
     */
    boolean userissigned=false;
    boolean result=false;
    /**
     * Latest four-digit code as a zero-padded string. Each SendVerficationPhoneNumber call
     * replaces it, and incoming SMS codes are compared with it.
     */
    String genertaredcode;
    CardView cardView;
    /**
     * Each run reschedules itself one second later on a new Handler while count is under 60,
     * showing 60 minus count. At count 15 the label reads "45 sec". After sixty ticks it marks the
     * code expired and turns the verify button into a resend button.
     */
    Runnable runnable =new Runnable() {
        @Override
        public void run() {
            if (phonenumber==null)return;
            if (count<60&&!userissigned){
                Handler handler=new Handler();
                handler.postDelayed(this::run,1000);
                count++;
                int leaveCount=60-count;
                counter.setText(leaveCount +" sec");
            }else if (count>59 &&!userissigned){
                // count is left at 1 rather than 0, so a later tick would start by showing "58
                // sec".
                count=1;
                counter.setText("code is expired");
                Button btn=findViewById(R.id.verifay);
                btn.setText("Resend code again");
                // This handler replaces the verify handler on the same button. ReciveCodeMEssage
                // installs a verify handler again when it runs.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendVerficationPhoneNumber(phonenumber);
                        btn.setText("Verify");
                    }
                });
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.login_page);

        phonenumbersuggestion=findViewById(R.id.phonenumber);
        phnusuge=findViewById(R.id.phnsug);
        phoneinputview=findViewById(R.id.phoneinput);
        progressBar=findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        verifiayview=findViewById(R.id.verfiayview);
        counter=findViewById(R.id.counter);
        cardView=findViewById(R.id.cardview);
        infolayout=findViewById(R.id.infolayout);
        if (getIntent()!=null){
            // Callers must pass this extra under the key "Result", capitalised, while Login reads
            // a lowercase "result".
            result=getIntent().getBooleanExtra("Result",false);
        }

        // Routes these views to the shared onClick switch below.
        findViewById(R.id.subscribed).setOnClickListener(this::onClick);
        findViewById(R.id.backinfo).setOnClickListener(this::onClick);
        findViewById(R.id.privacy).setOnClickListener(this::onClick);
        findViewById(R.id.sendmessage).setOnClickListener(this::onClick);
        findViewById(R.id.wrongnumber).setOnClickListener(this::onClick);

        // A signed-out user gets the network check from onResume, which follows at once.
        if (getSharedPreferences(Login.class.getName(),MODE_PRIVATE).getBoolean("User",false))
            Open(result);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the check once a number is entered or the user is signed in, so returning from
        // another app does not restart the flow.
        if (phonenumber==null && !getSharedPreferences(Login.class.getName(),MODE_PRIVATE).getBoolean("User",false)){
            int status=haveNetworkConnection();
            ManageNewtorkStatuse(status);
        }
    }

    /**
     * Status comes from haveNetworkConnection. -1 only shows a toast, 0 (mobile) shows progress,
     * and 1 (wifi) asks whether to turn on mobile data or enter a number by hand.
     */
    public void ManageNewtorkStatuse(int status){
        Log.i("NetworkStatus","Network is "+status);
        if (status==-1){
            Toast.makeText(this,"Please connect to network",Toast.LENGTH_SHORT).show();
        }else if (status==0){
            PhoneNumberSuggestion();
        }else if (status==1){
            AlertDialog.Builder alert=new AlertDialog.Builder(this);
            alert.setMessage("we can not find your phone number with this network, please turn on mobile data");
            alert.setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    dialog.dismiss();
                    EnableMobileData();

                }
            });

            alert.setNegativeButton("Enter phone number", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    dialog.dismiss();
                    IntilaizeUserInput();

                }
            });

            alert.show();
        }
    }




    /**
     * Looks up setMobileDataEnabled on ConnectivityManager by reflection and calls it with true.
     * oncompletd becomes true only if invoke returns without an exception. Otherwise the user is
     * sent to the data roaming settings screen.
     */
    public void EnableMobileData(){
        ConnectivityManager dataManager  = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        Method dataMtd = null;
        boolean oncompletd=false;
        try {
            dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (dataMtd!=null) {
            // setAccessible lets invoke reach the method even if it is not public.
            dataMtd.setAccessible(true);
            try {
                dataMtd.invoke(dataManager, true);
                oncompletd=true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
        if (oncompletd)
            PhoneNumberSuggestion();
        else
            startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
    }

    /**
     * Shows either the info layout or the card, never both at once.
     */
    public void switchinfo(boolean showinfo){
        infolayout.setVisibility(showinfo?View.VISIBLE:View.GONE);
        cardView.setVisibility(showinfo?View.GONE:View.VISIBLE);
    }


    /**
     * Only reveals the progress bar.
     */
    private void PhoneNumberSuggestion(){
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // yes and no are handled here for any view wired to this listener.
        switch (v.getId()){

            case R.id.yes:
                SendVerficationPhoneNumber(phonenumber);
                break;
            case R.id.no:
                IntilaizeUserInput();
                break;
            case R.id.sendmessage:
                // Opens the messaging app with a prefilled recipient and body. The user still
                // sends it.
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address","6190");
                intent.putExtra("sms_body","Ok");
                startActivity(intent);
                break;
            case R.id.subscribed:
                switchinfo(true);
                break;
            case R.id.wrongnumber:
                ReForm();
                break;
            case R.id.backinfo:
                switchinfo(false);
                break;
            case R.id.privacy:
                new PrivacyPolicy().show(getSupportFragmentManager(),"");
                break;


        }
    }

    /**
     * Swaps the suggestion view for manual input and installs the ok handler. The handler accepts
     * exactly nine characters starting with 9, so 912345678 passes while 812345678 or 91234567 is
     * rejected with an error on the field.
     */
    public void IntilaizeUserInput(){
        phnusuge.setVisibility(View.GONE);
        phoneinputview.setVisibility(View.VISIBLE);
        EditText editText=findViewById(R.id.phonenumberinput);
        Button btn_ok=findViewById(R.id.ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(editText.getText())){
                    editText.setError("Please enter you phone number");
                    return;
                }
                if (editText.getText().length()<9||editText.getText().length()>9){   // We warn only phone number longer than 9 digit  and less 9 digit
                    editText.setError("Please enter you phone number correctly");

                    return;
                }
                if (editText.getText().toString().charAt(0)!='9'){
                    editText.setError("Please enter you phone number is not start with 9");
                    return;
                }
                // Setting the field here also stops onResume from rerunning the network check.
                phonenumber=editText.getText().toString();
                SendVerficationPhoneNumber(phonenumber);
            }
        });
    }

    /**
     * The parameter shadows the field, so this method leaves the phonenumber field unchanged. It
     * hides both entry views, shows progress and stores a fresh code for ReciveCodeMEssage to
     * compare against.
     */
    public void SendVerficationPhoneNumber( String phonenumber){
        phnusuge.setVisibility(View.GONE);

        phoneinputview.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);

        // Generate a 4 digit code
        SecureRandom r=new SecureRandom();
        // nextInt(10000) gives 0 to 9999, and %04d pads the result, so 42 becomes "0042" and every
        // code has four characters.
        genertaredcode=String.format("%04d",(r.nextInt(10000)));
        Log.i("Sms","Generated Password");
    }

    /**
     * Gencode is the expected code and code is the one taken from an SMS. With autoFillmessage
     * true, the field is prefilled, and a match after trimming signs the user in after one second.
     */
    public void ReciveCodeMEssage(String Gencode ,boolean autoFillmessage,String code){
        progressBar.setVisibility(View.GONE);
        verifiayview.setVisibility(View.VISIBLE);

        /**
         * if Auto Fill is enable this code get ran by BroadCastReciver
         * or User will insert by user hand
         */
        EditText editText=findViewById(R.id.smscodeinput);
        if (autoFillmessage)   // Take it from Message
            editText.setText(code);

        Button btn=findViewById(R.id.verifay);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText())){
                    Toast.makeText(LoginActivity.this,"Please Insert verification Code",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rejects fewer than four characters. Longer input reaches the equality check and
                // fails it, since stored codes are always four characters.
                if (editText.getText().length()<4){
                    Toast.makeText(LoginActivity.this,"Please insert full code",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Exact string comparison, so leading zeros count: "0042" matches but "42" does
                // not.
                if (editText.getText().toString().equals(Gencode)){
                    userissigned=true;
                    Open(result);
                }else {
                    editText.setError("Wrong code ");
                }
            }
        });

        // AutoLogin
        if (autoFillmessage && Gencode!=null && code!=null && Gencode.equals(code.trim())){
            // The null checks cover an SMS arriving before any code has been generated.
            userissigned=true;
            // The one-second delay lets the filled field show before the screen is left.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Open(result);
                }
            },1000);//Wait for seconds to show user that he is login
        }

    }
    /**
     * Sets the same flag Login sets, so the next onCreate here opens directly. With result true it
     * returns RESULT_OK and finishes. Otherwise it starts MainActivity in a new task with the old
     * task cleared.
     */
    private void Open(boolean result){
        /*
        Mark the user as signed in
         */
        getSharedPreferences(Login.class.getName(),MODE_PRIVATE).edit().putBoolean("User",true).apply();
        Intent mainIntent=new Intent(this, MainActivity.class);

        if (result){
            setResult(RESULT_OK,new Intent());
            finish();
        }else {
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        }
    }

    /**
     * Clears the number and the countdown so onResume and the runnable treat the flow as not
     * started, then shows manual input again.
     */
    private void ReForm(){
        phonenumber=null;
        count=0;
        verifiayview.setVisibility(View.GONE);
        IntilaizeUserInput();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Registers the SMS receiver only when the permission requested in onStart under code 101
        // comes back granted.
        if (requestCode==101 && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            registerReceiver(receiver,new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Rebuilds each message from the "pdus" extra. After the loop, messageBody and from hold the
     * last message's values. When that sender equals the fixed short code, a known leading
     * sentence is stripped and the rest is treated as the code.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle=intent.getExtras();
            SmsMessage[] messages=null;
            String messageBody=null;
            String allMessages="";
            String from=null;
            if (bundle!=null){
                Object[] pds= (Object[]) bundle.get("pdus");
                messages=new SmsMessage[pds.length];
                for (int i=0;i<messages.length;i++){
                    messages[i]=SmsMessage.createFromPdu((byte[]) pds[i]);
                    messageBody=messages[i].getMessageBody();
                    from=messages[i].getOriginatingAddress();
                    allMessages+="SMS From: "+from+"\n";
                    allMessages+=messageBody+"\n";

                }

                if (from!=null && from.equals("6190")){
                    String code=messageBody.replace("Your Ethiopian PhoneBook Verification code is ","");
                    Log.i("Retrived",code);
                    // Passes the current generated code, so only an SMS matching the latest code
                    // signs the user in.
                    ReciveCodeMEssage(genertaredcode,true,code);
                }
            }

        }
    };
    /**
     * Registers the receiver directly when RECEIVE_SMS is already held, or on versions before M,
     * where permissions are granted at install. Otherwise it requests the permission, and
     * onRequestPermissionsResult registers on grant.
     */
    @Override
    protected void onStart() {
        // Here we ask to allow user to allow to read Sms Message

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.RECEIVE_SMS)==PackageManager.PERMISSION_DENIED){
                String[] permssion={Manifest.permission.RECEIVE_SMS};
                requestPermissions(permssion,101);
            }else {
                registerReceiver(receiver,new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            }
        }else {
            // register brodcast
            registerReceiver(receiver,new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, such as after a denied permission, so it is caught.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver was never registered
        }
    }

    /**
     * Walks every network entry and returns on the first connected one, WIFI as 1 or MOBILE as 0.
     * When both are connected, array order decides which is reported.
     */
    private int haveNetworkConnection() {
        /*
        Mobile  =0
        Wifi =1
        No connection = -1
         */
        ConnectivityManager manager =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInos= manager.getAllNetworkInfo();
        for (NetworkInfo networkinfo:networkInos){

            if (networkinfo.getTypeName().equalsIgnoreCase("WIFI")){
                if (networkinfo.isConnected()){
                    return 1;
                }

            }
            if (networkinfo.getTypeName().equalsIgnoreCase("MOBILE")){
                if (networkinfo.isConnected())
                    return 0;
            }

        }

        return -1;
    }


}
