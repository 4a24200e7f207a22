// Stand-in for the realtime lobby/room client SDK (not available here): a callback argument the app never reads.
package unnamed;

public class GameNotification {
}
