// Stand-in for the login area of the school district's web service (stubs/server): ChildList
// (the login reply), TestWebServiceURL, GetSupportedLanguages, LogOut and GenerateAuthToken.
package stubserver;

import java.util.List;

import org.w3c.dom.Element;

final class LoginMethods {

    // Module flags of the ChildList root that MainActivity reads by substring search, in this
    // order. Each must come before SupportingAndShowCourseRequestModule below, whose name
    // contains ShowCourseRequestModule.
    static final String[] MAIN_MODULE_FLAGS = {
        "ShowGradeBookModule", "ShowAttendanceModule", "ShowCurrentScheduleModule",
        "ShowHealthVisitModule", "ShowHealthConditionsModule", "ShowHealthImmunizationModule",
        "ShowReportCardModule", "ShowDisciplineModule", "ShowCalenderModule", "ShowConferenceModule",
        "SupportingAndShowCourseHistoryModule", "ShowCourseRequestModule", "ShowCoursePlanModule",
        "ShowFeeModule", "ShowSchoolInformationModule", "ShowStreamsModule", "ShowClassWebSiteModule",
        "ShowNamePronunciationModule", "ShowSpecialEdModule", "ShowTestHistoryModule",
        "ShowAssessmentModule"
    };

    // Module flags of the ChildList root that ChildListHandler reads
    static final String[] MORE_MODULE_FLAGS = {
        "Show_ModuleFlexSchedStu", "ShowMTSSModule", "SupportingAndShowCourseRequestModule",
        "ShowStateTestModule", "supportingReportCardPassThruAspx", "ShowGBUsingPassThroughASPX",
        "ShowAttendanceUsingPassThroughASPX", "ShowCalenderUsingPassThroughASPX",
        "ShowStudentVelneRex", "SupportingLMSPages", "ShowDocumentModule"
    };

    // District-wide settings of the ChildList root (ChildListHandler); the _Android flag must
    // follow SupportingPushNotifications
    static final String[] ORGANIZATION_FLAGS = {
        "SupportingMyAccountEdit", "SupportingPushNotifications", "SupportingPushNotifications_Android",
        "UseNewMyAccountSettings", "EnabledParentVUENewApp", "EnabledStudentVUENewApp",
        "EnablePassThroughAuthentication", "DisableSynergyMailComposeAndReply", "SupportingSynergyMail"
    };

    // Push notification choices (ChildListHandler) and the notifications the district offers
    // (NotificationSettingsHandler). Only those in the store are sent: the presence of
    // Show_Notification_Grade or _Assignment alone turns on the newer grade notifications.
    static final String[] NOTIFICATION_FLAGS = {
        "Notification_Attendance", "Notification_Grades", "Notification_Health",
        "Notification_Discipline", "Notification_Assignment", "Notification_Grades_CutOff",
        "Notification_Assignment_CutOff", "Show_Notification_Attendance", "Show_Notification_GB",
        "Show_Notification_Grade", "Show_Notification_Assignment", "Show_Notification_Health",
        "Show_Notification_Discipline"
    };

    // Child attributes that ChildListHandler reads
    static final String[] CHILD_ATTRS = {
        "RotationCode", "StudentGU", "ChildFirstName", "StudentSSY", "ChildPermID", "OrgYearGU",
        "EmerReportEvtStuInClsGU", "EmerReportEvtName", "EmerReportEvtStartDateTime",
        "EmerReportEvtEndDateTime", "AreYouAtSchoolToday", "AreYouSafe", "StudentComments",
        "DiscDetHoursServed", "DiscDetHoursTotal", "AccessGU", "RequiredFlexPeriodBadgeCount",
        "UsingVideoConfData", "ShowTimeTracker", "SupportingCounselorVisitModule",
        "CounselorVisitNthCountInLine", "CounselorVisitNthCountInLineStr",
        "CounselorVisitCreatedByAdmin", "CounselorName", "CounselorNotifiedDateTime",
        "CounselorVisitScheduledDateTime", "VelneRexMessageString", "StudentVelneRexGU",
        "VelneRexStatus", "VelneRexRequestDate", "VelneRexEndDate", "VelneRexColor"
    };

    static final String[] EVENT_ATTRS = {
        "Email", "StaffGU", "EmailStaff", "EmailSubject", "MessageGU", "SMMsgPersonGU", "MessageRead"
    };

    static final String[] EVENT_TEXTS = {"EventDate", "EventDescription", "Module", "EventIcon"};

    static void register(StubServer server) {
        server.method("ChildList", LoginMethods::childList);
        server.openMethod("TestWebServiceURL", LoginMethods::testWebServiceUrl);
        server.openMethod("GetSupportedLanguages", LoginMethods::supportedLanguages);
        server.method("LogOut", LoginMethods::logOut);
        server.method("GenerateAuthToken", LoginMethods::generateAuthToken);
    }

