/*
 * Mutable holder for six strings, each written by its own setter; the fields are package-private,
 * so classes in app.data can read them directly.
 */
package app.data;

public class TextFields 
{
	String valueA;
	String valueB;
	String valueC;
	String valueD;
	String valueE;
	String valueF;
	
	public void setValueF(String valueF) {
		this.valueF = valueF;
	}
	public void setValueC(String valueC) {
		this.valueC = valueC;
	}
	public void setValueD(String valueD) {
		this.valueD = valueD;
	}
	public void setValueA(String valueA) {
		this.valueA = valueA;
	}
	public void setValueB(String valueB) {
		this.valueB = valueB;
	}
	public void setValueE(String valueE) {
		this.valueE = valueE;
	}
}
