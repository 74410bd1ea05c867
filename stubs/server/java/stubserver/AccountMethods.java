// Stand-in for the account part of the school district's web service (stubs/server), which the
// sign-in screen reaches before anyone is signed in: the privacy statement / registration
// agreement (GETACKTEXT), account activation with an activation key (PROCESSACTIVATIONKEY,
// COMPLETEACTIVATION) and the forgotten password (SHOW_GET_FORGOT_PASSWORD, then
// SHOW_GET_FORGOT_PASSWORD_UPDATE with the emailed code).
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class AccountMethods {

    static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    private static final Random RANDOM = new Random();

    static void register(StubServer server) {
        server.openMethod("GETACKTEXT", AccountMethods::ackText);
        server.openMethod("PROCESSACTIVATIONKEY", AccountMethods::processActivationKey);
        server.openMethod("COMPLETEACTIVATION", AccountMethods::completeActivation);
        server.openMethod("SHOW_GET_FORGOT_PASSWORD", AccountMethods::forgotPassword);
        server.openMethod("SHOW_GET_FORGOT_PASSWORD_UPDATE", AccountMethods::forgotPasswordUpdate);
    }

    // paramStr <Parms><Parent>0</Parent></Parms>: the statement for students (0) or parents (1).
    // A district without one answers with an empty text.
    static String ackText(Call call) {
        String parent = call.param("Parent");
        Element statement = call.store.record("AckStatements", "Parent", parent == null ? "0" : parent.trim());
        return new Xml("AckStatment")
                .attr("Title", Xml.attr(statement, "Title"))
                .attr("SubTitle", Xml.attr(statement, "SubTitle"))
                .attr("ButtonText", Xml.attr(statement, "ButtonText"))
                .attr("Text", statement == null ? "" : statement.getTextContent().trim())
                .toString();
    }

    // paramStr <Parms><Parent>0</Parent><ActivationKey>K</ActivationKey><Firstname>f</Firstname>
    // <Lastname>l</Lastname></Parms>: the student that an unused key with these names belongs to.
    static String processActivationKey(Call call) throws Fail {
        Element key = activationKey(call.store, call.param("ActivationKey"));
        if (key == null
                || !Xml.attr(key, "FirstName").equalsIgnoreCase(trim(call.param("Firstname")))
                || !Xml.attr(key, "LastName").equalsIgnoreCase(trim(call.param("Lastname")))) {
            throw new Fail("The activation key, first name and last name do not match our records.");
        }
        if (Xml.attr(key, "Used").equalsIgnoreCase("true")) {
            throw new Fail("This activation key has already been used.");
        }
        Element student = call.store.record("Students", "ID", Xml.attr(key, "StudentID"));
        return new Xml("ParentOrStudentData")
                .attr("FormattedName", Xml.attr(key, "FirstName") + " " + Xml.attr(key, "LastName"))
                .attr("StudentGU", Xml.attr(student, "StudentGU"))
                .toString();
    }

    // paramStr <Parms><Parent>0</Parent><username>u</username><password>p</password>
    // <parentgu>GU</parentgu><email/></Parms>: creates the account of the student with that GU
    // (whose key was checked in PROCESSACTIVATIONKEY) and uses up the key.
    static String completeActivation(Call call) throws Fail {
        String userName = trim(call.param("username"));
        String password = trim(call.param("password"));
        Element student = call.store.record("Students", "StudentGU", trim(call.param("parentgu")));
        Element key = null;
        if (student != null) {
            for (Element candidate : call.store.records("ActivationKeys")) {
                if (Xml.attr(candidate, "StudentID").equals(Xml.attr(student, "ID"))
                        && !Xml.attr(candidate, "Used").equalsIgnoreCase("true")) {
                    key = candidate;
                }
            }
        }
        if (key == null) {
            throw new Fail("The account could not be activated. Please start the activation again.");
        }
        if (userName.isEmpty() || call.store.account(userName) != null) {
            throw new Fail("The user name " + userName + " is not available. Please choose another one.");
        }
        if (password.length() < 6) {
            throw new Fail("Password must be at least 6 characters in length");
        }
        Element account = call.store.add("Accounts", "Account");
        account.setAttribute("UserName", userName);
        account.setAttribute("Password", password);
        account.setAttribute("FormattedName", Xml.attr(key, "FirstName") + " " + Xml.attr(key, "LastName"));
        account.setAttribute("Email", trim(call.param("email")));
        account.setAttribute("LanguageCode", "00");
        account.setAttribute("Students", Xml.attr(student, "ID"));
        account.setAttribute("LastLogin", "");
        key.setAttribute("Used", "true");
        key.setAttribute("Activated", call.store.now());
        return new Xml("AcctResult")
                .attr("Success", "true")
                .attr("UserName", userName)
                .attr("Message", "Your account has been activated. Please log in with your new user name and password.")
                .toString();
    }

    // paramStr <Parms><UserNameOrEmail>x</UserNameOrEmail><Student>true</Student></Parms>: a new
    // verification code for the account, kept as the email sent to its address.
    static String forgotPassword(Call call) throws Fail {
        String nameOrEmail = trim(call.param("UserNameOrEmail"));
        Element account = call.store.account(nameOrEmail);
        if (account == null) {
            account = call.store.record("Accounts", "Email", nameOrEmail);
        }
        if (nameOrEmail.isEmpty() || account == null) {
            throw new Fail("We could not find an account with this user name or email.");
        }
        if (Xml.attr(account, "Email").isEmpty()) {
            throw new Fail("Your account has no email address. Please contact your school district.");
        }
        Element code = call.store.add("ResetCodes", "ResetCode");
        code.setAttribute("UserName", Xml.attr(account, "UserName"));
        code.setAttribute("Email", Xml.attr(account, "Email"));
        code.setAttribute("Code", String.format("%06d", RANDOM.nextInt(1000000)));
        code.setAttribute("Created", call.store.now());
        code.setAttribute("Expires", new SimpleDateFormat(DATE_FORMAT)
                .format(new Date(System.currentTimeMillis() + 24L * 60 * 60 * 1000)));
        code.setAttribute("Used", "false");
        return new Xml("TokenData")
                .attr("Success", "true")
                .attr("Message", "We have sent an email with a verification code to the address of your account.")
                .toString();
    }

    // paramStr: the app's "timestamp|<Parms><UserName/><Student/><Password/><Code/><LanguageCode/>
    // </Parms>" (WsConnection.encryptParam; read as sent). Codes of the reply: 0 done, 100 account
    // disabled, 101 code expired, 102 code already used, 103 no such user or code.
    static String forgotPasswordUpdate(Call call) throws Fail {
        Document parms;
        try {
            parms = Xml.parse(call.paramStr.substring(call.paramStr.indexOf('<')));
        } catch (Exception e) {
            throw new Fail("The request could not be read.");
        }
        String userName = text(parms, "UserName");
        String code = text(parms, "Code");
        String password = text(parms, "Password");
        Element account = call.store.account(userName);
        Element reset = null;
        for (Element candidate : call.store.records("ResetCodes")) {
            if (Xml.attr(candidate, "UserName").equalsIgnoreCase(userName) && Xml.attr(candidate, "Code").equals(code)) {
                reset = candidate;
            }
        }
        if (account == null || reset == null) {
            return result(false, 103, "The information provided is not matching.");
        }
        if (Xml.attr(account, "Disabled").equalsIgnoreCase("true")) {
            return result(false, 100, "Your account is disabled. Please contact your school district.");
        }
        if (Xml.attr(reset, "Used").equalsIgnoreCase("true")) {
            return result(false, 102, "The information provided is not matching. The verification code may be already used.");
        }
        if (expired(Xml.attr(reset, "Expires"))) {
            return result(false, 101, "The information provided is not matching. The verification code may be expired.");
        }
        if (password.length() < 6) {
            throw new Fail("Password must be at least 6 characters in length");
        }
        account.setAttribute("Password", password);
        reset.setAttribute("Used", "true");
        return result(true, 0, "We have successfully updated your password.");
    }

    private static String result(boolean success, int code, String message) {
        return new Xml("TokenData")
                .attr("Success", success ? "true" : "false")
                .attr("Code", code)
                .attr("Message", message)
                .toString();
    }

    // The key record, ignoring case and the spaces around it; null when there is none.
    private static Element activationKey(Store store, String key) {
        return key == null || key.trim().isEmpty() ? null : store.record("ActivationKeys", "Key", key.trim());
    }

    private static boolean expired(String expires) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(expires).before(new Date());
        } catch (ParseException e) {
            return true;
        }
    }

    private static String text(Document doc, String tag) {
        Element e = Xml.find(doc, tag);
        return e == null ? "" : e.getTextContent().trim();
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
