package unnamed;

/**
 * One authorization request in GoogleAuthProvider.fetchAuthorization; the tokens it parses belong
 * to it.
 */
class RequestContext {
}
