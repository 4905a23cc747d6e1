/*
 * Splits a markup string into lines of runs. A run is either plain text or text enclosed in a tag
 * whose first character after '<' is one of the characters that createMarkupChars supplies, such
 * as <x>text</x>. parse walks the characters with a four-state machine and collects text in one
 * buffer; flushRun turns the buffer into a run whenever a tag opens or closes, a line ends, or the
 * input ends. A newline or <br> starts a new line. The constructor calls the abstract hooks and
 * parse, so they run before any subclass constructor body.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <R> Subclass of {@link MarkupParser.TextLine}
 * @param <S> Subclass of {@link MarkupParser.TextRun}
 */
public abstract class MarkupParser<R extends MarkupParser.TextLine, S extends MarkupParser.TextRun> {

    // parser states
    private static final byte READING_TEXT = 1;
    private static final byte READING_MARKED_TEXT = 2;
    private static final byte IN_OPEN_TAG = 3;
    private static final byte IN_CLOSE_TAG = 4;

    private static final char TAG_START = '<';
    private static final char TAG_END = '>';
    private static final char TAG_CLOSE = '/';
    private static final char NEWLINE = '\n';
    private static final String BREAK = "<br>";

    private char[] markupChars;

    private byte state;

    List<R> lines;
    final String markup;

    public MarkupParser(String markup) {
        this.markup = markup;
        this.markupChars = createMarkupChars();
        parse();
    }

    @SuppressWarnings("unchecked")
    public final List<S> getLineRuns(int line) {
        return (List<S>) (List<?>) lines.get(line).runs;
    }

    @SuppressWarnings("unchecked")
    public final List<S> getRunsFor(R line) {
        // Returns the runs of the first line equal to the argument. With no match, it returns a
        // new empty list that the parser does not hold.
        for (int i = 0; i < lines.size(); ++i) {
            final R currentLine = lines.get(i);
            if (currentLine.equals(line)) {
                return (List<S>) (List<?>) currentLine.runs;
            }
        }

        return new ArrayList<S>();
    }

    /**
     * Example with markupChars {'x'}: "a<x>b</x>c" gives one line whose runs are "a" with index
     * -1, "b" with index 0 and "c" with index -1.
     */
    protected final void parse() {
        this.lines = createLines();
        this.state = MarkupParser.READING_TEXT; // we begin reading text, not technically in a tag

        char[] chars = markup.toCharArray();

        int index = 0;
        int markupIndex;
        boolean hasNextNext;

        char current;
        char next;

        StringBuilder buffer = new StringBuilder();

        R line = createLine();

        while (index < chars.length) {
            current = chars[index];

            if (current == TAG_START && index + 1 < chars.length) {
                next = chars[index + 1];
                markupIndex = indexOfMarkupChar(next);
                if (markupIndex != -1) {
                    // > <X>

                    if (state == MarkupParser.READING_MARKED_TEXT) {
                        // invalid markup
                        throw new IllegalArgumentException("Invalid markup, cannot have nested manipulations");
                    }

                    // Text before an open tag becomes a plain run with index -1. An open tag
                    // inside marked text fails above, so tags never nest.
                    flushRun(buffer, line, -1);

                    state = MarkupParser.IN_OPEN_TAG;
                    ++index;
                } else if ((hasNextNext = ((index + 2) < chars.length)) && next == TAG_CLOSE && ((markupIndex = hasNextNext ? indexOfMarkupChar(chars[index + 2]) : -1) != -1)) {
                    // > </X>

                    if (state == MarkupParser.READING_MARKED_TEXT) {
                        // close tag with specified modifications
                        flushRun(buffer, line, markupIndex);
                        // index += 2 skips the '/' and the tag letter. Any further characters up
                        // to '>' are then dropped by the last branch of the loop.
                        state = MarkupParser.IN_CLOSE_TAG;
                        index += 2;
                    } else {
                        // ignoring, not concerned
                        buffer.append(current);
                    }
                } else if ((hasNextNext = ((index + 2) < chars.length)) && (index + 3) < chars.length && chars[index + 1] == BREAK.charAt(1) && chars[index + 2] == BREAK.charAt(2) && chars[index + 3] == BREAK.charAt(3)) {
                    // > <br> break to new line
                    buffer.append(BREAK);
                    // The literal <br> stays at the end of the flushed run, so the run's text
                    // includes the tag. If 'b' is a markup character, the open-tag branch above
                    // matches "<br>" first.
                    flushRun(buffer, line, -1);
                    lines.add(line);
                    line = createLine();
                    index += 3;
                } else {
                    // ignoring, not concerned
                    buffer.append(current);
                }
            } else if (current == TAG_END && (state == MarkupParser.IN_OPEN_TAG || state == MarkupParser.IN_CLOSE_TAG)) {
                // > < X
                // > < / X
                state = state == MarkupParser.IN_OPEN_TAG ? MarkupParser.READING_MARKED_TEXT : MarkupParser.READING_TEXT;
            } else if (current == NEWLINE) {
                buffer.append(current);
                flushRun(buffer, line, -1);
                lines.add(line);
                line = createLine();
            } else if (state != MarkupParser.IN_OPEN_TAG && state != MarkupParser.IN_CLOSE_TAG) {
                buffer.append(current);
            }

            ++index;
        }

        // The last run is always flushed with index -1, so text after an unclosed tag ends up as
        // plain text.
        flushRun(buffer, line, -1);
        lines.add(line);
    }

    private int indexOfMarkupChar(char c) {
        if (markupChars == null || markupChars.length == 0) {
            return -1;
        }

        int index = 0;
        for (char d : markupChars) {
            if (d == c) {
                return index;
            }

            ++index;
        }

        return -1;
    }

    private void flushRun(StringBuilder buffer, R line, int actionIndex) {
        // An empty buffer creates no run. createRun receives the live buffer, which is cleared
        // right after, so it must copy the text it needs.
        if (buffer.length() > 0) {
            final S run = createRun(buffer, actionIndex);
            buffer.delete(0, buffer.length());
            line.runs.add(run);
            onRunAdded(line, run);
        }
    }

    /**
     * Called from the constructor before parse. A null or empty array means no tag character is
     * recognised, so only newlines and <br> have any effect.
     */
    abstract char[] createMarkupChars();

    // creates a new run
    abstract S createRun(StringBuilder buffer, int markupType);

    abstract List<R> createLines();

    abstract R createLine();

    protected abstract void onRunAdded(R line, S newRun);

    public static class TextRun {
        protected String text;
    }

    public static class TextLine {
        protected List<TextRun> runs = new ArrayList<>();
    }
}
