// Stand-in for the home screen's part of the school district's web service (stubs/server):
// the custom module records, the device token for push messages, the emergency report answers,
// the unread mail count, the acknowledgements still to answer, and the district events that the
// login reply carries.
package stubserver;

import java.util.List;

import org.w3c.dom.Element;

final class HomeMethods {

    static void register(StubServer server) {
        server.method("GetAllModuleRecordData", HomeMethods::allModuleRecords);
        server.method("UpdateDeviceToken", HomeMethods::updateDeviceToken);
        server.method("EmergencyEventStudentAnswerData", HomeMethods::emergencyAnswer);
        server.method("SynergyMailGetInboxCount", HomeMethods::inboxCount);
        server.method("GetParentAcknowledgements", HomeMethods::acknowledgements);
    }

    // The district-wide events, part of the login reply (ChildList): attributes only, so the
    // ChildList handler, which reads the Child elements' text, passes over them.
    static Xml districtEvents(Store store) {
        Xml events = new Xml("DistrictEvents");
        for (Element record : store.records("DistrictEvents")) {
            events.add(new Xml("DistrictEvent").attrs(record, "ID", "Title", "EventDate", "Description"));
        }
        return events;
    }

    // The account's student with this ChildIntID; any other ID is refused.
    static Element student(Call call, String childIntId) throws Fail {
        for (Element student : call.store.studentsOf(call.account)) {
            if (Xml.attr(student, "ID").equals(childIntId == null ? "" : childIntId.trim())) {
                return student;
            }
        }
        throw new Fail("Invalid student ID.");
    }

    // paramStr <Parms><childIntID>n</childIntID><LanguageCode/></Parms>: the student's custom
    // modules, each with its records.
    static String allModuleRecords(Call call) throws Fail {
        Element student = student(call, call.param("childIntID"));
        Xml data = new Xml("AllModuleRecordData").attr("ChildIntID", Xml.attr(student, "ID"));
        for (Element module : Xml.children(student, "CustomModule")) {
            Xml section = new Xml("PXPUserDefinedModule").attrs(module, "ModuleGU", "Title");
            for (Element record : Xml.children(module, "ModuleRecord")) {
                section.add(new Xml("ModuleRecord").attrs(record, "RecordGU", "Title", "Date", "Description"));
            }
            data.add(section);
        }
        return data.toString();
    }

    // paramStr <Parms><AndroidDeviceToken>t</AndroidDeviceToken><AndroidDeviceName>m</AndroidDeviceName></Parms>:
    // keeps the account's push token (one record per token).
    static String updateDeviceToken(Call call) throws Fail {
        String token = call.param("AndroidDeviceToken");
        if (token == null || token.trim().isEmpty()) {
            throw new Fail("No device token was given.");
        }
        String userName = Xml.attr(call.account, "UserName");
        Element record = null;
        for (Element e : call.store.records("DeviceTokens")) {
            if (Xml.attr(e, "Token").equals(token.trim())) {
                record = e;
            }
        }
        if (record == null) {
            record = call.store.add("DeviceTokens", "DeviceToken");
            record.setAttribute("Token", token.trim());
        }
        String name = call.param("AndroidDeviceName");
        record.setAttribute("UserName", userName);
        record.setAttribute("Platform", "Android");
        record.setAttribute("DeviceName", name == null ? "" : name);
        record.setAttribute("Updated", call.store.now());
        return new Xml("DeviceTokenUpdate").attr("Success", "true").toString();
    }

    // paramStr <Parms><EmergencyReportQuestionData EmerReportEvtStuInClsGU StudentSchoolYearGU
    // AtSchoolToday="Y|N" AreYouSafe="Y|N" StudentComment/></Parms>: stores the answers on the
    // student of that open event, so the next login reply carries them and the home screen asks
    // no more.
    static String emergencyAnswer(Call call) throws Fail {
        String eventGu = answer(call, "EmerReportEvtStuInClsGU");
        Element student = null;
        for (Element s : call.store.studentsOf(call.account)) {
            if (eventGu != null && !eventGu.trim().isEmpty()
                    && Xml.attr(s, "EmerReportEvtStuInClsGU").equalsIgnoreCase(eventGu.trim())) {
                student = s;
            }
        }
        if (student == null) {
            throw new Fail("The emergency report event was not found.");
        }
        String atSchool = answer(call, "AtSchoolToday");
        String safe = answer(call, "AreYouSafe");
        String comment = answer(call, "StudentComment");
        if (!isYesNo(atSchool) || !isYesNo(safe)) {
            throw new Fail("Please answer question 'Are you at school today?' and 'Are you safe?'");
        }
        if (comment == null || comment.trim().isEmpty()) {
            throw new Fail("Please answer question 'Where are you?'");
        }
        student.setAttribute("AreYouAtSchoolToday", atSchool.trim().toUpperCase());
        student.setAttribute("AreYouSafe", safe.trim().toUpperCase());
        student.setAttribute("StudentComments", comment.trim());
        student.setAttribute("EmerReportAnswered", call.store.now());
        return new Xml("EmergencyReportQuestionData")
                .attr("EmerReportEvtStuInClsGU", Xml.attr(student, "EmerReportEvtStuInClsGU"))
                .attr("Success", "true")
                .toString();
    }

