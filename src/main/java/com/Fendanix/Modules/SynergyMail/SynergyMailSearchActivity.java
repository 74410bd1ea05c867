/*
 * Lets the user choose mail recipients for one of the To, CC or BCC lists of a pending message.
 * Recipients can be teachers' class sections, a counselor, student groups, staff, students or
 * contact groups. onCreate wires the views and listeners and starts an organization-list request.
 * Each loadX method shows a progress dialog, calls a named remote method on a worker thread,
 * stores the raw XML reply in a response field and posts a message to messageHandler, which parses
 * it on the main thread and installs a RecipientAdapter on the result list. Chosen entries go
 * through addRecipient into the list picked by recipientType, and populateGrid redraws them as
 * chips indexed for removeRecipient; tab indices, the selected organization and teacher, and the
 * student paging counters are shared between the listeners and the handler.
 */
package com.Fendanix.Modules.SynergyMail;

import mail.Counselor;
import mail.ContactGroup;
import mail.CounselorList;
import mail.EmailRecipient;
import app.attendance.HolidayHandler;
import mail.FolderListResult;
import mail.RecipientAdapter;
import mail.RecipientChipView;
import mail.Organization;
import mail.DetailItem;
import app.attendance.ResourcesHandler;
import mail.Staff;
import mail.Student;
import mail.StudentGroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.JallaVex.Ws.WsConnection;

import app.data.NamedEntry;
import app.data.ScheduleResponse;
import app.data.AppGlobals;
import app.data.XmlParser;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;

import logging.Logger;

import schedule.TeacherInfo;
import schedule.TeacherSection;

import java.util.ArrayList;
import java.util.List;

import popup.PopupItem;
import popup.PopupList;

/**
 * Launched with a "RecipientSelected" extra of 1, 2 or 3 and a "ChildId" extra used by every
 * request; finishes with RESULT_OK when Done is tapped.
 */
public class SynergyMailSearchActivity extends Activity {
	
	/**
	 * Shared by all load methods; each worker thread calls callNamedMethod on it with the server
	 * address and token captured on the main thread.
	 */
	WsConnection connection;
	
	/**
	 * Filled in onCreate from AppGlobals.getSchoolCode() and AppGlobals.getStudentGuid(), and
	 * passed as the first two arguments of every remote call.
	 */
	String serverUrl; 
	String sessionToken; 
	/**
	 * Raw XML replies, one field per request kind. A worker thread writes the field before posting
	 * its message; the handler reads it and then resets it to an empty string, which matches none
	 * of the content checks.
	 */
	String orgListResponse;
	String teacherClassResponse;
	String counselorResponse;
	String groupResponse;
	String staffResponse;
	String studentResponse;
	String contactResponse;
	String loadingMessage;
	/**
	 * The pending mail from AppGlobals.getPendingMail(); its toRecipients, ccRecipients and
	 * bccRecipients lists are the ones this screen adds to, removes from and draws.
	 */
	DetailItem recipientSelection;
	
