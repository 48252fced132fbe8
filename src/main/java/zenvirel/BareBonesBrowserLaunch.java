/*
 * Opens a URL in the default browser through the desktop browse action where the platform supports
 * it, otherwise by starting the system's URL opener for Windows, macOS or other systems; any
 * failure is only printed.
 */
package zenvirel;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a web page in the user's browser.
 */
public class BareBonesBrowserLaunch {

	public static void openURL(String url) {
		System.out.println("Opening browser: " + url);
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				String os = System.getProperty("os.name").toLowerCase();
				if (OSDetector.isWindows())
					Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
				else if (os.startsWith("mac"))
					Runtime.getRuntime().exec(new String[] { "open", url });
				else
					Runtime.getRuntime().exec(new String[] { "xdg-open", url });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
