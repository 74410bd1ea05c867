// Stand-in for the grade book, attendance, class schedule, video meeting and calendar parts of the
// school district's web service (stubs/server): Gradebook, the assignment drop box
// (GetAttachedDocToAssignment, GetContentOfGBAttachedDoc, UploadGBDocumentDataForStudentAssigment),
// report cards (GetReportCardInitialData, GetReportCardDocumentData), class notes (StudentHWNotes,
// UpdateStudentHWNotes), Attendance, StudentClassList, GetOrJoinStudentVideoMeetings,
// StudentCalendar and StudentCalendarAssignmentDetails. Replies are built from the store's
// Gradebooks, ReportCards, ClassNotes, Attendances, ClassSchedules, VideoMeetings and
// CalendarEvents; writes change those records.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

final class GradeAttendanceMethods {

    static void register(StubServer server) {
        server.method("Gradebook", GradeAttendanceMethods::gradebook);
        server.method("GetAttachedDocToAssignment", GradeAttendanceMethods::attachedDocuments);
        server.method("GetContentOfGBAttachedDoc", GradeAttendanceMethods::attachedDocumentContent);
        server.method("UploadGBDocumentDataForStudentAssigment", GradeAttendanceMethods::uploadDocument);
        server.method("GetReportCardInitialData", GradeAttendanceMethods::reportCards);
        server.method("GetReportCardDocumentData", GradeAttendanceMethods::reportCardDocument);
        server.method("StudentHWNotes", GradeAttendanceMethods::classNotes);
        server.method("UpdateStudentHWNotes", GradeAttendanceMethods::updateClassNote);
        server.method("Attendance", GradeAttendanceMethods::attendance);
        server.method("StudentClassList", GradeAttendanceMethods::classList);
        server.method("GetOrJoinStudentVideoMeetings", GradeAttendanceMethods::videoMeetings);
        server.method("StudentCalendar", GradeAttendanceMethods::calendar);
        server.method("StudentCalendarAssignmentDetails", GradeAttendanceMethods::calendarAssignment);
    }

    static final String DATE = "MM/dd/yyyy";
    static final String TIME = "hh:mm a";
    static final String DATE_TIME = "MM/dd/yyyy hh:mm:ss a";

    // ---------------------------------------------------------------- students and records

    // The student named by ChildIntID, which must belong to the caller's account.
    static Element student(Call call) throws Fail {
        String id = call.param("ChildIntID");
        for (Element student : call.store.studentsOf(call.account)) {
            if (Xml.attr(student, "ID").equals(id == null ? "" : id.trim())) {
                return student;
            }
        }
        throw new Fail("Student not found.");
    }

    static String id(Element student) {
        return Xml.attr(student, "ID");
    }

    // Records of a section that belong to the student (attribute Student = its ID).
    static List<Element> recordsOf(Store store, String section, Element student) {
        List<Element> list = new ArrayList<>();
        for (Element record : store.records(section)) {
            if (Xml.attr(record, "Student").equals(id(student))) {
                list.add(record);
            }
        }
        return list;
    }

    // Whether a record's Students list (space separated IDs; empty = everyone) names the student.
    static boolean isFor(Element record, Element student) {
        String students = Xml.attr(record, "Students").trim();
        if (students.isEmpty()) {
            return true;
        }
        for (String s : students.split("\\s+")) {
            if (s.equals(id(student))) {
                return true;
            }
        }
        return false;
    }

    // The student's record of a school: OrgYearGU = orgYearGu, or the student's own school when
    // orgYearGu is empty (a record whose OrgYearGU is empty or the student's OrgYearGU).
    static Element schoolRecord(Store store, String section, Element student, String orgYearGu) {
        String own = Xml.attr(student, "OrgYearGU");
        for (Element record : recordsOf(store, section, student)) {
            String org = Xml.attr(record, "OrgYearGU");
            if (orgYearGu == null || orgYearGu.isEmpty() || orgYearGu.equalsIgnoreCase(own)) {
                if (org.isEmpty() || org.equalsIgnoreCase(own)) {
                    return record;
                }
            } else if (org.equalsIgnoreCase(orgYearGu)) {
                return record;
            }
        }
        return null;
    }

    static String blankToEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    // ---------------------------------------------------------------- grade book

