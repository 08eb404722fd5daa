/*
 * Robolectric tests of the sign-in screens: Login with its phone check, subscribe dialog and menu;
 * TermsAndConditions; and LoginActivity, which verifies a phone number by an SMS code. Tests
 * prepare the backend's subscribers, the device's networks and the granted permissions first, then
 * drive views by clicks and read back errors, toasts, dialogs, started Intents and the "User" flag
 * in Login's preferences. The SMS path builds a GSM SMS-DELIVER PDU by hand and broadcasts it as
 * the system would, so the app's receiver parses a real message.
 */
package com.torrorel.ethiochef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.telephony.GsmAlphabet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.Backend;

/** Login, its subscribe options and menu, TermsAndConditions and LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Types the number and taps the login button, returning the field so the caller can read its
     * error.
     */
    private static EditText phone(Login login, String number) {
        EditText phone = login.findViewById(R.id.phonenumber);
        phone.setText(number);
        login.findViewById(R.id.loginbtn).performClick();
        return phone;
    }

    @Test
    public void subscriberReachesMainScreenOthersAreNotFound() throws Exception {
        // The subscriber is stored with 2519 in front of the eight digits typed later, the form in
        // which Login sends the number.
        Backend.start().subscribe("2519" + "11223344");
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        // An unknown number is answered by the backend and shown as an error on the field.
        EditText phone = phone(login, "87654321");
        Host.idleUntil(() -> phone.getError() != null);
        assertEquals("User not found", phone.getError().toString());

        // A subscriber starts MainActivity, sets the "User" flag and finishes Login.
        phone(login, "11223344");
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(Host.prefs(Login.class).getBoolean("User", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void shortNumberOnlyToasts() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Seven digits are rejected before any request: only a toast, no field error and no
        // started activity.
        EditText phone = phone(login, "1234567");
        assertEquals("Please fill phone number", ShadowToast.getTextOfLatestToast());
        assertNull(phone.getError());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void okOffersTheSubscribeOptions() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.ok).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog offers four choices, read from its visible texts in order.
        assertEquals("[SMS, Bank, Card, Back]", Host.texts(dialog.getWindow().getDecorView()).toString());

        // The SMS choice opens an sms: Intent addressed to 7753 and dismisses the dialog.
        dialog.findViewById(R.id.sms).performClick();
        Intent sms = shadowOf(login).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertEquals("7753", sms.getStringExtra("address"));
        assertFalse(dialog.isShowing());

        login.findViewById(R.id.ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bank).performClick();
        // The bank choice opens a page whose path includes the current language, here "en".
        assertEquals("https://recipes.example/en/cbe_pay", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuChangesLanguageAndShowsPrivacyAndTerms() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The privacy item shows PrivacyPolicy as a dialog fragment under the empty tag.
        shadowOf(login).clickMenuItem(R.id.privacy);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("") instanceof PrivacyPolicy);

        login.findViewById(R.id.t_a_c_button).performClick();
        assertEquals(TermsAndConditions.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Choosing a language stores it and recreates the activity, seen as destroyed while
        // changing configurations.
        shadowOf(login).clickMenuItem(R.id.am);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("am", MyApp.getMyApp().getCurrentLocal(login));
        assertTrue(login.isDestroyed() && login.isChangingConfigurations());
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // The menu item or stores the code "om".
        shadowOf(again).clickMenuItem(R.id.or);
        assertEquals("om", MyApp.getMyApp().getCurrentLocal(again));
    }

    @Test
    public void termsBackWalksThePageHistoryFirst() {
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class).setup().get();
        WebView web = terms.findViewById(R.id.tcWebView);
        // The terms screen loads the same privacy page that PrivacyPolicy shows.
        assertEquals("https://recipes.example/privacy", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        // While the page has history, Back goes back one page and keeps the screen; without
        // history, Back finishes it.
        terms.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(terms.isFinishing());
        shadowOf(web).setCanGoBack(false);
        terms.onBackPressed();
        assertTrue(terms.isFinishing());
    }

    /** The device's networks, named as a device names them: Wi-Fi or mobile data connected. */
    private static void networks(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The names are indexed by type, which works because TYPE_MOBILE is 0 and TYPE_WIFI is 1.
        String[] names = {"MOBILE", "WIFI"};
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Exactly one network is up: with wifi true Wi-Fi is connected and mobile
            // disconnected, and the reverse with false.
            boolean up = (type == ConnectivityManager.TYPE_WIFI) == wifi;
            NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up);
            // Setting mTypeName makes each NetworkInfo report the type name a device reports.
            ReflectionHelpers.setField(info, "mTypeName", names[type]);
            shadowOf(manager).setNetworkInfo(type, info);
        }
    }

    /**
     * Brings LoginActivity to its phone input: Wi-Fi up, the SMS permission granted, and the
     * opening alert dismissed with its negative button.
     */
    private static LoginActivity phoneEntry() {
        networks(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECEIVE_SMS);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phoneinput).getVisibility());
        return activity;
    }

    private static String enter(LoginActivity activity, String number) {
        EditText input = activity.findViewById(R.id.phonenumberinput);
        input.setText(number);
        activity.findViewById(R.id.ok).performClick();
        // Returns the field's error text, or null when the number was accepted.
        return input.getError() == null ? null : input.getError().toString();
    }

    @Test
    public void smsFrom6190WithTheCodeSignsIn() throws Exception {
        LoginActivity activity = phoneEntry();
        // A nine-digit number that starts with 9 is accepted and produces a four-character code.
        assertNull(enter(activity, "912345678"));
        assertEquals(4, activity.genertaredcode.length());

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        Bundle extras = new Bundle();
        // The message comes from 6190 and ends with the generated code, which the receiver reads
        // out of it.
        extras.putSerializable("pdus", new Object[]{pdu("6190", "Your Ethiopian PhoneBook Verification code is " + activity.genertaredcode)});
        sms.putExtras(extras);
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Two seconds of looper time let the broadcast reach the receiver and the sign-in finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(activity.userissigned);
        assertTrue(Host.prefs(Login.class).getBoolean("User", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneEntryChecksAndCodeMatch() {
        LoginActivity activity = phoneEntry();
        // Each rule has its own message: empty, eight digits, ten digits, and a first digit other
        // than 9.
        assertEquals("Please enter you phone number", enter(activity, ""));
        assertEquals("Please enter you phone number correctly", enter(activity, "91234567"));
        assertEquals("Please enter you phone number correctly", enter(activity, "9123456789"));
        assertEquals("Please enter you phone number is not start with 9", enter(activity, "812345678"));
        // No rejected number ever generates a code.
        assertNull(activity.genertaredcode);

        // Sets the expected code to 4321 directly, without an SMS.
        activity.ReciveCodeMEssage("4321", false, null);
        EditText code = activity.findViewById(R.id.smscodeinput);
        // Three digits are refused with a toast before any comparison.
        code.setText("432");
        activity.findViewById(R.id.verifay).performClick();
        assertEquals("Please insert full code", ShadowToast.getTextOfLatestToast());
        // A full but wrong code sets an error on the field and leaves the user signed out.
        code.setText("1234");
        activity.findViewById(R.id.verifay).performClick();
        assertEquals("Wrong code ", code.getError().toString());
        assertFalse(activity.userissigned);
        // The matching code signs in, sets the "User" flag and starts MainActivity.
        code.setText("4321");
        activity.findViewById(R.id.verifay).performClick();
        assertTrue(activity.userissigned);
        assertTrue(Host.prefs(Login.class).getBoolean("User", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginActivityPrivacyShowsTheDialog() {
        // Only mobile data is up here; the privacy button shows PrivacyPolicy all the same.
        networks(false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.privacy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("") instanceof PrivacyPolicy);
    }

    /** A GSM SMS-DELIVER PDU from a short number, in the 7-bit alphabet. */
    private static byte[] pdu(String from, String text) throws Exception {
        // Builds the packed 7-bit body of the message.
        byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
        // Thirteen fixed bytes plus one byte per two address digits, rounded up, plus the body;
        // for "6190" that is 13 + 2 + the body's length.
        byte[] pdu = new byte[13 + (from.length() + 1) / 2 + body.length];
        int i = 0;
        pdu[i++] = 0;          // no service centre
        pdu[i++] = 0x04;       // SMS-DELIVER
        // The address length counts digits, not bytes.
        pdu[i++] = (byte) from.length();
        pdu[i++] = (byte) 0x81;
        for (int d = 0; d < from.length(); d += 2)
            pdu[i++] = (byte) ((from.charAt(d) - '0') | (d + 1 < from.length() ? from.charAt(d + 1) - '0' : 0xF) << 4);
        pdu[i++] = 0;          // protocol
        pdu[i++] = 0;          // 7-bit
        // The seven time-stamp bytes stay zero, as a new byte array starts zeroed.
        i += 7;                // time stamp
        System.arraycopy(body, 0, pdu, i, body.length);
        return pdu;
    }
}
