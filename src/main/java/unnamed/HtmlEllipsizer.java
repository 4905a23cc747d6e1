/*
 * Fits HTML-marked text into a given width by measuring each parsed line run by run. Runs flagged
 * trailing are shrunk one text size at a time, down to a floor of 8. If they still don't fit, they
 * become leading runs. Leading runs then share whatever width the plain runs leave and are cut
 * with an end ellipsis. ellipsizeTo caches the result and rebuilds it only when the width shrinks
 * below the widest line, when the paint's style changes, or when nothing is cached.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class HtmlEllipsizer
  extends MarkupParser
{
  public static final class LineState
    extends TextLine
  {
    /**
     * Counts of leading and trailing runs on this line, raised by onRunAdded as runs are parsed.
     */
    int leadingCount = 0;
    float lineWidth;
    /**
     * Sum of the widths of runs that are neither leading nor trailing; this is the part of the
     * line that is never shrunk or cut.
     */
    float plainWidth;
    int trailingCount = 0;
  }
  
  public static final class Segment
    extends TextRun
  {
    boolean leading;
    /**
     * Non-zero only for a trailing run that was turned into a leading one after shrinking failed;
     * such a run is later ellipsized at size 8.
     */
    float sizedWidth;
    boolean trailing;
    float width;
  }
  
  private CharSequence cachedText;
  private CharSequence sourceText;
  private TextPaint lastPaint;
  private TextPaint measurePaint;
  /**
   * Current size for trailing runs; it is reset from the paint on each rebuild and then lowered
   * across lines, so a shrink on one line carries over to the lines after it.
   */
  private int resizableTextSize;
  /**
   * Widest line produced so far; a later request narrower than this forces a rebuild.
   */
  private float maxLineWidth = 1.0F;
  private boolean initialized = false;
  
  private HtmlEllipsizer(String markupText, byte marker)
  {
    super(markupText);
    this.initialized = true;
  }
  
  public HtmlEllipsizer(String markupText)
  {
    this(markupText, (byte)0);
  }
  
  private void appendLine(SpannableStringBuilder builder, LineState line, float width, TextPaint paint)
  {
    List runs = getRunsFor(line);
    if (line.trailingCount > 0) {
      boolean fits = false;
      boolean shrinking = true;
      boolean atMinimumSize = false;
      SpannableStringBuilder lineBuilder;
      // Shrinks the resizable text size until the line fits or the minimum size of 8 is reached
      do
      {
        lineBuilder = new SpannableStringBuilder();
        line.lineWidth = 0.0F;
        line.plainWidth = 0.0F;
        for (int i = 0; i < runs.size(); i++)
        {
          Segment run = (Segment)runs.get(i);
          Spanned spanned = Html.fromHtml(run.text);
          if (run.trailing)
          {
            run.width = DisplayUtils.measureWidth(spanned, this.measurePaint);
            TextAppearanceSpan sizeSpan = new TextAppearanceSpan(null, 0, this.resizableTextSize, null, null);
            int k = lineBuilder.length();
            lineBuilder.append(spanned);
            // The size span covers only the text just appended.
            lineBuilder.setSpan(sizeSpan, k, lineBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          else
          {
            lineBuilder.append(spanned);
          }
          // Non-trailing runs keep the widths measured in ellipsizeTo with the caller's paint;
          // only trailing runs are remeasured at the shrinking size.
          line.lineWidth += run.width;
          if ((!run.trailing) && (!run.leading)) {
            line.plainWidth += run.width;
          }
        }
        // The 2-pixel margin means, with width 300, a line must measure at most 298; at size 14 a
        // line of 310 drops to 13 and is measured again.
        if (line.lineWidth > width - 2.0F)
        {
          // The size first reaches 8 on a decrement and is measured once more at 8; only if that
          // pass is still too wide do the trailing runs switch to the leading path.
          if (atMinimumSize)
          {
            Iterator iterator = runs.iterator();
            while (iterator.hasNext())
            {
              Segment trailingRun = (Segment)iterator.next();
              if ((trailingRun.trailing) && (!trailingRun.leading))
              {
                trailingRun.sizedWidth = this.resizableTextSize;
                line.leadingCount = (1 + line.leadingCount);
                trailingRun.leading = true;
              }
            }
            shrinking = false;
          }
          else
          {
            this.resizableTextSize = (-1 + this.resizableTextSize);
            this.resizableTextSize = Math.max(this.resizableTextSize, 8);
            atMinimumSize = this.resizableTextSize == 8;
            this.measurePaint.setTextSize(this.resizableTextSize);
            String str = "lowerer to resizableTextSize = " + this.resizableTextSize;
          }
        }
        else
        {
          fits = true;
          shrinking = false;
        }
      } while (shrinking);
      if (fits)
      {
        builder.append(lineBuilder);
        this.maxLineWidth = Math.max(line.lineWidth, this.maxLineWidth);
        return;
      }
    }
    float share;
    // For width 300, plainWidth 180 and two leading runs, each run gets 60 and is ellipsized to
    // 58; with no room left or no leading runs, the share is 0.
    if ((width - line.plainWidth > 0.0F) && (line.leadingCount > 0)) {
      share = (width - line.plainWidth) / line.leadingCount;
    } else {
      share = 0.0F;
    }
    Iterator runIterator = runs.iterator();
    while (runIterator.hasNext())
    {
      Segment run = (Segment)runIterator.next();
      Spanned spanned = Html.fromHtml(run.text);
      if (run.leading)
      {
        TextPaint runPaint = new TextPaint();
        runPaint.set(paint);
        // Runs that were converted are measured at size 8 to match the size span applied to them
        // just below.
        if (run.sizedWidth > 0.0F) {
          runPaint.setTextSize(8.0F);
        }
        CharSequence ellipsized = TextUtils.ellipsize(spanned, runPaint, share - 2.0F, TextUtils.TruncateAt.END);
        if (run.sizedWidth > 0.0F)
        {
          TextAppearanceSpan sizeSpan = new TextAppearanceSpan(null, 0, this.resizableTextSize, null, null);
          int m = builder.length();
          builder.append(ellipsized.subSequence(0, ellipsized.length()));
          builder.setSpan(sizeSpan, m, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
          builder.append(ellipsized.subSequence(0, ellipsized.length()));
        }
      }
      else
      {
        builder.append(spanned);
      }
    }
    this.maxLineWidth = Math.max(line.lineWidth, this.maxLineWidth);
  }
  
  /**
   * Marker type 0 gives a leading run and type 1 a trailing run; any other value gives a plain
   * run.
   */
  @Override
  final TextRun createRun(StringBuilder buffer, int markupType)
  {
    Segment segment = new Segment();
    segment.leading = (markupType == 0);
    segment.trailing = (markupType == 1);
    segment.text = buffer.toString();
    return segment;
  }
  
  @Override
  protected final void onRunAdded(TextLine textLine, TextRun textRun)
  {
    LineState lineState = (LineState)textLine;
    Segment segment = (Segment)textRun;
    if (segment.leading) {
      lineState.leadingCount = (1 + lineState.leadingCount);
    }
    if (segment.trailing) {
      lineState.trailingCount = (1 + lineState.trailingCount);
    }
  }
  
  @Override
  final TextLine createLine()
  {
    return new LineState();
  }
  
  @Override
  final List<LineState> createLines()
  {
    return new ArrayList();
  }
  
  @Override
  final char[] createMarkupChars()
  {
    return new char[] { 't', 'r' };
  }
  
  public final CharSequence getText()
  {
    // Converted once from the markup and reused; ellipsizeTo also compares against this cached
    // value.
    if (this.sourceText == null) {
      this.sourceText = Html.fromHtml(this.markup);
    }
    return this.sourceText;
  }
  
  private static boolean isEqualStyle(TextPaint first, TextPaint second)
  {
    // A missing paint or typeface counts as a different style, so a paint without a typeface
    // forces a rebuild on every call; colour is not compared.
    if ((first == null) || (second == null)) {
      return false;
    }
    Typeface firstTypeface = first.getTypeface();
    Typeface secondTypeface = second.getTypeface();
    if ((firstTypeface == null) || (secondTypeface == null)) {
      return false;
    }
    return (firstTypeface.getStyle() == secondTypeface.getStyle()) && (firstTypeface.isBold() == secondTypeface.isBold()) && (firstTypeface.isItalic() == secondTypeface.isItalic()) && (first.getTextSize() == second.getTextSize());
  }
  
  public final CharSequence ellipsizeTo(TextPaint paint, float width)
  {
    // A wider request keeps the cached text, because lines that fit a narrower width also fit a
    // wider one.
    if ((this.cachedText == null) || ((this.maxLineWidth > width) && (width != 0.0F)) || (!isEqualStyle(this.lastPaint, paint)))
    {
      if (this.measurePaint == null) {
        this.measurePaint = new TextPaint();
      }
      this.measurePaint.set(paint);
      this.resizableTextSize = ((int)paint.getTextSize());
      this.lastPaint = new TextPaint(paint);
      if (width == 0.0F) {
        // An empty result is not cached, so the next real width builds the text.
        this.cachedText = null;
        return "";
      }
      // If ellipsizing the whole text leaves it unchanged, the text already fits and is used as it
      // stands, with no per-line work.
      if (TextUtils.ellipsize(getText(), paint, width, TextUtils.TruncateAt.END).equals(this.sourceText)) {
        this.cachedText = this.sourceText;
      } else {
        if (!this.initialized)
        {
          parse();
          this.initialized = true;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < this.lines.size(); i++)
        {
          LineState lineState = (LineState)this.lines.get(i);
          // Widths are reset and remeasured with this call's paint, because appendLine reads both
          // totals.
          lineState.lineWidth = 0.0F;
          lineState.plainWidth = 0.0F;
          Iterator iterator = getLineRuns(i).iterator();
          while (iterator.hasNext())
          {
            Segment segment = (Segment)iterator.next();
            segment.width = DisplayUtils.measureWidth(Html.fromHtml(segment.text), paint);
            lineState.lineWidth += segment.width;
            if ((!segment.leading) && (!segment.trailing)) {
              lineState.plainWidth += segment.width;
            }
          }
          appendLine(builder, lineState, width, paint);
        }
        this.cachedText = builder;
      }
    }
    return this.cachedText;
  }
}
