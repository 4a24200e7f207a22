// Stand-in for the realtime lobby/room client SDK (not available here): connection callbacks.
package unnamed;

public interface ConnectionListener {
    void on42_connect(TypeHolder connectResult);

    void on44_disconnect(TypeHolder connectResult);

    void on56_connectUdp(byte result);
}
