package unnamed;

/**
 * One problem found while reading a search link, such as a value that could not be parsed.
 */
public final class ParseIssue {
    private final String message;

    public ParseIssue(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
