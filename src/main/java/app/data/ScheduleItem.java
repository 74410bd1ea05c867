package app.data;

import java.util.List;

/**
 * Fields default to "" so getters return non-null until a setter passes null. items has no
 * initializer and stays null. Apart from subject, fields are package-private, so classes in
 * app.data can set note, endTime and items directly.
 */
public class ScheduleItem {
	
		String id="";
		String title="";
		String room="";
		String teacher="";
		String startTime="";
		String note="";
		String endTime="";
		private String subject="";
		String color="";
		List items;
		
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @return the subject
		 */
		public String getSubject() {
			return subject;
		}

		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * @return the room
		 */
		public String getRoom() {
			return room;
		}

		/**
		 * @return the color
		 */
		public String getColor() {
			return color;
		}

		/**
		 * @return the teacher
		 */
		public String getTeacher() {
			return teacher;
		}

		/**
		 * @return the startTime
		 */
		public String getStartTime() {
			return startTime;
		}
		
		/**
		 * @return the endTime
		 */
		public String getEndTime() {
			return endTime;
		}

		

		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * @param subject the subject to set
		 */
		public void setSubject(String subject) {
			this.subject = subject;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * @param room the room to set
		 */
		public void setRoom(String room) {
			this.room = room;
		}

		/**
		 * @param color the color to set
		 */
		public void setColor(String color) {
			this.color = color;
		}

		/**
		 * @param teacher the teacher to set
		 */
		public void setTeacher(String teacher) {
			this.teacher = teacher;
		}

		/**
		 * @param startTime the startTime to set
		 */
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		
}
