package app.data;

/**
 * Package-private bean for one calendar event. Most strings default to "" so their getters return
 * non-null. name, description, dayType and link have no initializer and stay null until set.
 */
class EventDetail {
	private String title="";
	private String name;
	private String description;
	private String date ="";
	private String dayType;
	private String dgu="";
	private String subject="";
	private String icon="";
	private String link;
	/**
	 * time and startTime are separate fields with their own setters. Setting one leaves the other
	 * unchanged.
	 */
	private String time ="";
	private String module="";
	private String url="";
	private String viewType="";
	private String startTime ="";
	private String agu="";
	private String addLinkData="";
	
	
	
	/**
	 * Package-private constructor, so instances can only be created inside app.data.
	 */
	EventDetail(){
	
	}



	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}



	/**
	 * @param module the module to set
	 */
	public void setModule(String module) {
		this.module = module;
	}



	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}



	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	

	/**
	 * @return the dgu
	 */
	public String getDgu() {
		return dgu;
	}



	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}



	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}



	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	

	/**
	 * @return the viewType
	 */
	public String getViewType() {
		return viewType;
	}



	/**
	 * @return the title
	 */
	public String getTitle() { 
		return title;
	}



	/**
	 * @return the dayType
	 */
	public String getDayType() {
		return dayType;
	}



	public String getAgu() {
		return agu;
	}
	
	/**
	 * @return the addLinkData
	 */
	public String getAddLinkData() {
		return addLinkData;
	}



	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}



	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}



	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}



	/**
	 * @return the module
	 */
	public String getModule() {
		return module;
	}



	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name=name;
	}


	/**
	 * @param dgu the dgu to set
	 */
	public void setDgu(String dgu) {
		// The value is stored as given. Passing null replaces the "" default, so getDgu can then
		// return null.
		this.dgu=dgu;
	}
	

	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject=subject;
	}



	/**
	 * @param agu the agu to set
	 */
	public void setAgu(String agu) {
		this.agu = agu;
	}



	/**
	 * @param link the link to set
	 */
	public void setLink(String link) {
		this.link=link;
	}



	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time=time;
	}



	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}



	/**
	 * @param viewType the viewType to set
	 */
	public void setViewType(String viewType) {
		this.viewType = viewType;
	}



	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}



	/**
	 * @param dayType the dayType to set
	 */
	public void setDayType(String dayType) {
		this.dayType = dayType;
	}



	/**
	 * @param addLinkData the addLinkData to set
	 */
	public void setAddLinkData(String addLinkData) {
		this.addLinkData = addLinkData;
	}



	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}



	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}


}
