/**
 * A plain stand-in for the phone's billing service, not the real one: every request is answered
 * unpaid. Only a test's own call sets {@link #paid}; no key, setting, start or date does.
 */
public class Billing {
	/** The answer to every request. */
	public static boolean paid;

	/** Asks the service to charge for a purchase; true when it is paid. */
	public static boolean pay() {
		return paid;
	}
}
