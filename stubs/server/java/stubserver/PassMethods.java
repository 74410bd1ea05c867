// Stand-in for the hall pass and flex period part of the school district's web service
// (stubs/server): the passes (GetVelneRexData, UpdateVelneRexData, CheckIfDateTimeValid,
// EndVelneRexData) and the flex periods with their classes (GetTorveVexData, UpdateTorveVex).
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

final class PassMethods {

    // Dates of a pass, as the app parses them
    static final String PASS_DATE = "MM/dd/yyyy hh:mm:ss a";
    // A future pass's time, as the app sends it
    static final String FUTURE_TIME = "MM/dd/yyyy hh:mm a";
    // Statuses of a pass that still count (not closed, deleted or rejected)
    static final String OPEN_STATUSES = "APQW";

    static final String[] RECORD_ATTRS = {
        "EpcStuVelnerexGU", "RoomGU", "RoomName", "Status", "IssueDate", "ApprovalDate", "ProjectedEndDate",
        "CheckOutDatetime", "CheckInDatetime", "ActualEndDate", "ChangeDateTimeStamp", "AddDateTimeStamp",
        "Notes", "VelneRexColor"
    };

    static void register(StubServer server) {
        server.method("GetVelneRexData", PassMethods::passes);
        server.method("UpdateVelneRexData", PassMethods::updatePass);
        server.method("CheckIfDateTimeValid", PassMethods::checkDateTime);
        server.method("EndVelneRexData", PassMethods::endPass);
        server.method("GetTorveVexData", PassMethods::flexSchedule);
        server.method("UpdateTorveVex", PassMethods::updateFlex);
    }

    static String format(Date date) {
        return new SimpleDateFormat(PASS_DATE, Locale.US).format(date);
    }