    // paramStr <Parms><ChildIntID/>[<ReportPeriod>index</ReportPeriod>][<ConcurrentSchOrgYearGU/>]</Parms>:
    // the grade book of the student's school (or the concurrent school) for one reporting period
    // (its index; the current one when absent).
    static String gradebook(Call call) throws Fail {
        Element student = student(call);
        Element book = schoolRecord(call.store, "Gradebooks", student, call.param("ConcurrentSchOrgYearGU"));
        if (book == null) {
            throw new Fail("No grade book is available for this student.");
        }
        List<Element> periods = Xml.children(book, "ReportPeriod");
        String requested = blankToEmpty(call.param("ReportPeriod"));
        String index = requested.isEmpty() ? Xml.attr(book, "CurrentPeriod") : requested;
        Element period = null;
        for (Element p : periods) {
            if (Xml.attr(p, "Index").equals(index)) {
                period = p;
            }
        }
        if (period == null) {
            throw new Fail("Reporting period " + index + " not found.");
        }

        // Type comes first: the app cuts the root tag from Type= to the first '>'
        Xml reply = new Xml("Gradebook").attrs(book, "Type", "DisplayStandardsData", "HidePointsColumnElementary",
                "HideStandardGraphInd", "StandardsFirst", "Message");
        Xml periodList = new Xml("ReportingPeriods");
        for (Element p : periods) {
            periodList.add(Xml.copy(p, "ReportPeriod"));
        }
        reply.add(periodList);
        reply.add(Xml.copy(period, "ReportingPeriod"));

        Xml courses = new Xml("Courses");
        for (Element course : Xml.children(book, "Course")) {
            Xml courseXml = Xml.copy(course, "Course", "Mark");
            Xml marks = new Xml("Marks");
            for (Element mark : Xml.children(course, "Mark")) {
                if (Xml.attr(mark, "ReportPeriod").equals(index)) {
                    marks.add(mark(mark));
                }
            }
            courses.add(courseXml.add(marks));
        }
        reply.add(courses);
        return reply.toString();
    }

    static Xml mark(Element mark) {
        Xml xml = new Xml("Mark").attrs(mark, "MarkName", "CalculatedScoreString", "CalculatedScoreRaw");
        Xml summary = new Xml("GradeCalculationSummary");
        for (Element row : Xml.children(mark, "AssignmentGradeCalc")) {
            summary.add(Xml.copy(row, "AssignmentGradeCalc"));
        }
        xml.add(summary);
        xml.add(standards(mark));
        Xml assignments = new Xml("Assignments");
        for (Element assignment : Xml.children(mark, "Assignment")) {
            Xml a = Xml.copy(assignment, "Assignment", "Document", "Resource", "StandardView")
                    .attr("HasAttachments", Xml.children(assignment, "Document").isEmpty() ? "false" : "true");
            Xml resources = new Xml("Resources");
            for (Element resource : Xml.children(assignment, "Resource")) {
                resources.add(Xml.copy(resource, "Resource"));
            }
            a.add(resources);
            a.add(standards(assignment));
            assignments.add(a);
        }
        return xml.add(assignments);
    }

    static Xml standards(Element parent) {
        Xml list = new Xml("Standards");
        for (Element standard : Xml.children(parent, "StandardView")) {
            list.add(Xml.copy(standard, "StandardView"));
        }
        return list;
    }

    // All assignments of the account's students, in the store.
    static List<Element> assignments(Call call) {
        List<Element> list = new ArrayList<>();
        for (Element student : call.store.studentsOf(call.account)) {
            for (Element book : recordsOf(call.store, "Gradebooks", student)) {
                for (Element course : Xml.children(book, "Course")) {
                    for (Element mark : Xml.children(course, "Mark")) {
                        list.addAll(Xml.children(mark, "Assignment"));
                    }
                }
            }
        }
        return list;
    }

    static Element assignment(Call call, String studentId, String gradebookId) throws Fail {
        for (Element assignment : assignments(call)) {
            if (Xml.attr(assignment, "GradebookID").equals(blankToEmpty(gradebookId))
                    && (studentId == null || Xml.attr(assignment, "GBStudentID").equals(studentId.trim()))) {
                return assignment;
            }
        }
        throw new Fail("Assignment not found.");
    }

    // paramStr <Parms><GBStudentID/><GBTeacherID/><GBGradeBookID/></Parms>: the drop box documents
    static String attachedDocuments(Call call) throws Fail {
        Element assignment = assignment(call, call.param("GBStudentID"), call.param("GBGradeBookID"));
        Xml list = new Xml("DocumentDatas");
        for (Element document : Xml.children(assignment, "Document")) {
            list.add(new Xml("DocumentData")
                    .attrs(document, "DocumentGU", "FileName", "Category", "DocType", "UploadDate", "DocumentID"));
        }
        return new Xml("GBAttachedDocumentData").add(list).toString();
    }

