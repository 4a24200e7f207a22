/*
 * A timer task that sends the target an OutboundMessage of type 63 carrying the owner client's
 * session id and an empty payload.
 */
package unnamed;

import java.util.TimerTask;

class PingTask extends TimerTask {
	final PingOwner owner;
	PingOwner target;

	PingTask(PingOwner x0, PingOwner x1)
	{
		this.owner = x0;
		this.target = x1;
	}

	public void run()
	{
		OutboundMessage msg = new OutboundMessage((byte)63, this.owner.client.sessionId, 0, (byte)0, (byte)0, (byte)0, "".getBytes().length, "".getBytes());
		this.target.send(msg);
	}
}
