package sdk.internal.core.remote.response;

/**
 * A server reply, as returned by Zalvitra.getEmptyResponse.
 */
public class RemoteResponse {
}