    // paramStr <Parms><DocumentGU/>[<Delete>true</Delete>]</Parms> (a drop box document: its
    // content, or deleting it) or <Parms><GetFileWithPath/><FileName/></Parms> (a resource file).
    static String attachedDocumentContent(Call call) throws Fail {
        String path = call.param("GetFileWithPath");
        if (path != null && !path.trim().isEmpty()) {
            for (Element assignment : assignments(call)) {
                for (Element resource : Xml.children(assignment, "Resource")) {
                    if (Xml.attr(resource, "ServerFileName").equals(path.trim())) {
                        String name = Xml.attr(resource, "FileName");
                        return new Xml("GBAttachedDocumentData").add(content(name, "Resource", resource.getTextContent().trim())).toString();
                    }
                }
            }
            throw new Fail("The file was not found.");
        }
        String documentGu = blankToEmpty(call.param("DocumentGU"));
        for (Element assignment : assignments(call)) {
            for (Element document : Xml.children(assignment, "Document")) {
                if (Xml.attr(document, "DocumentGU").equalsIgnoreCase(documentGu)) {
                    if ("true".equalsIgnoreCase(blankToEmpty(call.param("Delete")))) {
                        Store.remove(document);
                        return new Xml("GBAttachedDocumentData").add(new Xml("DeletedDocument").attr("DocumentGU", documentGu)).toString();
                    }
                    return new Xml("GBAttachedDocumentData")
                            .add(content(Xml.attr(document, "FileName"), Xml.attr(document, "Category"), document.getTextContent().trim())
                                    .attr("DocumentGU", documentGu))
                            .toString();
                }
            }
        }
        throw new Fail("The document was not found.");
    }

    static Xml content(String fileName, String category, String base64) {
        int dot = fileName.lastIndexOf('.');
        return new Xml("DocumentData")
                .attr("FileName", fileName)
                .attr("Category", category)
                .attr("DocType", dot >= 0 ? fileName.substring(dot + 1).toLowerCase(Locale.US) : "")
                .add("Base64Code", base64);
    }

    // paramStr <Parms><GBDocumentData><DocumentDatas><DocumentData GBStudentID GBTeacherID
    // GBGradeBookID FileName Category Comment Base64Code/></DocumentDatas></GBDocumentData></Parms>
    static String uploadDocument(Call call) throws Fail {
        Element data = call.paramElement("DocumentData");
        if (data == null) {
            throw new Fail("No document was sent.");
        }
        Element assignment = assignment(call, Xml.attr(data, "GBStudentID"), Xml.attr(data, "GBGradeBookID"));
        if (!"true".equalsIgnoreCase(Xml.attr(assignment, "HasDropBox"))) {
            throw new Fail("This assignment does not accept documents.");
        }
        Element document = assignment.getOwnerDocument().createElement("Document");
        String fileName = Xml.attr(data, "FileName");
        int dot = fileName.lastIndexOf('.');
        int next = Xml.children(assignment, "Document").size() + 1;
        document.setAttribute("DocumentGU", Store.newGu());
        document.setAttribute("FileName", fileName);
        document.setAttribute("Category", Xml.attr(data, "Category"));
        document.setAttribute("DocType", dot >= 0 ? fileName.substring(dot + 1).toLowerCase(Locale.US) : "");
        document.setAttribute("UploadDate", format(DATE, new Date()));
        document.setAttribute("DocumentID", String.valueOf(next));
        document.setAttribute("Comment", Xml.attr(data, "Comment"));
        document.setTextContent(Xml.attr(data, "Base64Code"));
        assignment.appendChild(document);
        return new Xml("GBDocumentDataResult").attr("Success", "true")
                .attr("DocumentGU", document.getAttribute("DocumentGU")).toString();
    }

    // ---------------------------------------------------------------- report cards

    static String reportCards(Call call) throws Fail {
        Element student = student(call);
        Xml list = new Xml("RCReportingPeriods");
        for (Element card : recordsOf(call.store, "ReportCards", student)) {
            list.add(new Xml("RCReportingPeriod")
                    .attrs(card, "ReportingPeriodName", "EndDate", "Message", "DocumentGU"));
        }
        return new Xml("RCReportingPeriodData").add(list).toString();
    }

    // paramStr <Parms><DocumentGU/></Parms>
    static String reportCardDocument(Call call) throws Fail {
        String documentGu = blankToEmpty(call.param("DocumentGU"));
        for (Element student : call.store.studentsOf(call.account)) {
            for (Element card : recordsOf(call.store, "ReportCards", student)) {
                if (!documentGu.isEmpty() && Xml.attr(card, "DocumentGU").equalsIgnoreCase(documentGu)) {
                    return new Xml("ReportCardDocumentData")
                            .add(content(Xml.attr(card, "FileName"), "Report Card", card.getTextContent().trim())
                                    .attr("DocumentGU", documentGu))
                            .toString();
                }
            }
        }
        throw new Fail("The report card was not found.");
    }

    // ---------------------------------------------------------------- class notes

    static final String[] NOTE_ATTRS = {
        "StudentSchYrHwnotesGU", "SectionGU", "StudentSchoolYearGU", "HwnoteTitle", "Hwnote", "HwnoteDateTime", "DueDateTime"
    };