	/**
	 * One dialog per request kind, so each handler branch dismisses only the dialog its own
	 * request opened.
	 */
	ProgressDialog   orgProgress;
	ProgressDialog   teacherProgress;
	ProgressDialog   counselorProgress;
	ProgressDialog   groupProgress;
	ProgressDialog   staffProgress;
	ProgressDialog   studentProgress;
	ProgressDialog   contactProgress;
	TextView         titleLabel;
	TextView         toLabel;
	Button           doneButton;
	Button      	 addAllButton;
	Button	         searchButton;
	TextView         searchLabel;
	TextView         searchPrompt;
	TextView         selectorLabel;
	TextView		 selectedInfoLabel;
	TextView         termLabel;
	TextView         schoolLabel;
	EditText		 searchEdit;
	GridLayout       recipientGrid;
	ScrollView       recipientScroll;
	RelativeLayout   searchPanel;
	TextView         selectedOrgLabel;
	TextView         selectedStaffLabel;
	Spinner          termSpinner;
	Spinner          schoolSpinner;
	Spinner          orgSpinner;
	ListView         resultList;
	ImageView        leftArrow;
	ImageView        rightArrow;
	RecipientAdapter recipientAdapter;
	Bundle extras;
	/**
	 * 1, 2 or 3 selects To, CC or BCC in onCreate, refreshRecipientGrid, addRecipient and
	 * removeRecipient; any other value leaves the lists untouched.
	 */
	int         recipientType;
    /**
     * Localized category titles used for the selector label and menu, read once in onCreate.
     */
    String    		 teachersLabel;
    String 			 counselorsLabel;
    String        	 staffLabel;
    String			 groupsLabel;
    String			 contactsLabel;
	/**
	 * Organization whose guid is sent with staff and student requests; null until an organization
	 * reply, a popup choice or loadStaff sets it.
	 */
	Organization     selectedOrganization = null;
	TeacherInfo      selectedStaff;
	Counselor        counselorInfo;
	CounselorList    groupInfo;
	XmlParser dataParser = new XmlParser();
	/**
	 * Organizations offered in the school popup outside district-student mode; the teacher reply
	 * rebuilds this list from sections, and loadStaff may narrow it to one entry.
	 */
	List<Organization> organizations      = new ArrayList<Organization>();
	List<TeacherInfo> teacherSections     = new ArrayList<TeacherInfo>();
	/**
	 * The full list from the organization reply, used to look up guids by name and as the school
	 * popup list in district-student mode.
	 */
	List<Organization> districtOrganizations = new ArrayList<Organization>();
	/**
	 * All teacher sections from the last teacher reply; teacherSections holds only those whose
	 * organizationName matches the selected organization.
	 */
	List<TeacherInfo> sections            = new ArrayList<TeacherInfo>();
	/**
	 * selectedTab is the menu position last chosen. The other indices hold the position each
	 * category got in the selector menu, or 0 from selectInitialTab, and stay -1 for categories
	 * that never appeared.
	 */
	int selectedTab     = 0;
	int teachersTab     = -1;
	int counselorsTab   = -1;
	int groupsTab       = -1;
	int staffTab        = -1;
	int studentsTab     = -1;
	int contactsTab     = -1;
	/**
	 * pageOffset is the number of student records already requested and pageSize the page length;
	 * every new search resets them to 0 and 50.
	 */
	int pageSize        = 50;
	int pageOffset      = 0;
	/**
	 * Set when a student page returns fewer than pageSize records, for example 37 of 50, which
	 * stops loadNextPage from asking for more.
	 */
	Boolean allStudentsLoaded = false;
	/**
	 * Accumulates student pages; each new search replaces it with a fresh list so earlier results
	 * are not mixed in.
	 */
	List<Student> students = new ArrayList<Student>();
    /**
     * Message.what codes posted by the worker threads; the handler pairs each code with its
     * response field, so each must stay distinct from the others.
     */
    public static int MSG_ORGANIZATIONS  = 104;
    public static int MSG_TEACHERS_CLASSES  = 105;
    public static int MSG_COUNSELORS  = 106;
    public static int MSG_GROUPS  = 107;
    public static int MSG_STAFF  = 108;
    public static int MSG_STUDENTS  = 109;
    public static int MSG_CONTACTS  = 110;
    
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread's looper and every branch may touch views. A branch runs only when its code matches
	 * and its response field is non-null, and it first dismisses its own progress dialog.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            super.handleMessage(msg);                     
            if (orgListResponse != null && msg.what == MSG_ORGANIZATIONS) {
            	String tmpMessage = orgListResponse;
     		   	Logger.log(tmpMessage);
 				orgProgress.dismiss();
            	// A reply with the list tag is parsed. Otherwise the timeout, HTML-instead-of-XML
            	// and RT_ERROR cases each show an alert, and any other text is ignored apart from
            	// the dialog closing.
            	if (orgListResponse.contains("<OrganizationList")) {
                	HolidayHandler holidayHandler = dataParser.parseHolidays(orgListResponse);
                	// set the district org list
                	districtOrganizations = holidayHandler.getOrganizations();
                	// studentsTab stays -1 until the selector menu is opened, and selectedTab
                	// starts at 0, so this block runs only if that menu gave students a position
                	// before the reply arrived.
                	if (selectedTab == studentsTab) {
                		if (districtOrganizations.size() > 0) {
	                		// With a saved school, the current selection is swapped for the
	                		// district entry of the same name so that it carries the district
	                		// guid; this reads selectedOrganization.name, so an organization must
	                		// already be selected.
	                		if (AppGlobals.getReportSettings().getSavedSchool() != null) {
		                      	for (Organization org : districtOrganizations) {
		                      		if (org.name.equalsIgnoreCase(selectedOrganization.name)) {
		                      			selectedOrganization = org;
		                      			break;
		                      		}
		                      	}
	                		}
	                		else {
	                			// Without a saved school, the first district organization becomes
	                			// the selection and its name is shown.
	                			selectedOrganization = (Organization)districtOrganizations.get(0);
	                			selectedOrgLabel.setText(selectedOrganization.name);
	                		}
                		}
                	}
            		// Runs only after a successful list reply, so the first tab's request is sent
            		// once the district organizations are known.
            		selectInitialTab();
            	}
            	else if (orgListResponse.contains("<Exception>The operation timed out")) {
					// A timeout reported inside an Exception element is shown as the network being
					// unavailable.
					showAlert("","The Network is unavailable.");   						
            	}
            	else if (orgListResponse.contains("<Exception>") && orgListResponse.contains("position:START_TAG <html>")) {
					showAlert("","School District Server is not available.");
            	}
            	else if (orgListResponse.contains("<RT_ERROR")) {
					// Pulls the text out of an attribute such as ERROR_MESSAGE="Bad login">.
					// index1 skips the token and the opening quote, and index2 stops one before
					// the first '>' in the whole reply, dropping the closing quote, giving Bad
					// login. This relies on that attribute closing the first tag.
					String errorToken = "ERROR_MESSAGE=";
            		int index1 = orgListResponse.indexOf(errorToken) + errorToken.length() + 1;
                	int index2 = orgListResponse.indexOf(">") - 1;
                	String error = orgListResponse.substring(index1, index2);
					showAlert("",error);
            	}    
            	// Clearing the field keeps a repeated message code from reparsing an old reply.
            	orgListResponse = "";
            }
            else if (teacherClassResponse != null && msg.what == MSG_TEACHERS_CLASSES) {
	         	teacherProgress.dismiss();
	            if (teacherClassResponse.contains("<StudentClassScheduleForAllTerms")) {
	        		// Stays 0 unless the reply carries a selectedIndex.
	        		int sectionIndex = 0;
	        		// sections holds every section in the reply, and orgList holds the named
	        		// entries that supply organization guids by name.
	        		sections = dataParser.parseNotices(teacherClassResponse);
	        		ScheduleResponse schDetails = dataParser.parseAttendanceSummary(teacherClassResponse);
	        		List<NamedEntry> orgList = schDetails.getNamedEntries();
	        		// build the organization list from the sections and select the first organization
	        		if (sections.size() > 0) {
	        			organizations = new ArrayList<Organization>();
	        			// Each distinct organizationName, compared without case, becomes one
	        			// organization. Sections from North, north and East yield two entries,
	        			// North and East, in first-seen order; each gets the guid of the named
	        			// entry with the same name and both enabled flags.
	        			for (TeacherInfo t : sections) {
	        				boolean found = false;
	        				for (Organization iOrg : organizations) {
	        					if (iOrg.name.equalsIgnoreCase(t.organizationName)) {
	        						found = true;
	        					}
	        				}
	        				if (!found) {
	        					Organization org = new Organization();
	        					org.name = t.organizationName;
	        					for (NamedEntry entry : orgList) {
	        						if (org.name.equalsIgnoreCase(entry.getName())) {
	        							org.guid = entry.getGuid();
	        							break;
	        						}
	        					}
	        					org.teachersEnabled = true;
	        					org.studentsEnabled = true;
	        					organizations.add(org);
	        				}
	        			}
	        			
	        			// The first organization is selected and teacherSections keeps only its
	        			// sections; the school popup repeats this filter for later choices.
	        			if (organizations.size() > 0) {
	                		selectedOrganization = (Organization)organizations.get(0);
	                		selectedOrgLabel.setText(selectedOrganization.name);
	                		teacherSections = new ArrayList<TeacherInfo>();
		        			for (TeacherInfo t : sections) { 
		        				if (t.organizationName.equalsIgnoreCase(selectedOrganization.name)) {
		        					teacherSections.add(t);
		        				}
		        			}
	        			}
	        			
	        			// A non-empty selectedIndex is parsed as a position in teacherSections;
	        			// otherwise the first section is used. teacherSections is never empty
	        			// here, because the first organization was created from the first section.
	        			if (schDetails.selectedIndex.length() > 0) {
	        				sectionIndex = Integer.parseInt(schDetails.selectedIndex);
	        				selectedStaff = (TeacherInfo)teacherSections.get(sectionIndex);
	        			}
	        			else {
	        				selectedStaff = (TeacherInfo)teacherSections.get(0);
	        			}
	        			// The teacher adapter gets the selected section and, as its last argument,
	        			// that section's teacher guid; the list is then registered for a context
	        			// menu.
	        			recipientAdapter = new RecipientAdapter(SynergyMailSearchActivity.this, selectedStaff, null, null, null, null, null, selectedStaff.guid);
	        	        resultList.setAdapter(recipientAdapter);
	        	        registerForContextMenu(resultList);
	        	        selectedStaffLabel.setText(selectedStaff.teacherName);
	        		}
	            }
	            else if (teacherClassResponse.contains("<Exception>The operation timed out")) {
                	showAlert("","The Network is unavailable.");
	            }
	            else if (teacherClassResponse.contains("<Exception>") && teacherClassResponse.contains("position:START_TAG <html>")) {
                	showAlert("","School District Server is not available.");
	            }
	            else if (teacherClassResponse.contains("<RT_ERROR")) {
	            	String errorToken = "ERROR_MESSAGE=";
	         		int index1 = teacherClassResponse.indexOf(errorToken) + errorToken.length() + 1;
	         		int index2 = teacherClassResponse.indexOf(">") - 1;
	         		String error = teacherClassResponse.substring(index1, index2);
                	showAlert("",error);
	         	}  
	            teacherClassResponse = "";
            }
            else if (counselorResponse != null && msg.what == MSG_COUNSELORS) {
	         	counselorProgress.dismiss();
            	// A counselor with a non-empty counselorId is passed in the adapter's counselor
            	// slot; otherwise the adapter is built with no data source at all.
            	if (counselorResponse.contains("<StudentCounselorDatas")) {
            		ResourcesHandler resourcesHandler = dataParser.parseResources(counselorResponse);
            		counselorInfo = resourcesHandler.getCounselor();
                	if (counselorInfo.counselorId.length() > 0) {
                		recipientAdapter = new RecipientAdapter(SynergyMailSearchActivity.this, null, counselorInfo, null, null, null, null, "");
                	} 
                	else {
                		recipientAdapter = new RecipientAdapter(SynergyMailSearchActivity.this, null, null, null, null, null, null, "");                		
                	}
	        		resultList.setAdapter(recipientAdapter);
	        		registerForContextMenu(resultList);
            	}
	            else if (counselorResponse.contains("<Exception>The operation timed out")) {
                	showAlert("","The Network is unavailable.");
	            }
	            else if (counselorResponse.contains("<Exception>") && counselorResponse.contains("position:START_TAG <html>")) {
                	showAlert("","School District Server is not available.");
	            }
	            else if (counselorResponse.contains("<RT_ERROR")) {
	         		String errorToken = "ERROR_MESSAGE=";
	         		int index1 = counselorResponse.indexOf(errorToken) + errorToken.length() + 1;
	         		int index2 = counselorResponse.indexOf(">") - 1;
	         		String error = counselorResponse.substring(index1, index2);
                	showAlert("",error);
	         	} 
            	counselorResponse = "";
            }
            else if (groupResponse != null && msg.what == MSG_GROUPS) {
	         	groupProgress.dismiss();
            	// groupInfo is kept in a field because the Add All button walks groupInfo.groups
            	// later.
            	if (groupResponse.contains("<StudentGroupInfoDatas")) {
            		ResourcesHandler resourcesHandler = dataParser.parseResources(groupResponse);
            		groupInfo = resourcesHandler.getGroupList();
            		recipientAdapter = new RecipientAdapter(SynergyMailSearchActivity.this, null, null, groupInfo, null, null, null, "");
		        	resultList.setAdapter(recipientAdapter);
		        	registerForContextMenu(resultList);
	         	}
		        else if (groupResponse.contains("<Exception>The operation timed out")) {
                	showAlert("","The Network is unavailable.");
		        }
		        else if (groupResponse.contains("<Exception>") && groupResponse.contains("position:START_TAG <html>")) {
                	showAlert("","School District Server is not available.");
		        }
		        else if (groupResponse.contains("<RT_ERROR")) {
		         		String errorToken = "ERROR_MESSAGE=";
		         		int index1 = groupResponse.indexOf(errorToken) + errorToken.length() + 1;
		         		int index2 = groupResponse.indexOf(">") - 1;
		         		String error = groupResponse.substring(index1, index2);
                		showAlert("",error);
		        }
            	groupResponse = "";
            }
            else if (staffResponse != null && msg.what == MSG_STAFF) {
	         	staffProgress.dismiss();
            	// The parsed staff list fills the adapter's staff slot; the list itself is not
            	// kept in a field.
            	if (staffResponse.contains("<OrganizationStaffList")) {
            		ResourcesHandler resourcesHandler = dataParser.parseResources(staffResponse);
            		List<Staff> staffInfo = resourcesHandler.getStaffList();
            		recipientAdapter = new RecipientAdapter(SynergyMailSearchActivity.this, null, null, null, staffInfo, null, null, "");
		        	resultList.setAdapter(recipientAdapter);
		        	registerForContextMenu(resultList);
            	}
		        else if (staffResponse.contains("<Exception>The operation timed out")) {
                	showAlert("","The Network is unavailable.");
		        }
		        else if (staffResponse.contains("<Exception>") && staffResponse.contains("position:START_TAG <html>")) {
                	showAlert("","School District Server is not available.");
		        }
	          	else if (staffResponse.contains("<RT_ERROR")) {
	          		String errorToken = "ERROR_MESSAGE=";
	          		int index1 = staffResponse.indexOf(errorToken) + errorToken.length() + 1;
	          		int index2 = staffResponse.indexOf(">") - 1;
	          		String error = staffResponse.substring(index1, index2);
                	showAlert("",error);
	          	}  
            	staffResponse = "";
            }
            else if (studentResponse != null && msg.what == MSG_STUDENTS) {
	         	studentProgress.dismiss();
            	// A short page marks the end of the list before it is appended. For pageOffset 0 a
            	// new adapter is built around students, while later pages only notify the current
            	// adapter.
            	if (studentResponse.contains("<OrganizationStudentList")) {
            		ResourcesHandler resourcesHandler = dataParser.parseResources(studentResponse);
            		List<Student> studentInfo = resourcesHandler.getStudentList();
                    if (studentInfo.size() < pageSize) {
                    	allStudentsLoaded = true;
                    }                    	
                    students.addAll(studentInfo);
                	if (students.size() >= 0) {
                		if (pageOffset == 0) {
                			recipientAdapter = new RecipientAdapter(SynergyMailSearchActivity.this, null, null, null, null, students, null, "");
		        			resultList.setAdapter(recipientAdapter);
		        			registerForContextMenu(resultList);
                		}
                		else {
						   	recipientAdapter.notifyDataSetChanged(); 
                		}
					}
					else {
						recipientAdapter.notifyDataSetChanged();
					}
            	}
		        else if (studentResponse.contains("<Exception>The operation timed out")) {
                	showAlert("","The Network is unavailable.");
		        }
		        else if (studentResponse.contains("<Exception>") && studentResponse.contains("position:START_TAG <html>")) {
                	showAlert("","School District Server is not available.");
		        }
	          	else if (studentResponse.contains("<RT_ERROR")) {
	          		String errorToken = "ERROR_MESSAGE=";
	          		int index1 = studentResponse.indexOf(errorToken) + errorToken.length() + 1;
	          		int index2 = studentResponse.indexOf(">") - 1;
	          		String error = studentResponse.substring(index1, index2);
                	showAlert("",error);
	          	}  
            	studentResponse = "";
            }
            else if (contactResponse != null && msg.what == MSG_CONTACTS) {
	         	contactProgress.dismiss();
            	// The parsed contact groups fill the adapter's last list slot.
            	if (contactResponse.contains("<ContactGroupLis")) {
            		ResourcesHandler resourcesHandler = dataParser.parseResources(contactResponse);
            		List<ContactGroup> contactInfo = resourcesHandler.getContactList();		
            		recipientAdapter = new RecipientAdapter(SynergyMailSearchActivity.this, null, null, null, null, null, contactInfo, "");
		        	resultList.setAdapter(recipientAdapter);
		        	registerForContextMenu(resultList);
            	}
		        else if (contactResponse.contains("<Exception>The operation timed out")) {
                	showAlert("","The Network is unavailable.");
		        }
		        else if (contactResponse.contains("<Exception>") && contactResponse.contains("position:START_TAG <html>")) {
                	showAlert("","School District Server is not available.");
		        }
	          	else if (contactResponse.contains("<RT_ERROR")) {
	          		String errorToken = "ERROR_MESSAGE=";
	          		int index1 = contactResponse.indexOf(errorToken) + errorToken.length() + 1;
	          		int index2 = contactResponse.indexOf(">") - 1;
	          		String error = contactResponse.substring(index1, index2);
                	showAlert("",error);
	          	}  
            	contactResponse = "";
			}
	     }        
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
    	// Window features must be requested before setContentView adds the content.
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(LayoutIds.synergyMailSearch);
		
		connection = new WsConnection(this);
		
        // initialize the local language strings
        SharedPreferences prefs = this.getSharedPreferences("MY_LANGUAGE", 0); 
		// Keys looked up in the MY_LANGUAGE preferences, with the English text as the default when
		// a key is missing.
		String strLoading = prefs.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
		String strDone = prefs.getString("iOS_Done", "Done");
		String strAddAll = prefs.getString(StringKeys.addAll, "Add All");
		String strSearch = prefs.getString(StringKeys.search, "Search");
		String strTerm = prefs.getString(StringKeys.term, "Term");
		String strSchool = prefs.getString(StringKeys.school, "School");
		String strTo = prefs.getString(StringKeys.to, "To");
		teachersLabel = prefs.getString(StringKeys.teachers, "Teachers");
		counselorsLabel = prefs.getString(StringKeys.counselor, "Counselor");
		staffLabel    = prefs.getString(StringKeys.staff, "Staff");
		groupsLabel    = prefs.getString(StringKeys.groups, "Groups");
		contactsLabel    = prefs.getString(StringKeys.contactList, "Contact List");
		loadingMessage = strLoading;
		
		// Held by reference; every add and remove on this screen acts on the object this call
		// returned.
		recipientSelection = AppGlobals.getPendingMail();
		doneButton      = (Button)findViewById(ResourceIds.doneButton);
		addAllButton    = (Button)findViewById(ResourceIds.addAllButton);
		titleLabel      = (TextView)findViewById(ResourceIds.titleLabel);
		toLabel       	= (TextView)findViewById(ResourceIds.toLabel);
		searchLabel     = (TextView)findViewById(ResourceIds.searchLabel);
		searchPrompt    = (TextView)findViewById(ResourceIds.searchPrompt);
		selectorLabel   = (TextView)findViewById(ResourceIds.selectorLabel);
		recipientGrid   = (GridLayout)findViewById(ResourceIds.recipientGrid);
		recipientScroll = (ScrollView)findViewById(ResourceIds.recipientScroll);
		recipientScroll.setScrollbarFadingEnabled(false);
		termLabel       = (TextView)findViewById(ResourceIds.termLabel);
		schoolLabel     = (TextView)findViewById(ResourceIds.schoolLabel);
		searchEdit      = (EditText)findViewById(ResourceIds.searchEdit);
		searchButton    = (Button)findViewById(ResourceIds.searchButton);
		searchPanel     = (RelativeLayout)findViewById(ResourceIds.searchPanel);
		selectedInfoLabel = (TextView)findViewById(ResourceIds.selectedInfoLabel);
		// The search field and button are shown again only on the Students and contact tabs.
		searchEdit.setVisibility(View.INVISIBLE);
		searchButton.setVisibility(View.INVISIBLE);
		selectedOrgLabel = (TextView)findViewById(ResourceIds.selectedOrgLabel);
		selectedStaffLabel = (TextView)findViewById(ResourceIds.selectedStaffLabel);
		termSpinner     = (Spinner)findViewById(ResourceIds.termSpinner);
		schoolSpinner   = (Spinner)findViewById(ResourceIds.schoolSpinner);
		orgSpinner      = (Spinner)findViewById(ResourceIds.orgSpinner);
		resultList      = (ListView)findViewById(ResourceIds.resultList);
		leftArrow       = (ImageView)findViewById(ResourceIds.leftArrow);
		rightArrow      = (ImageView)findViewById(ResourceIds.rightArrow);
		
		doneButton.setText(strDone);
		addAllButton.setText(strAddAll);
		searchLabel.setText(strSearch);
		termLabel.setText(strTerm);
		schoolLabel.setText(strSchool);
		searchButton.setText(strSearch);
		toLabel.setText(strTo);
		searchPrompt.setText(strSearch + ":");
		
		// Both RecipientSelected and ChildId are read from these extras.
		extras        = getIntent().getExtras();
		serverUrl     = AppGlobals.getSchoolCode();
		sessionToken  = AppGlobals.getStudentGuid();
		recipientType = extras.getInt("RecipientSelected");
		// The start height of 120 is replaced by populateGrid's 130, 250 or 370 when
		// refreshRecipientGrid runs at the end of onCreate, provided recipientType is 1 to 3.
		recipientScroll.getLayoutParams().height = 120;
		recipientScroll.requestLayout();
		// For types 1 to 3 the localized To text is overwritten with a fixed label.
		if (recipientType == 1) {
			toLabel.setText("To");
		}
		else if (recipientType == 2) {
			toLabel.setText("CC");
		}
		else if (recipientType == 3) {
			toLabel.setText("BCC");
		}
		
		this.loadOrganizations();
		
		// The recipient lists were already changed on the pending mail, so the result only carries
		// the RESULT extra set to refresh.
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	Intent intent = getIntent();
				intent.putExtra("RESULT", "refresh");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The reset must come before the call, because loadStudents sends the current
				// offset and the handler builds a new adapter only when pageOffset is 0.
				pageOffset    = 0;
				pageSize      = 50;
				allStudentsLoaded = false;
				students            = new ArrayList<Student>();
				loadStudents(searchEdit.getText().toString(), pageOffset, pageSize);
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Only clearing the field triggers a reload, which brings back the unfiltered
            	// list; other edits wait for Search or Enter.
            	if (s.length() == 0) {
    				pageOffset    = 0;
    				pageSize      = 50;
    				allStudentsLoaded = false;
    				students            = new ArrayList<Student>();
    				loadStudents(searchEdit.getText().toString(), pageOffset, pageSize);
            	}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

		});		
		
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN keeps one Enter press from searching twice, and
				// returning true consumes the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
		    			pageOffset    = 0;
		    			pageSize      = 50;
						allStudentsLoaded = false;
						students            = new ArrayList<Student>();
	    				loadStudents(searchEdit.getText().toString(), pageOffset, pageSize);
		    			return true;
					}
				}
				return false;
			}

		});
		
		// Rebuilds the category menu on every tap, giving each enabled category the next position.
		// With teachers disabled and counselors and staff enabled, counselorsTab becomes 0 and
		// staffTab 1, while disabled categories keep their earlier value.
		selectorLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String teachersName = teachersLabel;
				final String CounselorName = counselorsLabel;
				final String groupName = groupsLabel;
				final String staffName = staffLabel;
				final String contactsName = contactsLabel;
				List<String> choices = new ArrayList<String>();
				if (AppGlobals.getMailRecipients().teachersEnabled) {
					teachersTab = choices.size();
					choices.add(teachersName);
				}
				if (AppGlobals.getMailRecipients().counselorsEnabled) {
					counselorsTab = choices.size();
					choices.add(CounselorName);
				}
				if (AppGlobals.getMailRecipients().groupsEnabled) {
					groupsTab = choices.size();
					choices.add(groupName);
				}
				if (AppGlobals.getMailRecipients().staffEnabled) {
					staffTab = choices.size();
					choices.add(staffName);
				}
				// Students are offered only when staffType is not SchoolStaff, and under a fixed
				// English title rather than a localized one.
				if (!AppGlobals.getMailRecipients().staffType.equalsIgnoreCase("SchoolStaff")) {
					if (AppGlobals.getMailRecipients().studentsEnabled) {
						studentsTab = choices.size();
						choices.add("Students");
					}
				}
				if (AppGlobals.getMailRecipients().contactsEnabled) {
					contactsTab = choices.size();
					choices.add(contactsName);
				}
				// The titles are measured before any menu item is added.
				AppGlobals.measureColumnWidth(SynergyMailSearchActivity.this,choices,false);
				PopupList actionMenu = new PopupList(v.getContext());
				for (int i = 0; i < choices.size(); i++) {
					actionMenu.addItem(new PopupItem(i, choices.get(i)));
					String choice = choices.get(i);
	                // Tab positions are recorded above as the items are added; a title equal to one
	                // of these English literals gives the same position again.
	                switch (choice) {
	                    case "My Teachers":
	                    	teachersTab = i;
	                        break;
	                    case "My Counselors":
	                        counselorsTab = i;
	                        break;
	                    case "My Groups":
	                    	groupsTab = i;
	                        break;
	                    case "Staff":
	                        staffTab = i;
	                        break;
	                    case "Students":
	                        studentsTab = i;
	                        break;
	                    case "Contact List":
	                    	contactsTab = i;
	                        break;
	                }
				}
				
				actionMenu.setActionMenuListener(new PopupList.ActionMenuListener() {
					@Override
					public void onItemSelected(PopupList sender, int position, int indentation) {					
						PopupItem popupItem = sender.getItem(position);
						selectorLabel.setText(popupItem.getTitle());
						// position is compared against the indices recorded while this menu was
						// built; each branch sets which controls are visible and then starts that
						// category's request.
						selectedTab = position;
						if (position == teachersTab) {
							termSpinner.setVisibility(View.VISIBLE);
							orgSpinner.setVisibility(View.VISIBLE);
							selectedOrgLabel.setVisibility(View.VISIBLE);
							selectedStaffLabel.setVisibility(View.VISIBLE);
		    				addAllButton.setVisibility(View.VISIBLE);
							searchEdit.setVisibility(View.INVISIBLE);
							searchButton.setVisibility(View.INVISIBLE);
							termLabel.setVisibility(View.VISIBLE);
							schoolLabel.setVisibility(View.VISIBLE);
							searchPanel.setVisibility(View.INVISIBLE);
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.VISIBLE);
							// selectedStaff is null until a teacher reply or a teacher choice has
							// set it.
							if (selectedStaff != null) {
								selectedInfoLabel.setText(selectedStaff.teacherName +  " (" + selectedStaff.periodNumber + "-" + selectedStaff.roomNumber + ")");
							}
							loadTeachers();
						}
						else if (position == counselorsTab) {
							termSpinner.setVisibility(View.INVISIBLE);
							orgSpinner.setVisibility(View.INVISIBLE);
							selectedOrgLabel.setVisibility(View.INVISIBLE);
							selectedStaffLabel.setVisibility(View.INVISIBLE);
		    				addAllButton.setVisibility(View.INVISIBLE);
							searchEdit.setVisibility(View.INVISIBLE);
							searchButton.setVisibility(View.INVISIBLE);
							termLabel.setVisibility(View.VISIBLE);
							schoolLabel.setVisibility(View.VISIBLE);
							searchPanel.setVisibility(View.INVISIBLE);
							selectedInfoLabel.setText(selectedOrganization != null ? selectedOrganization.name : "");
							leftArrow.setVisibility(View.INVISIBLE);
							rightArrow.setVisibility(View.INVISIBLE);
					    	loadCounselors();
						}
						else if (position == groupsTab) {
							termSpinner.setVisibility(View.VISIBLE);
							selectedOrgLabel.setVisibility(View.VISIBLE);
							orgSpinner.setVisibility(View.INVISIBLE);
							selectedStaffLabel.setVisibility(View.INVISIBLE);
		    				addAllButton.setVisibility(View.VISIBLE);
							searchEdit.setVisibility(View.INVISIBLE);
							searchButton.setVisibility(View.INVISIBLE);
							termLabel.setVisibility(View.INVISIBLE);
							schoolLabel.setVisibility(View.VISIBLE);
							searchPanel.setVisibility(View.INVISIBLE);
							selectedInfoLabel.setText(groupsLabel);
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.INVISIBLE);
							loadGroups();
						}
						else if (position == staffTab) {
							termSpinner.setVisibility(View.VISIBLE);
							selectedOrgLabel.setVisibility(View.VISIBLE);
							orgSpinner.setVisibility(View.INVISIBLE);
							selectedStaffLabel.setVisibility(View.INVISIBLE);
		    				addAllButton.setVisibility(View.INVISIBLE);
							searchEdit.setVisibility(View.INVISIBLE);
							searchButton.setVisibility(View.INVISIBLE);
							termLabel.setVisibility(View.INVISIBLE);
							schoolLabel.setVisibility(View.VISIBLE);
							searchPanel.setVisibility(View.INVISIBLE);
							selectedInfoLabel.setText(selectedOrganization != null ? selectedOrganization.name : "");
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.INVISIBLE);
							loadStaff();
						}
						else if (position == studentsTab) {
							termSpinner.setVisibility(View.VISIBLE);
							selectedOrgLabel.setVisibility(View.VISIBLE);
							orgSpinner.setVisibility(View.INVISIBLE);
							selectedStaffLabel.setVisibility(View.INVISIBLE);
							searchEdit.setVisibility(View.VISIBLE);
							searchButton.setVisibility(View.VISIBLE);
							termLabel.setVisibility(View.INVISIBLE);
							schoolLabel.setVisibility(View.VISIBLE);
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.INVISIBLE);
							searchPanel.setVisibility(View.VISIBLE);
							// In district-student mode with nothing selected, the first district
							// organization is used, which requires the district list to be
							// non-empty.
							if (selectedOrganization == null) {
								if (AppGlobals.getMailRecipients().staffType.equalsIgnoreCase("SchoolStaffAndDistrictStudents")) {
                        			selectedOrganization = (Organization)districtOrganizations.get(0);
                        			selectedOrgLabel.setText(selectedOrganization.name);
								}
							}
							// Switching to Students always starts a fresh first page with the
							// current search text.
							pageOffset = 0;
							pageSize = 50;
							allStudentsLoaded = false;
							students = new ArrayList<Student>();
							loadStudents(searchEdit.getText().toString(), pageOffset, pageSize);
						}
						else if (position == contactsTab) {
							termSpinner.setVisibility(View.INVISIBLE);
							orgSpinner.setVisibility(View.INVISIBLE);
							selectedOrgLabel.setVisibility(View.INVISIBLE);
							selectedStaffLabel.setVisibility(View.INVISIBLE);
		    				addAllButton.setVisibility(View.INVISIBLE);
							searchEdit.setVisibility(View.VISIBLE);
							searchButton.setVisibility(View.VISIBLE);
							termLabel.setVisibility(View.INVISIBLE);
							schoolLabel.setVisibility(View.INVISIBLE);
							searchPanel.setVisibility(View.VISIBLE);
							selectedInfoLabel.setText(selectedOrganization != null ? selectedOrganization.name : "");
							leftArrow.setVisibility(View.INVISIBLE);
							rightArrow.setVisibility(View.INVISIBLE);
							loadContacts();
						}

					}
				});
				actionMenu.show(v);
			}
		});
		
		selectedOrgLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// choices only sizes the menu. The items come from districtOrganizations in
				// district-student mode on the Students tab and from organizations otherwise, and
				// the chosen position indexes that same list.
				PopupList actionMenu = new PopupList(v.getContext());
				List<String> choices = new ArrayList<String>(); 
				for (Organization org : organizations) {
					choices.add(org.name);
				}				
				AppGlobals.measureColumnWidth(SynergyMailSearchActivity.this,choices,false);
				int index = 0;
				if (selectedTab == studentsTab) {
					if (AppGlobals.getMailRecipients().staffType.equalsIgnoreCase("SchoolStaffAndDistrictStudents")) {
					  	for (Organization org : districtOrganizations) {
					  		actionMenu.addItem(new PopupItem(index, org.name));
					  		index++;
					  	}
					}
					else {
					  	for (Organization org : organizations) {
					  		actionMenu.addItem(new PopupItem(index, org.name));
					  		index++;
					  	}
					}
				}
				else {
					for (Organization org : organizations) {
						actionMenu.addItem(new PopupItem(index, org.name));
						index++;
					}
				}
				actionMenu.setActionMenuListener(new PopupList.ActionMenuListener() {
					@Override
					public void onItemSelected(PopupList sender, int position, int indentation) {					
						PopupItem popupItem = sender.getItem(position);
						if (selectedTab == studentsTab) {
							if (AppGlobals.getMailRecipients().staffType.equalsIgnoreCase("SchoolStaffAndDistrictStudents")) {
					          	selectedOrganization = (Organization)districtOrganizations.get(position);
					          	selectedOrgLabel.setText(popupItem.getTitle());
								pageOffset    = 0;
								pageSize      = 50;
								allStudentsLoaded = false;
								students = new ArrayList<Student>();
								loadStudents(searchEdit.getText().toString(), pageOffset, pageSize);
							}
							else {
								selectedOrganization = (Organization)organizations.get(position);
								selectedOrgLabel.setText(popupItem.getTitle());
								pageOffset          = 0;
								pageSize            = 50;
								allStudentsLoaded   = false;
								students            = new ArrayList<Student>();
								loadStudents(searchEdit.getText().toString(), pageOffset, pageSize);
							}
						}
						else {
							selectedOrganization = (Organization)organizations.get(position);
							selectedOrgLabel.setText(popupItem.getTitle());
							// On the Teachers tab, the sections are refiltered by the new school
							// name and the first one is chosen; here the adapter's last argument
							// is the organization guid rather than the teacher guid.
							if (selectedTab == teachersTab) {
								teacherSections = new ArrayList<TeacherInfo>();
								for (TeacherInfo t : sections) { 
									if (t.organizationName.equalsIgnoreCase(selectedOrganization.name)) {
										teacherSections.add(t);
									}
								}
		        				selectedStaff = (TeacherInfo)teacherSections.get(0);
								recipientAdapter = new RecipientAdapter(SynergyMailSearchActivity.this, selectedStaff, null, null, null, null, null, selectedOrganization.guid);
		        				resultList.setAdapter(recipientAdapter);
		        				registerForContextMenu(resultList);
							}
							else if (selectedTab == staffTab) {
								loadStaff();
							}
							else if (selectedTab == groupsTab) {
								loadGroups();
							}
						}
					}
				});
				actionMenu.show(v);
			}

		});
		
		selectedStaffLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Lists the current organization's sections by teacherName; choosing one makes it
				// current and rebuilds the adapter with its guid.
				PopupList actionMenu = new PopupList(v.getContext());
				List<String> choices = new ArrayList<String>(); 
				if (teacherSections != null) {
					for (TeacherInfo t : teacherSections) {
						choices.add(t.teacherName);
					}				
					AppGlobals.measureColumnWidth(SynergyMailSearchActivity.this,choices,false);
					int index = 0;
					for (TeacherInfo t : teacherSections) {	
						actionMenu.addItem(new PopupItem(index, t.teacherName));
						index++;
					}
					actionMenu.setActionMenuListener(new PopupList.ActionMenuListener() {
					@Override
					public void onItemSelected(PopupList sender, int position, int indentation) {					
						PopupItem popupItem = sender.getItem(position);
		        		selectedStaff = (TeacherInfo)teacherSections.get(position);
						selectedStaffLabel.setText(popupItem.getTitle());
						selectedStaff = (TeacherInfo)teacherSections.get(position);
	        			recipientAdapter = new RecipientAdapter(SynergyMailSearchActivity.this, selectedStaff, null, null, null, null, null, selectedStaff.guid);
	        	        resultList.setAdapter(recipientAdapter);
	        	        registerForContextMenu(resultList);
					}
				});
				actionMenu.show(v);
				}
			}
		});

		// Only the Teachers and Groups tabs have a bulk add. Each addRecipient call skips ids
		// already in the target list and redraws the grid, so a second tap adds nothing new.
		addAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selectedTab == teachersTab) {
					// Every section of the current teacher is added, with the teacher's guid
					// passed as orgGU.
					for (TeacherSection section : selectedStaff.sections) {
						addRecipient(section,null,null,null,null,null,selectedStaff.guid);
					}
				}
				else if (selectedTab == groupsTab) {
					for (StudentGroup group : groupInfo.groups) {
						// Groups with an empty groupId are skipped.
						if (group.groupId.length() > 0)
							addRecipient(null,null,group,null,null,null,"");
					}
				}
			}
		});
		// Draws the recipients already on the pending mail without scrolling.
		refreshRecipientGrid(false);
		searchPanel.setVisibility(View.INVISIBLE);
		// On a first create no reply has been handled yet, so selectedStaff is unset and the info
		// label starts empty.
		if (selectedStaff != null) {
			selectedInfoLabel.setText(selectedStaff.teacherName +  " (" + selectedStaff.periodNumber + "-" + selectedStaff.roomNumber + ")");
		}
		else {
			selectedInfoLabel.setText("");
		}
	}
	
	/**
	 * Picks the first enabled category in the order teachers, counselors, groups, staff, contacts
	 * and loads it; students are never chosen here. Setting that category's index and selectedTab
	 * to 0 lets the handler and listeners treat it as current before the selector menu exists.
	 */
	private void selectInitialTab() {
		if (AppGlobals.getMailRecipients().teachersEnabled) {
			selectorLabel.setText(teachersLabel);
			teachersTab = 0;
			selectedTab = 0;
			addAllButton.setVisibility(View.VISIBLE);
   		    loadTeachers();
		}
		else if (AppGlobals.getMailRecipients().counselorsEnabled) {
			selectorLabel.setText(counselorsLabel);
			counselorsTab = 0;
			selectedTab = 0;
			addAllButton.setVisibility(View.INVISIBLE);
    		loadCounselors();
		}
		else if (AppGlobals.getMailRecipients().groupsEnabled) {
			selectorLabel.setText(groupsLabel);
			groupsTab = 0;
			selectedTab = 0;
			addAllButton.setVisibility(View.VISIBLE);
    		loadGroups();
		}
		else if (AppGlobals.getMailRecipients().staffEnabled) {
			selectorLabel.setText(staffLabel);
			staffTab = 0;
			selectedTab = 0;
			addAllButton.setVisibility(View.INVISIBLE);
    		loadStaff();
		}
		else if (AppGlobals.getMailRecipients().contactsEnabled) {
			selectorLabel.setText(contactsLabel);
			contactsTab = 0;
			selectedTab = 0;
			addAllButton.setVisibility(View.INVISIBLE);
    		loadContacts();
		}
	}
	
	/**
	 * Redraws the chips for the list chosen by recipientType. After an add, the scroll to the
	 * bottom is posted with a 100 ms delay instead of run at once, so the newly added last chip
	 * comes into view after the grid has been rebuilt.
	 */
	void refreshRecipientGrid(final boolean recipientAdded) {
		if (recipientType == 1) {
			populateGrid(recipientGrid,recipientSelection.toRecipients,1);
		}
		else if (recipientType == 2) {
			populateGrid(recipientGrid,recipientSelection.ccRecipients,2);
		}
		else if (recipientType == 3) {
			populateGrid(recipientGrid,recipientSelection.bccRecipients,3);
		}
		if (recipientAdded) {
			recipientScroll.postDelayed(new Runnable() { 
				public void run() { 
					recipientScroll.fullScroll(ScrollView.FOCUS_DOWN); 
				}
			}, 100L);
		}
	}

	/**
	 * An empty title falls back to a fixed application name; the single Ok button only cancels the
	 * dialog.
	 */
	void showAlert(String title, String message)
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	if (title.length() == 0) {
    		builder.setTitle("StudentVUE");
    	}
    	else {
    		builder.setTitle(title);
    	}
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The worker thread builds the request body, writes teacherClassResponse and then posts
	 * MSG_TEACHERS_CLASSES; the dialog stays up until the handler dismisses it.
	 */
	void loadTeachers() {
		final String url = serverUrl;
		final String token = sessionToken;
   	   	extras = getIntent().getExtras();
		// ProgressDialog.show opens an indeterminate, non-cancelable dialog titled with the
		// loading text.
		teacherProgress = ProgressDialog.show(this, loadingMessage,"", true, false);
		teacherProgress.show();
		new Thread(new Runnable() {
			public void run() {		
				// With ChildId 7 the body is <Parms><ChildIntID>7</ChildIntID></Parms>;
				// Bundle.getInt gives 0 when the key is absent.
				String parms = "<Parms>" +
                  				 "<ChildIntID>" + extras.getInt("ChildId") + "</ChildIntID>" +
                  			   "</Parms>";
				
				teacherClassResponse = connection.callNamedMethod(url,token,parms,"SynergyMailGetTeacherAndClassList");
				messageHandler.sendEmptyMessage(MSG_TEACHERS_CLASSES);
			}
		}).start();	
	}

	/**
	 * Requests the contact list with PrivateOnly set to false and reports through MSG_CONTACTS.
	 */
	void loadContacts() {
		final String url = serverUrl;
		final String token = sessionToken;
   	   	extras = getIntent().getExtras();
		contactProgress = ProgressDialog.show(this, loadingMessage,"", true, false);
		contactProgress.show();
		new Thread(new Runnable() {
			public void run() {		
				String parms = "<Parms>" +
                  				"<ChildIntID>" + extras.getInt("ChildId") + "</ChildIntID>" +
                  				"<PrivateOnly>false</PrivateOnly>" +
                  			  "</Parms>";
				
				contactResponse = connection.callNamedMethod(url,token,parms,"SynergyMailGetContactsList");
				messageHandler.sendEmptyMessage(MSG_CONTACTS);
			}
		}).start();	
	}
	
	/**
	 * Uses the same remote method as loadGroups; it differs only in the ListStudentCounselorInfo
	 * flag element, the response field it fills and the message code it posts.
	 */
	void loadCounselors() {
		final String url = serverUrl;
		final String token = sessionToken;
   	   	extras = getIntent().getExtras();
		counselorProgress = ProgressDialog.show(this, loadingMessage,"", true, false);
		counselorProgress.show();
		new Thread(new Runnable() {
			public void run() {		
				String parms = "<Parms>" +
                  				"<ChildIntID>" + extras.getInt("ChildId") + "</ChildIntID>" +
                  				"<ListStudentCounselorInfo>true</ListStudentCounselorInfo>" +
                  			   "</Parms>";
				
				counselorResponse = connection.callNamedMethod(url,token,parms,"SynergyMailRecipientSearch");
				messageHandler.sendEmptyMessage(MSG_COUNSELORS);
			}
		}).start();	
	}

	void loadGroups() {
		final String url = serverUrl;
		final String token = sessionToken;
   	   	extras = getIntent().getExtras();
		groupProgress = ProgressDialog.show(this, loadingMessage,"", true, false);
		groupProgress.show();		
		new Thread(new Runnable() {
			public void run() {		
				String parms = "<Parms>" +
            				    "<ChildIntID>" + extras.getInt("ChildId") + "</ChildIntID>" +
            				    "<ListGroups>true</ListGroups>" +
                  			   "</Parms>";
				
				groupResponse = connection.callNamedMethod(url,token,parms,"SynergyMailRecipientSearch");
				messageHandler.sendEmptyMessage(MSG_GROUPS);
			}
		}).start();	
	}

	/**
	 * Called from onCreate; its reply fills districtOrganizations and triggers selectInitialTab.
	 */
	void loadOrganizations() {
		final String url = serverUrl;
		final String token = sessionToken;
   	   	extras = getIntent().getExtras();
		orgProgress = ProgressDialog.show(this, loadingMessage,"", true, false);
		orgProgress.show();		
		new Thread(new Runnable() {
			public void run() {		
				String parms = "<Parms>" +
            				    "<ChildIntID>" + extras.getInt("ChildId") + "</ChildIntID>" +
                  			   "</Parms>";
				orgListResponse = connection.callNamedMethod(url,token,parms,"SynergyMailGetOrgList");
				messageHandler.sendEmptyMessage(MSG_ORGANIZATIONS);
			}
		}).start();			
	}
	
	/**
	 * Makes sure an organization with a guid is selected before asking for its staff. An empty
	 * guid is filled from the district entry with the same name; with no selection, the district
	 * entry named like the saved school is chosen.
	 */
	void loadStaff() {
		if (selectedOrganization != null){
			if (selectedOrganization.guid.length() == 0) {
				for (Organization org : districtOrganizations) {
					if (org.name.equalsIgnoreCase(selectedOrganization.name)) {
						selectedOrganization.guid = org.guid;
						break;
					}
				}
			}
		}
		else {
			if (selectedOrganization == null) {
				for (Organization org : districtOrganizations) {
					if (org.name.equalsIgnoreCase(AppGlobals.getReportSettings().getSavedSchool())) {
                		selectedOrganization = org;
                		selectedOrgLabel.setText(selectedOrganization.name);
                		break;
                	}
                }
			}
		}
		
		// Without any match, nothing is requested and no dialog is shown.
		if (selectedOrganization == null) {
			return;
		}
		FolderListResult recipientSettings = AppGlobals.getMailRecipients();
		// For these three staff types, the school popup is narrowed to the selected school alone;
		// if its name has no district match, the list becomes empty.
		if (recipientSettings.staffType.equalsIgnoreCase("SchoolStaff") || recipientSettings.staffType.equalsIgnoreCase("SchoolStaffAndSchoolStudents") || 
			recipientSettings.staffType.equalsIgnoreCase("SchoolStaffAndDistrictStudents")) {
        	organizations = new ArrayList<Organization>();
        	for (Organization org : districtOrganizations) {
        		if (org.name.equalsIgnoreCase(selectedOrganization.name)) {
        			organizations.add(org);
        			break;
        		}
        	}
		}
		
		final String url = serverUrl;
		final String token = sessionToken;
   	   	extras = getIntent().getExtras();
		staffProgress = ProgressDialog.show(this, loadingMessage,"", true, false);
		staffProgress.show();		
		new Thread(new Runnable() {
			public void run() {		
				// selectedOrganization is read when the thread runs, so the guid sent is the
				// field's value at that moment.
				String parms = "<Parms>" +
            				    "<ChildIntID>" + extras.getInt("ChildId") + "</ChildIntID>" +
            				    "<OrganizationGU>" + selectedOrganization.guid + "</OrganizationGU>" +
                  			   "</Parms>";
				Logger.log(parms);
				staffResponse = connection.callNamedMethod(url,token,parms,"SynergyMailGetStaffList");
				messageHandler.sendEmptyMessage(MSG_STAFF);
			}
		}).start();			
	}

	/**
	 * Advances by the size of the page just requested, so offsets go 0, 50, 100; it does nothing
	 * once a short page has set allStudentsLoaded.
	 */
	public void loadNextPage() {
		if (allStudentsLoaded == false) {
			pageOffset += pageSize;
			pageSize = 50;
			loadStudents(searchEdit.getText().toString(), pageOffset, pageSize);
		}
	}
	
    /**
     * Returns without a request or dialog when no organization is selected, leaving the current
     * list as it was.
     */
    void loadStudents(String searchTerm, int skip, int take) {
    	if (selectedOrganization == null) {
    		return;
    	}
    	// Same guid fill as in loadStaff: an empty guid is copied from the district entry whose
    	// name matches.
    	if (selectedOrganization.guid.length() == 0) {
			for (Organization org : districtOrganizations) {
    			if (org.name.equalsIgnoreCase(selectedOrganization.name)) {
    				selectedOrganization.guid = org.guid;
    				break;
    			}
    		}
    	}
    	final String url = serverUrl;
		final String token = sessionToken;
   	   	extras = getIntent().getExtras();
   	    final String nameToken;
		// An empty search term leaves out the name filter entirely.
		if (searchTerm.length() > 0) {
			// escape the search text so it cannot alter the request XML
			nameToken = "<NameContains>" + TextUtils.htmlEncode(searchTerm) + "</NameContains>";
		}
		else {
			nameToken = "";
		}
		
 	    final String offsetToken;
		// Paging elements are included whenever either count is positive. Every caller passes take
		// 50, so a first page sends SkipRecords 0 and ReadOrTakeRecords 50, and the second sends
		// SkipRecords 50.
		if (skip > 0 || take > 0) {
			offsetToken = "<SkipRecords>" + skip + "</SkipRecords>" +
						  "<ReadOrTakeRecords>" + take + "</ReadOrTakeRecords>";
		}
		else {
			offsetToken = "";
		}	
		
		studentProgress = ProgressDialog.show(this, loadingMessage,"", true, false);
		studentProgress.show();		
		new Thread(new Runnable() {
			public void run() {		
				// A search for Ann on page two sends ChildIntID, OrganizationGU, NameContains Ann,
				// SkipRecords 50 and ReadOrTakeRecords 50, in that order.
				String parms = "<Parms>" +
            				    "<ChildIntID>" + extras.getInt("ChildId") + "</ChildIntID>" +
            				    "<OrganizationGU>" + selectedOrganization.guid + "</OrganizationGU>" +
            				    nameToken +
            				    offsetToken +
                  			   "</Parms>";
				Logger.log(parms);
				studentResponse = connection.callNamedMethod(url,token,parms,"SynergyMailGetStudentList");
				messageHandler.sendEmptyMessage(MSG_STUDENTS);
			}
		}).start();			
	}

    /**
     * Builds one EmailRecipient from the first non-null argument, checked in the order section,
     * group, counselor, staff, student, contact group. It appends the recipient to the list chosen
     * by recipientType unless an entry there has the same recipientId ignoring case, so T12 and
     * t12 count as one. The grid is redrawn and scrolled in every case.
     */
    public void addRecipient(TeacherSection sec, Counselor counselor, StudentGroup group, Staff staff, Student student, ContactGroup contactGroup, String orgGU) {
    	EmailRecipient recipient = new EmailRecipient();
		if (sec != null) {
			recipient.recipientId = sec.sectionId;
			recipient.staffGu = sec.sectionGuid;
			// A section titled Algebra in period 2, room 14 is shown as Algebra - 2 Rm:14.
			recipient.displayName = sec.courseTitle + " - " + sec.period + " Rm:" + sec.room;
			recipient.groupName = "Teachers";
			// orgGU is used only for sections; every other kind takes its organization guid from
			// the entity itself.
			recipient.orgYearGu = orgGU;
		}
		else if (group != null) {
			recipient.recipientId = group.groupId;
			recipient.staffGu = group.groupGuid;
			recipient.displayName = group.groupName + " " + group.groupDescription;
			recipient.groupName = "StudentGroups";
			recipient.orgYearGu = group.organizationGu;
		}
        else if (counselor != null) {
			recipient.recipientId = counselor.counselorId;
			recipient.staffGu = counselor.counselorGuid;
			// Counselors get a fixed label instead of a personal name.
			recipient.displayName = "Counselor";
			recipient.groupName = "Counselors";
			recipient.orgYearGu = counselor.organizationGu;
    	}
        else if (staff != null) {
			recipient.recipientId = staff.staffId;
			recipient.staffGu = staff.staffGuid;
			recipient.displayName = staff.staffName;
			recipient.groupName = "Staff";
			recipient.orgYearGu = staff.organizationGu;
    	}
        else if (student != null) {
			recipient.recipientId = student.studentId;
			recipient.staffGu = student.studentGuid;
			recipient.displayName = student.studentName;
			recipient.groupName = "Students";
			recipient.orgYearGu = student.organizationGu;
    	}
        else if (contactGroup != null) {
			recipient.recipientId = contactGroup.contactId;
			recipient.staffGu = contactGroup.contactGuid;
			recipient.displayName = contactGroup.contactName;
			recipient.orgYearGu = contactGroup.organizationGu;
			recipient.groupName = "ContactGroups";
		}

        if (recipientType == 1) {
        	if (recipientSelection.toRecipients.size() != 0) {
        		boolean bAdd = true;
        		for (EmailRecipient rec : recipientSelection.toRecipients) {
        			if (rec.recipientId.equalsIgnoreCase(recipient.recipientId)) {
        				bAdd = false;
        				break;
        			}
        		}
        		if (bAdd) {
        			recipientSelection.toRecipients.add(recipient);
        		}
        	}
        	else {
        		recipientSelection.toRecipients.add(recipient);
        	}
        }
        if (recipientType == 2) {
        	if (recipientSelection.ccRecipients.size() != 0) {
        		boolean bAdd = true;
        		for (EmailRecipient rec : recipientSelection.ccRecipients) {
        			if (rec.recipientId.equalsIgnoreCase(recipient.recipientId)) {
        				bAdd = false;
        				break;
        			}
        		}
        		if (bAdd) {
            		recipientSelection.ccRecipients.add(recipient);
            	}
        	}
        	else {
        		recipientSelection.ccRecipients.add(recipient);
        	}
        }
        if (recipientType == 3) {
        	if (recipientSelection.bccRecipients.size() != 0) {
        		boolean bAdd = true;
        		for (EmailRecipient rec : recipientSelection.bccRecipients) {
        			if (rec.recipientId.equalsIgnoreCase(recipient.recipientId)) {
        				bAdd = false;
        				break;
        			}
        		}
        		if (bAdd) {
            		recipientSelection.bccRecipients.add(recipient);
            	}
        	}
        	else {
        		recipientSelection.bccRecipients.add(recipient);
        	}
        }
    	refreshRecipientGrid(true);
    }

	/**
	 * Rebuilds the chip column from scratch, with one RecipientChipView per recipient in a single
	 * column; each chip is given its index and list type, the same values removeRecipient takes.
	 */
	public void populateGrid(GridLayout grid, List recipients, int recipientType) { 
	    grid.removeAllViews();
    	final int total = recipients.size();
    	grid.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
    	grid.setColumnCount(1);
    	grid.setRowCount(total);
    	int row = 0;
    	for (int index = 0; index < total; index++) {
    		EmailRecipient recipient = (EmailRecipient) recipients.get(index);
    		RecipientChipView deleteIcon = new RecipientChipView(this, recipient, null, false, index,recipientType,null,this,null);
    		grid.addView(deleteIcon, index);
    		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
    		// Each chip is fixed at 90 by 800 pixels, centered in its cell.
    		params.height = 90;
    		params.width = 800;
    		params.rightMargin = 8;
    		params.topMargin = 1;
    		params.setGravity(Gravity.CENTER);
    		params.columnSpec = GridLayout.spec(0);
    		params.rowSpec = GridLayout.spec(row); 
    		deleteIcon.setLayoutParams(params);
    		row++;
    	}
        // The scroll area grows with the chip count: 0 or 1 chips give 130, 2 give 250, and 3 or
        // more stay at 370 and scroll.
        if (total == 2) {
			recipientScroll.getLayoutParams().height = 250;
			recipientScroll.requestLayout();
		}
		else if (total > 2){
			recipientScroll.getLayoutParams().height = 370;
			recipientScroll.requestLayout();
		}
		else{
			recipientScroll.getLayoutParams().height = 130;
			recipientScroll.requestLayout();
		}
	}
    
	/**
	 * Removes the entry at index from the list named by recipientType, matching the index and type
	 * each chip received in populateGrid. It then redraws without scrolling, so later chips get
	 * indices one lower.
	 */
	public void removeRecipient(int index, int recipientType) { 
		if (recipientType == 1) {
            if (recipientSelection.toRecipients.size() > 0) {
            	if (recipientSelection.toRecipients.size() >= index) { 
            		recipientSelection.toRecipients.remove(index);
            	}
            }
		}
		else if (recipientType == 2) {
            if (recipientSelection.ccRecipients.size() > 0) {
            	if (recipientSelection.ccRecipients.size() >= index) { 
            		recipientSelection.ccRecipients.remove(index);
            	}
            }
		}
		else if (recipientType == 3) {
            if (recipientSelection.bccRecipients.size() > 0) {
            	if (recipientSelection.bccRecipients.size() >= index) { 
            		recipientSelection.bccRecipients.remove(index);
            	}
            }
		}
    	refreshRecipientGrid(false);
    }


	@Override
	protected void onDestroy() {
		// Closes every progress dialog through AppGlobals.dismissSafely before the activity goes
		// away, including those never opened, which are still null.
		AppGlobals.dismissSafely(orgProgress);
		AppGlobals.dismissSafely(teacherProgress);
		AppGlobals.dismissSafely(counselorProgress);
		AppGlobals.dismissSafely(groupProgress);
		AppGlobals.dismissSafely(staffProgress);
		AppGlobals.dismissSafely(studentProgress);
		AppGlobals.dismissSafely(contactProgress);
		super.onDestroy();
	}
}
