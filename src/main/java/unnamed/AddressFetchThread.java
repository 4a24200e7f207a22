/*
 * Runs the owner's address lookup off the calling thread and passes the resulting byte code to the
 * owner's socket client. Any exception is printed and reported as code 5.
 */
package unnamed;

class AddressFetchThread extends Thread
{
	final AddressResolver owner;
	final String url;
	final String apiKey;

	AddressFetchThread(AddressResolver o, String url, String apiKey)
	{
		this.owner = o;
		this.url = url;
		this.apiKey = apiKey;
	}

	public void run()
	{
		try
		{
			byte result = this.owner.resolveAddress(this.url, this.apiKey);
			if (this.owner.service != null)
				this.owner.service.onAddressResolved(Integer.valueOf(result).byteValue());
			return;
		} catch (Exception e) {
			e.printStackTrace(System.err);

			AddressResolver addressResolver = this.owner;
			addressResolver.service.onAddressResolved(Integer.valueOf(5).byteValue());
		}
	}
}
