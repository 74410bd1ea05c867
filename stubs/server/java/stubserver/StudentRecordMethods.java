// Stand-in for the student record part of the school district's web service (stubs/server):
// student info, discipline, health, fees, conferences, school info and staff, documents and their
// files, special ed, acknowledgement answers, my account, password change, push notification
// preferences, name pronunciation recordings and the content of custom module records.
package stubserver;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class StudentRecordMethods {

    static void register(StubServer server) {
        server.method("StudentInfo", StudentRecordMethods::studentInfo);
        server.method("StudentDisciplineInfo", StudentRecordMethods::discipline);
        server.method("StudentHealthInfo", StudentRecordMethods::health);
        server.method("StudentFee", StudentRecordMethods::fees);
        server.method("StudentConference", StudentRecordMethods::conferences);
        server.method("StudentSchoolInfo", StudentRecordMethods::schoolInfo);
        server.method("GetStudentDocumentInitialData", StudentRecordMethods::documents);
        server.method("GetContentOfAttachedDoc", StudentRecordMethods::attachedDocument);
        server.method("GetSpecialEdData", StudentRecordMethods::specialEd);
        server.method("UpdateParentAcknowledgementResponse", StudentRecordMethods::acknowledgementAnswer);
        server.method("GetMyAccountData", StudentRecordMethods::myAccount);
        server.method("UpdateMyAccountData", StudentRecordMethods::updateMyAccount);
        server.method("ChangePassword", StudentRecordMethods::changePassword);
        server.method("UpdatePushNotePreferences", StudentRecordMethods::pushPreferences);
        server.method("GetSoundFileData", StudentRecordMethods::soundFile);
        server.method("SaveSoundFileData", StudentRecordMethods::saveSoundFile);
        server.method("GetContentUserDefinedModule", StudentRecordMethods::moduleRecordContent);
        PassMethods.register(server);
    }

    // The student named by the paramStr's ChildIntID, one of the caller's students.
    static Element student(Call call) throws Fail {
        return HomeMethods.student(call, call.param("ChildIntID"));
    }

    // The section's records that belong to the student (StudentID attribute).
    static List<Element> recordsOf(Store store, String section, Element student) {
        List<Element> list = new ArrayList<>();
        for (Element record : store.records(section)) {
            if (Xml.attr(record, "StudentID").equals(Xml.attr(student, "ID"))) {
                list.add(record);
            }
        }
        return list;
    }

    // paramStr <Parms><ChildIntID>n</ChildIntID></Parms>: the student's details, home room
    // teacher, counselor, doctors, emergency contacts and additional info groups.
    static String studentInfo(Call call) throws Fail {
        Element student = student(call);
        Element info = call.store.record("StudentInfos", "StudentID", Xml.attr(student, "ID"));
        Xml reply = new Xml("StudentInfo")
                .add("FormattedName", Xml.attr(student, "ChildName"))
                .add("PermID", Xml.attr(student, "ChildPermID"))
                .add("Grade", Xml.attr(student, "Grade"))
                .add("CurrentSchool", Xml.attr(student, "OrganizationName"));
        for (String field : new String[] {"Gender", "Address", "LastNameGoesBy", "NickName", "BirthDate", "EMail",
                "Phone", "HomeLanguage", "HomeRoom", "LockerInfo"}) {
            reply.add(field, Xml.attr(info, field));
        }
        if (info != null) {
            for (String part : new String[] {"HomeRoomTeacher", "Counselor", "Physician", "Dentist"}) {
                Element record = Xml.child(info, part);
                if (record != null) {
                    reply.add(Xml.copy(record, part));
                }
            }
            Xml contacts = new Xml("EmergencyContacts");
            for (Element contact : Xml.children(info, "EmergencyContact")) {
                contacts.add(Xml.copy(contact, "EmergencyContact"));
            }
            reply.add(contacts);
            Xml groups = new Xml("AdditionalInfo");
            for (Element group : Xml.children(info, "InfoGroup")) {
                groups.add(Xml.copy(group, "InfoGroup"));
            }
            reply.add(groups);
        }
        return reply.toString();
    }

    // paramStr ChildIntID: the student's discipline incidents.
    static String discipline(Call call) throws Fail {
        Element student = student(call);
        Xml listings = new Xml("DisciplineListings");
        for (Element incident : recordsOf(call.store, "DisciplineIncidents", student)) {
            listings.add(Xml.copy(incident, "DisciplineListing", "StudentID"));
        }
        return new Xml("StudentDisciplineListing").attr("StudentGU", Xml.attr(student, "StudentGU"))
                .add(listings).toString();
    }

    // paramStr ChildIntID, HealthConditions, HealthVisits, HealthImmunizations (true/false): the
    // parts asked for. An immunization is compliant when it has its required number of doses.
    static String health(Call call) throws Fail {
        Element student = student(call);
        Xml data = new Xml("StudentHealthData").attr("StudentGU", Xml.attr(student, "StudentGU"));
        if ("true".equalsIgnoreCase(call.param("HealthConditions"))) {
            Xml conditions = new Xml("HealthConditionListings");
            for (Element condition : recordsOf(call.store, "HealthConditions", student)) {
                conditions.add(Xml.copy(condition, "HealthConditionListing", "StudentID"));
            }
            data.add(conditions);
        }
        if ("true".equalsIgnoreCase(call.param("HealthImmunizations"))) {
            Xml immunizations = new Xml("HealthImmunizationListings");
            for (Element immunization : recordsOf(call.store, "Immunizations", student)) {
                List<Element> doses = Xml.children(immunization, "Dose");
                int required = Integer.parseInt(Xml.attr(immunization, "NumReqDoses"));
                Xml dates = new Xml("ImmunizationDates");
                for (Element dose : doses) {
                    dates.add(new Xml("ImmunizationDate").attr("Value", Xml.attr(dose, "Date")));
                }
                immunizations.add(new Xml("HealthImmunizationListing")
                        .attr("Name", Xml.attr(immunization, "Name"))
                        .attr("NumReqDoses", required)
                        .attr("Compliant", doses.size() >= required ? "true" : "false")
                        .attr("CompliantMessage", doses.size() + " of " + required + " doses")
                        .add(dates));
            }
            data.add(immunizations);
        }
        return data.toString();
    }

    // paramStr ChildIntID: the student's fees, required and optional, with balance = fee - payment
    // and the total balance of the required ones.
    static String fees(Call call) throws Fail {
        Element student = student(call);
        DecimalFormat money = new DecimalFormat("$#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        Xml required = new Xml("RequiredFeeListings");
        Xml optional = new Xml("OptionalFeeListings");
        double total = 0;
        for (Element fee : recordsOf(call.store, "Fees", student)) {
            double amount = Double.parseDouble(Xml.attr(fee, "Fee"));
            double payment = Double.parseDouble(Xml.attr(fee, "Payment"));
            double balance = amount - payment;
            Xml listing = new Xml("FeeListing")
                    .attrs(fee, "FeeGU", "Date", "Code", "Category", "Description", "CourseIDandTitle", "Note")
                    .attr("Fee", String.format(Locale.US, "%.2f", amount)).attr("FeeStr", money.format(amount))
                    .attr("Payment", String.format(Locale.US, "%.2f", payment)).attr("PaymentStr", money.format(payment))
                    .attr("Balance", String.format(Locale.US, "%.2f", balance)).attr("BalanceStr", money.format(balance))
                    .attr("FeeStatus", balance <= 0 ? "Paid" : payment > 0 ? "Partially Paid" : "Unpaid")
                    .attr("DisplayFeeNotes", Xml.attr(fee, "Note").isEmpty() ? "false" : "true");
            if ("true".equalsIgnoreCase(Xml.attr(fee, "Required"))) {
                required.add(listing);
                total += balance;
            } else {
                optional.add(listing);
            }
        }
        return new Xml("StudentFeeData").attr("TotalBalanceStr", money.format(total))
                .add(required).add(optional).toString();
    }

    // paramStr ChildIntID: the student's conferences.
    static String conferences(Call call) throws Fail {
        Element student = student(call);
        Xml listings = new Xml("ConferenceListings");
        for (Element conference : recordsOf(call.store, "Conferences", student)) {
            listings.add(Xml.copy(conference, "ConferenceListing", "StudentID"));
        }
        return new Xml("StudentConferenceData").add(listings).toString();
    }

    // paramStr ChildIntID: the student's school (by its OrganizationName) and its staff.
    static String schoolInfo(Call call) throws Fail {
        Element student = student(call);
        Element school = call.store.record("Schools", "School", Xml.attr(student, "OrganizationName"));
        if (school == null) {
            throw new Fail("School information is not available.");
        }
        Xml listing = new Xml("StudentSchoolInfoListing").attrs(school, "School", "Principal", "PrincipalEmail",
                "SchoolAddress", "Phone", "URL");
        Xml staff = new Xml("StaffLists");
        for (Element member : Xml.children(school, "Staff")) {
            staff.add(Xml.copy(member, "StaffList"));
        }
        return listing.add(staff).toString();
    }

    // paramStr ChildIntID: the student's documents; DocumentGU is "" for a row without a file.
    static String documents(Call call) throws Fail {
        Element student = student(call);
        Xml rows = new Xml("StudentDocumentDatas");
        for (Element document : recordsOf(call.store, "StudentDocuments", student)) {
            Element file = call.store.record("Files", "DocumentGU", Xml.attr(document, "DocumentGU"));
            rows.add(new Xml("StudentDocumentData")
                    .attr("DocumentGU", file == null ? "" : Xml.attr(file, "DocumentGU"))
                    .attr("DocumentComment", Xml.attr(document, "Comment"))
                    .attr("DocumentDate", Xml.attr(document, "Date"))
                    .attr("DocumentFileName", file == null ? "" : Xml.attr(file, "FileName"))
                    .attr("DocumentType", Xml.attr(document, "Type")));
        }
        return new Xml("StudentDocuments").attrs(student, "StudentGU", "StudentSSY")
                .attrs(call.store.section("Organization"), "showDocNameColumn", "showDocCatColumn", "showDateColumn")
                .add(rows).toString();
    }

    // paramStr <DocumentGU>, <FilePath> or <PxpCfgAckGU> with <FileName>: the file, as Base64Code,
    // if it belongs to one of the caller's students (or to no student).
    static String attachedDocument(Call call) throws Fail {
        Element file = null;
        if (call.param("DocumentGU") != null) {
            file = call.store.record("Files", "DocumentGU", call.param("DocumentGU").trim());
        } else if (call.param("FilePath") != null) {
            file = call.store.record("Files", "Path", call.param("FilePath").trim());
        } else if (call.param("PxpCfgAckGU") != null) {
            Element ack = call.store.record("Acknowledgements", "PxpCfgAckGU", call.param("PxpCfgAckGU").trim());
            if (ack != null && Xml.attr(ack, "FileName").equalsIgnoreCase(call.param("FileName"))) {
                file = call.store.record("Files", "DocumentGU", Xml.attr(ack, "PersonAtcDocGU"));
            }
        }
        if (file == null || !ownedByCaller(call, file)) {
            throw new Fail("The document is not available.");
        }
        return new Xml("DocumentData")
                .attrs(file, "DocumentGU", "FileName", "Category", "DocType")
                .add("Base64Code", file.getTextContent().trim())
                .toString();
    }

    private static boolean ownedByCaller(Call call, Element file) {
        String owner = Xml.attr(file, "StudentID");
        if (owner.isEmpty()) {
            return true;
        }
        for (Element student : call.store.studentsOf(call.account)) {
            if (Xml.attr(student, "ID").equals(owner)) {
                return true;
            }
        }
        return false;
    }

    // paramStr ChildIntID: the student's special ed records; AttachmentPath is the FilePath of
    // the attached file ("" for none).
    static String specialEd(Call call) throws Fail {
        Element student = student(call);
        Xml items = new Xml("SpecialEdItems");
        for (Element record : recordsOf(call.store, "SpecialEdRecords", student)) {
            items.add(Xml.copy(record, "SpecialEdItem", "StudentID"));
        }
        return new Xml("SpecialEdData").add(items).toString();
    }

    // paramStr <Parms><AckUpdateListing><PxpCfgAckGU/> or <PersonAtcDocGU/>, <langDocGU/>,
    // <ButtonIndex>Y|N</ButtonIndex>, <SignatureText/></AckUpdateListing></Parms>: keeps the answer,
    // so GetParentAcknowledgements no longer lists the acknowledgement.
    static String acknowledgementAnswer(Call call) throws Fail {
        Element ack = null;
        if (call.param("PxpCfgAckGU") != null) {
            ack = call.store.record("Acknowledgements", "PxpCfgAckGU", call.param("PxpCfgAckGU").trim());
        } else if (call.param("PersonAtcDocGU") != null) {
            ack = call.store.record("Acknowledgements", "PersonAtcDocGU", call.param("PersonAtcDocGU").trim());
        }
        if (ack == null) {
            throw new Fail("Acknowledgement not found.");
        }
        Element answer = call.store.add("AckResponses", "AckResponse");
        answer.setAttribute("UserName", Xml.attr(call.account, "UserName"));
        answer.setAttribute("PxpCfgAckGU", Xml.attr(ack, "PxpCfgAckGU"));
        answer.setAttribute("ButtonIndex", call.param("ButtonIndex") == null ? "" : call.param("ButtonIndex"));
        answer.setAttribute("SignatureText", call.param("SignatureText") == null ? "" : call.param("SignatureText"));
        answer.setAttribute("Date", call.store.now());
        return new Xml("AckUpdateResult").attr("Result", "Success").toString();
    }

    private static Element myAccountRecord(Call call) throws Fail {
        Element record = call.store.record("MyAccounts", "UserName", Xml.attr(call.account, "UserName"));
        if (record == null) {
            throw new Fail("Data is not available.");
        }
        return record;
    }

    // paramStr <Parms><LanguageCode/></Parms>: the account's details, notification settings and
    // phones, with the lookups its screens offer.
    static String myAccount(Call call) throws Fail {
        Element record = myAccountRecord(call);
        Xml data = Xml.copy(record, "PXPMyAccountData", "UserName");
        data.attr("UserID", Xml.attr(call.account, "UserName"));
        Element lookups = call.store.section("MyAccountLookups");
        for (String kind : new String[] {"LanguageListookup", "DaysListookup", "PhoneTypeLookup"}) {
            for (Element lookup : Xml.children(lookups, kind)) {
                data.add(Xml.copy(lookup, kind));
            }
        }
        Xml rubric = new Xml("RubricGradeLookups");
        for (Element lookup : Xml.children(lookups, "RubricGradeLookup")) {
            rubric.add(Xml.copy(lookup, "RubricGradeLookup"));
        }
        return data.add(rubric).toString();
    }

    // paramStr <Parms><PXPUpdateMyAccountData Name="value" ...><PhoneNumbers>
    // <UpdateMyAccountPhoneListing .../>...</PhoneNumbers></PXPUpdateMyAccountData></Parms>: stores
    // the values sent and replaces the phones (those marked Delete="true" are dropped).
    static String updateMyAccount(Call call) throws Fail {
        Element record = myAccountRecord(call);
        Element update = call.paramElement("PXPUpdateMyAccountData");
        if (update == null) {
            throw new Fail("Nothing to update.");
        }
        NamedNodeMap attrs = update.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            String name = Xml.localName(attrs.item(i));
            if (!name.equalsIgnoreCase("UseNewMyAccountSettings")) {
                record.setAttribute(name, attrs.item(i).getNodeValue());
            }
        }
        record.setAttribute("FormattedName", (Xml.attr(record, "FirstName") + " " + Xml.attr(record, "LastName")).trim());
        Element phones = Xml.find(update, "PhoneNumbers");
        if (phones != null) {
            for (Element old : Xml.children(record, "MyAccountPhoneListing")) {
                Store.remove(old);
            }
            for (Element phone : Xml.children(phones, "UpdateMyAccountPhoneListing")) {
                if (Xml.attr(phone, "Delete").equalsIgnoreCase("true")) {
                    continue;
                }
                Element listing = call.store.doc.createElement("MyAccountPhoneListing");
                for (String name : new String[] {"Type", "TypeCode", "Phone", "Extension", "NotListed", "Primary", "Contact"}) {
                    listing.setAttribute(name, Xml.attr(phone, name));
                }
                String gu = Xml.attr(phone, "PersonPhoneGU").trim();
                listing.setAttribute("PersonPhoneGU", gu.isEmpty() ? Store.newGu() : gu);
                record.appendChild(listing);
            }
        }
        return new Xml("UpdateMyAccountData").attr("Result", "Data successfully saved.").toString();
    }

    // paramStr <Parms><CurrentPassword/><NewPassword/></Parms>
    static String changePassword(Call call) throws Fail {
        String current = call.param("CurrentPassword");
        String next = call.param("NewPassword");
        if (current == null || !current.equals(Xml.attr(call.account, "Password"))) {
            throw new Fail("The current password is not correct.");
        }
        if (next == null || next.trim().isEmpty()) {
            throw new Fail("The new password may not be empty.");
        }
        call.account.setAttribute("Password", next);
        return new Xml("ChangePasswordResult").attr("Success", "true").toString();
    }

    // paramStr <Parms><NotificationListing Notification_Grades="true" ... Notification_Grades_CutOff="70"
    // .../></Parms>: the choices of the account's students (the login reply carries them).
    static String pushPreferences(Call call) throws Fail {
        Element listing = call.paramElement("NotificationListing");
        if (listing == null) {
            throw new Fail("No notification settings sent.");
        }
        for (Element student : call.store.studentsOf(call.account)) {
            Element notifications = Xml.child(student, "Notifications");
            if (notifications == null) {
                notifications = call.store.doc.createElement("Notifications");
                student.appendChild(notifications);
            }
            NamedNodeMap attrs = listing.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node attr = attrs.item(i);
                if (Xml.localName(attr).startsWith("Notification_")) {
                    notifications.setAttribute(Xml.localName(attr), attr.getNodeValue());
                }
            }
        }
        return new Xml("PushNotePreferences").attr("Result", "Notification Settings Updated").toString();
    }

    // The student's recording (SoundContent "" when there is none).
    private static String soundFileData(Call call, Element student) {
        Element sound = call.store.record("SoundFiles", "StudentID", Xml.attr(student, "ID"));
        return new Xml("SoundFileData")
                .attr("StudentGU", Xml.attr(student, "StudentGU"))
                .attr("FileTypeExt", sound == null ? ".m4a" : Xml.attr(sound, "FileTypeExt"))
                .attr("RecordedDate", Xml.attr(sound, "RecordedDate"))
                .attr("SoundContent", sound == null ? "" : sound.getTextContent().trim())
                .toString();
    }

    // paramStr ChildIntID
    static String soundFile(Call call) throws Fail {
        return soundFileData(call, student(call));
    }

    // paramStr <Parms><SoundFileListing StudentGU ChildIntID FileTypeExt SoundContent="base64"/>
    // </Parms>, or with DeleteRecord="true" to delete the recording.
    static String saveSoundFile(Call call) throws Fail {
        Element listing = call.paramElement("SoundFileListing");
        if (listing == null) {
            throw new Fail("No sound file sent.");
        }
        Element student = HomeMethods.student(call, Xml.attr(listing, "ChildIntID"));
        Element sound = call.store.record("SoundFiles", "StudentID", Xml.attr(student, "ID"));
        if (Xml.attr(listing, "DeleteRecord").equalsIgnoreCase("true")) {
            if (sound != null) {
                Store.remove(sound);
            }
            return soundFileData(call, student);
        }
        String content = Xml.attr(listing, "SoundContent").replaceAll("\\s", "");
        try {
            if (Base64.getDecoder().decode(content).length == 0) {
                throw new Fail("The recording is empty.");
            }
        } catch (IllegalArgumentException e) {
            throw new Fail("The recording could not be read.");
        }
        if (sound == null) {
            sound = call.store.add("SoundFiles", "SoundFile");
            sound.setAttribute("StudentID", Xml.attr(student, "ID"));
        }
        sound.setAttribute("FileTypeExt", Xml.attr(listing, "FileTypeExt"));
        sound.setAttribute("RecordedDate", call.store.now());
        sound.setTextContent(content);
        return soundFileData(call, student);
    }

    // paramStr <Parms><RecordGU>gu</RecordGU></Parms>: the page (HTML, the record's Content) of one
    // record of a custom module of one of the caller's students.
    static String moduleRecordContent(Call call) throws Fail {
        String gu = call.param("RecordGU") == null ? "" : call.param("RecordGU").trim();
        for (Element student : call.store.studentsOf(call.account)) {
            for (Element module : Xml.children(student, "CustomModule")) {
                for (Element record : Xml.children(module, "ModuleRecord")) {
                    if (Xml.attr(record, "RecordGU").equalsIgnoreCase(gu)) {
                        return new Xml("ModuleRecordContent").text(Xml.attr(record, "Content")).toString();
                    }
                }
            }
        }
        throw new Fail("The record is not available.");
    }
}
