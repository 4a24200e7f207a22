/*
 * A loop thread that pulls packets from a SocketClient. It hands kind 1 packets to dispatchInbound
 * as InboundMessage and every other kind to dispatchChat as ChatPacket, and stops once exiting is
 * set.
 */
package unnamed;

public class MessageDispatchThread extends Thread
{
    boolean exiting = false;
    SocketClient dispatcher = null;

    MessageDispatchThread(SocketClient net)
    {
        super("MessageDispatchThread");
        this.dispatcher = net;
    }

    public void run()
    {
        while(!exiting)
        {
            Packet packet = dispatcher.pollPacket();

            if (packet == null)
            {
                // Polling again while holding packetLock means a packet queued between the first
                // poll and this point is not missed. When the queue is still empty, the thread
                // blocks until packetLock is notified.
                synchronized (this.dispatcher.packetLock)
                {
                    packet = dispatcher.pollPacket();
                    if (packet == null)
                    {
                    try {
						this.dispatcher.packetLock.wait();
					} catch (InterruptedException e) {
					}
                    }
                }
                // After a wait the packet is still null, so continue starts a new pass that
                // rechecks exiting and polls again.
                if (packet == null)
                {
                    continue;
                }
            }

            if (packet.getKind() == 1)
            {
                dispatcher.dispatchInbound((InboundMessage)packet);
            } else {
                dispatcher.dispatchChat((ChatPacket)packet);
            }
        }

        NetUtil.log("MessageDispatchThread exiting");
    }
}
