package zenvirel;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Tests of the program as a user starts it: the stand-in server, the seed's accounts in the
 * settings, then Zenvirel.main.
 */
public abstract class Running_program {

	@BeforeClass
	public static void start() throws Exception {
		Ui.start_stand_in();
		Ui.settings();
		Zenvirel.main(null);
	}

	@AfterClass
	public static void stop() throws Exception {
		Ui.stop_stand_in();
	}
}
