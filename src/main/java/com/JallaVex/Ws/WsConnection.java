/*
 * Builds SOAP requests for a remote student-information web service, sends them over HTTP with a
 * shared cookie jar, and returns each reply as a string. Nearly every public method follows one
 * pattern. It picks the plain or the multi-database SOAP method depending on
 * AppGlobals.getPendingText(), builds an XML paramStr, and adds the user credentials through
 * credentialsFor, which encrypts them with a key from native code when
 * AppGlobals.isNotifyEnabled() is true. It then adds fixed routing fields and the database name
 * from getWebDbName, and hands the request to sendRequest. sendRequest puts every stored cookie
 * into the outgoing Cookie header and saves each Set-Cookie from the reply into the static cookies
 * map, so cookies persist across all instances and later calls. buildGpaKey reads that same map to
 * derive the encryption key, so a cookie received by one request changes the key used by the next.
 */
package com.JallaVex.Ws;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.AppGlobals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import crypto.CryptoHelper;

import http.HttpHeader;

import soap.SoapRequest;
import soap.SoapResponse;
import soap.SoapEnvelope;

import transport.SoapTransport;

// Calls the webservice
public class WsConnection {

    /**
     * Android context used to read SharedPreferences in getWebDbName and getMatchingDistrictList,
     * and passed to AppGlobals.loadServerUrl in sendRequest. It must be non-null before any
     * request method runs, because getWebDbName dereferences it outside any try block in most
     * callers.
     */
    Context context;
    /**
     * Used by credentialsFor and encryptParam. If the CryptoHelper constructor throws, the
     * constructor swallows the exception and this field stays null. credentialsFor then reaches
     * its catch block and returns blank credentials.
     */
    CryptoHelper cipher;

    /**
     * SOAPAction value that sendRequest passes to the transport when no pending multi-database
     * name is set. callMultiWeb2Method replaces it for the length of one call and restores it in a
     * finally block.
     */
    String soapAction = "http://sisvendor.example/webservices/ProcessWebServiceRequestMultiWeb";
    /**
     * Request element name paired with soapAction. The builders choose it with the same
     * getPendingText() emptiness test that sendRequest uses to choose the action, which keeps
     * element name and action matched.
     */
    String soapMethod = "ProcessWebServiceRequestMultiWeb";

    /**
     * Request element used when AppGlobals.getPendingText() is non-empty. Every builder that
     * selects it also adds a multiDNName parameter carrying that pending text.
     */
    String soapMethodMultiDn = "ProcessWebServiceRequestMultiWeb3";
    /**
     * SOAPAction that sendRequest sends whenever getPendingText() is non-empty, whatever element
     * name the request was built with.
     */
    String soapActionMultiDn = "http://sisvendor.example/webservices/ProcessWebServiceRequestMultiWeb3";

    /**
     * XML namespace shared by every SoapRequest built here, including the MultiWeb2 and
     * district-lookup requests.
     */
    String namespaceUrl = "http://sisvendor.example/webservices/";

    /**
     * Stores the context and creates the cipher. Any exception from CryptoHelper is swallowed, so
     * construction never fails, but cipher may then be null.
     */
    public WsConnection(Context context) {
        try {
            this.context = context;
            cipher = new CryptoHelper();
        }
        catch (Exception e) {
        }
    }

