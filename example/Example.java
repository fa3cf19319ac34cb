import com.renrevan.fogbugzapi.FogbugzApiHandler;

/**
 * Arguments: email, password and title. Logs in, creates a case in project Inbox with that title,
 * prints its number and logs off.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		FogbugzApiHandler handler = new FogbugzApiHandler();
		String token = handler.login(args[0], args[1]);
		System.out.println(handler.getCaseNum(
				handler.createCase("Inbox", null, null, null, args[2], null, null, token)));
		handler.logOff(token);
	}
}
