/*
 * Adapts the socket client's connection callbacks to the raid lobby manager: connect and
 * disconnect results go straight to the manager's handlers, while the UDP setup result is only
 * logged.
 */
package unnamed;

class ConnectListener implements ConnectionListener
{
    final RaidLobbyManager manager;

    ConnectListener(RaidLobbyManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void on44_disconnect(TypeHolder connectResult) {
        manager.onDisconnectDone(connectResult);
    }

    @Override
    public void on42_connect(TypeHolder connectResult) {
        manager.onConnectDone(connectResult);
    }

    @Override
    public void on56_connectUdp(byte result)
    {
        manager.log.debug("onInitUDPDone ", result);
    }
}
