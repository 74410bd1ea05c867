/*
 * Keeps the app's shared state in static fields, reached through getters and setters, next to
 * static helpers that screens call directly. The helpers show dialogs and toasts, parse numbers,
 * booleans, dates and dotted versions without throwing, turn bytes into hex and back, and
 * AES-encrypt saved passwords. refreshSession builds a daily token through CryptoHelper and keeps
 * it in storedSessionKey. Saved districts live as one Gson JSON array under UrlJson in the
 * MyPreferences shared preferences. saveUrl and removeServerUrl each load that list, change it,
 * and write it back along with the URL, DISTRICTNAME, UserName, Password and encrypted keys. Every
 * field is static, so a value set by one screen is what every other screen reads next.
 */
package app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.Fendanix.Modules.SynergyMail.SynergyMailComposeActivity;
import com.Fendanix.StudentVUE.ClassWebSites.ClassWebSiteInfo;
import com.JallaVex.StudentVUE.MainActivity;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;

import app.velnerex.ClassRecordUpdate;
import app.velnerex.VelneRexData;
import app.velnerex.VelneRexRecord;
import app.velnerex.VelneRexRoomType;
import app.velnerex.VelneRexStatus;
import colors.ColorScheme;
import config.ThemeConfig;
import crypto.CryptoHelper;
import mail.MailMessage;
import mail.DetailItem;
import mail.EmailRecipient;
import mail.FolderInfo;
import mail.FolderListResult;
import mail.MailAction;
import app.modules.ModuleSection;
import adapters.ImmunizationSummary;
import records.SyncTask;

/**
 * Being abstract, the class is never instantiated, and every member is reached through the class
 * name. Several pairs of accessors near the end read or write the same field under another name,
 * so a field may change through a method whose name does not mention it.
 */
public abstract class AppGlobals {
    /**
     * accountId, studentName, currentUser and pendingText start as empty strings and appVersion
     * starts as "9.0". Every other string field starts as null, so a getter called before its
     * setter returns null.
     */
    static String accountId = "";
    static String studentName = "";
    static String currentUser = "";
    static String sessionId;
    static String dataVersion;
    static String serverVersion;
    /**
     * getAppVersion returns this default until setAppVersion replaces it.
     */
    static String appVersion = "9.0";
    static String serverKey;
    /**
     * loadServerUrl fills this lazily from the URL preference whenever it is null or empty.
     * removeServerUrl sets it to "" when the last saved district is removed.
     */
    static String serverUrl;
    static String studentNumber;
    /**
     * getDistrictName(Context) fills this lazily from DISTRICTNAME. removeServerUrl overwrites it
     * with the name of whichever entry becomes current.
     */
    static String districtName;
    static String schoolCode;
    static String photoUrl;
    static String apiKey;
    static String gradeLevel;
    static String termId;
    static String authCode;
    static String studentGuid;
    static String schoolId;
    static String adminId;
    static String studentId;
    static String licence;
    static String lastQuery;
    static String lastSearch;
    static String pendingText = "";
    static String sourceUrl;
    static String busyMessage;
    /**
     * Holds the text last produced by currentTimestamp. refreshSession reads it before its own
     * currentTimestamp call to learn the previous day string.
     */
    private static String lastEvent;
    private static String language;
    /**
     * Holds the encrypted daily token. It is null until refreshSession first runs, and
     * refreshSession rebuilds it whenever it is null.
     */
    private static String storedSessionKey;

    /**
     * These public flags can be written as fields as well as through their setters, so a setter is
     * not the only place they change.
     */
    public static boolean online;
    public static boolean maintenance;
    public static boolean premium;
    public static boolean searchEnabled;
    public static boolean districtSet;
    public static boolean notifyEnabled;
    public static boolean loggedIn;
    public static boolean lowRes;
    public static boolean maxFiles;
    public static boolean moduleEdit;
    public static boolean filterData;
    public static boolean fetchNew;
    public static boolean modulesExpanded;
    public static boolean collegeModulesExpanded;
    public static boolean merge;
    public static boolean ignoreErrors;
    /**
     * These package-private fields are open to any class in app.data, while code in other packages
     * goes through the accessors.
     */
    static boolean autoLogin;
    static boolean connected;
    static boolean dirty;
    static boolean signedIn;
    static boolean notified;
    static boolean loading;
    static boolean refreshing;
    static boolean gradebookEnabled;
    static boolean scheduleEnabled;
    static boolean attendanceEnabled;
    static boolean offline;
    static boolean saveEnabled;
    static boolean synced;
    static boolean submitting;
    static boolean updating;
    static boolean reloading;
    static boolean printing;
    static boolean enrolled;
    static boolean messagePending;
    static boolean dataLoaded;
    static boolean available;
    static boolean sessionActive;
    static boolean processing;
    static boolean secure;
    static boolean messageSent;
    static boolean refreshed;
    static boolean admin;
    static boolean saving;
    static boolean saved;
    static boolean visible;
    static boolean ready;
    static boolean filtered;
    static boolean started;
    static boolean cancelled;
    static boolean landscape;
    /**
     * These private flags change only through the accessors below.
     */
    private static boolean primary;
    private static boolean bound;
    private static boolean composing;
    private static boolean submitted;
    private static boolean paid;
    private static boolean expanded;
    private static boolean finished;
    private static boolean expired;
    private static boolean authenticated;
    private static boolean gradeUpdating;
    /**
     * firstRun is the only boolean flag here that starts true; every other flag starts false.
     */
    private static boolean firstRun = true;
    private static boolean forced;
    private static boolean collapsed;

    /**
     * Both limits start at 100 until setPageSize or setMaxItems changes them.
     */
    public static int pageSize = 100;
    public static int maxItems = 100;
    public static int syncCount;
    static int selectedIndex;
    static int selectedPage;
    /**
     * setFetchedOn and setLastSyncTime write this field, and getFetchedOn and getLastSyncTime read
     * it, so both pairs share one value.
     */
    private static long fetchedOn;
    /**
     * measureColumnWidth writes this as a pixel width; it stays 0 until that method runs.
     */
    public static float textWidth;

    /**
     * These are raw List types, so nothing checks the element types; readers cast the elements
     * themselves, as findValueByDesc does with NotifyItem.
     */
    static List events;
    static List termList;
    static List schoolList;
    static List districtList;
    static List grades;
    static List cachedClasses;
    static List sessions;
    static List courses;
    static List teachers;
    static List favorites;
    static List classes;
    static List messages;
    static List attendance;
    private static List reportCards;
    public static List courseList;
    static ArrayList recentUrls;

    /**
     * composeMail stores the draft it builds here before it starts the compose screen.
     */
    static DetailItem pendingMail;
    static DetailItem draftMail;
    static FolderInfo mailSettings;
    /**
     * composeMail reads the signature from this field, so it must be set before composeMail runs.
     */
    static FolderListResult mailRecipients;
    static StandardView gradebook;
    static AttendanceFilter attendanceFilter;
    static StaffResult staffResult;
    static AppSettings reportSettings;
    static ConferenceItem conferenceItem;
    static GradebookSummaryResult profileSettings;
    static AssignmentDetails currentRegistration;
    static SyncTask syncTask;
    static ImmunizationSummary dbHelper;
    static MailMessage mailMessage;
    static ScheduleEntry scheduleEntries;
    static ThemeConfig themeConfig;
    static ClassWebSiteInfo districtInfo;
    static ModuleSection licenseInfo;
    /**
     * This ColorScheme is reached through setColorScheme and getColorScheme, not through accessors
     * named after the field.
     */
    static ColorScheme theme;
    static FeeDetail messageManager;
    static EmergencyContactData profileInfo;
    /**
     * setSelectedSort fills this from a string, using the MailAction constant with exactly that
     * name.
     */
    private static MailAction sortOption;
    private static VelneRexData assignments;
    private static VelneRexData reportCard;
    /**
     * selectCurrentAssignment writes selectedCourse, currentAssignment and gradeReport. At most
     * one of the first two is non-null after a call that finds a qualifying record.
     */
    private static VelneRexRecord selectedCourse;
    private static VelneRexRecord currentAssignment;
    private static VelneRexRoomType gradeReport;
    private static ClassRecordUpdate attendanceRecord;