    static String classNotes(Call call) throws Fail {
        Element student = student(call);
        Xml list = new Xml("StudentHWNotes");
        for (Element note : recordsOf(call.store, "ClassNotes", student)) {
            Xml n = new Xml("StudentHWNote");
            for (String name : NOTE_ATTRS) {
                n.attr(name, Xml.attr(note, name));
            }
            list.add(n);
        }
        return new Xml("StudentHWNotesData").add(list).toString();
    }

    // paramStr as RequestBuilder writes it: <Parms><GBHWNotesUpdateData DueDateTime Hwnote
    // HwnoteDateTime HwnoteTitle SectionGU StudentSchoolYearGU StudentSchYrHwnotesGU/></Parms>.
    // An existing note gets the new text (an empty text deletes it); a note without a GU is added.
    static String updateClassNote(Call call) throws Fail {
        Element data = call.paramElement("GBHWNotesUpdateData");
        if (data == null) {
            throw new Fail("No class note was sent.");
        }
        String gu = Xml.attr(data, "StudentSchYrHwnotesGU");
        if (!gu.isEmpty()) {
            for (Element student : call.store.studentsOf(call.account)) {
                for (Element note : recordsOf(call.store, "ClassNotes", student)) {
                    if (Xml.attr(note, "StudentSchYrHwnotesGU").equalsIgnoreCase(gu)) {
                        if (Xml.attr(data, "Hwnote").isEmpty()) {
                            Store.remove(note);
                            return new Xml("Delete").text("Record Deleted.").toString();
                        }
                        note.setAttribute("Hwnote", Xml.attr(data, "Hwnote"));
                        note.setAttribute("HwnoteDateTime", call.store.now());
                        return new Xml("Update").text("StudentNotes updated.").toString();
                    }
                }
            }
            throw new Fail("The class note was not found.");
        }
        Element owner = null;
        for (Element student : call.store.studentsOf(call.account)) {
            if (Xml.attr(student, "StudentSSY").equalsIgnoreCase(Xml.attr(data, "StudentSchoolYearGU"))) {
                owner = student;
            }
        }
        if (owner == null) {
            throw new Fail("Student not found.");
        }
        Element note = call.store.add("ClassNotes", "ClassNote");
        note.setAttribute("Student", id(owner));
        for (String name : NOTE_ATTRS) {
            note.setAttribute(name, Xml.attr(data, name));
        }
        note.setAttribute("StudentSchYrHwnotesGU", Store.newGu());
        note.setAttribute("HwnoteDateTime", call.store.now());
        return new Xml("NewGU").text(note.getAttribute("StudentSchYrHwnotesGU")).toString();
    }

    // ---------------------------------------------------------------- attendance

    // The attendance kinds of the reply's totals, and the names (of a period or a day) counted in each
    static final String[][] TOTALS = {
        {"TotalExcused", "Excused"},
        {"TotalTardies", "Tardy"},
        {"TotalUnexcused", "Unexcused", "Absent"},
        {"TotalActivities", "Activity"},
        {"TotalUnexcusedTardies", "Unexcused Tardy"}
    };

    static String icon(String name) {
        if (name.equalsIgnoreCase("Excused")) {
            return "icon_excused.gif";
        } else if (name.equalsIgnoreCase("Unexcused Tardy")) {
            return "icon_unxtardy.gif";
        } else if (name.equalsIgnoreCase("Tardy")) {
            return "icon_tardy.gif";
        } else if (name.equalsIgnoreCase("Activity")) {
            return "icon_activity.gif";
        } else if (name.equalsIgnoreCase("Unexcused") || name.equalsIgnoreCase("Absent")) {
            return "icon_unexcused.gif";
        }
        return "";
    }