    static Date parse(String text) {
        try {
            return new SimpleDateFormat(PASS_DATE, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    // The room types of the student's school, by RoomGU
    static Element room(Store store, String roomGu) {
        return store.record("HallPassRooms", "RoomGU", roomGu);
    }

    // paramStr <Parms><ChildIntID/><StudentGU/><StudentSSY/> and one of
    // <GetOnlyScheduedPases>true</GetOnlyScheduedPases> (passes not yet started),
    // <GetLastXDaysHistory>n</GetLastXDaysHistory> (passes issued in the last n days), or nothing
    // (the passes still open, or only the one named by <EpcStuVelnerexGU>).
    static String passes(Call call) throws Fail {
        Element student = StudentRecordMethods.student(call);
        Date now = new Date();
        String only = call.param("EpcStuVelnerexGU");
        String history = call.param("GetLastXDaysHistory");
        boolean scheduled = "true".equalsIgnoreCase(call.param("GetOnlyScheduedPases"));
        Xml records = new Xml("StudentVelneRexRecords");
        for (Element pass : StudentRecordMethods.recordsOf(call.store, "HallPasses", student)) {
            dateSeeded(pass);
            Date issued = parse(Xml.attr(pass, "IssueDate"));
            Date end = parse(Xml.attr(pass, "ProjectedEndDate"));
            boolean open = OPEN_STATUSES.contains(Xml.attr(pass, "Status"));
            boolean take;
            if (only != null) {
                take = Xml.attr(pass, "EpcStuVelnerexGU").equalsIgnoreCase(only.trim());
            } else if (scheduled) {
                take = open && issued.after(now);
            } else if (history != null) {
                Calendar from = Calendar.getInstance();
                from.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(history.trim()));
                take = !issued.after(now) && issued.after(from.getTime());
            } else {
                take = open && !issued.after(now) && end.after(now);
            }
            if (take) {
                Xml record = new Xml("StudentVelneRexRecord");
                for (String name : RECORD_ATTRS) {
                    record.attr(name, Xml.attr(pass, name));
                }
                records.add(record.attr("StudentSSY", Xml.attr(student, "StudentSSY")));
            }
        }
        Element rooms = call.store.section("HallPassRooms");
        Xml types = new Xml("VelneRexRoomTypes");
        for (Element room : Xml.children(rooms, "Room")) {
            types.add(new Xml("VelneRexRoomType")
                    .attrs(room, "RoomGU", "RoomName", "MaxStudents", "VelneRexColor", "ApprovalRequired", "MaxMinutes"));
        }
        return new Xml("StudentVelneRexXML").attr("StudentGU", Xml.attr(student, "StudentGU"))
                .add(new Xml("VelneRexRoomSetup").attr("VelneRexMaxDaysForFuturePass",
                        Xml.attr(rooms, "VelneRexMaxDaysForFuturePass")))
                .add(types)
                .add(records)
                .toString();
    }

    // paramStr <Parms><UpdateStudentVelneRex ChildIntID RoomGU [Description] TimeNeeded
    // FutureTimeSelected/></Parms> asks for a pass: pending (P) when the room needs approval, in the
    // queue (Q) when the room is full, else approved (A). With StuVelneRexGU and Delete="true" it
    // deletes (D) the student's pass.
    static String updatePass(Call call) throws Fail {
        Element update = call.paramElement("UpdateStudentVelneRex");
        if (update == null) {
            throw new Fail("No hall pass sent.");
        }
        Element student = HomeMethods.student(call, Xml.attr(update, "ChildIntID"));
        String now = format(new Date());
        if (Xml.attr(update, "Delete").equalsIgnoreCase("true")) {
            Element pass = ownPass(call, student, Xml.attr(update, "StuVelneRexGU"));
            pass.setAttribute("Status", "D");
            pass.setAttribute("ChangeDateTimeStamp", now);
            return "Record Updated";
        }
        Element room = room(call.store, Xml.attr(update, "RoomGU"));
        if (room == null) {
            throw new Fail("Unknown room.");
        }
        int minutes = Integer.parseInt(Xml.attr(update, "TimeNeeded"));
        int maxMinutes = Integer.parseInt(Xml.attr(room, "MaxMinutes"));
        if (minutes <= 0 || (maxMinutes > 0 && minutes > maxMinutes)) {
            throw new Fail("Please select between 1 and " + maxMinutes + " minutes.");
        }
        Date start = new Date();
        String future = Xml.attr(update, "FutureTimeSelected");
        if (!future.isEmpty()) {
            try {
                start = new SimpleDateFormat(FUTURE_TIME, Locale.US).parse(future);
            } catch (ParseException e) {
                throw new Fail("The selected date/time is not valid.");
            }
        }
        String status;
        if (Xml.attr(room, "ApprovalRequired").equalsIgnoreCase("true")) {
            status = "P";
        } else if (future.isEmpty() && inRoom(call.store, room) >= Integer.parseInt(Xml.attr(room, "MaxStudents"))) {
            status = "Q";
        } else {
            status = "A";
        }
        Element pass = call.store.add("HallPasses", "HallPass");
        pass.setAttribute("StudentID", Xml.attr(student, "ID"));
        pass.setAttribute("EpcStuVelnerexGU", Store.newGu());
        pass.setAttribute("RoomGU", Xml.attr(room, "RoomGU"));
        pass.setAttribute("RoomName", Xml.attr(room, "RoomName"));
        pass.setAttribute("VelneRexColor", Xml.attr(room, "VelneRexColor"));
        pass.setAttribute("Status", status);
        pass.setAttribute("IssueDate", format(start));
        pass.setAttribute("ApprovalDate", status.equals("A") ? format(start) : "");
        pass.setAttribute("ProjectedEndDate", format(new Date(start.getTime() + minutes * 60000L)));
        pass.setAttribute("Notes", Xml.attr(update, "Description"));
        pass.setAttribute("AddDateTimeStamp", now);
        pass.setAttribute("ChangeDateTimeStamp", now);
        return new Xml("UpdateClassRecord").attr("Result", "Record Added")
                .attr("ClassRecord", pass.getAttribute("EpcStuVelnerexGU")).toString();
    }

    // A seeded pass gives its day as DaysAgo (0 today, 1 yesterday ...), its start as Time (hh:mm a)
    // and its length as Minutes; its dates are set from them the first time it is read.
    private static void dateSeeded(Element pass) {
        if (!pass.hasAttribute("DaysAgo")) {
            return;
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(Xml.attr(pass, "DaysAgo")));
        Date start;
        try {
            start = new SimpleDateFormat(FUTURE_TIME, Locale.US).parse(
                    new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime()) + " " + Xml.attr(pass, "Time"));
        } catch (ParseException e) {
            start = day.getTime();
        }
        Date end = new Date(start.getTime() + Integer.parseInt(Xml.attr(pass, "Minutes")) * 60000L);
        pass.setAttribute("IssueDate", format(start));
        pass.setAttribute("AddDateTimeStamp", format(start));
        pass.setAttribute("ProjectedEndDate", format(end));
        if (!Xml.attr(pass, "Status").equals("P")) {
            pass.setAttribute("ApprovalDate", format(start));
        }
        if (Xml.attr(pass, "Status").equals("C")) {
            pass.setAttribute("ActualEndDate", format(end));
        }
        pass.removeAttribute("DaysAgo");
        pass.removeAttribute("Time");
        pass.removeAttribute("Minutes");
    }

    // Students now out on an approved pass to this room
    private static int inRoom(Store store, Element room) {
        int count = 0;
        Date now = new Date();
        for (Element pass : store.records("HallPasses")) {
            dateSeeded(pass);
            if (Xml.attr(pass, "RoomGU").equalsIgnoreCase(Xml.attr(room, "RoomGU"))
                    && Xml.attr(pass, "Status").equals("A")
                    && !parse(Xml.attr(pass, "IssueDate")).after(now)
                    && parse(Xml.attr(pass, "ProjectedEndDate")).after(now)) {
                count++;
            }
        }
        return count;
    }

    private static Element ownPass(Call call, Element student, String gu) throws Fail {
        for (Element pass : StudentRecordMethods.recordsOf(call.store, "HallPasses", student)) {
            dateSeeded(pass);
            if (Xml.attr(pass, "EpcStuVelnerexGU").equalsIgnoreCase(gu.trim())) {
                return pass;
            }
        }
        throw new Fail("Hall pass not found.");
    }

    // paramStr <Parms><ChildIntID/><CheckDateTimeValid>true</CheckDateTimeValid><StudentGU/>
    // <StudentSSY/><ValidDateTime>MM/dd/yyyy hh:mm AM</ValidDateTime></Parms>: a future pass may
    // start from now up to the school's VelneRexMaxDaysForFuturePass days ahead (0: no limit).
    static String checkDateTime(Call call) throws Fail {
        StudentRecordMethods.student(call);
        Date time;
        try {
            time = new SimpleDateFormat(FUTURE_TIME, Locale.US).parse(call.param("ValidDateTime").trim());
        } catch (ParseException | NullPointerException e) {
            throw new Fail("The selected date/time is not valid.");
        }
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.MINUTE, -1);
        if (time.before(earliest.getTime())) {
            throw new Fail("The selected time has already passed.");
        }
        int maxDays = Integer.parseInt(Xml.attr(call.store.section("HallPassRooms"), "VelneRexMaxDaysForFuturePass"));
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.DAY_OF_MONTH, maxDays);
        if (maxDays > 0 && time.after(latest.getTime())) {
            throw new Fail("A pass can be requested at most " + maxDays + " days ahead.");
        }
        return "Success";
    }

    // paramStr <Parms><EndPass>true</EndPass><ChildIntID/><EpcStuVelneRexGu/></Parms>: closes (C)
    // the student's pass now.
    static String endPass(Call call) throws Fail {
        Element student = StudentRecordMethods.student(call);
        String gu = call.param("EpcStuVelneRexGu");
        Element pass = ownPass(call, student, gu == null ? "" : gu);
        String now = format(new Date());
        pass.setAttribute("Status", "C");
        pass.setAttribute("ActualEndDate", now);
        pass.setAttribute("CheckInDatetime", now);
        pass.setAttribute("ChangeDateTimeStamp", now);
        return "Record Updated";
    }

    // paramStr <Parms><childIntID>n</childIntID></Parms>: the flex periods, the required ones the
    // student has not chosen a class for, and every class with its seats and the student's choice.
    static String flexSchedule(Call call) throws Fail {
        Element student = HomeMethods.student(call, call.param("childIntID"));
        List<Element> choices = StudentRecordMethods.recordsOf(call.store, "FlexChoices", student);
        Element periodsSection = call.store.section("FlexPeriods");
        Xml periods = new Xml("FlexPeriods");
        Xml required = new Xml("RequiredList");
        for (Element period : Xml.children(periodsSection, "FlexPeriod")) {
            periods.add(new Xml("FlexPeriodInfo")
                    .attrs(period, "Date", "Period", "Locked")
                    .attr("FormattedDate", Xml.attr(period, "Date"))
                    .attr("Period_Date_Key", key(period)));
            if (Xml.attr(period, "Required").equalsIgnoreCase("true") && choiceFor(call.store, choices, period) == null) {
                required.add(new Xml("FlexRequiredList").attr("Period_Date_Key", key(period)));
            }
        }
        Xml sections = new Xml("Sections");
        for (Element section : call.store.records("FlexSections")) {
            Element period = periodOf(call.store, section);
            Element choice = null;
            for (Element c : choices) {
                if (Xml.attr(c, "SectionGU").equalsIgnoreCase(Xml.attr(section, "SectionGU"))) {
                    choice = c;
                }
            }
            sections.add(new Xml("SectionInfo")
                    .attrs(section, "SectionGU", "SectionID", "Title", "TeacherName", "StaffGU", "RoomName", "RoomGU",
                            "Description", "MaxStudents", "AlwaysVisible", "IsCommon", "ReadOnly")
                    .attrs(period, "Period", "Date", "Locked")
                    .attr("FormattedDate", Xml.attr(period, "Date"))
                    .attr("Period_Date_Key", key(period))
                    .attr("Reason", choice == null ? "" : Xml.attr(choice, "Comments"))
                    .attr("TotalStudents", taken(call.store, section))
                    .attr("Selected", choice == null ? "false" : "true")
                    .attr("TeacherSelected", choice == null ? "false" : Xml.attr(choice, "TeacherSelected")));
        }
        return new Xml("StudentTorveVexListingXML").attr("SupportingClearButton",
                Xml.attr(periodsSection, "SupportingClearButton"))
                .add(periods).add(required).add(sections).toString();
    }

    private static String key(Element period) {
        return Xml.attr(period, "Date") + "_" + Xml.attr(period, "Period");
    }

    private static Element periodOf(Store store, Element section) {
        return store.record("FlexPeriods", "PeriodGU", Xml.attr(section, "PeriodGU"));
    }

    // The student's choice in this period, or null
    private static Element choiceFor(Store store, List<Element> choices, Element period) {
        for (Element choice : choices) {
            Element section = store.record("FlexSections", "SectionGU", Xml.attr(choice, "SectionGU"));
            if (section != null && Xml.attr(section, "PeriodGU").equalsIgnoreCase(Xml.attr(period, "PeriodGU"))) {
                return choice;
            }
        }
        return null;
    }

    // Students who chose the class
    private static int taken(Store store, Element section) {
        int count = 0;
        for (Element choice : store.records("FlexChoices")) {
            if (Xml.attr(choice, "SectionGU").equalsIgnoreCase(Xml.attr(section, "SectionGU"))) {
                count++;
            }
        }
        return count;
    }

    // paramStr <Parms><SectionGU/><Date/><Comments/>[<RemoveStudentFromSection>true
    // </RemoveStudentFromSection>]</Parms>: the caller's first student chooses the class (replacing
    // an earlier choice in that period) or leaves it. The request names no student, so the
    // account's first student is the one who chooses.
    static String updateFlex(Call call) throws Fail {
        List<Element> students = call.store.studentsOf(call.account);
        if (students.isEmpty()) {
            throw new Fail("No student(s) found.");
        }
        Element student = students.get(0);
        String sectionGu = call.param("SectionGU") == null ? "" : call.param("SectionGU").trim();
        Element section = call.store.record("FlexSections", "SectionGU", sectionGu);
        if (section == null) {
            throw new Fail("Class not found.");
        }
        Element period = periodOf(call.store, section);
        if (Xml.attr(period, "Locked").equalsIgnoreCase("true") || Xml.attr(section, "ReadOnly").equalsIgnoreCase("true")) {
            throw new Fail("Class Selection is not available for this period.");
        }
        List<Element> choices = StudentRecordMethods.recordsOf(call.store, "FlexChoices", student);
        Element earlier = choiceFor(call.store, choices, period);
        if ("true".equalsIgnoreCase(call.param("RemoveStudentFromSection"))) {
            if (earlier == null || !Xml.attr(earlier, "SectionGU").equalsIgnoreCase(sectionGu)) {
                throw new Fail("The student is not in this class.");
            }
            Store.remove(earlier);
            return new Xml("UpdateTorveVex").attr("Result", "Removed").toString();
        }
        boolean same = earlier != null && Xml.attr(earlier, "SectionGU").equalsIgnoreCase(sectionGu);
        if (!same && taken(call.store, section) >= Integer.parseInt(Xml.attr(section, "MaxStudents"))) {
            throw new Fail("This class is full.");
        }
        if (earlier != null) {
            Store.remove(earlier);
        }
        Element choice = call.store.add("FlexChoices", "FlexChoice");
        choice.setAttribute("StudentID", Xml.attr(student, "ID"));
        choice.setAttribute("SectionGU", sectionGu);
        choice.setAttribute("Comments", call.param("Comments") == null ? "" : call.param("Comments"));
        choice.setAttribute("TeacherSelected", "false");
        return new Xml("UpdateTorveVex").attr("Result", "Saved").toString();
    }
}