    /**
     * Confirms with a Yes/No dialog before dialling. On a device without telephony, or with an
     * empty number, it shows a short toast instead. number must not be null, because
     * equalsIgnoreCase is called on it.
     */
    public static void callPhone(final String number, final Activity activity) {
        // checkSelfPermission returns 0 only when the permission is granted. Otherwise the method
        // just requests CALL_PHONE with request code 9 and returns, so nothing is dialled until
        // the caller invokes it again after the grant.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") != 0) {
            ActivityCompat.requestPermissions(activity, new String[] { "android.permission.CALL_PHONE" }, 9);
            return;
        }
        // Both conditions must hold. A number of "" or a device whose package manager lacks the
        // telephony feature drops through to the toast below.
        if (!number.equalsIgnoreCase("") && hasTelephony(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Alert");
            builder.setMessage("Do you want to call number  " + number + "?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The confirmation dialog is closed before the call intent starts, so it does
                    // not remain on screen behind the call.
                    dialog.cancel();
                    try {
                        // ACTION_CALL places the call at once instead of opening the dialer. That
                        // is why the CALL_PHONE permission and the Yes button are the only gates.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + number));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(callIntent);
                    } catch (ActivityNotFoundException activityException) {
                        Toast.makeText(activity, "Call feature is not available", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            // Returning here keeps the fallback toast below from showing together with the dialog.
            return;
        }
        // Reached when the number is empty or the device has no telephony feature.
        Toast.makeText(activity, "Call feature is not available", Toast.LENGTH_SHORT).show();
    }

    /**
     * Tests the standard telephony feature string, so devices without a phone radio get false.
     */
    private static boolean hasTelephony(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of named colors. Any other text
     * throws, and that case returns the same fixed fallback value as a null argument.
     */
    public static int parseColor(String color) {
        if (color != null) {
            try {
                return Color.parseColor(color);
            } catch (Throwable err) {
                return -16776961;
            }
        }
        return -16776961;
    }

    /**
     * Returns 0 instead of throwing on any input that is not a non-negative decimal that fits in
     * an int.
     */
    public static int parseIntSafe(String arg) {
        if (arg == null){
            return 0;
        }
        String value = arg;
        if (value.isEmpty()) {
            return 0;
        }

        // Only ASCII digits pass, so "42" goes on to parse, while "-5", " 7", "3.0" and "+1" all
        // return 0 here.
        if (!value.matches("[0-9]+")) {
            return 0;
        }

        // Digit strings above Integer.MAX_VALUE pass the regex but make parseInt throw. For
        // example "3000000000" lands in the catch and yields 0.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    public static boolean parseBooleanSafe(String param1) {
        if (param1 == null)
            return false;

        // Boolean.parseBoolean gives true only for "true" in any letter case. "yes", "1" or "TRUE
        // " with a trailing space all give false.
        return Boolean.parseBoolean(param1);
    }
    /**
     * Compares dotted version strings part by part and returns -1, 0 or 1. Neither argument may be
     * null, since split is called on both.
     */
    public static Integer compareVersions(String ver1, String ver2) {
        String[] first = ver1.split("\\.");
        String[] second = ver2.split("\\.");
        int i;
        // The loop has no body; it only moves i past the leading parts that are textually equal.
        for (i = 0; i < first.length && i < second.length && first[i].equals(second[i]); ++i); // do nothing here
        // When both strings still have a part at i, only that first differing part decides,
        // compared as integers. For "1.2.10" against "1.2.9", i stops at 2 and 10 compared with 9
        // gives 1. A part that is not a number throws NumberFormatException.
        if (i < first.length && i < second.length) {
            return Integer.signum(Integer.valueOf(first[i]).compareTo(Integer.valueOf(second[i])));
        } else {
            // When one version runs out first, the longer one counts as newer. "1.2" against
            // "1.2.0" gives signum(2 - 3) = -1, and identical strings give signum(0) = 0.
            return Integer.signum(first.length - second.length);
        }
    }
    /**
     * Returns null instead of throwing when either argument is null or the text does not match the
     * pattern.
     */
    public static Date parseDateWithFormat(String date, String pattern) {
        if (date == null || pattern == null) {
            return null;
        }
        // Locale.US makes month names and AM/PM markers parse the same way on any device language.
        // The device default time zone still applies.
        DateFormat format = new SimpleDateFormat(pattern, Locale.US);
        try {
            // DateFormat.parse reads from the start of the string and ignores any trailing text.
            // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
            // instead of failing.
            return format.parse(date);
        } catch (Exception pe2) {
            return  null;
        }
    }

    /**
     * Writes one byte as two uppercase hex digits. The shift sign-extends a negative byte, and the
     * mask keeps only the wanted four bits, so byte -1 becomes "FF" and byte 10 becomes "0A".
     */
    private static void appendHexByte(StringBuffer sbResult, byte b) {
        sbResult.append("0123456789ABCDEF".charAt((b >> 4) & 0x0F));
        sbResult.append("0123456789ABCDEF".charAt(b & 0x0F));
    }

    /**
     * Produces two characters per byte, so a 16-byte cipher block becomes 32 characters. Null and
     * empty arrays both give "".
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuffer sbResult = new StringBuffer(2 * data.length);
        for (int i = 0; i < data.length; i++) {
            appendHexByte(sbResult, data[i]);
        }
        return sbResult.toString();
    }

    /**
     * Reverses bytesToHex and accepts either letter case. "0aFF" gives {10, -1}, since 255 keeps
     * only its low eight bits in byteValue.
     */
    public static byte[] hexToBytes(String hexString) {
        // An odd-length string silently drops its last character, because only whole pairs are
        // read.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),16).byteValue();
        return result;
    }

    /**
     * With remove set to true, the five XML-special characters are deleted. Otherwise they become
     * entities. None of them is special in a regex, so replaceAll treats each one literally.
     */
    public static String escapeXml(String s, boolean remove) {
        String result = "";
        if (remove) {
            result = s.replaceAll("&", "").replaceAll(">", "").replaceAll("<", "").replaceAll("\"", "").replaceAll("'", "");
        } else {
            // Ampersands are replaced first, so the ampersands inside entities added later are not
            // escaped again. For example "a<b&c" becomes "a&lt;b&amp;c", not "a&amp;lt;b&amp;c".
            result = s.replaceAll("&", "&amp;").replaceAll(">", "&gt;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
        }

        return result;
    }

    /**
     * &amp; is decoded last, so a literal "&amp;lt;" becomes "&lt;" and is not turned into "<" in
     * the same pass.
     */
    public static String unescapeXml(String s) {
        return s.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("&apos;", "'").replaceAll("&amp;", "&");
    }
    /**
     * Never returns null: an unset or empty serverVersion gives "".
     */
    public static String getServerVersion() {
        String str = "";
        if (serverVersion != null && !serverVersion.equals("")) {
            return serverVersion;
        } else {
            return str;
        }
    }

    /**
     * Encrypts with encryptAes and hex-encodes the result. saveUrl stores saved passwords this
     * way, and decryptHex reverses it. The bytes come from the platform default charset, so
     * decryptHex must run on a platform with the same default.
     */
    public static String encryptHex(String str) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] b = encryptAes(str.getBytes());
        return bytesToHex(b);
    }

    /**
     * Reverses encryptHex. Hex that is not a whole number of 16-byte blocks, or that was encrypted
     * under another key, makes doFinal throw.
     */
    public static String decryptHex(String str) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] b = decryptAes(hexToBytes(str));
        return new String(b);
    }

    /**
     * Builds a new Cipher and derives the key on every call. PKCS7 padding rounds the output up to
     * the next multiple of 16 bytes and adds a whole block when the input is already a multiple.
     * So 5 bytes become 16 and 16 bytes become 32.
     */
    private static byte[] encryptAes(byte[] bytes) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
        c.init(Cipher.ENCRYPT_MODE, deriveAesKey("PASSWORD_KEY_PLACEHOLDER"));

        // doFinal encrypts the whole input in one step; no state is kept between calls.
        return c.doFinal(bytes);
    }

    private static byte[] decryptAes(byte[] bytes) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
        c.init(Cipher.DECRYPT_MODE, deriveAesKey("PASSWORD_KEY_PLACEHOLDER"));

