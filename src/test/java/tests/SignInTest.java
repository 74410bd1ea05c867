/*
 * Walks the sign-in side of the app from a fresh start: finding the district by zip code and
 * storing its server URL, signing in with a remembered user name and password, refusing blank or
 * wrong credentials, changing a forgotten password with an emailed code, activating an account
 * with a key, and opening the registration agreement. Each test after the first calls
 * AppDriver.saveDistrict() before start(), and these tests then act on the login screen straight
 * away, as the first test shows happens on a second start once a district is chosen. Checks read
 * the top activity's class, visible texts, AppGlobals and the "MyPreferences" shared preferences.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Fendanix.Modules.AccountRegistration.AccountRegistrationStep1AgreementActivity;
import com.JallaVex.StudentVUE.ForgotPassword.ForgotPasswordNewPassword;
import com.JallaVex.StudentVUE.LoginActivity;
import com.JallaVex.StudentVUE.MainActivity;
import com.JallaVex.StudentVUE.NavigationActivity;
import com.JallaVex.StudentVUE.URLWizard.URLHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.AppGlobals;
import start.AppDriver;

// District choice, sign-in, forgotten password, account activation and registration agreement.
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void firstStartFindsDistrictByZipThenSignsInAndRemembersUserName() {
        // With nothing saved, a fresh start opens the district chooser.
        AppDriver app = new AppDriver().start();
        assertEquals(MainActivity.class, app.top().getClass());
        // The help screen is opened from the zip search and left again before searching.
        app.tap("btn_by_zip").tap("helpButton");
        assertEquals(URLHelpActivity.class, app.top().getClass());
        app.back().type("zip_code_input", "54101").tap("searchButton");
        // The district name is matched as a substring of all texts joined, so it may sit inside a
        // longer line.
        assertTrue(app.texts().toString(), app.texts().toString().contains("Lakeside Unified School District"));
        // Picking the first row of the result list chooses the district and moves on to sign-in.
        app.row("district_list", "0");
        assertEquals(LoginActivity.class, app.top().getClass());
        // The chosen district's server URL is saved under "URL" and must equal the driver's
        // server; an absent key reads as "" and fails.
        assertEquals(AppDriver.serverUrl(), AppDriver.context()
                .getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("URL", ""));

        ((CheckBox) app.view("remember_user_name_check")).setChecked(true);
        // The checkbox was set before signing in, so the user name is stored for the next start.
        app.signIn("ava.lindqvist", "Harbor#2024");
        assertEquals(NavigationActivity.class, app.top().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Ava Lindqvist"));
        // After sign-in, getSchoolCode() holds the user name and getStudentGuid() the password, as
        // these two assertions require.
        assertEquals("ava.lindqvist", AppGlobals.getSchoolCode());
        assertEquals("Harbor#2024", AppGlobals.getStudentGuid());

        AppDriver again = new AppDriver().start();
        // A second start skips the district chooser because a district is now saved.
        assertEquals(LoginActivity.class, again.top().getClass());
        assertEquals("ava.lindqvist", ((TextView) again.view("user_name_input")).getText().toString());
        // Only the user name was remembered, so the password field starts empty.
        assertEquals("", ((TextView) again.view("password_input")).getText().toString());

        // a remembered password comes back, and the saved list of districts holds no plain copy
        ((CheckBox) again.view("remember_password_check")).setChecked(true);
        again.signIn("ava.lindqvist", "Harbor#2024");
        // "UrlJson" holds the saved districts; the password must not appear in it as plain text,
        // while the third start still fills it in.
        assertFalse(AppDriver.context().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .getString("UrlJson", "").contains("Harbor#2024"));
        assertEquals("Harbor#2024", ((TextView) new AppDriver().start().view("password_input")).getText().toString());
    }

    @Test
    public void signInRefusesEmptyFieldsAndShowsTheServersMessage() {
        // Saves a district first so the app starts on the login screen.
        AppDriver.saveDistrict();
        AppDriver app = new AppDriver().start().tap("loginButton");
        // A blank user name is refused before the password is checked.
        assertTrue(app.texts().contains("User name cannot be blank"));
        // back() leaves the message, then only the user name is filled, so the password is the
        // next blank field.
        app.back().type("user_name_input", "ava.lindqvist").tap("loginButton");
        assertTrue(app.texts().contains("Password cannot be blank"));
        app.back().signIn("ava.lindqvist", "not-her-password");
        // A wrong password keeps the login screen and shows the server's message.
        assertEquals(LoginActivity.class, app.top().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Invalid user ID or password."));
    }

    @Test
    public void forgottenPasswordIsChangedWithTheEmailedCode() {
        AppDriver.saveDistrict();
        AppDriver app = new AppDriver().start().tap("forgot_password_text");
        // The user is looked up by email address; sending leads to the new-password screen.
        app.type("userNameOrEmailInput", "ella.brandt@students.lakeside.example").tap("sendEmailView");
        assertEquals(ForgotPasswordNewPassword.class, app.top().getClass());
        app.type("user_name_input", "ella.brandt").type("verification_code_input", "118822")
                .type("new_password_input", "Willow!52").type("confirm_password_input", "Willow!52")
                .tap("change_password_text");
        // The first code is refused as expired; substring matching allows a longer message.
        assertTrue(app.texts().toString(), app.texts().toString().contains("The verification code may be expired."));
        // Retries with the accepted code on the same screen, typing the confirmation again.
        app.back().type("verification_code_input", "731904").type("confirm_password_input", "Willow!52")
                .tap("change_password_text");
        assertTrue(app.texts().contains("We have successfully updated your password."));
        // "Ok" on the success message returns to login, where the new password must work.
        app.tapText("Ok");
        assertEquals(LoginActivity.class, app.top().getClass());
        app.signIn("ella.brandt", "Willow!52");
        assertEquals(NavigationActivity.class, app.top().getClass());
        assertTrue(app.texts().contains("Ella Brandt"));
    }

    @Test
    public void activationWithKeyCreatesTheAccount() {
        AppDriver.saveDistrict();
        AppDriver app = new AppDriver().start().tap("activate_account_text");
        // Activation opens on the privacy statement, which must be passed with "continue_button".
        assertTrue(app.texts().contains("Privacy Statement"));
        app.tap("continue_button").type("first_name_input", "Liam").type("last_name_input", "Ortega")
                .type("activation_key_input", "lks7-q2m4-9txp").tap("next_button");
        // A valid key with matching names greets the student by full name.
        assertTrue(app.texts().toString(), app.texts().toString().contains("Welcome Liam Ortega."));
        app.type("username_input", "liam.ortega").type("password_input", "River#88")
                .type("confirm_password_input", "River#88").tap("save_username_check").tap("next_button");
        assertEquals(LoginActivity.class, app.top().getClass());
        // The activation message is shown over the login screen; back() leaves it before signing
        // in.
        assertTrue(app.texts().toString(), app.texts().toString().contains("Your account has been activated."));
        assertEquals("liam.ortega", ((TextView) app.view("user_name_input")).getText().toString());
        app.back().signIn("liam.ortega", "River#88");
        assertTrue(app.texts().contains("Liam Ortega"));
    }

    @Test
    public void registrationShowsTheDistrictsAgreement() {
        AppDriver.saveDistrict();
        AppDriver app = new AppDriver().start().tap("register_text");
        assertEquals(AccountRegistrationStep1AgreementActivity.class, app.top().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("I Agree"));
        // The agreement screen's loginButton returns to the login screen.
        app.tap("loginButton");
        assertEquals(LoginActivity.class, app.top().getClass());
    }
}
