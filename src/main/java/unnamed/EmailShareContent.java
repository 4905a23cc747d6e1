package unnamed;

/**
 * Subject and body of a share by e-mail.
 */
public final class EmailShareContent {

    private final String subject;
    private final String body;

    public EmailShareContent(String subject, String body) {
        this.subject = subject;
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
