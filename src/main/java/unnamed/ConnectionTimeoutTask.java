/*
 * A timer task that acts only when the connection's state is not 0. It then sets that state to 2,
 * passes reason 9 (owner state 4) or 5 (any other state) to SocketClient.access$200, and
 * disconnects the transport.
 */
package unnamed;

import java.util.TimerTask;

class ConnectionTimeoutTask extends TimerTask {
	final SocketClient owner;
	SocketClient connection;

	ConnectionTimeoutTask(SocketClient x0, SocketClient x1)
	{
		this.owner = x0;
		this.connection = x1;
	}

	public void run()
	{
		if (this.connection.state != 0)
		{
			byte reason;

			switch(this.owner.state)
			{
			case 4:
				reason = 9;
				break;
			default:
				reason = 5;
			}

			this.connection.state = 2;
			SocketClient.access$200(this.connection, reason);
			this.connection.transport.disconnect();
		}
	}
}
