package zenvirel;

import java.security.MessageDigest;

/**
 * Licence key for one customer name, made from the name and the vendor's secret licence string.
 */
public class Licence {
	String customer_name;

	public Licence(String customer_name) {
		this.customer_name = customer_name;
	}

	//key in the form XXXX-XXXX-XXXX-XXXX
	public String create_key(String licence_string) {
		StringBuffer key = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest((customer_name + ":" + licence_string).getBytes("UTF-8"));
			for (int i = 0; i < 8; i++) {
				if (i > 0 && i % 2 == 0)
					key.append("-");
				key.append(String.format("%02X", digest[i]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key.toString();
	}
}
