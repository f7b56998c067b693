package ai.velteren.hrv.license.rest_server;

/**
 * What WebRestServer.sendPostMessage got back: the HTTP status and the response text.
 */
public class PostResult {
    public int status;
    public String outMsg;
}