    static boolean counts(String[] total, String name) {
        for (int i = 1; i < total.length; i++) {
            if (total[i].equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    // paramStr <Parms><ChildIntID/>[<OrgYearGU/>]</Parms>: the student's absences at their school
    // (or the school of OrgYearGU) with the totals per period (Type Period) or per day (Type Daily).
    static String attendance(Call call) throws Fail {
        Element student = student(call);
        Element record = schoolRecord(call.store, "Attendances", student, call.param("OrgYearGU"));
        if (record == null) {
            throw new Fail("No attendance is available for this school.");
        }
        boolean daily = Xml.attr(record, "Type").equalsIgnoreCase("Daily");
        int first = Integer.parseInt(Xml.attr(record, "StartPeriod"));
        int count = Integer.parseInt(Xml.attr(record, "PeriodCount"));

        Xml reply = new Xml("Attendance")
                .attrs(record, "Type", "SchoolName", "HomeroomTeacher")
                .attr("StartPeriod", first)
                .attr("PeriodCount", count)
                .attr("Grade", Xml.attr(student, "Grade"));
        Xml absences = new Xml("Absences");
        List<Element> days = Xml.children(record, "Absence");
        for (Element day : days) {
            Xml absence = new Xml("Absence")
                    .attrs(day, "AbsenceDate", "Reason", "Note", "CodeAllDayReasonType", "CodeAllDayDescription")
                    .attr("DailyIconName", icon(Xml.attr(day, "Reason")));
            Xml periods = new Xml("Periods");
            for (Element period : Xml.children(day, "Period")) {
                periods.add(Xml.copy(period, "Period").attr("SchoolName", Xml.attr(record, "SchoolName")));
            }
            absences.add(absence.add(periods));
        }
        reply.add(absences);

        for (String[] total : TOTALS) {
            Xml totals = new Xml(total[0]);
            if (daily) {
                int n = 0;
                for (Element day : days) {
                    if (counts(total, Xml.attr(day, "Reason"))) {
                        n++;
                    }
                }
                totals.text(n);
            } else {
                for (int number = first; number < first + count; number++) {
                    int n = 0;
                    for (Element day : days) {
                        for (Element period : Xml.children(day, "Period")) {
                            if (Xml.attr(period, "Number").equals(String.valueOf(number)) && counts(total, Xml.attr(period, "Name"))) {
                                n++;
                            }
                        }
                    }
                    totals.add(new Xml("PeriodTotal").attr("Number", number).attr("Total", n));
                }
            }
            reply.add(totals);
        }
        return reply.toString();
    }

    // ---------------------------------------------------------------- class schedule

    static Element term(Element schedule, String index) {
        for (Element term : Xml.children(schedule, "Term")) {
            if (Xml.attr(term, "TermIndex").equals(index)) {
                return term;
            }
        }
        return null;
    }

    static Xml classListing(Element listing) {
        Xml xml = new Xml("ClassListing").attrs(listing, "Period", "CourseTitle", "RoomName", "Teacher", "TeacherEmail",
                "SectionGU", "Subject");
        Xml staff = new Xml("AdditionalStaffInformationXMLs");
        for (Element extra : Xml.children(listing, "AdditionalStaff")) {
            staff.add(new Xml("AdditionalStaffInformationXML").attrs(extra, "Name", "Email"));
        }
        return xml.add(staff);
    }

    static Xml termListing(Element term) {
        return new Xml("TermListing").attrs(term, "TermIndex", "TermName", "BeginDate", "EndDate");
    }

    static Xml classes(String name, Element schedule, String termIndex) {
        Xml list = new Xml(name);
        for (Element listing : Xml.children(schedule, "ClassListing")) {
            if (Xml.attr(listing, "Term").equals(termIndex)) {
                list.add(classListing(listing));
            }
        }
        return list;
    }

    static Xml terms(String name, Element schedule) {
        Xml list = new Xml(name);
        for (Element term : Xml.children(schedule, "Term")) {
            list.add(termListing(term));
        }
        return list;
    }

    // paramStr <Parms><ChildIntID/>[<TermIndex/>][<ConSchTermIndex/><ConSchOrgYearGU/>]</Parms>:
    // the classes of one term (the current one unless TermIndex names another) at the student's
    // school and at each concurrent school, the terms, and the class meetings by weekday.
    static String classList(Call call) throws Fail {
        Element student = student(call);
        Element schedule = schoolRecord(call.store, "ClassSchedules", student, "");
        if (schedule == null) {
            throw new Fail("No class schedule is available for this student.");
        }
        String requested = blankToEmpty(call.param("TermIndex"));
        String index = requested.isEmpty() ? Xml.attr(schedule, "CurrentTerm") : requested;
        Element term = term(schedule, index);
        if (term == null) {
            throw new Fail("Term " + index + " not found.");
        }
        // TermIndexName is the root's last attribute: the app reads it up to the first '>'
        Xml reply = new Xml("StudentClassSchedule")
                .attr("TermIndex", index)
                .attr("ErrorMessage", "")
                .attr("IncludeAdditionalStaffWhenEmailingTeachers", Xml.attr(schedule, "IncludeAdditionalStaffWhenEmailingTeachers"))
                .attr("TermIndexName", Xml.attr(term, "TermName"));
        reply.add(classes("ClassLists", schedule, index));
        reply.add(terms("TermLists", schedule));

        Xml concurrent = new Xml("ConcurrentSchoolStudentClassSchedules");
        for (Element school : Xml.children(student, "ConcurrentSchool")) {
            String org = Xml.attr(school, "ConOrgYearGU");
            Element other = schoolRecord(call.store, "ClassSchedules", student, org);
            if (other == null) {
                continue;
            }
            String otherIndex = Xml.attr(other, "CurrentTerm");
            if (org.equalsIgnoreCase(blankToEmpty(call.param("ConSchOrgYearGU"))) && !blankToEmpty(call.param("ConSchTermIndex")).isEmpty()) {
                otherIndex = blankToEmpty(call.param("ConSchTermIndex"));
            }
            Element otherTerm = term(other, otherIndex);
            concurrent.add(new Xml("ConcurrentSchoolStudentClassSchedule")
                    .attr("SchoolName", Xml.attr(other, "SchoolName"))
                    .attr("ConSchOrgYearGU", org)
                    .attr("TermIndex", otherIndex)
                    .attr("TermIndexName", otherTerm == null ? "" : Xml.attr(otherTerm, "TermName"))
                    .add(classes("ConSchClassLists", other, otherIndex))
                    .add(terms("ConSchTermLists", other)));
        }
        reply.add(concurrent);

        List<Element> meetings = Xml.children(schedule, "Meeting");
        if (!Xml.attr(schedule, "MeetingLabel").isEmpty() && !meetings.isEmpty()) {
            Xml lists = new Xml("ClassMeetingLists").attr("Label", Xml.attr(schedule, "MeetingLabel"));
            for (int day : new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                    Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY}) {
                Date date = dayOfThisWeek(day);
                Xml group = new Xml("ClassMeetingDay").attr("Name", format("EEEE " + DATE, date));
                boolean any = false;
                for (Element meeting : meetings) {
                    if (!meetsOn(meeting, date)) {
                        continue;
                    }
                    Element listing = listingOf(schedule, meeting, index);
                    group.add(new Xml("ClassMeeting")
                            .attrs(listing, "CourseTitle", "Teacher", "TeacherEmail", "Period")
                            .attrs(meeting, "StartTime", "EndTime", "Days", "SectionGU", "AttendanceName")
                            .attr("StartDate", at(date, Xml.attr(meeting, "StartTime")))
                            .attr("EndDate", at(date, Xml.attr(meeting, "EndTime"))));
                    any = true;
                }
                if (any) {
                    lists.add(group);
                }
            }
            reply.add(lists);
        }
        return reply.toString();
    }

    static Element listingOf(Element schedule, Element meeting, String termIndex) {
        Element found = null;
        for (Element listing : Xml.children(schedule, "ClassListing")) {
            if (Xml.attr(listing, "SectionGU").equalsIgnoreCase(Xml.attr(meeting, "SectionGU"))) {
                if (found == null || Xml.attr(listing, "Term").equals(termIndex)) {
                    found = listing;
                }
            }
        }
        return found;
    }

    static Date dayOfThisWeek(int dayOfWeek) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return c.getTime();
    }

    // Whether a class meeting (Days: weekday abbreviations) takes place on a date
    static boolean meetsOn(Element meeting, Date date) {
        String day = format("EEE", date);
        for (String d : Xml.attr(meeting, "Days").split("\\s+")) {
            if (d.equalsIgnoreCase(day)) {
                return true;
            }
        }
        return false;
    }

    // A date at a time of day ("hh:mm a") written as "MM/dd/yyyy hh:mm:ss a"
    static String at(Date date, String time) {
        Date t = parse(DATE + " " + TIME, format(DATE, date) + " " + time);
        return t == null ? "" : format(DATE_TIME, t);
    }

    // ---------------------------------------------------------------- video meetings

    // paramStr <Parms><LanguageCode/></Parms>: today's class meetings (now, later, earlier) and
    // the student's video meetings (open now, upcoming). With <SectionGU/> or <VideoConfGU/>:
    // joins that class meeting or video meeting.
    static String videoMeetings(Call call) throws Fail {
        String section = blankToEmpty(call.param("SectionGU"));
        String conference = blankToEmpty(call.param("VideoConfGU"));
        if (!section.isEmpty()) {
            return joinClass(call, section);
        }
        if (!conference.isEmpty()) {
            return joinConference(call, conference);
        }
        Element student = call.store.studentsOf(call.account).get(0);
        Date now = new Date();
        Date today = dayOfThisWeek(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        Xml current = new Xml("ScheduleInfoRightNows");
        Xml upcoming = new Xml("UpcomingScheduleInfos");
        Xml past = new Xml("PastScheduleInfos");
        Element schedule = schoolRecord(call.store, "ClassSchedules", student, "");
        if (schedule != null) {
            for (Element meeting : Xml.children(schedule, "Meeting")) {
                if (!meetsOn(meeting, today)) {
                    continue;
                }
                Element listing = listingOf(schedule, meeting, Xml.attr(schedule, "CurrentTerm"));
                Date start = parse(DATE_TIME, at(today, Xml.attr(meeting, "StartTime")));
                Date end = parse(DATE_TIME, at(today, Xml.attr(meeting, "EndTime")));
                Xml info = new Xml("ScheduleInfoRightNow")
                        .attrs(listing, "Period", "TeacherEmail", "RoomName")
                        .attr("ClassName", Xml.attr(listing, "CourseTitle"))
                        .attrs(meeting, "Independent", "SectionGU", "ClassURL", "StartTime", "EndTime", "StaffGU",
                                "TeacherInMeeting", "UsesVideoConference", "VideoConference_TeacherModifiedTime")
                        .attr("StartDate", at(today, Xml.attr(meeting, "StartTime")))
                        .attr("EndDate", at(today, Xml.attr(meeting, "EndTime")))
                        .attr("TeacherName", Xml.attr(listing, "Teacher"))
                        .attr("EmailSubject", Xml.attr(listing, "CourseTitle"))
                        .attr("TeacherURL", Xml.attr(meeting, "ClassURL"));
                if (start != null && end != null && !now.before(start) && now.before(end)) {
                    current.add(info);
                } else if (start != null && now.before(start)) {
                    upcoming.add(info);
                } else {
                    past.add(info);
                }
            }
        }
        Xml open = new Xml("VideoMeetingForUsers");
        Xml later = new Xml("UpcomingVideoMeetingForUsers");
        for (Element meeting : call.store.records("VideoMeetings")) {
            if (!isFor(meeting, student)) {
                continue;
            }
            Date end = parse(DATE + " " + TIME, Xml.attr(meeting, "EndDate") + " " + Xml.attr(meeting, "EndTime"));
            if (end == null || end.before(now)) {
                continue;
            }
            Xml entry = new Xml("VideoMeetingForUser").attrs(meeting, "HostFirstName", "HostLastName", "VidConfGU",
                    "MeetingName", "MeetingID", "StartDate", "EndDate", "StartTime", "EndTime");
            if ("true".equalsIgnoreCase(Xml.attr(meeting, "Open"))) {
                open.add(entry);
            } else {
                later.add(entry);
            }
        }
        return new Xml("StudentVideoMeetings").add(current).add(upcoming).add(past).add(open).add(later).toString();
    }

    static String joinClass(Call call, String sectionGu) throws Fail {
        for (Element student : call.store.studentsOf(call.account)) {
            for (Element schedule : recordsOf(call.store, "ClassSchedules", student)) {
                for (Element meeting : Xml.children(schedule, "Meeting")) {
                    if (Xml.attr(meeting, "SectionGU").equalsIgnoreCase(sectionGu)) {
                        if (!"true".equalsIgnoreCase(Xml.attr(meeting, "TeacherInMeeting"))) {
                            return joinReply(false, 2, "The teacher has not started this class meeting yet.", "", "");
                        }
                        String url = Xml.attr(meeting, "ClassURL");
                        return joinReply(true, 0, "", url, url);
                    }
                }
            }
        }
        return joinReply(false, 1, "This class has no video meeting.", "", "");
    }

    static String joinConference(Call call, String conferenceGu) throws Fail {
        for (Element meeting : call.store.records("VideoMeetings")) {
            if (Xml.attr(meeting, "VidConfGU").equalsIgnoreCase(conferenceGu)) {
                boolean invited = false;
                for (Element student : call.store.studentsOf(call.account)) {
                    invited |= isFor(meeting, student);
                }
                if (!invited) {
                    break;
                }
                if (!"true".equalsIgnoreCase(Xml.attr(meeting, "Open"))) {
                    return joinReply(false, 2, "This meeting has not been opened by its host yet.", "", "");
                }
                return joinReply(true, 0, "", Xml.attr(meeting, "WebURI"), Xml.attr(meeting, "MobileURI"));
            }
        }
        return joinReply(false, 1, "The meeting was not found.", "", "");
    }

    static String joinReply(boolean success, int code, String message, String webUri, String mobileUri) {
        return new Xml("VideoCallResponse_Model")
                .attr("Success", success ? "true" : "false")
                .attr("Code", code)
                .attr("Message", message)
                .attr("WebURI", webUri)
                .attr("MobileURI", mobileUri)
                .toString();
    }

    // ---------------------------------------------------------------- calendar

    // paramStr <Parms><childIntID/><RequestDate>MM/dd/yyyy</RequestDate></Parms>: the events of
    // that month: the school calendar, the student's assignments on their due dates, and the
    // student's video meetings.
    static String calendar(Call call) throws Fail {
        Element student = student(call);
        Date requested = parse(DATE, blankToEmpty(call.param("RequestDate")));
        if (requested == null) {
            throw new Fail("RequestDate must be MM/dd/yyyy.");
        }
        String month = format("MM/yyyy", requested);
        Xml events = new Xml("EventLists");
        for (Element event : call.store.records("CalendarEvents")) {
            if (isFor(event, student) && inMonth(Xml.attr(event, "Date"), month)) {
                events.add(eventList(Xml.attr(event, "Date"), Xml.attr(event, "Title"), Xml.attr(event, "DayType"),
                        Xml.attr(event, "StartTime"), "", "", Xml.attr(event, "Icon"), "", Xml.attr(event, "ViewType"),
                        Xml.attr(event, "Description")));
            }
        }
        for (Element book : recordsOf(call.store, "Gradebooks", student)) {
            for (Element course : Xml.children(book, "Course")) {
                for (Element mark : Xml.children(course, "Mark")) {
                    for (Element assignment : Xml.children(mark, "Assignment")) {
                        if (inMonth(Xml.attr(assignment, "DueDate"), month)) {
                            events.add(eventList(Xml.attr(assignment, "DueDate"),
                                    Xml.attr(course, "Title") + ": " + Xml.attr(assignment, "Measure"), "Assignment", "",
                                    Xml.attr(course, "ClassGU"), "", "assignment.png", Xml.attr(assignment, "GradebookID"), "",
                                    Xml.attr(assignment, "MeasureDescription")));
                        }
                    }
                }
            }
        }
        for (Element meeting : call.store.records("VideoMeetings")) {
            if (isFor(meeting, student) && inMonth(Xml.attr(meeting, "StartDate"), month)) {
                events.add(eventList(Xml.attr(meeting, "StartDate"), Xml.attr(meeting, "MeetingName"), "Regular",
                        Xml.attr(meeting, "StartTime"), "", "true".equalsIgnoreCase(Xml.attr(meeting, "Open")) ? "true" : "false",
                        "zoom", Xml.attr(meeting, "VidConfGU"), "VIDEO_CONFERENCE",
                        "Hosted by " + Xml.attr(meeting, "HostFirstName") + " " + Xml.attr(meeting, "HostLastName")));
            }
        }
        Calendar first = Calendar.getInstance();
        first.setTime(requested);
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = (Calendar) first.clone();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new Xml("CalendarListing")
                .attr("MonthBegDate", format(DATE, first.getTime()))
                .attr("MonthEndDate", format(DATE, last.getTime()))
                .add(events).toString();
    }

    static boolean inMonth(String date, String month) {
        Date d = parse(DATE, date);
        return d != null && format("MM/yyyy", d).equals(month);
    }

    static Xml eventList(String date, String title, String dayType, String startTime, String dgu, String addLinkData,
                         String icon, String agu, String viewType, String description) {
        Date d = parse(DATE, date);
        return new Xml("EventList")
                .attr("Date", d == null ? date : format(DATE, d))
                .attr("Title", title)
                .attr("DayType", dayType)
                .attr("StartTime", startTime)
                .attr("DGU", dgu)
                .attr("AddLinkData", addLinkData)
                .attr("Icon", icon)
                .attr("Link", "")
                .attr("AGU", agu)
                .attr("ViewType", viewType)
                .attr("EvtDescription", description);
    }

    // paramStr <Parms><childIntID/><ClassGU/><AssignmentID/></Parms>: one assignment of the
    // student's class, with its standards.
    static String calendarAssignment(Call call) throws Fail {
        Element student = student(call);
        String classGu = blankToEmpty(call.param("ClassGU"));
        String assignmentId = blankToEmpty(call.param("AssignmentID"));
        for (Element book : recordsOf(call.store, "Gradebooks", student)) {
            for (Element course : Xml.children(book, "Course")) {
                if (!Xml.attr(course, "ClassGU").equalsIgnoreCase(classGu)) {
                    continue;
                }
                for (Element mark : Xml.children(course, "Mark")) {
                    for (Element assignment : Xml.children(mark, "Assignment")) {
                        if (!Xml.attr(assignment, "GradebookID").equals(assignmentId)) {
                            continue;
                        }
                        Xml detail = new Xml("AssignmentEventDetail")
                                .attr("ClassName", Xml.attr(course, "Title"))
                                .attr("ClassCourseType", Xml.attr(course, "CourseCode"))
                                .attrs(course, "Period", "Staff", "StaffEmail")
                                .attr("EmailSubjectLine", Xml.attr(course, "Title") + ": " + Xml.attr(assignment, "Measure"))
                                .attrs(assignment, "Measure", "ScoreType", "Points", "Notes", "MeasureDescription")
                                .attr("MeasureType", Xml.attr(assignment, "Type"))
                                .attr("DateAssigned", Xml.attr(assignment, "Date"))
                                .attr("DateDue", Xml.attr(assignment, "DueDate"))
                                .attr("ScoreDisplay", Xml.attr(assignment, "Score"));
                        for (Element standard : Xml.children(assignment, "StandardView")) {
                            detail.add(Xml.copy(standard, "StandardView"));
                        }
                        return new Xml("CalendarAssignmentDetails")
                                .attrs(book, "HideStandardGraphInd", "HidePointsColumnElementary", "DisplayStandardsData")
                                .add(new Xml("AssignmentEventDetailLists").add(detail))
                                .toString();
                    }
                }
            }
        }
        throw new Fail("The assignment was not found.");
    }
}
