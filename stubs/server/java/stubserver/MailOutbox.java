// A stand-in for the app's backend, which can't be had: this part stands in for the mail service
// through which the real backend e-mails a member. Nothing is sent: each message is kept here, where
// a test can read it, and printed to the server's output.
package stubserver;

import java.util.ArrayList;
import java.util.List;

/** The messages the backend has sent, oldest first. */
public final class MailOutbox {

    public record Mail(String to, String body) {
    }

    private final List<Mail> sent = new ArrayList<>();

    synchronized void send(String to, String body) {
        sent.add(new Mail(to, body));
        System.out.println("mail to " + to + ": " + body);
    }

    public synchronized List<Mail> sent() {
        return List.copyOf(sent);
    }
}
