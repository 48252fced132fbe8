package zenvirel;

public class ValidateInputs {

	//true if the text is a whole number from min to max (both included)
	public static boolean check_integer_between(String text, int min, int max) {
		try {
			int value = Integer.parseInt(text);
			return value >= min && value <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean check_length_less_than(String text, int length) {
		return text.length() < length;
	}
}
