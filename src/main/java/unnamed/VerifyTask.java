/*
 * Verifies one purchase id against the server on its own thread, allowing three rounds, then
 * records a success through the owner or reports the failure and updates the stored row. Each
 * round writes a fresh nonce under "s" and the id's RequestStats text under "dbg" into the shared
 * params before fetchMap. The finally block always releases the id in the owner, so a later
 * processPending can start a new task for it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

class VerifyTask implements Runnable {

  final PurchaseVerifier     owner;
  final String               key;
  final HashMap              params;

  VerifyTask(PurchaseVerifier owner2, String key2, HashMap params2) {
    owner = owner2;
    key = key2;
    params = params2;
  }

  @Override
  public void run() {
    PurchaseStatus response = null;
    String signedToken = null;
    int iterations = 0;
    long nonce = 0;
    try {
      RequestStats counter = PurchaseVerifier.getKeyLock(key);
      counter.incrementVerifyCount();
      // Rounds ending with response still null, from "retry", an invalid signed token or a busy
      // API, count toward the three; after three the result is GARVINEX_SERVER_DOWN.
      while ((response == null && iterations < 3)) {
        iterations += 1;
        counter.incrementRetryCount();
        // A new nonce each round, so the one passed to recordAttempt is the one sent in the
        // accepted round.
        nonce = SecureRandomSource.nextLong();
        String nBase = StringUtil.formatHex16(nonce);
        params.put("s", nBase);
        params.put("dbg", counter.toString());
        try {
          Map<String, String> rb = MapApi.getInstance().fetchMap(params);
          String token = rb.get("st");
          if ("retry".equals(token)) {
            PurchaseVerifier.log.debug("sIPV retry");
          } else if ("ok".equals(token)) {
            PurchaseVerifier.log.debug("sIPV ok ", key);
            signedToken = rb.get("ut");
            if (SignedPayload.isValid(signedToken)) {
              response = PurchaseStatus.VERIFIED_OK;
            } else {
              // invalid token, retry
              PurchaseVerifier.log.errorSilent("sIPV ul ", params);
            }
          } else if ("fail".equals(token)) {
            PurchaseVerifier.log.debug("sIPV fail ", key);
            response = PurchaseStatus.GARVINEX_VALIDATION_FAILED;
          } else if ("error".equals(token)) {
            PurchaseVerifier.log.errorSilent("sIPV error ", params);
            response = PurchaseStatus.GARVINEX_VERIFY_DATA_BAD;
          } else {
            PurchaseVerifier.log.errorSilent("sIPV wtf ", rb, " ", params);
            response = PurchaseStatus.UNKNOWN_ERROR;
          }
        } catch (ServiceException e) {
          switch (e.cause) {
          case CLIENT_NOT_CONNECTED:
            PurchaseVerifier.log.debug("sIPV nc ", e);
            response = PurchaseStatus.NO_CONNECTION;
            break;
          case CLIENT_TOO_MANY_RETRIES:
          case SERVER_MAINTENANCE:
            PurchaseVerifier.log.debug("sIPV SD ", e);
            response = PurchaseStatus.GARVINEX_SERVER_DOWN;
            break;
          case CLIENT_API_BUSY:
            PurchaseVerifier.log.debug("sIPV busy");
            // Busy waits 5000 ms and leaves response null so another round runs if any remain; an
            // interrupt only ends the wait early.
            try {
              Thread.sleep(5000);
            } catch (InterruptedException e2) {
              // do nothing
            }
            break;
          case CLIENT_AUTH_NO_ACCOUNTS:
          case CLIENT_AUTH_NO_ACCOUNT_SELECTED:
            PurchaseVerifier.log.errorSilent("sIPV NA ", e);
            response = PurchaseStatus.UNKNOWN_ERROR;
            break;
          case CLIENT_AUTH_FAILED:
          case AUTH_BAD_AUDIENCE:
          case AUTH_BAD_CLIENT_ID:
            PurchaseVerifier.log.errorSilent("sIPV OAE ", e);
            response = PurchaseStatus.OAUTH_SECURITY_ERROR;
            break;
          default:
            PurchaseVerifier.log.errorSilent("sIPV default ", e);
            response = PurchaseStatus.UNKNOWN_ERROR;
          }
        }
        // Rounds that retry add a null response code.
        counter.addResponseCode(response);
      }
      if (response == null) {
        PurchaseVerifier.log.errorSilent("sIPV mr ", key);
        response = PurchaseStatus.GARVINEX_SERVER_DOWN;
      }
      switch (response) {
      case VERIFIED_OK:
        owner.recordAttempt(key, signedToken, nonce);
        break;
      // VALIDATION_FAILED marks the row INVALID, so a later queuePurchase for the id returns
      // false; the other two mark it ERROR, and both keep it out of processPending, which reads
      // only PENDING rows.
      case GARVINEX_VALIDATION_FAILED:
      case OAUTH_SECURITY_ERROR:
      case GARVINEX_VERIFY_DATA_BAD:
        PurchaseState state = null;
        owner.notifyResult(response);
        Database db = new Database();
        PurchaseRow track = db.getTrackTable().getById(key);
        if (track != null) {
          state = (response == PurchaseStatus.GARVINEX_VALIDATION_FAILED ? PurchaseState.INVALID : PurchaseState.ERROR);
          track.state = state;
          db.getTrackTable().updatePurchase(track);
        }
        break;
      // Other failures, such as NO_CONNECTION or GARVINEX_SERVER_DOWN, leave the row PENDING for a
      // later processPending.
      default:
        owner.notifyResult(response);
        break;
      }
    } finally {
      owner.unlockKey(key);
    }
  }
}
