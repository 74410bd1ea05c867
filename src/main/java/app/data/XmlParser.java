/*
 * Turns XML reply strings into typed result objects, mostly by streaming each string through a SAX
 * content handler chosen for that kind of reply. Most methods follow the same path: newFactory
 * supplies a namespace-aware factory, a fresh reader gets the handler, the string is encoded as
 * UTF-8 bytes and parsed, and the method returns either the handler itself or a value read from it
 * afterwards. Parse errors are caught and printed, and the method then returns a fresh empty
 * object, an empty list, an empty string or null, depending on the method. parseStudentInfo is the
 * only method that writes instance state, copying identifiers that the getters then read.
 * parseLoginResult uses plain string searches instead of SAX, and the trailing methods delegate to
 * the parsers above or to the static parse.
 */
package app.data;

import android.content.Context;

import app.velnerex.VelneRexData;
import app.velnerex.VelneRexXmlParser;
import app.files.DocumentDownloadHandler;
import app.files.DocumentListHandler;
import app.schedule.ScheduleResponse;
import app.schedule.ScheduleXmlHandler;
import app.schedule.VideoCallResponse;
import app.schedule.VideoCallResponseHandler;
import torvevex.TorveVexHandler;
import torvevex.TorveVexListing;
import app.lookup.LookupHandler;
import app.lookup.LookupItemHandler;
import app.lookup.LookupListHandler;
import app.specialed.SpecialEdData;
import app.records.RecordHandler;
import app.records.RecordResult;
import app.attendance.AttendanceHandler;
import app.attendance.ClassmatesHandler;
import mail.FolderListResult;
import app.attendance.HolidayHandler;
import app.attendance.ResourcesHandler;
import app.messages.MessageResult;
import app.courseinfo.CourseInfoHandler;
import app.courseinfo.CourseInfoResult;
import app.documents.DocumentsWithContextHandler;
import app.documents.DocumentsWithContextResult;
import app.gradebook.ResponseHandler;
import app.events.EventsHandler;
import app.assignments.AssignmentListHandler;
import app.assignments.CommentsHandler;
import app.assignments.StandardsHandler;
import app.alerts.AlertsHandler;
import app.alerts.TextHandler;
import app.settings.SchoolSettingsHandler;
import app.agreement.AgreementResponse;
import app.scheduleinfo.ScheduleInfoHandler;
import app.assessments.AssessmentsHandler;
import com.Fendanix.Modules.Acknowledgment.AcknowledgmentHandler;
import com.Fendanix.Modules.MyAccount.MyAccountHandler;
import com.Fendanix.Modules.ReportCard.ReportCardHandler;
import com.Fendanix.Modules.ViewDocuments.DocumentsXmlHandler;
import com.Fendanix.StudentVUE.ClassWebSites.ClassWebSiteHandler;
import com.Fendanix.StudentVUE.ClassWebSites.ClassWebSiteListHandler;
import com.Fendanix.StudentVUE.PXPCustomModule.CustomModuleHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Apart from parseStudentInfo, every instance method works only from its arguments and local
 * objects, so one instance can serve many parses in sequence without one reply affecting another.
 */
public class XmlParser {
	/**
	 * These five fields start as empty strings and are written only by parseStudentInfo after a
	 * completed parse, so the getters return "" until that succeeds, and a reply that throws
	 * during parsing leaves the earlier values in place.
	 */
	private String studentId = "";
	private String organization = "";
	private String district = "";
	private String school = "";
	private String studentName = "";

