package app.data;

/**
 * Plain holder. Every field stays null until set, and only grade can be read back through a
 * getter.
 */
public class CourseRecord {
	
	private String name;
	private String code;
	private String grade;
	private String comment;

	
	/**
	 * @return the grade
	 */
	public String getGrade() {
		return grade;
	}

	
	/**
	 * @param grade the grade to set
	 */
	public void setGrade(String grade) {
		this.grade = grade;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setName(String name) {
		this.name=name;
	}
	
	public void setCode(String code) {
		this.code=code;
	}
}
