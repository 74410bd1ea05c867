/*
 * Public-field holder for one schedule entry's text values and two raw lists.
 */
package app.data;

import java.util.List;

public class ScheduleData
{
	public String description;
	public String name;
	public String period;
	public String room;
	public String teacher;
	public List entries;
	public List extras;
}