	// Namespace aware, so that every SAX parser fills localName, which the handlers match on
	private static SAXParserFactory newFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}
	
	/**
	 * Streams xml through a handler the caller already owns and returns nothing, so the caller
	 * reads its results from that same handler afterwards. On any exception, including a null xml,
	 * the trace is printed and the caller's handler keeps whatever it had gathered before the
	 * failure; no replacement reaches the caller.
	 */
	public static void parse(DefaultHandler handler, String xml) {
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			// The string is encoded to UTF-8 bytes and the source declares that same charset, so
			// the parser decodes the bytes with the charset they were written in and non-ASCII
			// text comes back unchanged; each parser below that builds its own reader repeats
			// these two steps.
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new DefaultHandler();
		}
	}
	
	/**
	 * Returns the handler itself, so callers read the state it collected. If anything throws, a
	 * fresh, unfilled AcknowledgmentHandler replaces it, so partial results are discarded and null
	 * is never returned.
	 */
	public AcknowledgmentHandler parseAcknowledgment(String xml)
	{
		AcknowledgmentHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new AcknowledgmentHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new AcknowledgmentHandler();
		}
		return handler;
	}
	
	/**
	 * Same pattern with ResponseHandler: the filled handler on success, a new empty one on
	 * failure. parseAuthToken delegates here.
	 */
	public ResponseHandler parseGradeBook(String xml)
	{
		ResponseHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new ResponseHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new ResponseHandler();
		}
		return handler;
	}
	
	/**
	 * Returns whatever CustomModuleHandler.getItems yields after a full parse. On any exception a
	 * new empty ArrayList is returned, so callers, including parseModuleRecords, can iterate the
	 * result without a null check.
	 */
	public ArrayList parseCustomModules(String xml)
	{		
		ArrayList items;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			CustomModuleHandler handler = new CustomModuleHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			items = handler.getItems();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			items = new ArrayList<>();
		}
		return items;
	}
	
	/**
	 * Parses with MailMessageHandler and returns the MailResponse it builds; failures give a new
	 * MailResponse instead. parseMailSettings delegates here.
	 */
	public MailResponse parseTranscript(String xml)
	{
		MailResponse results;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MailMessageHandler handler = new MailMessageHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;			
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			results = handler.getResponse();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			results = new MailResponse();
		}
		return results;
	}
	
	/**
	 * ReportCardHandler gathers the items, and an empty ArrayList stands in for the list when
	 * parsing fails.
	 */
	public ArrayList parseReportCards(String xml)
	{
		ArrayList items;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			ReportCardHandler handler = new ReportCardHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;				
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			items = handler.getItems();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			items = new ArrayList<>();
		}
		return items;
	}
	
	/**
	 * parseLookupA, parseLookupB and parseLookupC differ only in the handler type they fill and
	 * return. Each returns a new empty handler of its own type on failure, and each is reached
	 * through a delegating alias further down.
	 */
	public LookupHandler parseLookupA(String xml)
	{
		LookupHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new LookupHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;
			
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new LookupHandler();
		}
		return handler;
	}
	
	/**
	 * Returns the LookupListHandler itself; a failure swaps in a new, empty one so callers never
	 * receive null.
	 */
	public LookupListHandler parseLookupB(String xml)
	{
		LookupListHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new LookupListHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;
			
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new LookupListHandler();
		}
		return handler;
	}
	
	/**
	 * Returns the filled DocumentsXmlHandler, or a fresh empty one when the reply cannot be
	 * parsed.
	 */
	public DocumentsXmlHandler parseViewDocuments(String xml)
	{
		DocumentsXmlHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new DocumentsXmlHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new DocumentsXmlHandler();
		}
		return handler;
	}
	
	/**
	 * LookupItemHandler version of the lookup pattern; parseAckStatement delegates here.
	 */
	public LookupItemHandler parseLookupC(String xml)
	{
		LookupItemHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new LookupItemHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new LookupItemHandler();
		}
		return handler;
	}
	
	/**
	 * SpecialEdData is itself the content handler, so the data object filled by the parse is what
	 * comes back. On failure a blank SpecialEdData is returned; parseSpecialEdData delegates here.
	 */
	public SpecialEdData parseTeacherInfo(String xml)
	{
		SpecialEdData handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new SpecialEdData();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new SpecialEdData();
		}
		return handler;
	}
	/**
	 * RecordHandler fills during the parse and getResult is read only after reader.parse returns;
	 * any failure yields a new RecordResult.
	 */
	public RecordResult parseRecordSet(String xml) {		
		RecordResult results;
		try
		{			
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			RecordHandler handler = new RecordHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;				
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			results = handler.getResult();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			results = new RecordResult();
		}
		return results;
	}
	
	/**
	 * Reads the ClassResult from ClassHandler once parsing ends; on failure returns an empty
	 * ClassResult.
	 */
	public ClassResult parseCourseList(String xml) {		
		ClassResult results;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			ClassHandler handler = new ClassHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			results = handler.getResult();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			results = new ClassResult();
		}
		return results;
	}
	
	/**
	 * The handler is attached after the input source is built, which is fine because the only
	 * requirement is that setContentHandler runs before reader.parse. GradebookHandler produces
	 * the result; a failure returns a new GradebookResult.
	 */
	public GradebookResult parseSchoolInfo(String xml)
	{
		GradebookResult result;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			GradebookHandler r = new GradebookHandler();
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.setContentHandler(r);				
			reader.parse(src);				
			result = r.getResult();
		}
		catch (Exception e) {
			e.printStackTrace();
			result = new GradebookResult();
		}
		return result;
	}
	
	/**
	 * Accepts either an XML reply or a bare text message and returns the VelneRexData built by
	 * VelneRexXmlParser. A null xml makes startsWith throw inside the try, which leads to an empty
	 * VelneRexData. parseHallPasses delegates here.
	 */
	public VelneRexData parseExceptionInfo(String xml) {
		VelneRexData userInformation;
		try {
			String orig = xml;
			// Plain-text responses are wrapped so they parse as an Exception element
			String sourceData = (orig.startsWith("<")) ? orig : "<Exception>" + AppGlobals.escapeXml(orig, false) + "</Exception>";
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			VelneRexXmlParser r = new VelneRexXmlParser();

			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");

			reader.setContentHandler(r);
			reader.parse(src);
			userInformation = r.getResult();
		} catch (Exception e) {
			e.printStackTrace();
			userInformation = new VelneRexData();
		}
		return userInformation;
	}
	
	/**
	 * Unlike most parsers here, the string work runs before the try, so a null xml throws a
	 * NullPointerException out of this method instead of producing an empty result.
	 */
	public EmergencyContactData parseStudentDetails(String xml)
	{
		EmergencyContactData result;
		String sourceData = xml;
		// Make sure an EmergencyContacts element is always present
		int si = sourceData.indexOf("<EmergencyContacts");
		// The probe matches the bare tag prefix, so both <EmergencyContacts/> and
		// <EmergencyContacts> count as present. When absent, the empty element is inserted before
		// the first </StudentInfo>; for example <StudentInfo><Name/></StudentInfo> becomes
		// <StudentInfo><Name/><EmergencyContacts/></StudentInfo>. A reply with no </StudentInfo>
		// is passed on unchanged.
		if(si == -1){
			// replaceFirst takes a regular expression, but neither this pattern nor the
			// replacement holds a regex metacharacter, dollar sign or backslash, so both act as
			// literal text.
			sourceData = sourceData.replaceFirst("</StudentInfo>", "<EmergencyContacts/></StudentInfo>");
		}
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			StudentDetailsHandler r = new StudentDetailsHandler();			
			reader.setContentHandler(r);
			
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);					
			result = r.getResult();
		}
		catch (Exception e) {
			e.printStackTrace();
			result = new EmergencyContactData();	
		}
		return result;
	}
	
	/**
	 * The Context is set on ChildListHandler before reader.parse, so it is in place for the whole
	 * parse. The list is returned straight from the try, and an exception gives an empty
	 * ArrayList; parseChildren and parseStudentList both delegate here.
	 */
	public List parseEmergencyContacts(String xml, Context context) {		
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			ChildListHandler handler = new ChildListHandler();
			handler.context = context;
			reader.setContentHandler(handler);
			
			String sourceData = xml;
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			return handler.getChildren();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new ArrayList<>();
		}
	}
	
	/**
	 * Unlike the handler-returning parsers above, a failure here yields null rather than a blank
	 * handler, so callers of this method and of parseInboxCount must check for null.
	 */
	public AttendanceHandler parseAttendance(String xml) {
		AttendanceHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new AttendanceHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			return handler;
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = null;
		}
		return handler;
	}
	
	/**
	 * FolderListResult acts as its own content handler, and folderName is set before parsing, so
	 * the returned object carries the caller's folder label; for example parseFolderList(xml,
	 * "Inbox") returns a result whose folderName is "Inbox". A failure returns null.
	 */
	public FolderListResult parseFolderList(String xml, String folder)
	{
		FolderListResult r;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			FolderListResult files = new FolderListResult();
			files.folderName = folder;
			reader.setContentHandler(files);			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			r = files;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			r = null;
		}
		return r;
	}
	
	/**
	 * Returns the filled ClassmatesHandler, or null when setup or parsing throws.
	 */
	public ClassmatesHandler parseClassmates(String xml) {
		ClassmatesHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new ClassmatesHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = null;
		}
		return handler;
	}
	
	/**
	 * HolidayHandler follows the same null-on-failure rule as parseClassmates.
	 */
	public HolidayHandler parseHolidays(String xml) {
		HolidayHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new HolidayHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = null;
		}
		return handler;
	}
	
	/**
	 * VideoCallResponseHandler builds the response and getResponse is read after parsing; a
	 * failure gives a new VideoCallResponse. parseVideoMeetingJoin delegates here.
	 */
	public VideoCallResponse parseDocuments(String xml)
	{
		VideoCallResponse result;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			VideoCallResponseHandler r = new VideoCallResponseHandler();
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.setContentHandler(r);				
			reader.parse(src);	
			result = r.getResponse(); 			
		}
		catch (Exception e) {
			e.printStackTrace();
			result = new VideoCallResponse();
		}
		return result;
	}
	
	
	
	/**
	 * The five getters expose what the most recent successful parseStudentInfo stored; each
	 * returns "" on a fresh instance.
	 */
	public String getOrganization()
	{
		return  organization;			
	}

	public String getDistrict()
	{
		return district;
	}
	
	public String getSchool()
	{
		return school;
	}
	
	public String getStudentId()
	{
		return studentId;
	}
		
	public String getStudentName()
	{
		return studentName;
	}
	
	/**
	 * The only method that changes this object's fields. After StudentInfoHandler has seen the
	 * whole reply, five identifiers are copied into the fields and the handler's item list is
	 * returned. An exception yields an empty ArrayList and leaves the fields as they were.
	 */
	public List parseStudentInfo(String xml) {
		List informationList;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			StudentInfoHandler handler = new StudentInfoHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			// These copies run only after reader.parse has returned, so a reply whose parse threw
			// never overwrites the values from an earlier successful call.
			this.studentName = handler.getStudentName();
			this.studentId = handler.getStudentId();
			this.organization = handler.getOrganization();
			this.district = handler.getDistrict();
			this.school = handler.getSchool();
		 	informationList = handler.getItems();
		} catch (Exception e) {
			e.printStackTrace();
			informationList = new ArrayList<>();
		}
		return informationList;
	}
	
	/**
	 * Takes the Context first, unlike the other Context-taking parsers. The Context is set on
	 * DocumentDownloadHandler before parsing, but the fallback handler created on failure is
	 * returned without any Context set.
	 */
	public DocumentDownloadHandler parseAssignments(Context context, String xml) {
		DocumentDownloadHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new DocumentDownloadHandler();
			handler.context = context;
			reader.setContentHandler(handler);
			
			String sourceData = xml;			
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new DocumentDownloadHandler();
		}
		return handler;
	}
	
	/**
	 * EventListHandler collects lists that getEventLists returns; failures give an empty
	 * ArrayList.
	 */
	public List parseGradeList(String xml) {
		List gList;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			EventListHandler handler = new EventListHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			gList = handler.getEventLists();
		} catch (Exception e) {
			e.printStackTrace();
			gList = new ArrayList<>();
		}
		return gList;
	}
	
	/**
	 * DocumentListHandler's getDocuments supplies the list, with an empty ArrayList when parsing
	 * fails.
	 */
	public List parseCalendar(String xml)
	{		
		List files;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			DocumentListHandler handler = new DocumentListHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;				
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			files = handler.getDocuments();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			files = new ArrayList<>();
		}
		return files;
	}
	
	/**
	 * AssignmentEventHandler builds one AssignmentEvent from the reply; on failure a blank
	 * AssignmentEvent is returned instead of null.
	 */
	public AssignmentEvent parseReportSummary(String xml)
	{
		AssignmentEvent summary;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			AssignmentEventHandler handler = new AssignmentEventHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);				
			summary = handler.getAssignment();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			summary = new AssignmentEvent();
		}
		return summary;
	}
	
	/**
	 * Classifies a login reply by plain substring searches and returns a two-element array:
	 * element 0 is "Success" or "Failed", element 1 is the organization name or a readable reason.
	 * Nothing here catches exceptions, so a null xml throws.
	 */
	public String[] parseLoginResult(String xml)
	{
		String[] results;

		results = new String[2];
		// Success needs only the TestWebServiceURL tag somewhere in the reply. The name is then
		// the text between the first opening and closing OrganizationName tags: if
		// "<OrganizationName>" starts at index 30 and "</OrganizationName>" at 56, the name is
		// substring(48, 56), eight characters. A success reply lacking either tag makes substring
		// throw.
		if(xml.indexOf("<TestWebServiceURL>") > -1) {
			results[0] = "Success";
			// 18 is the length of "<OrganizationName>"
			results[1] = xml.substring(xml.indexOf("<OrganizationName>") + 18, xml.indexOf("</OrganizationName>"));
		}else{
			// Failure reasons are checked in order: the timeout text first, then an Exception
			// reply whose text also mentions an <html> start tag, and anything else is reported as
			// an invalid URL.
			if(xml.indexOf("<Exception>The operation timed out") > -1) {
				results[0] = "Failed";
				results[1] = "The Network is unavailable.";
			}else if(xml.indexOf("<Exception>") > -1 && xml.indexOf("(position:START_TAG <html>") > -1){
				results[0] = "Failed";
				results[1] = "School District Server is unavailable.";
			}else{
				results[0] = "Failed";
				results[1] = "Invalid URL.";
			}
		}
		return results;
	}
	
	/**
	 * The full name app.data.ScheduleResponse is needed because the simple name ScheduleResponse
	 * in this file resolves to the imported app.schedule.ScheduleResponse. With detailed set to
	 * false the handler itself is returned; the fallback instance on failure keeps whatever
	 * default its detailed flag has.
	 */
	public app.data.ScheduleResponse parseAttendanceSummary(String xml) {
		app.data.ScheduleResponse handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new app.data.ScheduleResponse();
			handler.detailed = false;
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new app.data.ScheduleResponse();
		}
		return handler;
	}
	
	/**
	 * AgreementResponse is its own content handler and is returned as is, or replaced by a blank
	 * one when parsing fails.
	 */
	public AgreementResponse parseMessages(String xml) {
		AgreementResponse handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new AgreementResponse();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new AgreementResponse();
		}
		return handler;
	}
		
	/**
	 * Uses the same handler class as parseAttendanceSummary but with detailed set to true, and
	 * returns only its details field. An exception yields null.
	 */
	public ScheduleData parseAttendanceDetails(String xml) {
		ScheduleData result;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			app.data.ScheduleResponse r = new app.data.ScheduleResponse();
			r.detailed = true;

			reader.setContentHandler(r);
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			result = r.details;
		}
		catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * CourseInfoHandler's getResult is read after the parse; a new CourseInfoResult replaces it on
	 * failure.
	 */
	public CourseInfoResult parseCourseInfo(String xml)
	{
		CourseInfoResult courseInfoResult;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			CourseInfoHandler handler = new CourseInfoHandler();
			
			reader.setContentHandler(handler);
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			
			courseInfoResult = handler.getResult();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			courseInfoResult = new CourseInfoResult();
		}
		
		return courseInfoResult;
	}
	
	/**
	 * Returns the SchoolSettingsHandler itself, or null on any exception.
	 */
	public SchoolSettingsHandler parseSchoolSettings(String xml)
	{
		SchoolSettingsHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new SchoolSettingsHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = null;
		}
		return handler;
	}
	
	/**
	 * PhotoListHandler produces a PhotoListResult; failures give an empty PhotoListResult.
	 */
	public PhotoListResult parseStudentPhotos(String xml)
	{
		PhotoListResult result;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			PhotoListHandler r = new PhotoListHandler();			
			reader.setContentHandler(r);
	
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);					
			result = r.getResult();
		}
		catch (Exception e) {
			e.printStackTrace();
			result = new PhotoListResult();	
		}
		return result;
	}
	
	/**
	 * DistrictResult is itself the content handler and is returned once parsing finishes; any
	 * exception yields null. parseGradebook delegates here.
	 */
	public DistrictResult parseDistrictInfo(String xml)
	{
		DistrictResult result;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			DistrictResult r = new DistrictResult();
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.setContentHandler(r);				
			reader.parse(src);				
			result = r;
		}
		catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Returns the text gathered by TextHandler, or "" when parsing fails, so the result is never
	 * null.
	 */
	public String parseText(String xml)
	{
		String text;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			TextHandler handler = new TextHandler();	
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			
			text = handler.getText();			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			text = "";
		}
		return text;
	}
	
	/**
	 * FeeListHandler's getFees supplies the list; an empty ArrayList is returned on failure.
	 */
	public List parseFeeList(String xml)
	{		
		List l;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			FeeListHandler handler = new FeeListHandler();			
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			l = handler.getFees();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			l = new ArrayList<>();
		}
		return l;
	}
	
	/**
	 * Returns the ScheduleInfoHandler after parsing, or null on failure.
	 */
	public ScheduleInfoHandler parseGroups(String xml) {
		ScheduleInfoHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new ScheduleInfoHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = null;
		}
		return handler;
	}
	
	/**
	 * StaffHandler builds a StaffResult, and this method returns null, not an empty result, if
	 * anything throws.
	 */
	public StaffResult parseScheduleInfo(String xml)
	{
		StaffResult result;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			StaffHandler handler = new StaffHandler();
			reader.setContentHandler(handler);
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			
			result = handler.getResult();
		}
		catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Uses app.data.ScheduleXmlHandler, written in full because the simple name ScheduleXmlHandler
	 * here is the imported app.schedule class that parseHomework uses. Failure yields a new
	 * CourseRecord.
	 */
	public CourseRecord parseStaff(String xml)
	{
		CourseRecord result;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			app.data.ScheduleXmlHandler handler = new app.data.ScheduleXmlHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			
			result = handler.getResult(); 
		}
		catch (Exception e) {
			e.printStackTrace();
			result = new CourseRecord();
		}
		return result;
	}
	
	/**
	 * PeriodTotalHandler's getPeriodTotals gives the list, with an empty ArrayList on failure.
	 */
	public List parseSubjects(String xml) {		
		List subjectList;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			PeriodTotalHandler handler = new PeriodTotalHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			subjectList = handler.getPeriodTotals();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			subjectList = new ArrayList<>();
		}
		return subjectList;
	}
	
	/**
	 * The Context is set on ClassWebSiteHandler before parsing; the fallback handler returned on
	 * failure has no Context set.
	 */
	public ClassWebSiteHandler parseClassWebSite(String xml, Context context)
	{
		ClassWebSiteHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new ClassWebSiteHandler();
			handler.context = context;
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new ClassWebSiteHandler();
		}
		return handler;
	}
	
	/**
	 * Configured exactly like parseAttendanceSummary but returns the handler's entries field
	 * instead of the handler, so callers receive the list object the handler holds. Failure gives
	 * a new empty ArrayList.
	 */
	public ArrayList parseNotices(String xml) {		
		ArrayList noticeList;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			app.data.ScheduleResponse handler = new app.data.ScheduleResponse();
			handler.detailed = false;
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			
			noticeList = handler.entries;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			noticeList = new ArrayList<>();
		}
		return noticeList;
	}
	
	/**
	 * Context-carrying list version of parseClassWebSite; on failure a new ClassWebSiteListHandler
	 * without the Context comes back.
	 */
	public ClassWebSiteListHandler parseClassWebSiteList(String xml, Context context)
	{
		ClassWebSiteListHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new ClassWebSiteListHandler();
			handler.context = context;
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new ClassWebSiteListHandler();
		}
		return handler;
	}
	
	/**
	 * Returns the filled ResourcesHandler, or a blank one on failure.
	 */
	public ResourcesHandler parseResources(String xml)
	{
		ResourcesHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new ResourcesHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new ResourcesHandler();
		}
		return handler;
	}
	
	/**
	 * ContactsHandler's getItems is returned after the parse; failures give an empty ArrayList.
	 */
	public List parseContacts(String xml) {		
		List contactList;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			ContactsHandler handler = new ContactsHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			contactList = handler.getItems();			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			contactList = new ArrayList<>();
		}
		return contactList;
	}
	
	/**
	 * Returns the EventsHandler, or null when setup or parsing throws.
	 */
	public EventsHandler parseEvents(String xml) {
		EventsHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new EventsHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = null;
		}
		return handler;
	}
	
	/**
	 * RoomsHandler gathers the items; an empty ArrayList replaces them on failure.
	 */
	public List parseRooms(String xml) {
		List l;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			RoomsHandler handler = new RoomsHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			l = handler.getItems();
		}
		catch (Exception e) {
			e.printStackTrace();
			l = new ArrayList<>();
		}
		return l;
	}
	
	/**
	 * GradebookSummaryHandler yields the summary, and a blank GradebookSummaryResult stands in on
	 * failure. parseDistrictEvents delegates here.
	 */
	public GradebookSummaryResult parseGradebookSummary(String xml)
	{
		GradebookSummaryResult summary;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			GradebookSummaryHandler handler = new GradebookSummaryHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);				
			summary = handler.getResult();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			summary = new GradebookSummaryResult();
		}
		return summary;
	}
	
	/**
	 * Returns the ProfileHandler, or null on any exception.
	 */
	public ProfileHandler parseProfile(String xml) {
		ProfileHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new ProfileHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = null;
		}
		return handler;
	}
	
	/**
	 * TorveVexHandler's getSchedule supplies the TorveVexListing; a new TorveVexListing is
	 * returned on failure.
	 */
	public TorveVexListing parseTestScores(String xml)
	{
		TorveVexListing result;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			TorveVexHandler handler = new TorveVexHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			result = handler.getSchedule();
		}
		catch (Exception e) {
			e.printStackTrace();
			result = new TorveVexListing();
		}
		return result;
	}
	
	/**
	 * The MyAccountHandler is returned only after a full parse; any exception returns null.
	 */
	public MyAccountHandler parseMyAccount(String xml)
	{
		MyAccountHandler result;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MyAccountHandler handler = new MyAccountHandler();
			
			reader.setContentHandler(handler);
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			result = handler;
		}
		catch (Exception e) {			
			e.printStackTrace();
			result = null;
		}
		return result;
	}
		
	/**
	 * MessageResult is its own content handler and comes back after parsing, or null on failure.
	 * parseMessageResult and parseError both delegate here.
	 */
	public MessageResult parseSettings(String xml) {
		MessageResult result;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MessageResult handler = new MessageResult();			
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			result = handler;				
		}
		catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Returns the filled AssessmentsHandler or a fresh one on failure; parseTokenData delegates
	 * here.
	 */
	public AssessmentsHandler parseAssessments(String xml) {
		AssessmentsHandler handler;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			handler = new AssessmentsHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
		}
		catch (Exception e) {
			e.printStackTrace();
			handler = new AssessmentsHandler();
		}
		return handler;
	}
	
	/**
	 * StandardsHandler's items are returned, or an empty ArrayList when parsing fails.
	 */
	public List parseStandards(String xml) {
		List l;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			StandardsHandler handler = new StandardsHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			l = handler.getItems();
		}
		catch (Exception e) {
			e.printStackTrace();
			l = new ArrayList<>();
		}
		return l;
	}
	
	/**
	 * CommentsHandler collects the items; failures give an empty ArrayList.
	 */
	public List parseComments(String xml) {
		List l;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			CommentsHandler handler = new CommentsHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;		
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			l = handler.getItems();
		}
		catch (Exception e) {
			e.printStackTrace();
			l = new ArrayList<>();
		}
		return l;
	}
	
	/**
	 * AssignmentListHandler's getItems supplies the list, with an empty ArrayList on failure.
	 */
	public List parseAssignmentsList(String xml) {		
		List l;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			AssignmentListHandler handler = new AssignmentListHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			l = handler.getItems();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			l = new ArrayList<>();
		}
		return l;
	}
	
	/**
	 * Here the simple names resolve to the imported app.schedule classes, unlike parseStaff and
	 * parseAttendanceSummary. getResponse is read after the parse; a new
	 * app.schedule.ScheduleResponse is returned on failure. parseVideoMeetings delegates here.
	 */
	public ScheduleResponse parseHomework(String xml) {
		ScheduleResponse indicator;
		try
		{
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			ScheduleXmlHandler handler = new ScheduleXmlHandler();			
			reader.setContentHandler(handler);
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");	
			reader.parse(src);				
			indicator = handler.getResponse();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			indicator = new ScheduleResponse();
		}
		return indicator;
	}
	
	/**
	 * AlertsHandler gathers the items; an empty ArrayList is returned on failure. parsePxpMessages
	 * delegates here.
	 */
	public List parseAlerts(String xml) {
		List l;
		try {
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			AlertsHandler handler = new AlertsHandler();
			reader.setContentHandler(handler);
			
			String sourceData = xml;					
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			reader.parse(src);
			l = handler.getItems();
		} catch (Exception e) {
			e.printStackTrace();
			l = new ArrayList<>();
		}
		return l;
	}
		
	/**
	 * The Context is set on DocumentsWithContextHandler before parsing, and getResult is read once
	 * parsing ends; any exception yields a blank DocumentsWithContextResult.
	 */
	public DocumentsWithContextResult parseDocumentsWithContext(String xml, Context context) {		
		DocumentsWithContextResult result;		
		try
		{			
			SAXParserFactory factory = newFactory();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			DocumentsWithContextHandler handler = new DocumentsWithContextHandler();
			handler.context = context;
			reader.setContentHandler(handler);
			
			String sourceData = xml;								
			ByteArrayInputStream bain = new ByteArrayInputStream(sourceData.getBytes("UTF-8"));
			InputSource src = new InputSource(bain);
			src.setEncoding("UTF-8");
			
			reader.parse(src);
			result = handler.getResult();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = new DocumentsWithContextResult();
		}
		return result;
	}

	// Names the screens call, joined to the methods above that parse the same replies

	public AcknowledgmentHandler parseAcknowledgments(String xml) {
		return parseAcknowledgment(xml);
	}

	public MessageResult parseMessageResult(String xml) {
		return parseSettings(xml);
	}

	/**
	 * parseMessageResult and parseError both end in parseSettings, so either returns null when the
	 * reply cannot be parsed.
	 */
	public MessageResult parseError(String xml) {
		return parseSettings(xml);
	}

	public ArrayList parseModuleRecords(String xml) {
		return parseCustomModules(xml);
	}

	public List parsePxpMessages(String xml) {
		return parseAlerts(xml);
	}

	/**
	 * Inherits parseAttendance's failure rule, so this also returns null when parsing fails.
	 */
	public AttendanceHandler parseInboxCount(String xml) {
		return parseAttendance(xml);
	}

	public ScheduleResponse parseVideoMeetings(String xml) {
		return parseHomework(xml);
	}

	public VideoCallResponse parseVideoMeetingJoin(String xml) {
		return parseDocuments(xml);
	}

	public VelneRexData parseHallPasses(String xml) {
		return parseExceptionInfo(xml);
	}

	public MailResponse parseMailSettings(String xml) {
		return parseTranscript(xml);
	}

	/**
	 * parseChildren and parseStudentList make the identical call, passing the Context through to
	 * ChildListHandler.
	 */
	public List parseChildren(String xml, Context context) {
		return parseEmergencyContacts(xml, context);
	}

	public List parseStudentList(String xml, Context context) {
		return parseEmergencyContacts(xml, context);
	}

	public GradebookSummaryResult parseDistrictEvents(String xml) {
		return parseGradebookSummary(xml);
	}

	public LookupItemHandler parseAckStatement(String xml) {
		return parseLookupC(xml);
	}

	public LookupHandler parseParentOrStudentData(String xml) {
		return parseLookupA(xml);
	}

	public LookupListHandler parseAccountResult(String xml) {
		return parseLookupB(xml);
	}

	public AssessmentsHandler parseTokenData(String xml) {
		return parseAssessments(xml);
	}

	public ResponseHandler parseAuthToken(String xml) {
		return parseGradeBook(xml);
	}

	public SpecialEdData parseSpecialEdData(String xml) {
		return parseTeacherInfo(xml);
	}

	public DistrictResult parseGradebook(String xml) {
		return parseDistrictInfo(xml);
	}

	public FolderListResult parseMailFolders(String xml, String folder) {
		return parseFolderList(xml, folder);
	}

	/**
	 * Behaves exactly like parse: the caller's handler receives the events and nothing is
	 * returned.
	 */
	public static void parseWith(DefaultHandler handler, String xml) {
		parse(handler, xml);
	}

	/**
	 * Built on the static parse, so there is no fallback object: when the reply fails partway,
	 * getSettings reports whatever NotificationSettingsHandler had collected up to that point.
	 */
	public DisplaySettings parseDisplaySettings(String xml) {
		NotificationSettingsHandler handler = new NotificationSettingsHandler();
		parse(handler, xml);
		return handler.getSettings();
	}

	/**
	 * Each call parses the reply into its own HealthInfoHandler, so getting both conditions and
	 * immunizations from one reply means parsing it twice, once here and once in
	 * parseImmunizations.
	 */
	public List parseHealthConditions(String xml) {
		HealthInfoHandler handler = new HealthInfoHandler();
		parse(handler, xml);
		return handler.getConditions();
	}

	/**
	 * Same handler type as parseHealthConditions, read through getImmunizations; a failed parse
	 * leaves whatever the handler gathered before the error.
	 */
	public List parseImmunizations(String xml) {
		HealthInfoHandler handler = new HealthInfoHandler();
		parse(handler, xml);
		return handler.getImmunizations();
	}

	// The Absences part of the Attendance reply, read as parseStudentInfo reads the whole reply
	public List parseAbsences(String xml) {
		// Reads only the handler's items and, unlike parseStudentInfo, never touches the five
		// identifier fields, so the getters keep their earlier values. Because it uses the static
		// parse, a failing reply returns the partly filled list, not an empty one.
		StudentInfoHandler handler = new StudentInfoHandler();
		parse(handler, xml);
		return handler.getItems();
	}
}