    // A value of the emergency answer: an attribute of EmergencyReportQuestionData, or an element
    // of that name.
    private static String answer(Call call, String name) {
        Element question = call.paramElement("EmergencyReportQuestionData");
        if (question != null && question.hasAttribute(name)) {
            return question.getAttribute(name);
        }
        return call.param(name);
    }

    private static boolean isYesNo(String value) {
        return value != null && (value.trim().equalsIgnoreCase("Y") || value.trim().equalsIgnoreCase("N"));
    }

    // paramStr <Parms><ChildIntID>n</ChildIntID></Parms>: the unread messages in the account's
    // inbox (mail store section MailMessages), with the account's mail settings.
    static String inboxCount(Call call) throws Fail {
        student(call, call.param("ChildIntID"));
        String userName = Xml.attr(call.account, "UserName");
        int unread = 0;
        for (Element message : call.store.records("MailMessages")) {
            if (Xml.attr(message, "Owner").equalsIgnoreCase(userName)
                    && Xml.attr(message, "Folder").equalsIgnoreCase("Inbox")
                    && !Xml.attr(message, "Read").equalsIgnoreCase("true")) {
                unread++;
            }
        }
        // The account's mail settings (mail store section MailSettings), as the mail data reply
        // carries them
        Element setting = call.store.record("MailSettings", "Owner", userName);
        Xml settings = new Xml("SynergyMailDataXML").attrs(setting, "SenderPersonGU", "NewSignature", "ReplySignature",
                "ForwardEmailSetting", "ForwardingEnabled", "ForwardAddress", "BccEnabled", "UseXmlElements",
                "TeachersEnabled", "CounselorsEnabled", "GroupsEnabled", "StaffEnabled", "StudentsEnabled",
                "ContactsEnabled", "StaffType");
        return new Xml("SynergyMailInboxCountXML").attr("InboxCount", unread).add(settings).toString();
    }

    // paramStr <Parms><LanguageCode/></Parms>: the acknowledgements of the account's students
    // that the account has not answered yet.
    static String acknowledgements(Call call) {
        List<Element> students = call.store.studentsOf(call.account);
        String userName = Xml.attr(call.account, "UserName");
        Xml list = new Xml("ParentAcknowledgements");
        for (Element ack : call.store.records("Acknowledgements")) {
            if (!forStudents(ack, students) || answered(call.store, userName, Xml.attr(ack, "PxpCfgAckGU"))) {
                continue;
            }
            Xml item = new Xml("ParentAcknowledgement").attrs(ack, "PxpCfgAckGU", "Title", "Date", "Description",
                    "FileName", "PersonAtcDocGU", "YesText", "NoText", "SkipText", "ViewRequired", "SignatureRequired",
                    "HideNo", "HideSkip");
            list.add(item);
        }
        return new Xml("ParentAcknowledgementMain").add(list).toString();
    }

    // An acknowledgement's Students attribute lists student IDs, separated by spaces.
    private static boolean forStudents(Element ack, List<Element> students) {
        for (String id : Xml.attr(ack, "Students").trim().split("\\s+")) {
            for (Element student : students) {
                if (Xml.attr(student, "ID").equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean answered(Store store, String userName, String ackGu) {
        for (Element response : store.records("AckResponses")) {
            if (Xml.attr(response, "UserName").equalsIgnoreCase(userName)
                    && Xml.attr(response, "PxpCfgAckGU").equalsIgnoreCase(ackGu)) {
                return true;
            }
        }
        return false;
    }
}
