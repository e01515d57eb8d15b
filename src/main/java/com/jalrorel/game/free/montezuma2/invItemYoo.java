package com.jalrorel.game.free.montezuma2;

/**
 * A purchase in the payment server's inventory, as yooProc queues it for the game.
 */
public class invItemYoo
{
	/** still to be marked consumed on the server */
	public boolean needConsum;
	public String sku;
	/** bought earlier (restored), not just now */
	public boolean isRestored;
	/** product number */
	public int nomer;
	public String payment_id;

	public invItemYoo(boolean needConsum, String sku, boolean isRestored, int nomer, String payment_id)
	{
		this.needConsum = needConsum;
		this.sku = sku;
		this.isRestored = isRestored;
		this.nomer = nomer;
		this.payment_id = payment_id;
	}
}