    // The login reply: the account's students with their records, and the module and
    // notification flags of its first student (the one the home screen shows).
    static String childList(Call call) throws Fail {
        Store store = call.store;
        Element account = call.account;
        List<Element> students = store.studentsOf(account);
        if (students.isEmpty()) {
            throw new Fail("No student(s) found.");
        }
        Element first = students.get(0);
        Element modules = Xml.child(first, "Modules");
        Element notifications = Xml.child(first, "Notifications");
        Element organization = store.section("Organization");
        Element school = store.record("Schools", "School", Xml.attr(first, "OrganizationName"));

        String lastLogin = Xml.attr(account, "LastLogin");
        if (!call.skipLoginLog.equalsIgnoreCase("true") && !call.skipLoginLog.equals("1")) {
            account.setAttribute("LastLogin", store.now());
        }

        Xml list = new Xml("ChildList").attr("AppVersion", Xml.attr(organization, "AppVersion"));
        for (String flag : MAIN_MODULE_FLAGS) {
            list.attr(flag, flag(modules, flag));
        }
        for (String flag : MORE_MODULE_FLAGS) {
            list.attr(flag, flag(modules, flag));
        }
        list.attr("HasUnansweredDailySurveys", flag(first, "HasUnansweredDailySurveys"));
        for (String flag : ORGANIZATION_FLAGS) {
            // a setting on the first student's school stands before the district's
            list.attr(flag, flag(school != null && school.hasAttribute(flag) ? school : organization, flag));
        }
        String composeAction = Xml.attr(organization, "SynergyMailComposeActionType");
        list.attr("SynergyMailComposeActionType", composeAction.isEmpty() ? "MailTo" : composeAction);
        for (String flag : NOTIFICATION_FLAGS) {
            if (notifications != null && notifications.hasAttribute(flag)) {
                list.attr(flag, notifications.getAttribute(flag));
            }
        }
        list.attr("MyLogin", Xml.attr(account, "UserName"));
        list.attr("UserFormattedName", Xml.attr(account, "FormattedName"));
        list.attr("MobileAppLastSyncDateTime", lastLogin);
        list.attr("LanguageData", languages(store, Xml.attr(account, "LanguageCode")));

        for (Element student : students) {
            list.add(child(student));
        }
        list.add(HomeMethods.districtEvents(store));
        return list.toString();
    }

    private static String flag(Element record, String name) {
        String value = Xml.attr(record, name);
        return value.isEmpty() ? "false" : value;
    }

    private static Xml child(Element student) {
        Xml child = new Xml("Child");
        for (String name : CHILD_ATTRS) {
            child.attr(name, Xml.attr(student, name));
        }
        child.add("ID", Xml.attr(student, "ID"));
        child.add("ChildName", Xml.attr(student, "ChildName"));
        child.add("OrganizationName", Xml.attr(student, "OrganizationName"));
        child.add("Grade", Xml.attr(student, "Grade"));
        child.add("photo", Xml.attr(student, "Photo"));

        Xml events = new Xml("Events");
        for (Element record : Xml.children(student, "Event")) {
            Xml event = new Xml("Event");
            for (String name : EVENT_ATTRS) {
                event.attr(name, Xml.attr(record, name));
            }
            for (String name : EVENT_TEXTS) {
                event.add(name, Xml.attr(record, name));
            }
            events.add(event);
        }
        child.add(events);

        Xml schools = new Xml("ConcurrentSchools");
        for (Element record : Xml.children(student, "ConcurrentSchool")) {
            schools.add(new Xml("ConcurrentSchool")
                    .attr("ConSchoolName", Xml.attr(record, "ConSchoolName"))
                    .attr("ConOrgYearGU", Xml.attr(record, "ConOrgYearGU")));
        }
        child.add(schools);
        return child;
    }

    // Called with empty credentials when a district URL is entered
    static String testWebServiceUrl(Call call) {
        return new Xml("TestWebServiceURL")
                .add("OrganizationName", Xml.attr(call.store.section("Organization"), "Name"))
                .toString();
    }

    // paramStr <Parms><LanguageCode>c</LanguageCode></Parms>, or "" for the default language
    static String supportedLanguages(Call call) {
        String code = call.param("LanguageCode");
        return languages(call.store, code == null ? "" : code);
    }

    // All languages; the selected one (by code, else the default) carries its labels.
    static String languages(Store store, String code) {
        List<Element> all = store.records("Languages");
        Element selected = store.record("Languages", "Code", code);
        if (selected == null) {
            selected = store.record("Languages", "Default", "true");
        }
        Xml list = new Xml("SupportedLanguages");
        for (Element language : all) {
            Xml entry = new Xml("Language")
                    .attr("Code", Xml.attr(language, "Code"))
                    .attr("Name", Xml.attr(language, "Name"));
            if (language == selected) {
                entry.attr("Selected", "true");
                for (Element label : Xml.children(language, "Label")) {
                    entry.add(new Xml("Label").attr("Key", Xml.attr(label, "Key")).attr("Value", Xml.attr(label, "Value")));
                }
            }
            list.add(entry);
        }
        return list.toString();
    }

    // LOGOUT (home screen) and LogOut (web pages)
    static String logOut(Call call) {
        return new Xml("LogOut").attr("Success", "true").toString();
    }

    // A token for the web pages (PXP2_*.aspx?token=...)
    static String generateAuthToken(Call call) {
        return new Xml("AuthToken")
                .attr("xmlns:xsd", "http://www.w3.org/2001/XMLSchema")
                .attr("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance")
                .text(Store.newGu())
                .toString();
    }
}
