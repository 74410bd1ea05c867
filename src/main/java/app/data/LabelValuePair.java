/*
 * Immutable holder of a title, a subtitle and a boxed order, all set once in the constructor.
 */
package app.data;

public class LabelValuePair
{
	private String title;
	private String subtitle;
	private Integer order;
	
	public LabelValuePair(String title, String subtitle, Integer order) {

		super();
		
		this.title = title;
		this.subtitle = subtitle;
		this.order = order;
	}

	public String getTitle()
	{
		return this.title;
	}
	
	public Integer getOrder()
	{
		return this.order;
	}
	
	public String getSubtitle()
	{
		return this.subtitle;
	}
	
}
