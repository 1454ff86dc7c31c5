/* Stand-in for the payment provider behind the renewal screen (PayListActivity), billing: every
 * payment answers unpaid. Only a test's own call to answerPaid changes that. */
package standin.billing;

public class PayClient {

	private static boolean paid = false;

	/** For tests only: what later payments answer. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	/** Pays for the item; true only when paid. */
	public static boolean pay(String item) {
		return paid;
	}
}
