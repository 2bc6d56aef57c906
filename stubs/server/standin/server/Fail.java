// Stand-in for the app's backend server, which can't be had: a handler's refusal, sent as {"status":<status>,"msg":<msg>,"data":<data>}.
package standin.server;

/** Thrown by a handler to answer with a non-zero status (1 = ordinary failure, 401 = bad or missing token). */
public class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public final int status;
    public final Object data;

    public Fail(int status, String msg) {
        this(status, msg, null);
    }

    public Fail(int status, String msg, Object data) {
        super(msg);
        this.status = status;
        this.data = data;
    }
}