    // Builds the credential list sent to the server, encrypted when encryption is enabled.
    // If encryption fails the list holds empty values in place of the credentials.
    private List credentialsFor(String userId, String password) {
        // The list is built fresh per call, and every return path below leaves it with exactly two
        // entries, user first and password second. Callers read them with get(0) and get(1).
        List creds = new ArrayList();
        try {
            // With encryption turned off, the raw userId and password go into the list unchanged,
            // and callers handle them exactly like encrypted values.
            if (!AppGlobals.isNotifyEnabled()) {
                creds.add(userId);
                creds.add(password);
                return creds;
            }

            // The key comes from buildGpaKey, which scans the static cookie map, so the key used
            // here depends on which cookies earlier responses have set. If no matching cookie
            // exists, the default native key is used.
            String key = buildGpaKey();
            String iv = getNativeIV();

            // Each value is prefixed with a timestamp and a "|" delimiter before encryption
            String userValue     = AppGlobals.currentTimestamp(null) + "|" + userId;
            // currentTimestamp is called once for each value, so the two prefixes come from
            // separate reads and can differ if time advances between them. For example, a userId
            // of u1 becomes the string timestamp, then "|", then u1 before encryption.
            String passwordValue = AppGlobals.currentTimestamp(null) + "|" + password;

            // Both values are encrypted with the same key and IV. Any exception here, including
            // one caused by a null cipher, skips straight to the catch block below.
            String encUser = cipher.encrypt(userValue, key, iv);
            String encPass = cipher.encrypt(passwordValue, key, iv);

            creds.add(encUser);
            creds.add(encPass);

            // clearValue runs only after both results are in the list. Java strings are immutable,
            // so the list entries keep the encrypted text whatever clearValue does with its
            // arguments.
            cipher.clearValue(encUser, key, iv);
            cipher.clearValue(encPass, key, iv);

            return creds;
        }
        catch (Exception e) {
            // Clearing first discards any entry already added before the failure. The two empty
            // strings keep the two-entry shape, so the server receives blank userID and password
            // values instead of the call failing.
            creds.clear();
            creds.add("");
            creds.add("");
            return creds;
        }
    }
    /**
     * Called by sendRequest just before the Cookie header is built. When
     * AppGlobals.refreshSession(false) returns true, the key-version cookie is dropped, and the
     * put below then re-adds it with the stored session key. When it returns false, an existing
     * entry is kept and only a missing one is filled. For example, with no entry in the map, the
     * stored key is added; with an entry present and no refresh, the map is left unchanged.
     */
    private void refreshKeyVersion() {
        if (AppGlobals.refreshSession(false)) {
            removeKeyVersion();
        }
        String value = AppGlobals.getStoredSessionKey();
        // The key check makes this a fill-if-absent, so a key-version value received from the
        // server through Set-Cookie is not overwritten here unless removeKeyVersion ran first.
        if (cookies != null && (!cookies.containsKey("edupointkeyversion"))) {
            cookies.put("edupointkeyversion", value);
        }
    }
    /**
     * The three Boolean flags are unboxed by the ternaries below. They must be non-null, or a
     * NullPointerException is thrown here, outside sendRequest's try block, and reaches the
     * caller.
     */
    public String getStudentHealthInfo(int childIntID, String username, String password, Boolean conditions, Boolean visits, Boolean immunizations)
    {
        SoapRequest request;

        // isEmpty() is called directly on getPendingText(), so that method must not return null
        // here. Empty text selects the plain method with no multiDNName; any other text selects
        // the multi-database method and sends the text as multiDNName.
        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        // Example: childIntID 2 with conditions true, visits false and immunizations true produces
        // <Parms><ChildIntID>2</ChildIntID><HealthConditions>true</HealthConditions><HealthVisits>false</HealthVisits><HealthImmunizations>true</HealthImmunizations></Parms>.
        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "<HealthConditions>"+ (conditions ? "true" : "false") +"</HealthConditions>"
                + "<HealthVisits>"+ (visits ? "true" : "false") +"</HealthVisits>"
                + "<HealthImmunizations>"+ (immunizations ? "true" : "false") +"</HealthImmunizations>"
                + "</Parms>";

        // credentialsFor always returns two entries, which become userID and password. They are
        // either the encrypted forms, the raw inputs when encryption is off, or two empty strings
        // if encryption threw.
        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        // Routing fields that the server uses to dispatch to the named method. skipLoginLog is
        // "true" here, while getChildList, callMultiWeb2Method and getMatchingDistrictList send
        // "false".
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "StudentHealthInfo");
        request.addParam("paramStr", paramStr);
        // getWebDbName rereads preferences on every call, so a server or database change saved
        // between requests takes effect on the next request built.
        request.addParam("webDBName", getWebDbName());

