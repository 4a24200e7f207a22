/*
 * A timer task that, each time it fires, sends the target session an OutboundMessage of type 63
 * with the owner client's session id and an empty payload.
 */
package unnamed;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask
{
    final ClientSession owner;
    ClientSession target;

    HeartbeatTask(ClientSession x0, ClientSession x1)
    {
        this.owner = x0;
        this.target = x1;
    }

    public void run()
    {
    	OutboundMessage message = new OutboundMessage((byte) 63, this.owner.client.sessionId, 
    	0, (byte)0, (byte)0, (byte)0, "".getBytes().length, "".getBytes());
        this.target.send(message);
    }
}
