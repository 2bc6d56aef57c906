// Stand-in for the app's backend server, which can't be had: one endpoint; what it returns becomes `data` of the envelope.
package standin.server;

public interface Handler {
    /** Returns the `data` of a status-0 answer, or throws Fail for any other status. */
    Object handle(Req req) throws Fail;
}
