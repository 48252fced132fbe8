package zenvirel;

/**
 * A trend place in the combo box of Show_Trends: shows its name and keeps its woeid.
 */
public class locationcombo {
	String name;
	int woeid;

	public locationcombo(String name, int woeid) {
		this.name = name;
		this.woeid = woeid;
	}

	public int getwoeid() {
		return woeid;
	}

	public String toString() {
		return name;
	}
}
