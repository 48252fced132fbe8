package zenvirel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings file (~/gmittooksettings.xml). While it does not exist yet the defaults shipped
 * with the program are read, and write_file creates it.
 */
public class Properties_file {
	Properties props = new Properties();

	public Properties_file() {
		update_prop();
	}

	//reload the settings from the file, or the defaults when there is no file yet
	public void update_prop() {
		props = new Properties();
		InputStream in = null;
		try {
			try {
				in = new FileInputStream(Show_mail.macfilepath);
			} catch (IOException e) {
				in = Properties_file.class.getResourceAsStream("/zenvirel/gmittooksettings.xml");
			}
			props.loadFromXML(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String get_prop(String key) {
		return props.getProperty(key);
	}

	public void set_prop(String key, String value) {
		props.setProperty(key, value);
	}

	public void write_file() {
		try {
			FileOutputStream out = new FileOutputStream(Show_mail.macfilepath);
			props.storeToXML(out, "Zenvirel settings");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