        // Returns the reply text, an empty string when the envelope response is not a
        // SoapResponse, or a message string produced by sendRequest's catch block.
        return sendRequest(request);
    }
    /**
     * Same request shape as the other child-scoped calls, with only the child id in paramStr and
     * the server method GetPXPMessages.
     */
    public String getPxpMessages(int childIntID, String username, String password)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        // Example: childIntID 0 produces <Parms><ChildIntID>0</ChildIntID></Parms>, because the
        // int is written in decimal with no padding.
        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetPXPMessages");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * getSoundFile delegates here. The request carries only the child id, and the server method is
     * GetSoundFileData.
     */
    public String getSoundFileData(int childIntID, String username, String password)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetSoundFileData");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Unlike most builders, this one checks getPendingText() for null before isEmpty(). A null
     * pending text therefore selects the plain method instead of throwing.
     */
    public String getContentUserDefinedModule(String username, String password, String moduleGU)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText() != null && !AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetContentUserDefinedModule");
        // moduleGU is sent verbatim as paramStr, with no Parms wrapper added, so the caller
        // supplies whatever text the server method expects.
        request.addParam("paramStr", moduleGU);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Uploads one document to a gradebook assignment. The caller passes fileContent already
     * encoded, and it is placed as given into the Base64Code attribute.
     */
    public String uploadGbDocument(String username,
                                   String password,
                                   String StudentId,
                                   String TeacherId,
                                   String GradeBookId,
                                   String FileName,
                                   String fileType,
                                   String commentTxt,
                                   String fileContent)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "UploadGBDocumentDataForStudentAssigment");

        // Only FileName, fileType and commentTxt pass through AppGlobals.escapeXml(…, false). The
        // three ids and fileContent are inserted into the double-quoted attributes exactly as
        // given. The whole document goes inside a single DocumentData element under DocumentDatas.
        String paramStr = "<Parms>"
                + "<GBDocumentData xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<DocumentDatas>"
                + "<DocumentData "
                + "GBStudentID=\""+StudentId+"\" "
                + "GBTeacherID=\""+TeacherId+"\" "
                + "GBGradeBookID=\""+GradeBookId+"\" "
                + "FileName=\""+AppGlobals.escapeXml(FileName, false)+"\" "
                + "Category=\""+AppGlobals.escapeXml(fileType, false)+"\" "
                + "Comment=\""+AppGlobals.escapeXml(commentTxt, false)+"\" Base64Code=\"" + fileContent + "\"/>"
                + "</DocumentDatas>"
                + "</GBDocumentData>"
                + "</Parms>";

        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);


    }
    /**
     * ChildIntId arrives as a String here instead of an int. It goes straight into an attribute,
     * as do StudentGU, FileTypeExt and SoundContent.
     */
    public String saveSoundFileData(String ChildIntId,String username, String password,
                                    String StudentGU,String FileTypeExt, String SoundContent)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "SaveSoundFileData");

        // Every value is an attribute of SoundFileListing, and the element has no text content.
        // The xsi and xsd namespace declarations are included in the payload.
        String paramStr = "<Parms>"
                + "<SoundFileListing xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                + "FileTypeExt=\""+FileTypeExt+"\" "
                + "StudentGU=\""+StudentGU+"\" "
                + "ChildIntID=\""+ChildIntId+"\" "
                + "SoundContent=\""+SoundContent+"\">"
                + "</SoundFileListing>"
                + "</Parms>";

        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);


    }
    /**
     * Calls the same SaveSoundFileData server method as saveSoundFileData and differs only in the
     * added DeleteRecord attribute.
     */
    public String deleteSoundFileData(String ChildIntId,String username, String password,
                                      String StudentGU,String FileTypeExt, String SoundContent, Boolean delRecord)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "SaveSoundFileData");

        String paramStr = "<Parms>"
                + "<SoundFileListing xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                + "FileTypeExt=\""+FileTypeExt+"\" "
                + "StudentGU=\""+StudentGU+"\" "
                + "ChildIntID=\""+ChildIntId+"\" "
                + "DeleteRecord=\""+ (Boolean.FALSE.equals(delRecord) ? "false" : "true") +"\" SoundContent=\""+SoundContent+"\">"
                + "</SoundFileListing>"
                + "</Parms>";

        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);


    }
    /**
     * registerDevice delegates here. paramString is sent verbatim, so the caller builds the full
     * Parms XML for UpdateDeviceToken.
     */
    public String updateDeviceToken(String username,String password, String paramString)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "UpdateDeviceToken");

        request.addParam("paramStr", paramString);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);


    }
    /**
     * Same shape as updateDeviceToken, except the server method is UpdateStudentHWNotes. The
     * caller-built paramString is passed through unchanged.
     */
    public String updateStudentHwNotes(String username,String password, String paramString)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }
        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "UpdateStudentHWNotes");

        request.addParam("paramStr", paramString);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);


    }
    /**
     * Child-scoped request whose paramStr holds only the child id, sent to StudentSchoolInfo.
     */
    public String getStudentSchoolInfo(int childIntID, String username, String password)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "StudentSchoolInfo");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Fetches a child's class list, either for all terms or narrowed by term index and
     * concurrent-school term data, depending on which arguments are set.
     */
    public String getStudentClassList(int childIntID, String username, String password, String termIndex, boolean loadAllTerms,
                                      String conSchTermIndex, String conSchOrgYearGU)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr = "<Parms><ChildIntID>"+childIntID+"</ChildIntID>";

        // loadAllTerms takes precedence. When it is true, termIndex, conSchTermIndex and
        // conSchOrgYearGU are all ignored.
        if(loadAllTerms)
        {
            paramStr += "<LoadAllTerms>true</LoadAllTerms>";
        }
        else {
            // equalsIgnoreCase("") is just an emptiness test. The three branches are checked in
            // order: both indexes set, then only the concurrent-school index, then only termIndex.
            // If none of them hold, nothing is appended.
            if ((termIndex != null && !termIndex.equalsIgnoreCase(""))
                    &&
                    (conSchTermIndex != null && !conSchTermIndex.equalsIgnoreCase(""))) {
                paramStr += "<TermIndex>" + termIndex + "</TermIndex>";
                paramStr += "<ConSchTermIndex>" + conSchTermIndex + "</ConSchTermIndex>";
                // conSchOrgYearGU is never checked. String concatenation writes a null value as
                // the literal text null inside the element.
                paramStr += "<ConSchOrgYearGU>" + conSchOrgYearGU + "</ConSchOrgYearGU>";
            } else if ((conSchTermIndex != null && !conSchTermIndex.equalsIgnoreCase(""))) {
                paramStr += "<ConSchTermIndex>" + conSchTermIndex + "</ConSchTermIndex>";
                paramStr += "<ConSchOrgYearGU>" + conSchOrgYearGU + "</ConSchOrgYearGU>";
            } else if ((termIndex != null && !termIndex.equalsIgnoreCase(""))) {
                // Example: childIntID 5, termIndex "1", empty conSchTermIndex and loadAllTerms
                // false produces
                // <Parms><ChildIntID>5</ChildIntID><TermIndex>1</TermIndex></Parms>.
                paramStr += "<TermIndex>" + termIndex + "</TermIndex>";
            }
        }
        // Appended on every branch, so the Parms element is always closed, even when no term
        // element was added.
        paramStr += "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "StudentClassList");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Child-scoped request with only the child id in paramStr, sent to StudentInfo.
     */
    public String getStudentInfo(int childIntID, String username, String password)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "StudentInfo");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Child-scoped request with only the child id in paramStr, sent to StudentHWNotes. The
     * matching write call is updateStudentHwNotes.
     */
    public String getStudentHwNotes(int childIntID, String username, String password)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "StudentHWNotes");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * This method does not call credentialsFor. username and password are sent as given, even when
     * encryption is enabled for every other call.
     */
    public String getSupportedLanguages(String username, String password, String LanguageCode)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }
        // When LanguageCode is null or empty, paramStr stays an empty string rather than an empty
        // Parms element.
        String paramStr = "";

        if(LanguageCode != null && !LanguageCode.equalsIgnoreCase(""))
        {
            paramStr = "<Parms>"
                    + "<LanguageCode>"+LanguageCode+"</LanguageCode>"
                    + "</Parms>";
        }

        request.addParam("userID", username);
        request.addParam("password", password);
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetSupportedLanguages");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Calls the same GetSupportedLanguages server method, but routes credentials through
     * credentialsFor and always sends an empty paramStr.
     */
    public String getSupportedLanguagesDefault(String username, String password)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }

        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetSupportedLanguages");
        request.addParam("paramStr", "");
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Probes a candidate server. It records serverUrl through AppGlobals.setServerUrl before
     * sending, then sends blank credentials with skipLoginLog "1" and parent "0" instead of the
     * "true" and "false" strings the other calls use.
     */
    public String testWebServiceUrl(String serverUrl)
    {
        this.serviceUrl = serverUrl+"/Service/PXPCommunication.asmx";
        AppGlobals.setServerUrl(serverUrl);
        // Always builds the plain-method element, whatever the pending multi-database text is.
        SoapRequest request = new SoapRequest(namespaceUrl, soapMethod);

        request.addParam("userID","");
        request.addParam("password","");
        request.addParam("skipLoginLog","1");
        request.addParam("parent","0");
        request.addParam("webServiceHandleName","PXPWebServices");
        request.addParam("methodName","TestWebServiceURL");
        request.addParam("paramStr","");
        request.addParam("webDBName",getWebDbName());

        return sendRequest(request);
    }

    // Reads the database name stored under the saved server URL
    private String getWebDbName()
    {
        // The preferences handle is refetched and stored in the prefs field on every call.
        prefs = context.getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);

        // The lookup has two steps. The "URL" entry holds the saved server address, and that
        // address is itself the key for the database name. For example, URL = "h" and an entry "h"
        // = "DB1" returns "DB1". When there is no "URL" entry, or no entry for its value, the
        // result is "".
        if(prefs != null && prefs.contains("URL"))
        {
            String server_url = prefs.getString("URL", "");
            return prefs.getString(server_url, "");
        }
        else
        {
            return "";
        }
    }
    /**
     * Endpoint last computed by sendRequest, testWebServiceUrl or sendHdInfoRequest. It is
     * instance state, and each of those calls overwrites it.
     */
    String serviceUrl = "";
    /**
     * Cached preferences handle, reassigned by every getWebDbName call.
     */
    SharedPreferences prefs;

    static { System.loadLibrary("GPA"); }
    /**
     * Native key source. buildGpaKey calls it with mgr false and five values derived from a
     * cookie, or with mgr true and all zeros for the default key. encryptParam always uses the
     * default form.
     */
    public native String GetGPA(boolean mgr, int a, int b, int c, int d, int e);
    /**
     * Returns an int for each position 0 to 4 of the cookie value passed in. buildGpaKey subtracts
     * 48 from each result before passing it to GetGPA.
     */
    public native int getPartCode(String cookie,int index);
    /**
     * IV used both by credentialsFor with the cookie-derived key and by encryptParam with the
     * default key.
     */
    public native String getNativeIV();
    /**
     * Cookie name that buildGpaKey searches the cookie map for, compared case-insensitively.
     */
    public native String getAppIdNative();
    /**
     * Appended, after a ";", to the end of every Cookie header that sendRequest builds.
     */
    public native String getNative();
    /**
     * Static, so every WsConnection instance shares one cookie jar. Keys are cookie names and
     * values are cookie values. sendRequest fills it from Set-Cookie headers, refreshKeyVersion
     * and removeKeyVersion manage the key-version entry, and clearCookies empties it.
     */
    static HashMap cookies = new HashMap();

    // Looks up the cookie named like the native app id and lets native code derive the key
    // from its value; without such a cookie the default key is used.
    String buildGpaKey() {
        String key = "";
        String appid;
        String pp;
        String v1 = "";

        appid = getAppIdNative();
        Iterator it;

        key = "";
        // Scans every cookie name, and the first case-insensitive match with the native app id
        // wins. HashMap iteration order is unspecified, so if two stored names differ only in
        // case, which value is chosen is not defined.
        it = WsConnection.cookies.keySet().iterator();
        while( it.hasNext() )
        {
            v1 = (String) it.next();
            // Empty cookie names are skipped even if the app id happened to be empty.
            if (v1.length() > 0 && v1.equalsIgnoreCase(appid))
            {
                key = (String) WsConnection.cookies.get(v1);
                break;
            }
        }

        // An empty cookie value counts the same as a missing cookie and falls back to the default
        // key.
        if( key.length() > 0 )
        {
            // Positions 0 to 4 of the cookie value each go through getPartCode and are reduced by
            // 48. The five results become GetGPA's integer arguments, with mgr false.
            pp =GetGPA(false,this.getPartCode(key,0)-48 ,
                    this.getPartCode(key,1)-48 ,
                    this.getPartCode(key,2)-48 ,
                    this.getPartCode(key,3)-48 ,
                    this.getPartCode(key,4)-48);
        }
        else
            pp =GetGPA(true,0 ,0 ,0 ,0 ,0);

        return pp;
    }
    /**
     * intID is a boxed Integer. A null value is appended by StringBuilder as the text null instead
     * of throwing.
     */
    public String getStudentCalendar(Integer intID, String requestDate, String username, String password) {

        SoapRequest request;

        if (AppGlobals.getPendingText().isEmpty()) {
            request = new SoapRequest(namespaceUrl, soapMethod);
        } else {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        StringBuilder param = new StringBuilder();

        param.append("<Parms>");

        // The element is spelled childIntID with a lower-case c here and in
        // getCalendarAssignmentDetails, unlike the ChildIntID used by the other builders.
        // requestDate is inserted as given. For example, intID 3 and requestDate R produce
        // <Parms><childIntID>3</childIntID><RequestDate>R</RequestDate></Parms>.
        param.append("<childIntID>")
                .append(intID)
                .append("</childIntID>")
                .append("<RequestDate>")
                .append(requestDate)
                .append("</RequestDate>")
                .append("</Parms>");

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "StudentCalendar");
        request.addParam("paramStr", param.toString());
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * intID is a String here. It goes into the lower-case childIntID element, with ClassGU and
     * AssignmentID following in that order, all inserted as given.
     */
    public String getCalendarAssignmentDetails(String intID, String username, String password, String classGU, String AssignmentID) {

        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        StringBuilder param = new StringBuilder();

        param.append("<Parms>");

        param.append("<childIntID>").append(intID).append("</childIntID>").
                append("<ClassGU>").append(classGU).append("</ClassGU>").
                append("<AssignmentID>").append(AssignmentID).append("</AssignmentID>").
                append("</Parms>");

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "StudentCalendarAssignmentDetails");
        request.addParam("paramStr", param.toString());
        request.addParam("webDBName",getWebDbName());

        return sendRequest(request);
    }
    /**
     * Shared sender for all PXP calls. It wraps the request in an envelope, attaches the cookie
     * header, posts to the stored server, merges reply cookies into the static map, and returns
     * the reply text. Every exception is caught and turned into a return string, so this method
     * does not throw to its callers.
     */
    public String sendRequest(SoapRequest request) {

        // The endpoint is rebuilt on each call from the server URL saved through AppGlobals plus a
        // fixed service path, so a server change takes effect on the next request.
        serviceUrl = AppGlobals.loadServerUrl(context);
        serviceUrl += "/Service/PXPCommunication.asmx";

        List requestHeaders = new ArrayList();

        try {
            // The envelope takes ownership of the built request. Its response is read back through
            // getResponse only after the transport call has finished.
            SoapEnvelope envelope = new SoapEnvelope(110);
            envelope.setRequest(request);
            envelope.encoded = true;
            // Must run before the cookie list is built, so the key-version entry it adds or
            // refreshes is included in this request's header.
            refreshKeyVersion();
            List cookieList = new ArrayList();
            // Produces one name=value string per stored cookie, in HashMap iteration order.
            for (String k : (Set<String>) cookies.keySet()) {
                cookieList.add(k + "=" + cookies.get(k));
            }

            // The header starts with a fixed app-identification cookie, and each stored cookie is
            // joined after it with ";". For example, stored cookies a=1 and b=2 yield the fixed
            // entry, then ;a=1;b=2, then ; and the getNative() result.
            String cookie = "AppNameOSAndVersion=StudentVUE|Android|8.14.0";
            int i=0;
            for(i = 0; i< cookieList.size() ; i++)
            {
                String val = (String) cookieList.get(i);
                if( cookie.length() == 0 )
                    cookie = val;
                else
                    cookie = cookie + ";" + val;
            }
            cookie += ";" + getNative();

            if( cookie.length() > 0 )
                requestHeaders.add(new HttpHeader("Cookie",cookie));

            SoapTransport httpTransport = new SoapTransport(serviceUrl);
            List response = null;

            // The action is chosen with the same pending-text test the builders used. When
            // callMultiWeb2Method has swapped soapAction and the pending text is empty, the
            // swapped value is what gets sent here.
            if(AppGlobals.getPendingText().isEmpty())
            {
                response = httpTransport.send(soapAction, envelope, requestHeaders);
            }
            else
            {
                response = httpTransport.send(soapActionMultiDn, envelope, requestHeaders);
            }

            // First pass over the reply headers only prints each name and value to standard
            // output, masking Set-Cookie values.
            for(i=0; i < response.size(); i++) {
                HttpHeader item = (HttpHeader) response.get(i);
                // Cookie values carry the session, so they are not printed
                String shownValue = "Set-Cookie".equalsIgnoreCase(item.getName()) ? "<hidden>" : item.getValue();
                System.out.println( "Header" + i  + "=" + item.getName() + " / "+ shownValue );
            }
            // Second pass merges every Set-Cookie header into the shared map, so later requests
            // and buildGpaKey see the server's latest cookies.
            for(i = 0; i < response.size(); i++)
            {
                HttpHeader item = (HttpHeader) response.get(i);
                String headerName = item.getName();
                String headerValue = item.getValue();
                if (headerName != null && headerValue != null && headerName.equalsIgnoreCase("Set-Cookie")) {
                    // Keeps only the text before the first ";", which drops attributes such as
                    // Path. For example, "sid=abc; Path=/" becomes "sid=abc", stored as key sid
                    // with value abc. A value like "a=b=c" splits at the first "=" into key a and
                    // value b=c.
                    String fullCookieOrValue  = headerValue.indexOf(";") >= 0 ? headerValue.substring( 0 , headerValue.indexOf(";") ) : headerValue;
                    // If the kept part has no "=", indexOf returns -1, substring throws
                    // StringIndexOutOfBoundsException, and the whole call returns an exception
                    // string even though the server replied.
                    if (cookies.containsKey( fullCookieOrValue.substring( 0 , fullCookieOrValue.indexOf("=") ))) {
                        cookies.remove(fullCookieOrValue.substring(0, fullCookieOrValue.indexOf("=")));
                    }

                    // Names are matched case-sensitively here, unlike buildGpaKey's lookup, so the
                    // latest value for an exact name replaces the earlier one.
                    cookies.put(fullCookieOrValue.substring( 0 , fullCookieOrValue.indexOf("=") ) , fullCookieOrValue.substring(fullCookieOrValue.indexOf("=")+1));
                }
            }
            // Only a SoapResponse result is turned into text. Any other object, including null,
            // makes the method return an empty string.
            Object res = envelope.getResponse();
            if (res instanceof SoapResponse)
            {
                SoapResponse sRes = (SoapResponse) res;
                return sRes.toString();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            if(e.getMessage() != null)
            {
                if(e.getMessage().equalsIgnoreCase("timeout"))
                {
                    return "<Exception>The operation timed out.</Exception>";
                }
                else
                {
                    return "<Exception>" + e.getMessage() + "</Exception>";
                }
            }
            else
            {
                return "Unknown Error.";
            }
        }
    }

    /**
     * Sends to a separate HDInfo service path under the given base URL, passing null instead of a
     * header list. Neither the shared cookie jar nor the native cookie part is sent, and reply
     * cookies are not stored.
     */
    public String sendHdInfoRequest(SoapRequest request, String serviceUrl, boolean isHttps) {
        this.serviceUrl = serviceUrl+"/Service/HDInfoCommunication.asmx";

        try {
            SoapEnvelope envelope = new SoapEnvelope(110);
            envelope.setRequest(request);
            envelope.encoded = true;

            SoapTransport httpTransport = new SoapTransport(this.serviceUrl);
            // Always sends the plain soapAction, whatever the pending multi-database text is.
            httpTransport.send(soapAction, envelope, null);
            // A response that is not a SoapResponse raises ClassCastException, which the catch
            // below turns into a message string.
            SoapResponse sRes = (SoapResponse) envelope.getResponse();
            return sRes.toString();
        } catch (Exception e) {
            e.printStackTrace();
            if(e.getMessage() != null)
            {
                return "<Exception>" + e.getMessage().toString() + "</Exception>";
            }
            else
            {
                return "Unknown Error.";
            }
        }
    }
    /**
     * The try block catches failures that happen while building the request, such as a null
     * pending text or context, and returns an empty string. sendRequest already converts its own
     * failures into strings. getDailyAttendance delegates here.
     */
    public String getAttendance(int childIntID, String username, String password) {

        try {
            SoapRequest request;

            if (AppGlobals.getPendingText().isEmpty()) {
                request = new SoapRequest(namespaceUrl, soapMethod);
            } else {
                request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
                request.addParam("multiDNName", AppGlobals.getPendingText());
            }

            String paramStr = "<Parms><ChildIntID>" + childIntID + "</ChildIntID></Parms>";

            List creds = credentialsFor(username, password);
            if (!creds.isEmpty()) {
                request.addParam("userID", creds.get(0));
                request.addParam("password", creds.get(1));
            } else {
                request.addParam("userID", username);
                request.addParam("password", password);
            }
            request.addParam("skipLoginLog", "true");
            request.addParam("parent", "false");
            request.addParam("webServiceHandleName", "PXPWebServices");
            request.addParam("methodName", "Attendance");
            request.addParam("paramStr", paramStr);
            request.addParam("webDBName", getWebDbName());

            return sendRequest(request);
        }
        catch(Exception e)
        {
            return "";
        }
    }
    public String getGradebook(int childIntID, String username, String password, String ReportPeriod, String concurrentSchOrgYearGU) {

        SoapRequest request;

        if (AppGlobals.getPendingText().isEmpty()) {
            request = new SoapRequest(namespaceUrl, soapMethod);
        } else {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr;

        // Four cases, tried in this order: both ReportPeriod and concurrentSchOrgYearGU set, only
        // the concurrent-school GU set, only ReportPeriod set, or neither. For example,
        // ReportPeriod "2" with an empty GU and childIntID 7 produces
        // <Parms><ChildIntID>7</ChildIntID><ReportPeriod>2</ReportPeriod></Parms>.
        if (ReportPeriod != null && !ReportPeriod.equalsIgnoreCase("") && concurrentSchOrgYearGU != null && !concurrentSchOrgYearGU.equalsIgnoreCase("")) {
            paramStr = "<Parms><ChildIntID>" + childIntID + "</ChildIntID><ReportPeriod>" + ReportPeriod + "</ReportPeriod><ConcurrentSchOrgYearGU>" + concurrentSchOrgYearGU + "</ConcurrentSchOrgYearGU></Parms>";
        } else if (concurrentSchOrgYearGU != null && !concurrentSchOrgYearGU.equalsIgnoreCase("")) {
            paramStr = "<Parms><ChildIntID>" + childIntID + "</ChildIntID><ConcurrentSchOrgYearGU>" + concurrentSchOrgYearGU + "</ConcurrentSchOrgYearGU></Parms>";
        } else if (ReportPeriod != null && !ReportPeriod.equalsIgnoreCase("")) {
            paramStr = "<Parms><ChildIntID>" + childIntID + "</ChildIntID><ReportPeriod>" + ReportPeriod + "</ReportPeriod></Parms>";
        } else {
            paramStr = "<Parms><ChildIntID>" + childIntID + "</ChildIntID></Parms>";
        }

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "Gradebook");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Lists the children tied to the login. It sends an empty Parms element, and any exception
     * thrown while building the request is turned into an empty string.
     */
    public String getChildList(String username, String password)
    {
        try
        {
            SoapRequest request;

            if(AppGlobals.getPendingText().isEmpty())
            {
                request = new SoapRequest(namespaceUrl, soapMethod);
            }
            else
            {
                request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
                request.addParam("multiDNName", AppGlobals.getPendingText());
            }

            List creds = credentialsFor(username, password);
            if (!creds.isEmpty()) {
                request.addParam("userID", creds.get(0));
                request.addParam("password", creds.get(1));
            } else {
                request.addParam("userID", username);
                request.addParam("password", password);
            }
            // skipLoginLog is "false" for this call, while most child-scoped calls send "true".
            request.addParam("skipLoginLog", "false");
            request.addParam("parent", "false");
            request.addParam("webServiceHandleName", "PXPWebServices");
            request.addParam("methodName", "ChildList");
            request.addParam("paramStr", "<Parms></Parms>");
            request.addParam("webDBName",getWebDbName());

            return sendRequest(request);
        }
        catch(Exception e)
        {
            return "";
        }
    }
    /**
     * Child-scoped request with only the child id in paramStr, sent to GetClassWebSiteData.
     */
    public String getClassWebSiteData(int childIntID, String username, String password)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetClassWebSiteData");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * fileKey is sent verbatim as paramStr for the class-website file lookup, so the caller
     * supplies the Parms XML.
     */
    public String getContentClassFileXml(String username, String password, String fileKey)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "PXPContentCLassWebSiteGetFileXML");
        // No wrapper or escaping is added to fileKey.
        request.addParam("paramStr", fileKey);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Empties the static map for every instance. Until the server sets the app-id cookie again,
     * buildGpaKey falls back to the default key.
     */
    public void clearCookies(){
        cookies.clear();
    }

    /**
     * Public entry that refreshKeyVersion also uses to drop the key-version cookie before it is
     * re-added from the stored session key.
     */
    public void removeKeyVersion()
    {
        if(cookies != null)
        {
            cookies.remove("edupointkeyversion");
        }
    }

    /**
     * Child-scoped request with only the child id in paramStr, sent to StudentConference.
     */
    public String getStudentConference(int childIntID, String username, String password)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "StudentConference");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * getDiscipline delegates here. The request carries only the child id and is sent to
     * StudentDisciplineInfo.
     */
    public String getStudentDisciplineInfo(int childIntID, String username, String password)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "StudentDisciplineInfo");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Child-scoped request with only the child id in paramStr, sent to StudentFee.
     */
    public String getStudentFee(int childIntID, String username, String password)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "StudentFee");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Encrypts one value with the default native key and the native IV. It does not use
     * buildGpaKey, so the result doesn't depend on stored cookies.
     */
    public String encryptParam(String type)
    {
        String pp = "";

        pp = GetGPA(true,0 ,0 ,0 ,0 ,0);
        String iv = getNativeIV();
        // Same timestamp and "|" prefix that credentialsFor uses. Because type is reassigned
        // before encrypting, a failure inside encrypt returns this prefixed plain text.
        type = AppGlobals.currentTimestamp(null) + "|" + type;
        try {
            type = cipher.encrypt(type, pp, iv);
        }
        catch(Exception e)
        {
        }
        return type;
    }
    /**
     * parms is sent verbatim as paramStr, and the server method is always GetContentOfAttachedDoc.
     */
    public String getAttachedDocContent(String username, String password, String method, String parms)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetContentOfAttachedDoc");
        request.addParam("paramStr", parms);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Generic builder for any PXP server method. request, callService, processRequest and
     * getAllModuleRecords all delegate here, with paramStr and the method name sent as given.
     */
    public String callNamedMethod(String username, String password, String paramStr, String method)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", method);
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Calls the MultiWeb2 variant, which takes four extra fields: token, solu, decode and
     * regenerateSessionID. This builder ignores the pending multi-database text and always builds
     * the MultiWeb2 element.
     */
    public String callMultiWeb2Method(
            String username,
            String password,
            String paramStr,
            String method,
            String token,
            String solu,
            String decode,
            String regenerateSessionId
    )
    {
        // The current action is saved so the finally block can restore it. Until then, any other
        // call on this same instance that reaches sendRequest would send the MultiWeb2 action.
        String previousAction = soapAction;
        soapAction = "http://sisvendor.example/webservices/ProcessWebServiceRequestMultiWeb2";
        SoapRequest request = new SoapRequest(namespaceUrl, "ProcessWebServiceRequestMultiWeb2");

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "false");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", method);
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());
        request.addParam("token", token);
        request.addParam("solu", solu);
        request.addParam("decode", decode);
        request.addParam("regenerateSessionID", regenerateSessionId);

        // finally restores the action whether sendRequest returns normally or an unchecked
        // exception escapes.
        try {
            return sendRequest(request);
        } finally {
            soapAction = previousAction;
        }
    }
    /**
     * District lookup by zip code. It sends the lookup key and zipCode inside Parms under the
     * HDInfoServices handle, through sendHdInfoRequest, and ignores the pending multi-database
     * text.
     */
    public String getMatchingDistrictList(String username, String password, String zipCode)
    {
        String guidKey = "YOUR-DISTRICT-LOOKUP-KEY";
        SoapRequest request = new SoapRequest(namespaceUrl, soapMethod);
        String paramString = "<Parms><Key>"+guidKey+"</Key><MatchToDistrictZipCode>"+zipCode+"</MatchToDistrictZipCode></Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "false");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "HDInfoServices");
        request.addParam("methodName", "GetMatchingDistrictList");
        request.addParam("paramStr", paramString);
        request.addParam("webDBName",getWebDbName());
        // The base URL comes from the DistrictLookupURL preference, with a built-in host as the
        // fallback when that entry is missing.
        String url = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("DistrictLookupURL", "https://support.sisvendor.example");

        return sendHdInfoRequest(request, url, true);
    }
    /**
     * parms is sent verbatim as paramStr for GetAttachedDocToAssignment.
     */
    public String getAttachedDocToAssignment(String username, String password, String parms){

        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        List creds = credentialsFor(username, password);

        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetAttachedDocToAssignment");
        request.addParam("paramStr", parms);
        request.addParam("webDBName", getWebDbName());
        return sendRequest(request);

    }
    /**
     * Gradebook counterpart of getAttachedDocContent. parms is sent verbatim to
     * GetContentOfGBAttachedDoc.
     */
    public String getGbAttachedDocContent(String username, String password, String parms)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetContentOfGBAttachedDoc");
        request.addParam("paramStr", parms);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * The userID argument becomes paramStr unchanged. It is separate from username, which only
     * feeds the login credentials.
     */
    public String generateAuthToken(String username, String password, String userID)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());

        }

        List creds = credentialsFor(username, password);

        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GenerateAuthToken");
        request.addParam("paramStr", userID);
        request.addParam("webDBName", getWebDbName());

        String r = sendRequest(request);
        return r;
    }
    /**
     * param is sent verbatim as paramStr for GetReportCardDocumentData.
     */
    public String getReportCardDocumentData(String username, String password, String param)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }

        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetReportCardDocumentData");
        request.addParam("paramStr", param);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Child-scoped request with only the child id, sent to GetReportCardInitialData.
     */
    public String getReportCardInitialData(int childIntID, String username, String password)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetReportCardInitialData");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * Child-scoped request with only the child id, sent to GetSpecialEdData.
     */
    public String getSpecialEdData(int childIntID, String username, String password)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }

        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetSpecialEdData");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }
    /**
     * paramStr carries only the child id and is sent to GetStudentDocumentInitialData.
     */
    public String getStudentDocumentInitialData(int childIntID, String username, String password, String param)
    {
        SoapRequest request;

        if(AppGlobals.getPendingText().isEmpty())
        {
            request = new SoapRequest(namespaceUrl, soapMethod);
        }
        else
        {
            request = new SoapRequest(namespaceUrl, soapMethodMultiDn);
            request.addParam("multiDNName", AppGlobals.getPendingText());
        }

        String paramStr = "<Parms>"
                + "<ChildIntID>"+childIntID+"</ChildIntID>"
                + "</Parms>";

        List creds = credentialsFor(username, password);
        if (!creds.isEmpty()) {
            request.addParam("userID", creds.get(0));
            request.addParam("password", creds.get(1));
        } else {
            request.addParam("userID", username);
            request.addParam("password", password);
        }
        request.addParam("skipLoginLog", "true");
        request.addParam("parent", "false");
        request.addParam("webServiceHandleName", "PXPWebServices");
        request.addParam("methodName", "GetStudentDocumentInitialData");
        request.addParam("paramStr", paramStr);
        request.addParam("webDBName", getWebDbName());

        return sendRequest(request);
    }

    // The names other callers use for the methods above
    public String request(String username, String password, String paramStr, String method) {
        // All arguments pass through unchanged, so behavior and return values match
        // callNamedMethod exactly.
        return callNamedMethod(username, password, paramStr, method);
    }

    public String callService(String username, String password, String paramStr, String method) {
        // Same pass-through to callNamedMethod as request.
        return callNamedMethod(username, password, paramStr, method);
    }

    public String processRequest(String username, String password, String paramStr, String method) {
        // Same pass-through to callNamedMethod as request and callService.
        return callNamedMethod(username, password, paramStr, method);
    }

    public String getSoundFile(int childIntID, String username, String password) {
        // Returns getSoundFileData's result unchanged.
        return getSoundFileData(childIntID, username, password);
    }

    public String getDailyAttendance(int childIntID, String username, String password) {
        // Returns getAttendance's result, including its empty string when request building throws.
        return getAttendance(childIntID, username, password);
    }

    public String getDiscipline(int childIntID, String username, String password) {
        // Returns getStudentDisciplineInfo's result unchanged.
        return getStudentDisciplineInfo(childIntID, username, password);
    }

    public String registerDevice(String username, String password, String paramString) {
        // paramString reaches the UpdateDeviceToken call verbatim.
        return updateDeviceToken(username, password, paramString);
    }

    // The student's custom module sections and their records (reply root AllModuleRecordData)
    public String getAllModuleRecords(String username, String password, String paramStr) {
        // The method name is fixed, and paramStr is passed unchanged, so the caller supplies the
        // Parms XML.
        return callNamedMethod(username, password, paramStr, "GetAllModuleRecordData");
    }
}