        return c.doFinal(bytes);
    }

    /**
     * The same key string always yields the same key, which is what lets decryptAes undo
     * encryptAes in a later run of the app.
     */
    public static SecretKey deriveAesKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // SHA-1 yields 20 bytes, so Arrays.copyOf on the next line appends four zero bytes to
        // reach the 24-byte length.
        byte[] shaKey = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
        byte[] shaKey24 = Arrays.copyOf(shaKey, 24); // 24 bytes = 192 bits -> AES-192
        return new SecretKeySpec(shaKey24, "AES");
    }

    /**
     * Formats the current time with the device default locale and time zone. It also records the
     * result in lastEvent, which refreshSession later compares against.
     */
    public static String currentTimestamp(String format) {
        if (format != null) {
            // Any call with another pattern replaces lastEvent too. The next refreshSession then
            // sees a string that differs from its "MMddyyyy" value and rebuilds the key.
            setLastEvent(new SimpleDateFormat(format).format(Calendar.getInstance().getTime()));
        } else {
            setLastEvent(new SimpleDateFormat("ddMMyyyyHHmmss").format(Calendar.getInstance().getTime()));
        }

        return getLastEvent();
    }

    // Regenerates the stored session key when the day changed, it is missing, forced, or no longer decrypts to today's token.
    public static boolean refreshSession(boolean force) {
        // The previous value must be read before currentTimestamp below overwrites lastEvent;
        // otherwise the two would always be equal.
        String previous = getLastEvent();
        String ts = currentTimestamp("MMddyyyy");
        // The token is the eight-digit day string, then "|8.14.0|", then the same day string
        // again, then "|android". For a given day the expected plain text is therefore fixed and
        // can be rebuilt later for comparison.
        String token = ts + "|8.14.0|" + ts + "|android";
        boolean result = false;
        try {
            CryptoHelper crypto = new CryptoHelper();

            // Any one trigger rebuilds the key: the day differs from the last recorded timestamp,
            // no key exists yet, or the caller forces it.
            if (!ts.equalsIgnoreCase(previous) || getStoredSessionKey() == null || force) {
                setStoredSessionKey(encryptToken(crypto, token));
                result = true;
            }

            // The round-trip check also runs right after a rebuild. A stored key that no longer
            // decrypts to today's token is replaced, and the method returns true.
            if (!crypto.decrypt(getStoredSessionKey(), "TOKEN_KEY_PLACEHOLDER", "AES").equals(token)) {
                setStoredSessionKey(encryptToken(crypto, token));
                return true;
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return result;
        }
    }

    /**
     * Returns the encrypted token on one line, or "" when encryption throws.
     */
    private static String encryptToken(CryptoHelper crypto, String token) {
        String k = "";
        try {
            k = crypto.encrypt(token, "TOKEN_KEY_PLACEHOLDER", "AES");
            // Any line breaks in the encrypted text are removed, so the stored key is a single
            // line.
            if (k.contains("\n")) {
                return k.replaceAll("\n", "");
            }
            return k;
        } catch (Exception ex) {
            ex.printStackTrace();
            return k;
        }
    }

    /**
     * Returns the value of the first item whose description matches desc ignoring case, or "" for
     * an empty list or no match. Every element must be a NotifyItem or the loop throws
     * ClassCastException.
     */
    public static String findValueByDesc(String desc, List source) {
        for (NotifyItem li : (List<NotifyItem>) source) {
            if (li.getDescription().equalsIgnoreCase(desc)) {
                return li.getValue();
            }
        }
        return "";
    }

    /**
     * Builds a fresh NotifyItem from the LookupDesc and LookupValue attributes, matching names
     * ignoring case and skipping all others. A missing attribute leaves that field at whatever
     * NotifyItem starts with.
     */
    public static NotifyItem parseLookup(NotifyItem lookup, int count, Attributes attrs) {
        NotifyItem item = new NotifyItem();

        // count must not exceed the attributes' length. SAX returns a null name for an index out
        // of range, and name.equalsIgnoreCase would then throw.
        for (int i = 0; i < count; i++) {
            String name = attrs.getQName(i);
            String value = attrs.getValue(i);
            if (name.equalsIgnoreCase("LookupDesc")) {
                item.setDescription(value);
            } else if (name.equalsIgnoreCase("LookupValue")) {
                item.setValue(value);
            }

        }

        return item;
    }

    /**
     * Tells whether today falls between fromDate and toDate, both "MM/dd/yyyy" and both ends
     * included. Either date failing to parse yields false after the stack trace prints.
     */
    public static boolean isDateInRange(String fromDate, String toDate) {
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        Date startingDate = null;
        try {
            startingDate = dateformat.parse(fromDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date endingDate = null;
        try {
            endingDate = dateformat.parse(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The current instant is formatted and then parsed back, which drops the time of day.
        // Today at any hour then equals a bound parsed from the same day's text.
        Date currentDate = new Date();
        String currentDateStr = dateformat.format(currentDate);
        try {
            currentDate = dateformat.parse(currentDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // This check comes after all three parses, so each bad input still prints its own stack
        // trace.
        if (startingDate == null || endingDate == null) {
            return false;
        }
        // The equality checks make both ends inclusive. If the start comes after the end, only a
        // today equal to one of them returns true.
        return ((currentDate.equals(startingDate)) || (currentDate.equals(endingDate)) || ((currentDate.after(startingDate)) && (currentDate.before(endingDate))));
    }

    /**
     * Parses a timestamp with a 12-hour clock and an AM/PM marker, such as a time part written as
     * 10:15:00 PM. It returns null when the text does not fit.
     */
    public static Date parseDate(String date) {
        return parseDateWithFormat(date, "MM/dd/yyyy hh:mm:ss a");
    }

    /**
     * Builds "HH:mm" or a 12-hour "hh:mm AM/PM". For example (13, 5, true) gives "01:05 PM", (0,
     * 30, true) gives "12:30 AM", (12, 0, true) gives "12:00 PM", and (9, 7, false) gives "09:07".
     */
    public static String formatTime(int hours, int minutes, boolean showAMPM) {
        String result = "";
        String ampm = "AM";
        // Without showAMPM the hour is left as a 24-hour value, so (23, 0, false) gives "23:00".
        if (hours >= 12 && showAMPM) {
            hours = hours - 12;
            ampm = "PM";
        } else {
            ampm = "AM";
        }

        String skinny = String.valueOf(hours);
        // Hours below 10 are padded to two digits even on the 12-hour clock, so 1 PM reads "01",
        // not "1".
        if (hours < 10) {
            skinny = "0" + skinny;
        }

        // Midnight, and noon after the subtraction above, both reach hour 0 here and are shown as
        // "12".
        if (hours == 0 && showAMPM) {
            skinny = "12";
        }

        result = skinny + ":";
        skinny = String.valueOf(minutes);
        if (minutes < 10) {
            skinny = "0" + skinny;
        }

        result += skinny;
        // The AM/PM suffix is appended only on the 12-hour clock.
        if (showAMPM) {
            result += " " + ampm;
        }
        return result;
    }

    /**
     * Formats elapsed milliseconds as "mm:ss" without an hour field. 125000 gives "02:05", and
     * 3725000 gives "62:05", because minutes are not capped at 59.
     */
    public static String formatDuration(long milliseconds) {
        String result = "";

        // Floating division with floor gives whole minutes, so 119999 ms is 1 minute.
        int mins = (int) Math.floor(milliseconds / 1000f / 60f);
        // Integer arithmetic gives the seconds left within the current minute: 125000 / 1000 =
        // 125, and 125 % 60 = 5.
        int seconds = (int) (milliseconds / 1000 % 60);
        String skinny = String.valueOf(mins);
        // Only one-digit values are padded. Three-digit minutes such as 100 pass through
        // unchanged.
        if (skinny.length() == 1) {
            skinny = "0" + skinny;
        }

        result = skinny + ":";
        skinny = String.valueOf(seconds);
        if (skinny.length() == 1) {
            skinny = "0" + skinny;
        }

        result += skinny;
        return result;
    }

    /**
     * Replaces the whole saved district list with the JSON of urlList. loadUrlList reads entries
     * back by the keys districtname, districturl, username, password, savepassword and
     * saveusername. The element fields that Gson writes therefore have to carry those names.
     */
    public static void saveUrlList(Context context, List urlList) {
        SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(urlList);
            editor.putString("UrlJson", json);
            // apply writes to disk in the background, but a read through the same
            // SharedPreferences object sees the new value at once.
            editor.apply();
        }
    }

    /**
     * Rebuilds DistrictInfo objects from the UrlJson preference and never returns null. Missing
     * keys inside an entry default to "" or 0.
     */
    public static List loadUrlList(SharedPreferences prefs) {
        List urlList = new ArrayList();
        if (prefs != null) {
            // With no saved list the default "" reaches new JSONArray, which throws. The catch
            // below then leaves the result empty.
            String json = prefs.getString("UrlJson", "");

            if (json != null) {
                try {
                    // Entries parsed before a malformed one stay in the result, and the rest are
                    // dropped when the exception leaves the loop.
                    JSONArray urls = new JSONArray(json);
                    for (int i = 0; i < urls.length(); i++) {
                        JSONObject urlItem = urls.getJSONObject(i);

                        String districtName = urlItem.optString("districtname");
                        int savePassword = urlItem.optInt("savepassword");
                        int saveUsername = urlItem.optInt("saveusername");
                        String districtUrl = urlItem.optString("districturl");
                        String username = urlItem.optString("username");
                        String password = urlItem.optString("password");

                        DistrictInfo di = new DistrictInfo();
                        di.setDistrictName(districtName);
                        di.setDistrictUrl(districtUrl);
                        di.setPassword(password);
                        di.setUsername(username);
                        di.setSavePassword(savePassword);
                        di.setSaveUsername(saveUsername);
                        urlList.add(di);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
        return urlList;
    }

    /**
     * Adds or updates one district entry and rewrites the list. It returns the updated list, or an
     * empty list when url is null or no preferences are available. Saved username and password
     * keys are kept only when the URL is already in the list.
     */
    public static List saveUrl(Context context, String url, String districtName, int savePassword, int saveUsername, String password, String username) {
        List result = new ArrayList();
        // A null url skips all work, so nothing is written and the caller gets an empty list.
        if (url != null) {
            DistrictInfo di = new DistrictInfo(url, districtName, savePassword, saveUsername, password, username);
            SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                List urlList = loadUrlList(prefs);
                boolean add = true;
                if (urlList.size() > 0) {
                    for (int i = 0; i < urlList.size(); i++) {
                        DistrictInfo district = (DistrictInfo) urlList.get(i);
                        if (district.getDistrictUrl().replaceFirst("/*$", "").equalsIgnoreCase(di.getDistrictUrl().replaceFirst("/*$", ""))) {
                            // The new entry replaces the stored one in place, so its position in
                            // the list is kept. Only the first match is replaced, because the loop
                            // breaks below.
                            urlList.set(i, di);
                            add = false;
                            // A positive saveUsername keeps UserName; zero or less removes it.
                            if (di.getSaveUsername() > 0) {
                                editor.putString("UserName", di.getUsername());
                            } else {
                                editor.remove("UserName");
                            }

                            // A positive savePassword stores the password hex-encrypted and marks
                            // it with encrypted = "1". Otherwise both keys are removed.
                            if (di.getSavePassword() > 0) {
                                String pass = di.getPassword();

                                try {
                                    // If encryption throws, pass keeps the plain text it had
                                    // before this call.
                                    pass = AppGlobals.encryptHex(pass);
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                                editor.putString("Password", pass);
                                editor.putString("encrypted", "1");
                                // The saved list keeps the encrypted copy, not the plain password.
                                di.setPassword(pass);
                            } else {
                                editor.remove("Password");
                                editor.remove("encrypted");
                            }
                            break;
                        }
                    }
                }

                // A URL not yet in the list is appended with an empty password. Any saved
                // UserName, Password and encrypted keys are cleared whatever the save flags say.
                if (add) {
                    di.setPassword("");
                    urlList.add(di);
                    editor.remove("UserName");
                    editor.remove("Password");
                    editor.remove("encrypted");
                }

                Gson gson = new Gson();

                String json = gson.toJson(urlList);
                // The list is serialized after the password change above, so the stored JSON holds
                // the encrypted copy for updated entries and "" for new ones.
                editor.putString("UrlJson", json);
                editor.apply();
                // Returns the same list object that was just saved, so changes the caller makes to
                // it are not persisted unless saved again.
                result = urlList;
            }
        }
        return result;
    }

    /**
     * Zero flags and empty credentials mean that calling this for a URL already in the list also
     * clears that district's saved username and password.
     */
    public static List addUrl(Context context, String url, String districtName) {
        return saveUrl(context, url, districtName, 0, 0, "", "");
    }

    /**
     * Removes the first saved district whose URL matches ignoring case and trailing slashes, then
     * makes the new first entry current. When the list ends up empty, it clears the saved district
     * and restarts MainActivity.
     */
    public static List removeServerUrl(Context context, String url) {
        List result = new ArrayList();
        SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            List urls = loadUrlList(prefs);
            if (urls.size() > 0) {
                for (int i = 0; i < urls.size(); i++) {
                    DistrictInfo district = (DistrictInfo) urls.get(i);
                    // The same trailing-slash and case rules as saveUrl apply, so a URL saved with
                    // a slash is removed by one given without. url must not be null.
                    if (district.getDistrictUrl().replaceFirst("/*$", "").equalsIgnoreCase(url.replaceFirst("/*$", ""))) {
                        // Removing inside the loop is only correct because the loop breaks at
                        // once.
                        urls.remove(i);
                        break;
                    }
                }
            }
            Gson gson = new Gson();

            String json = gson.toJson(urls);
            editor.putString("UrlJson", json);
            // Even when nothing matched, the list is rewritten and its first entry becomes the
            // current district again.
            if (urls.size() > 0) {
                DistrictInfo district = (DistrictInfo) urls.get(0);
                editor.putString("URL", district.getDistrictUrl());
                editor.putString("DISTRICTNAME", district.getDistrictName());
                // The promoted entry's own save flags decide which credential keys survive, just
                // as in saveUrl.
                if (district.getSaveUsername() > 0) {
                    editor.putString("UserName", district.getUsername());
                } else {
                    editor.remove("UserName");
                }
                if (district.getSavePassword() > 0) {
                    // saveUrl already keeps this password encrypted in the list
                    String pass = district.getPassword();
                    editor.putString("Password", pass);
                    editor.putString("encrypted", "1");
                } else {
                    editor.remove("Password");
                    editor.remove("encrypted");
                }
                // The in-memory district name follows the promoted entry, so getDistrictName does
                // not need to reread preferences.
                AppGlobals.setDistrictName(district.getDistrictName());
                editor.apply();
            } else {
                // With no districts left, the URL and name are blanked both in preferences and in
                // memory, so loadServerUrl and getDistrictName return "".
                editor.putString("URL", "");
                AppGlobals.setServerUrl("");
                editor.putString("DISTRICTNAME", "");
                editor.remove("UserName");
                editor.remove("Password");
                editor.remove("encrypted");
                AppGlobals.setDistrictName("");

                editor.apply();
                // context must be an Activity here, because it is cast in order to finish it after
                // MainActivity starts. Any other Context throws ClassCastException.
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
            result = urls;
        }
        return result;
    }

    /**
     * Reads the URL preference only when the cached value is null or empty, and otherwise returns
     * the cached value. It returns "" when nothing has been saved.
     */
    public static String loadServerUrl(Context context) {
        if (serverUrl == null || serverUrl.equalsIgnoreCase("")) {
            SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            serverUrl = prefs.getString("URL", "");
        }
        return serverUrl;
    }

    /**
     * Works like loadServerUrl, but for the DISTRICTNAME preference and the districtName field.
     */
    public static String getDistrictName(Context context) {
        if (districtName == null || districtName.equalsIgnoreCase("")) {
            SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            districtName = prefs.getString("DISTRICTNAME", "");
        }
        return districtName;
    }

    /**
     * Opens MyPreferences from a Context and hands it to loadUrlList; the result is never null.
     */
    public static List loadUrls(Context context) {
        List result = new ArrayList();
        SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        result = loadUrlList(prefs);
        return result;
    }

    /**
     * Shows a single Ok dialog whose button only closes it; showMessage below behaves the same
     * way.
     */
    public static void showMessageDialog(String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reports a connection test: a result equal to "Success", ignoring case, gives the success
     * text, and anything else gives the error text followed by the URL.
     */
    public static void showConnectionResult(Context context, String result, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The error text comes from the MY_LANGUAGE preferences when it has been stored, falling
        // back to the built-in English message.
        String errorMessage = context.getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE)
                .getString("iOS_ErrorUnableToConnect", "Unable to connect to given URL. If you need help finding District URL, please contact your school district. Error Code: -100 : ");
        builder.setTitle("Message");
        if (result.equalsIgnoreCase("Success")) {
            builder.setMessage("Successfully established connection to " + url);
        } else {
            builder.setMessage(errorMessage + url);
        }
        // The empty handler still closes the dialog, because AlertDialog buttons dismiss it on
        // click.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showMessage(String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Maps a raw server reply to an error dialog. The checks run in order and the first that
     * matches wins. serverResponse must not be null.
     */
    public static void showServerError(String serverResponse, Context context) {
        // This test comes first because a timeout reply also contains "<Exception>" and would
        // otherwise get the server-unavailable message.
        if (serverResponse.indexOf("<Exception>The operation timed out") > -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Error");
            builder.setMessage("No student(s) found.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (serverResponse.indexOf("<Exception>") > -1 && serverResponse.indexOf("(position:START_TAG <html>") > -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Error");
            builder.setMessage("School District Server is unavailable.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (serverResponse.indexOf("<RT_ERROR") > -1) {
            // The start skips "ERROR_MESSAGE=" (14 characters) plus the opening quote. The end
            // stops one character before the first '>', which drops the closing quote. For
            // <RT_ERROR ERROR_MESSAGE="Bad login"> this yields Bad login. The attribute must be
            // last in the reply's first tag.
            String tempMessage = serverResponse.substring(serverResponse.indexOf("ERROR_MESSAGE=") + 15, serverResponse.indexOf(">") - 1);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Error");
            builder.setMessage(tempMessage);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Any other reply is shown raw, cut to its first 500 characters so a long HTML page
            // does not flood the dialog.
            String tempMessage = serverResponse.substring(0, (serverResponse.length() <= 500 ? serverResponse.length() : 500));
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Error");
            builder.setMessage(tempMessage);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Does nothing for null or for a dialog already hidden, so it can be called from any cleanup
     * path.
     */
    public static void dismissProgressDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns a new square bitmap whose side is the shorter source edge, showing the source inside
     * a circle. The source bitmap is left unchanged.
     */
    public static Bitmap circleCrop(Bitmap bitmap) {
        // A 300x200 source gives a 200x200 output.
        int diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(diameter, diameter, bitmap.getConfig());

        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader is anchored at the origin and clamps, so the circle takes the top-left square
        // of a non-square source. In the 300x200 example that is columns 0 to 199.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // A corner radius of half the side turns the square into a circle
        canvas.drawRoundRect(new RectF(0, 0, diameter, diameter), diameter/2, diameter/2, paint);

        return output;
    }

    /**
     * Writes html to msg.html in the app cache and loads that file into the WebView. Every call
     * reuses the same file name, so each call replaces the previous page.
     */
    public static void showHtml(Context context, WebView view, String html) {
        File file = new File(context.getCacheDir(), "msg.html");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream stream = new FileOutputStream(file);
            // FileOutputStream truncates any previous content. The UTF_16 charset puts a
            // byte-order mark in front, from which the WebView can tell the encoding.
            stream.write(html.getBytes(StandardCharsets.UTF_16));
            stream.close();
        } catch (Exception err) {
            err.printStackTrace();
        }
        if (file.exists()) {
            // File access must be enabled, or the WebView refuses to load the file URL below.
            view.getSettings().setAllowFileAccess(true);
            view.loadUrl("file:///" + file.getAbsolutePath());
            file.deleteOnExit();
        }
    }

    /**
     * Opens this app's store listing. setPackage limits the intent to the store app, so without
     * that app startActivity throws ActivityNotFoundException, which this method does not catch.
     */
    public static void openPlayStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.JallaVex.StudentVUE"));
        intent.setPackage("com.android.vending");
        activity.startActivity(intent);
    }

    // Diagonal of the screen in inches
    public static int getScreenSizeInches(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels divided by the per-axis dpi give inches. For example 1080x1920 at 400 dpi is 2.7
        // by 4.8 inches, whose diagonal of about 5.5 is truncated to 5 by the int cast.
        float width = metrics.widthPixels / metrics.xdpi;
        float height = metrics.heightPixels / metrics.ydpi;
        return (int) Math.sqrt(width * width + height * height);
    }

    /**
     * Sets textWidth to the widest entry of names plus padding, so a column can fit its longest
     * label. An empty list sets textWidth to 0.
     */
    public static void measureColumnWidth(Activity activity, List names, boolean hasIcon) {
        Paint p = new Paint();
        // The size 14 is in raw pixels, since Paint does not scale it by density.
        p.setTextSize(14);
        float density, padding, max = 0;
        if (!hasIcon) {
            density = activity.getApplication().getBaseContext().getResources().getDisplayMetrics().density;
            padding = 18;
        } else {
            density = activity.getApplication().getBaseContext().getResources().getDisplayMetrics().density;
            padding = 70;
        }
        // The padding is 18 dp without an icon or 70 dp with one, turned into pixels. At density 2
        // that is 36 or 140 pixels.
        int paddingPx = (int) (density * padding);

        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i).toString();
            float width = p.measureText(name, 0, name.length());
            if (max < width + paddingPx) {
                max = width + paddingPx;
            }
        }
        // applyDimension multiplies by density again. At density 2, a text width of 100 plus 36
        // padding gives max 136 and textWidth 272.
        textWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, max, activity.getResources().getDisplayMetrics());
    }

    /**
     * Starts the mail compose screen with the given teacher as the only To recipient. The draft
     * travels through pendingMail, not the intent, so it is set before the activity starts. The
     * caller's onActivityResult gets request code 1000.
     */
    public static void composeMail(GradeItem teacher, String message, String subject, Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SynergyMailComposeActivity.class);
        intent.putExtras(bundle);
        DetailItem data = new DetailItem();
        data.toRecipients = new ArrayList<>();
        data.ccRecipients = new ArrayList<>();
        data.bccRecipients = new ArrayList<>();
        data.attachments = new ArrayList<>();
        getDraftMail();
        // Gives two blank lines, the message, a line break, then the signature. A message "Hi"
        // with signature "Thanks" gives "<BR><BR>Hi<BR>Thanks". mailRecipients must already be
        // set, or reading the signature throws.
        data.body = String.format("<BR><BR>%s<BR>%s", message, getMailRecipients().signature);

        EmailRecipient recipient = new EmailRecipient();
        recipient.addressType = "To";
        recipient.groupName = "Teachers";
        recipient.groupId = "0";
        // The bundle is expected to carry OrgYearGU; without it the recipient's org year is null.
        recipient.orgYearGu = bundle.getString("OrgYearGU");
        recipient.staffGu = teacher.getStaffGu();
        recipient.role = "Teacher";
        recipient.displayName = teacher.getStaffName();
        data.toRecipients.add(recipient);
        data.subject = subject;
        // The draft must be stored before startActivityForResult, so the compose screen can find
        // it when it opens.
        setPendingMail(data);
        // The bundle given to putExtras above goes to the compose screen along with the intent.
        activity.startActivityForResult(intent, 1000);
    }

    // Picks the first approved, still running pass (or else the last pending one) and its room type
    public static void selectCurrentAssignment(VelneRexData data) {
        VelneRexRecord liveClass = null, selectedClass = null;
        String gu = "";
        // With null data, or no records, no field changes here and gu stays "", so the room lookup
        // below is skipped without touching data.
        if (data != null && data.getRecords() != null && data.getRecords().size() > 0) {
            for (int i = 0; i < data.getRecords().size(); i++) {
                VelneRexRecord assn = (VelneRexRecord) data.getRecords().get(i);
                // Records whose projected end is already past are ignored whatever their status.
                if (assn.getProjectedEndDate().getTime() >= Calendar.getInstance().getTimeInMillis() ) {
                    // An approved record ends the search and clears any pending choice made by an
                    // earlier record.
                    if (assn.getStatus().equals(VelneRexStatus.APPROVED)) {
                        AppGlobals.setSelectedCourse(assn);
                        AppGlobals.setCurrentAssignment(null);
                        liveClass = assn;
                        break;
                    } else if (assn.getStatus().equals(VelneRexStatus.PENDING) || assn.getStatus().equals(VelneRexStatus.IN_QUEUE)) {
                        AppGlobals.setCurrentAssignment(assn);
                        AppGlobals.setSelectedCourse(null);
                        selectedClass = assn;
                    }
                }
            }
        }

        // If no record qualified, selectedCourse and currentAssignment keep whatever a previous
        // call left in them.
        if (liveClass != null) {
            gu = liveClass.getRoomGu();
        } else if (selectedClass != null) {
            gu = selectedClass.getRoomGu();
        }

        // The gu length check comes first, so null data never reaches getRoomTypes. The first room
        // type whose GUID matches ignoring case becomes gradeReport; with no match, gradeReport
        // keeps its old value.
        if (gu.length() > 0 && data.getRoomTypes() != null && data.getRoomTypes().size() > 0) {
            for (int i = 0; i < data.getRoomTypes().size(); i++) {
                VelneRexRoomType rType = (VelneRexRoomType) data.getRoomTypes().get(i);

                if (gu.equalsIgnoreCase(rType.getRoomGu())) {
                    AppGlobals.setGradeReport(rType);
                    break;
                }
            }
        }
    }

    public static String getAccountId() {
        return accountId;
    }

    /**
     * setTotalTardies writes this same field, so getAccountId returns whichever of the two ran
     * last.
     */
    public static void setAccountId(String accountId) {
        AppGlobals.accountId = accountId;
    }

    public static String getStudentName() {
        return studentName;
    }

    public static void setStudentName(String studentName) {
        AppGlobals.studentName = studentName;
    }

    public static String getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(String currentUser) {
        AppGlobals.currentUser = currentUser;
    }

    /**
     * setTotalExcused also writes sessionId, so this returns whichever value was set last.
     */
    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        AppGlobals.sessionId = sessionId;
    }

    public static String getDataVersion() {
        return dataVersion;
    }

    public static void setDataVersion(String dataVersion) {
        AppGlobals.dataVersion = dataVersion;
    }

    /**
     * getServerVersion turns a null set here into "", so callers of the getter never see null.
     */
    public static void setServerVersion(String serverVersion) {
        AppGlobals.serverVersion = serverVersion;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String appVersion) {
        AppGlobals.appVersion = appVersion;
    }

    public static void setServerKey(String keyValue) {
        serverKey = keyValue;
    }

    /**
     * Setting "" or null here makes the next loadServerUrl reread the URL preference.
     */
    public static void setServerUrl(String serverUrl) {
        AppGlobals.serverUrl = serverUrl;
    }

    public static String getStudentNumber() {
        return studentNumber;
    }

    public static void setStudentNumber(String studentNumber) {
        AppGlobals.studentNumber = studentNumber;
    }

    /**
     * Setting "" or null here makes the next getDistrictName(Context) reread DISTRICTNAME.
     */
    public static void setDistrictName(String districtName) {
        AppGlobals.districtName = districtName;
    }

    public static String getSchoolCode() {
        return schoolCode;
    }

    /**
     * getUserId and getUserName both return this same value.
     */
    public static void setSchoolCode(String schoolCode) {
        AppGlobals.schoolCode = schoolCode;
    }

    public static String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * setTotalUnexcused writes this same field.
     */
    public static void setPhotoUrl(String photoUrl) {
        AppGlobals.photoUrl = photoUrl;
    }

    public static void setApiKey(String apiKey) {
        AppGlobals.apiKey = apiKey;
    }

    public static String getGradeLevel() {
        return gradeLevel;
    }

    public static void setGradeLevel(String value) {
        gradeLevel = value;
    }

    public static String getTermId() {
        return termId;
    }

    public static void setTermId(String termId) {
        AppGlobals.termId = termId;
    }

    public static String getAuthCode() {
        return authCode;
    }

    public static void setAuthCode(String authCode) {
        AppGlobals.authCode = authCode;
    }

    public static String getStudentGuid() {
        return studentGuid;
    }

    /**
     * getUserKey, getPassword and getSessionToken all return this same value.
     */
    public static void setStudentGuid(String studentGuid) {
        AppGlobals.studentGuid = studentGuid;
    }

    public static String getSchoolId() {
        return schoolId;
    }

    public static void setSchoolId(String schoolId) {
        AppGlobals.schoolId = schoolId;
    }

    public static String getAdminId() {
        return adminId;
    }

    public static void setAdminId(String adminId) {
        AppGlobals.adminId = adminId;
    }

    public static String getStudentId() {
        return studentId;
    }

    public static void setStudentId(String studentId) {
        AppGlobals.studentId = studentId;
    }

    public static String getLicence() {
        return licence;
    }

    public static void setLicence(String licence) {
        AppGlobals.licence = licence;
    }

    public static void setLastQuery(String value) {
        lastQuery = value;
    }

    public static String getLastQuery() {
        return lastQuery;
    }

    public static void setLastSearch(String value) {
        lastSearch = value;
    }

    public static String getLastSearch() {
        return lastSearch;
    }

    public static void setPendingText(String value) {
        pendingText = value;
    }

    public static String getPendingText() {
        return pendingText;
    }

    public static String getSourceUrl() {
        return sourceUrl;
    }

    public static void setSourceUrl(String sourceUrl) {
        AppGlobals.sourceUrl = sourceUrl;
    }

    public static String getBusyMessage() {
        return busyMessage;
    }

    public static void setBusyMessage(String busyMessage) {
        AppGlobals.busyMessage = busyMessage;
    }

    /**
     * refreshSession reads this before calling currentTimestamp, so it sees the previous
     * timestamp, not the current one.
     */
    public static String getLastEvent() {
        return lastEvent;
    }

    public static void setLastEvent(String lastEvent) {
        AppGlobals.lastEvent = lastEvent;
    }

    public static String getLanguage() {
        return language;
    }

    /**
     * setTotalActivities writes this same field.
     */
    public static void setLanguage(String language) {
        AppGlobals.language = language;
    }

    public static String getStoredSessionKey() {
        return storedSessionKey;
    }

    /**
     * refreshSession writes through this setter, and a later refreshSession call compares and may
     * replace whatever is stored here.
     */
    public static void setStoredSessionKey(String storedSessionKey) {
        AppGlobals.storedSessionKey = storedSessionKey;
    }

    public static boolean isOnline() {
        return online;
    }

    public static void setOnline(boolean online) {
        AppGlobals.online = online;
    }

    public static boolean isMaintenanceOn() {
        return maintenance;
    }

    /**
     * supportsMyAccountEdit returns this same flag.
     */
    public static void setMaintenance(boolean value) {
        maintenance = value;
    }

    public static boolean isPremium() {
        return premium;
    }

    public static void setPremium(boolean value) {
        premium = value;
    }

    public static boolean isSearchEnabled() {
        return searchEnabled;
    }

    public static void setSearchEnabled(boolean searchEnabled) {
        AppGlobals.searchEnabled = searchEnabled;
    }

    public static boolean isDistrictSet() {
        return districtSet;
    }

    public static void setDistrictSet(boolean value) {
        AppGlobals.districtSet = value;
    }

    public static boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public static void setNotifyEnabled(boolean notifyEnabled) {
        AppGlobals.notifyEnabled = notifyEnabled;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean loggedIn) {
        AppGlobals.loggedIn = loggedIn;
    }

    public static boolean isLowRes() {
        return lowRes;
    }

    public static void setLowRes(boolean lowRes) {
        AppGlobals.lowRes = lowRes;
    }

    public static boolean isMaxFiles() {
        return maxFiles;
    }

    public static void setMaxFiles(boolean maxFiles) {
        AppGlobals.maxFiles = maxFiles;
    }

    public static boolean isModuleEdit() {
        return moduleEdit;
    }

    public static void setModuleEdit(boolean moduleEdit) {
        AppGlobals.moduleEdit = moduleEdit;
    }

    public static boolean isFilterData() {
        return filterData;
    }

    public static void setFilterData(boolean filterData) {
        AppGlobals.filterData = filterData;
    }

    public static boolean isFetchNew() {
        return fetchNew;
    }

    public static void setFetchNew(boolean fetchNew) {
        AppGlobals.fetchNew = fetchNew;
    }

    public static boolean isModulesExpanded() {
        return modulesExpanded;
    }

    public static void setModulesExpanded(boolean modulesExpanded) {
        AppGlobals.modulesExpanded = modulesExpanded;
    }

    public static boolean isCollegeModulesExpanded() {
        return collegeModulesExpanded;
    }

    public static void setCollegeModulesExpanded(boolean collegeModulesExpanded) {
        AppGlobals.collegeModulesExpanded = collegeModulesExpanded;
    }

    public static boolean isMerge() {
        return merge;
    }

    public static void setMerge(boolean merge) {
        AppGlobals.merge = merge;
    }

    public static boolean isAutoLogin() {
        return autoLogin;
    }

    public static void setAutoLogin(boolean value) {
        autoLogin = value;
    }

    public static boolean isConnected() {
        return AppGlobals.connected;
    }

    public static void setConnected(boolean value) {
        connected = value;
    }

    public static void setDirty(boolean value) {
        dirty = value;
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    public static void setSignedIn(boolean signedIn) {
        AppGlobals.signedIn = signedIn;
    }

    public static boolean isNotified() {
        return notified;
    }

    public static void setNotified(boolean notified) {
        AppGlobals.notified = notified;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void setLoading(boolean loading) {
        AppGlobals.loading = loading;
    }

    /**
     * shouldShowNewAppPrompt returns this same flag.
     */
    public static void setRefreshing(boolean refreshing) {
        AppGlobals.refreshing = refreshing;
    }

    public static boolean isGradebookEnabled() {
        return gradebookEnabled;
    }

    public static void setGradebookEnabled(boolean gradebookEnabled) {
        AppGlobals.gradebookEnabled = gradebookEnabled;
    }

    public static boolean isScheduleEnabled() {
        return scheduleEnabled;
    }

    public static void setScheduleEnabled(boolean scheduleEnabled) {
        AppGlobals.scheduleEnabled = scheduleEnabled;
    }

    public static boolean isAttendanceEnabled() {
        return attendanceEnabled;
    }

    public static void setAttendanceEnabled(boolean attendanceEnabled) {
        AppGlobals.attendanceEnabled = attendanceEnabled;
    }

    /**
     * True when at least one of the gradebook, attendance or schedule flags is set; false only
     * when all three are false.
     */
    public static boolean isAnyModuleEnabled() {
        return gradebookEnabled || attendanceEnabled || scheduleEnabled;
    }

    public static boolean isOffline() {
        return offline;
    }

    public static void setOffline(boolean offline) {
        AppGlobals.offline = offline;
    }

    public static boolean isSaveEnabled() {
        return saveEnabled;
    }

    public static void setSaveEnabled(boolean saveEnabled) {
        AppGlobals.saveEnabled = saveEnabled;
    }

    public static boolean isSynced() {
        return synced;
    }

    public static void setSynced(boolean synced) {
        AppGlobals.synced = synced;
    }

    public static boolean isSubmitting() {
        return submitting;
    }

    public static void setSubmitting(boolean submitting) {
        AppGlobals.submitting = submitting;
    }

    public static boolean isUpdating() {
        return updating;
    }

    public static void setUpdating(boolean updating) {
        AppGlobals.updating = updating;
    }

    public static void setReloading(boolean reloading) {
        AppGlobals.reloading = reloading;
    }

    public static boolean isPrinting() {
        return printing;
    }

    public static void setPrinting(boolean printing) {
        AppGlobals.printing = printing;
    }

    public static boolean isEnrolled() {
        return enrolled;
    }

    public static void setEnrolled(boolean value) {
        enrolled = value;
    }

    public static boolean isMessagePending() {
        return messagePending;
    }

    public static void setMessagePending(boolean messagePending) {
        AppGlobals.messagePending = messagePending;
    }

    public static void setDataLoaded(boolean dataLoaded) {
        AppGlobals.dataLoaded = dataLoaded;
    }

    public static boolean isAvailable() {
        return available;
    }

    public static void setAvailable(boolean available) {
        AppGlobals.available = available;
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void setSessionActive(boolean sessionActive) {
        AppGlobals.sessionActive = sessionActive;
    }

    public static boolean isProcessing() {
        return processing;
    }

    public static void setProcessing(boolean processing) {
        AppGlobals.processing = processing;
    }

    public static boolean isSecure() {
        return secure;
    }

    public static void setSecure(boolean secure) {
        AppGlobals.secure = secure;
    }

    public static boolean isMessageSent() {
        return messageSent;
    }

    public static void setMessageSent(boolean messageSent) {
        AppGlobals.messageSent = messageSent;
    }

    public static boolean isRefreshed() {
        return refreshed;
    }

    /**
     * isStandardsEnabled returns this same flag.
     */
    public static void setRefreshed(boolean refreshed) {
        AppGlobals.refreshed = refreshed;
    }

    public static boolean isAdmin() {
        return admin;
    }

    public static void setAdmin(boolean admin) {
        AppGlobals.admin = admin;
    }

    public static boolean isSaving() {
        return saving;
    }

    public static void setSaving(boolean value) {
        saving = value;
    }

    public static boolean isSaved() {
        return saved;
    }

    public static void setSaved(boolean saved) {
        AppGlobals.saved = saved;
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void setVisible(boolean value) {
        visible = value;
    }

    public static void setReady(boolean ready) {
        AppGlobals.ready = ready;
    }

    public static boolean isFiltered() {
        return filtered;
    }

    public static void setFiltered(boolean filtered) {
        AppGlobals.filtered = filtered;
    }

    public static void setStarted(boolean value) {
        started = value;
    }

    public static boolean isCancelled() {
        return cancelled;
    }

    public static void setCancelled(boolean cancelled) {
        AppGlobals.cancelled = cancelled;
    }

    public static boolean isLandscape() {
        return landscape;
    }

    public static void setLandscape(boolean landscape) {
        AppGlobals.landscape = landscape;
    }

    public static boolean isPrimary() {
        return primary;
    }

    /**
     * isPrimaryMode returns this same flag.
     */
    public static void setPrimary(boolean value) {
        primary = value;
    }

    public static boolean isBound() {
        return bound;
    }

    public static void setBound(boolean bound) {
        AppGlobals.bound = bound;
    }

    public static boolean isComposing() {
        return composing;
    }

    public static void setComposing(boolean composing) {
        AppGlobals.composing = composing;
    }

    public static boolean isSubmitted() {
        return submitted;
    }

    public static void setSubmitted(boolean submitted) {
        AppGlobals.submitted = submitted;
    }

    public static boolean isPaid() {
        return paid;
    }

    public static void setPaid(boolean paid) {
        AppGlobals.paid = paid;
    }

    public static boolean isExpanded() {
        return expanded;
    }

    public static void setExpanded(boolean expanded) {
        AppGlobals.expanded = expanded;
    }

    public static boolean isFinished() {
        return finished;
    }

    public static void setFinished(boolean finished) {
        AppGlobals.finished = finished;
    }

    public static boolean isExpired() {
        return expired;
    }

    public static void setExpired(boolean value) {
        expired = value;
    }

    public static boolean isAuthenticated() {
        return authenticated;
    }

    public static void setAuthenticated(boolean authenticated) {
        AppGlobals.authenticated = authenticated;
    }

    public static boolean isGradeUpdating() {
        return gradeUpdating;
    }

    public static void setGradeUpdating(boolean gradeUpdating) {
        AppGlobals.gradeUpdating = gradeUpdating;
    }

    public static boolean isFirstRun() {
        return firstRun;
    }

    public static void setFirstRun(boolean value) {
        firstRun = value;
    }

    public static boolean isForced() {
        return forced;
    }

    public static void setForced(boolean forced) {
        AppGlobals.forced = forced;
    }

    public static boolean isCollapsed() {
        return collapsed;
    }

    public static void setCollapsed(boolean collapsed) {
        AppGlobals.collapsed = collapsed;
    }

    public static int getPageSize() {
        return pageSize;
    }

    public static void setPageSize(int pageSize) {
        AppGlobals.pageSize = pageSize;
    }

    public static int getMaxItems() {
        return maxItems;
    }

    public static void setMaxItems(int value) {
        maxItems = value;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int value) {
        selectedIndex = value;
    }

    public static int getSelectedPage() {
        return selectedPage;
    }

    public static void setSelectedPage(int value) {
        selectedPage = value;
    }

    public static int getSyncCount() {
        return syncCount;
    }

    public static void setSyncCount(int syncCount) {
        AppGlobals.syncCount = syncCount;
    }

    /**
     * setLastSyncTime writes here too, and getLastSyncTime reads the same value.
     */
    public static void setFetchedOn(long value) {
        fetchedOn = value;
    }

    public static long getFetchedOn() {
        return fetchedOn;
    }

    public static List getEvents() {
        return events;
    }

    public static void setEvents(List value) {
        events = value;
    }

    public static List getTermList() {
        return termList;
    }

    public static void setTermList(List termList) {
        AppGlobals.termList = termList;
    }

    public static List getSchoolList() {
        return schoolList;
    }

    public static void setSchoolList(List value) {
        AppGlobals.schoolList = value;
    }

    public static List getDistrictList() {
        return districtList;
    }

    public static void setDistrictList(List districtList) {
        AppGlobals.districtList = districtList;
    }

    public static List getGrades() {
        return grades;
    }

    public static void setGrades(List value) {
        grades = value;
    }

    public static List getCachedClasses() {
        return cachedClasses;
    }

    public static void setCachedClasses(List cachedClasses) {
        AppGlobals.cachedClasses = cachedClasses;
    }

    public static List getSessions() {
        return sessions;
    }

    public static void setSessions(List value) {
        sessions = value;
    }

    public static void setCourses(List value) {
        courses = value;
    }

    public static void setTeachers(List value) {
        teachers = value;
    }

    public static List getFavorites() {
        return favorites;
    }

    public static void setFavorites(List value) {
        favorites = value;
    }

    public static List getReportCards() {
        return reportCards;
    }

    public static void setReportCards(List value) {
        reportCards = value;
    }

    public static List getClasses() {
        return classes;
    }

    public static void setClasses(List value) {
        classes = value;
    }

    public static List getMessages() {
        return messages;
    }

    public static void setMessages(List messages) {
        AppGlobals.messages = messages;
    }

    public static void setAttendance(List value) {
        attendance = value;
    }

    public static List getCourseList() {
        return courseList;
    }

    public static void setCourseList(List courseList) {
        AppGlobals.courseList = courseList;
    }

    public static ArrayList getRecentUrls() {
        return recentUrls;
    }

    public static void setRecentUrls(ArrayList value) {
        recentUrls = value;
    }

    /**
     * composeMail fills this before it starts the compose screen.
     */
    public static void setPendingMail(DetailItem value) {
        pendingMail = value;
    }

    public static DetailItem getPendingMail() {
        return pendingMail;
    }

    public static void setDraftMail(DetailItem value) {
        draftMail = value;
    }

    public static DetailItem getDraftMail() {
        return draftMail;
    }

    /**
     * getMailSettings returns this same value.
     */
    public static FolderInfo getStudentMailSettings() {
        return mailSettings;
    }

    public static void setMailSettings(FolderInfo mailSettings) {
        AppGlobals.mailSettings = mailSettings;
    }

    public static void setMailRecipients(FolderListResult mailRecipients) {
        AppGlobals.mailRecipients = mailRecipients;
    }

    /**
     * composeMail reads the signature from this result, so a null here makes composeMail throw.
     */
    public static FolderListResult getMailRecipients() {
        return mailRecipients;
    }

    public static void setGradebook(StandardView value) {
        gradebook = value;
    }

    public static StandardView getGradebook() {
        return gradebook;
    }

    public static void setAttendanceFilter(AttendanceFilter value) {
        attendanceFilter = value;
    }

    public static StaffResult getStaffResult() {
        return staffResult;
    }

    public static void setStaffResult(StaffResult value) {
        staffResult = value;
    }

    public static AppSettings getReportSettings() {
        return reportSettings;
    }

    public static void setReportSettings(AppSettings value) {
        reportSettings = value;
    }

    public static ConferenceItem getConferenceItem() {
        return conferenceItem;
    }

    public static void setConferenceItem(ConferenceItem value) {
        conferenceItem = value;
    }

    public static GradebookSummaryResult getProfileSettings() {
        return profileSettings;
    }

    public static void setProfileSettings(GradebookSummaryResult value) {
        profileSettings = value;
    }

    public static void setCurrentRegistration(AssignmentDetails value) {
        currentRegistration = value;
    }

    public static AssignmentDetails getCurrentRegistration() {
        return currentRegistration;
    }

    public static SyncTask getSyncTask() {
        return syncTask;
    }

    public static void setSyncTask(SyncTask syncTask) {
        AppGlobals.syncTask = syncTask;
    }

    public static ImmunizationSummary getDbHelper() {
        return AppGlobals.dbHelper;
    }

    public static void setDbHelper(ImmunizationSummary dbHelper) {
        AppGlobals.dbHelper = dbHelper;
    }

    public static MailMessage getMailMessage() {
        return mailMessage;
    }

    public static void setMailMessage(MailMessage value) {
        mailMessage = value;
    }

    public static ScheduleEntry getScheduleEntries() {
        return scheduleEntries;
    }

    public static void setScheduleEntries(ScheduleEntry value) {
        scheduleEntries = value;
    }

    public static ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public static void setThemeConfig(ThemeConfig value) {
        themeConfig = value;
    }

    public static ClassWebSiteInfo getDistrictInfo() {
        return districtInfo;
    }

    public static void setDistrictInfo(ClassWebSiteInfo value) {
        districtInfo = value;
    }

    public static ModuleSection getLicenseInfo() {
        return licenseInfo;
    }

    public static void setLicenseInfo(ModuleSection value) {
        licenseInfo = value;
    }

    /**
     * getColorScheme returns this same value.
     */
    public static void setColorScheme(ColorScheme value) {
        theme = value;
    }

    public static ColorScheme getColorScheme() {
        return theme;
    }

    public static void setMessageManager(FeeDetail value) {
        messageManager = value;
    }

    public static FeeDetail getMessageManager() {
        return messageManager;
    }

    public static EmergencyContactData getProfileInfo() {
        return profileInfo;
    }

    public static void setProfileInfo(EmergencyContactData profileInfo) {
        AppGlobals.profileInfo = profileInfo;
    }

    /**
     * The string must be an exact MailAction constant name. Any other text throws
     * IllegalArgumentException and null throws NullPointerException, leaving the old sort
     * unchanged.
     */
    public static void setSelectedSort(String value) {
        sortOption = MailAction.valueOf(value);
    }

    public static MailAction getSelectedSort() {
        return sortOption;
    }

    public static VelneRexData getAssignments() {
        return assignments;
    }

    public static void setAssignments(VelneRexData value) {
        assignments = value;
    }

    public static VelneRexData getReportCard() {
        return reportCard;
    }

    public static void setReportCard(VelneRexData value) {
        reportCard = value;
    }

    public static VelneRexRecord getSelectedCourse() {
        return selectedCourse;
    }

    /**
     * selectCurrentAssignment sets this to the live record and clears it when it picks a pending
     * one.
     */
    public static void setSelectedCourse(VelneRexRecord value) {
        selectedCourse = value;
    }

    public static VelneRexRecord getCurrentAssignment() {
        return currentAssignment;
    }

    /**
     * selectCurrentAssignment sets this to a pending or queued record and clears it when it finds
     * an approved one.
     */
    public static void setCurrentAssignment(VelneRexRecord value) {
        currentAssignment = value;
    }

    public static VelneRexRoomType getGradeReport() {
        return gradeReport;
    }

    /**
     * selectCurrentAssignment sets this only when a room type matches; otherwise it keeps its
     * earlier value.
     */
    public static void setGradeReport(VelneRexRoomType value) {
        gradeReport = value;
    }

    public static void setAttendanceRecord(ClassRecordUpdate value) {
        attendanceRecord = value;
    }

    /**
     * Same behaviour as dismissProgressDialog: null and hidden dialogs are ignored.
     */
    public static void dismissSafely(ProgressDialog dialog) {
        dismissProgressDialog(dialog);
    }

    /**
     * Returns the same mailSettings field as getStudentMailSettings.
     */
    public static FolderInfo getMailSettings() {
        return getStudentMailSettings();
    }

    public static FolderListResult getFolderListResult() {
        return getMailRecipients();
    }

    /**
     * This pair reads and writes the mailMessage field, shared with getMailMessage and
     * setMailMessage.
     */
    public static MailMessage getCacheHelper() {
        return getMailMessage();
    }

    public static void setCacheHelper(MailMessage value) {
        setMailMessage(value);
    }

    /**
     * Same as showHtml, so it also overwrites the shared msg.html cache file.
     */
    public static void loadHtmlPage(Context context, WebView view, String html) {
        showHtml(context, view, html);
    }

    /**
     * Same as escapeXml, including its removal mode.
     */
    public static String encodeValue(String s, boolean remove) {
        return escapeXml(s, remove);
    }

    // Login-reply module flags (MainActivity and ChildListHandler set them, NavigationAdapter reads them)
    private static boolean helpShown;
    private static boolean menuOpen;
    private static boolean keyboardShown;
    private static boolean busy;
    private static boolean notFound;
    private static boolean dialogShown;
    private static boolean syncing;
    private static boolean keyUnlocked;
    private static boolean scrolled;
    private static boolean passwordSaved;
    private static boolean cropped;
    private static boolean onlineMode;
    private static boolean debugMode;
    private static boolean downloading;
    private static boolean tokenValid;
    private static boolean networkOk;
    private static boolean syncDone;
    private static boolean urlSavedFlag;
    private static boolean hideTeacher;
    private static int assessmentCount;
    private static String lastError;
    /**
     * sessionKey starts as "" and is independent of storedSessionKey; refreshSession never touches
     * it.
     */
    private static String sessionKey = "";
    private static String periodName;
    /**
     * encryptedKey is set only through setEncryptedKey further down and read through
     * getEncryptedKey.
     */
    private static String encryptedKey;
    private static List absences;
    private static List standards;
    /**
     * Unlike the raw lists above, reminders is typed, so its elements need no cast.
     */
    private static ArrayList<LabelValuePair> reminders;

    public static boolean isHelpShown() {
        return helpShown;
    }

    public static void setHelpShown(boolean value) {
        helpShown = value;
    }

    public static boolean isMenuOpen() {
        return menuOpen;
    }

    public static void setMenuOpen(boolean value) {
        menuOpen = value;
    }

    public static boolean isKeyboardShown() {
        return keyboardShown;
    }

    public static void setKeyboardShown(boolean value) {
        keyboardShown = value;
    }

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean value) {
        busy = value;
    }

    public static void setNotFound(boolean value) {
        notFound = value;
    }

    public static boolean isDialogShown() {
        return dialogShown;
    }

    public static void setDialogShown(boolean value) {
        dialogShown = value;
    }

    public static boolean isSyncing() {
        return syncing;
    }

    public static void setSyncing(boolean value) {
        syncing = value;
    }

    public static boolean isKeyUnlocked() {
        return keyUnlocked;
    }

    public static void setKeyUnlocked(boolean value) {
        keyUnlocked = value;
    }

    public static boolean isScrolled() {
        return scrolled;
    }

    public static void setScrolled(boolean value) {
        scrolled = value;
    }

    public static boolean isPasswordSaved() {
        return passwordSaved;
    }

    public static void setPasswordSaved(boolean value) {
        passwordSaved = value;
    }

    public static void setCropped(boolean value) {
        cropped = value;
    }

    public static boolean isOnlineMode() {
        return onlineMode;
    }

    public static void setOnlineMode(boolean value) {
        onlineMode = value;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean value) {
        debugMode = value;
    }

    public static void setDownloading(boolean value) {
        downloading = value;
    }

    public static boolean isTokenValid() {
        return tokenValid;
    }

    public static void setTokenValid(boolean value) {
        tokenValid = value;
    }

    public static boolean isNetworkOk() {
        return networkOk;
    }

    public static void setNetworkOk(boolean value) {
        networkOk = value;
    }

    public static boolean isSyncDone() {
        return syncDone;
    }

    public static void setSyncDone(boolean value) {
        syncDone = value;
    }

    public static boolean isUrlSavedFlag() {
        return urlSavedFlag;
    }

    public static boolean shouldHideTeacher() {
        return hideTeacher;
    }

    public static int getAssessmentCount() {
        return assessmentCount;
    }

    public static void setLastError(String value) {
        lastError = value;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setSessionKey(String value) {
        sessionKey = value;
    }

    public static String getPeriodName() {
        return periodName;
    }

    public static void setPeriodName(String value) {
        periodName = value;
    }

    public static String getEncryptedKey() {
        return encryptedKey;
    }

    // The attendance totals, kept where AttendanceActivity keeps them (read back by the summary screens)
    public static void setTotalExcused(String value) {
        // Writes sessionId, so getSessionId returns this total, and a later setSessionId replaces
        // it.
        setSessionId(value);
    }

    public static void setTotalTardies(String value) {
        // Writes accountId, so getAccountId returns this total.
        setAccountId(value);
    }

    public static void setTotalUnexcused(String value) {
        // Writes photoUrl, so getPhotoUrl returns this total.
        setPhotoUrl(value);
    }

    public static void setTotalActivities(String value) {
        // Writes language, so getLanguage returns this total.
        setLanguage(value);
    }

    public static void setAbsences(List value) {
        absences = value;
    }

    public static void setStandards(List value) {
        standards = value;
    }

    public static ArrayList<LabelValuePair> getReminders() {
        return reminders;
    }

    public static void setReminders(ArrayList<LabelValuePair> value) {
        reminders = value;
    }

    // Getters of fields that are set elsewhere in this class
    public static boolean isStarted() {
        return started;
    }

    public static boolean isReloading() {
        return reloading;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static boolean isDataLoaded() {
        return dataLoaded;
    }

    public static String getServerKey() {
        return serverKey;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static List getCourses() {
        return courses;
    }

    public static List getAttendance() {
        return attendance;
    }

    public static void setIgnoreErrors(boolean value) {
        ignoreErrors = value;
    }

    // The same values under the names other callers use
    public static boolean isPrimaryMode() {
        // Reads the same primary flag as isPrimary and changes with setPrimary.
        return isPrimary();
    }

    public static boolean supportsMyAccountEdit() {
        // Reads the maintenance flag, so setMaintenance decides this answer too.
        return isMaintenanceOn();
    }

    // EnabledStudentVUENewApp of the login reply
    public static boolean shouldShowNewAppPrompt() {
        return refreshing;
    }

    public static boolean isStandardsEnabled() {
        // Reads the refreshed flag, so setRefreshed decides this answer.
        return isRefreshed();
    }

    public static int getScreenDiagonal(Activity activity) {
        // Same truncated inch diagonal as getScreenSizeInches.
        return getScreenSizeInches(activity);
    }

    public static Bitmap formatPhoto(Bitmap bitmap) {
        // This and the next two methods all return the same circular crop from circleCrop.
        return circleCrop(bitmap);
    }

    public static Bitmap formatStudentImage(Bitmap bitmap) {
        return circleCrop(bitmap);
    }

    public static Bitmap prepareStudentImage(Bitmap bitmap) {
        return circleCrop(bitmap);
    }

    /**
     * Returns the same value as getReportSettings.
     */
    public static AppSettings getSettings() {
        return getReportSettings();
    }

    /**
     * Writes the conferenceItem field, so getConferenceItem returns the value set here.
     */
    public static void setCourseInfo(ConferenceItem value) {
        setConferenceItem(value);
    }

    public static String getUserId() {
        // getUserId and getUserName both return schoolCode, so they always agree and change
        // through setSchoolCode.
        return getSchoolCode();
    }

    public static String getUserName() {
        return getSchoolCode();
    }

    public static String getUserKey() {
        // getUserKey, getPassword and getSessionToken all return studentGuid and change together
        // through setStudentGuid.
        return getStudentGuid();
    }

    public static String getPassword() {
        return getStudentGuid();
    }

    public static String getSessionToken() {
        return getStudentGuid();
    }

    public static long getLastSyncTime() {
        // This pair shares fetchedOn with getFetchedOn and setFetchedOn.
        return getFetchedOn();
    }

    public static void setLastSyncTime(long value) {
        setFetchedOn(value);
    }

    public static void setEncryptedKey(String value) {
        // Only this setter writes encryptedKey; getEncryptedKey returns null until it runs.
        encryptedKey = value;
    }

    // The standards shown by AssignStandardsDetailsActivity when opened from the calendar
    public static List getStandards() {
        return standards;
    }

    // The class note that ClassNotesActivity opens in ClassNotesDetailsActivity
    private static model.ClassNoteInfo themeConfig2;

    /**
     * themeConfig2 is a separate field from themeConfig and holds a ClassNoteInfo, not a
     * ThemeConfig.
     */
    public static model.ClassNoteInfo getThemeConfig2() {
        return themeConfig2;
    }

    public static void setThemeConfig2(model.ClassNoteInfo value) {
        themeConfig2 = value;
    }
}
