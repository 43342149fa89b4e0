package appstore;

/**
 * Stand-in for the app store's billing service, which cannot be had here. Every purchase is
 * answered as not paid; only a test's own call to setPaid(true) makes it answer paid.
 */
public final class AppStore {

	private static boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Asks the store to buy the product; true when it is paid. */
	public static boolean buy(String product) {
		return paid;
	}
}
