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

/**
 * Builds ellipsized text from markup that has plain, leading and trailing runs. Trailing runs are
 * shrunk to fit first. Leading runs share whatever width the plain runs leave, and are cut with an
 * ellipsis.
 */
public final class HtmlEllipsizer
  extends MarkupParser
{
  /**
   * Per-line totals. lineWidth covers every run; plainWidth covers only runs that are neither
   * leading nor trailing.
   */
  public static final class LineState
    extends TextLine
  {
    int leadingCount = 0;
    float lineWidth;
    float plainWidth;
    int trailingCount = 0;
  }
  
  /**
   * sizedWidth above zero marks a former trailing run that still did not fit at size 8. It is then
   * laid out as a leading run at that size.
   */
  public static final class Segment
    extends TextRun
  {
    boolean leading;
    float sizedWidth;
    boolean trailing;
    float width;
  }
  
  private CharSequence cachedText;
  private CharSequence sourceText;
  private TextPaint lastPaint;
  private TextPaint measurePaint;
  private int resizableTextSize;
  private float maxLineWidth = 1.0F;
  private boolean initialized = false;
  
  private HtmlEllipsizer(String paramString, byte paramByte)
  {
    super(paramString);
    this.initialized = true;
  }
  
  public HtmlEllipsizer(String paramString)
  {
    this(paramString, (byte)0);
  }
  
  /**
   * Appends one line to the builder. Trailing runs are shrunk first; if that fits, the line is
   * done. Otherwise leading runs are ellipsized into equal shares of the free width.
   */
  private void appendLine(SpannableStringBuilder paramSpannableStringBuilder, LineState paramLineState, float paramFloat, TextPaint paramTextPaint)
  {
    List localList = getRunsFor(paramLineState);
    if (paramLineState.trailingCount > 0) {
      boolean bool2 = false;
      boolean bool3 = true;
      boolean bool4 = false;
      SpannableStringBuilder localSpannableStringBuilder;
      // Shrinks the resizable text size until the line fits or the minimum size of 8 is reached
      do
      {
        localSpannableStringBuilder = new SpannableStringBuilder();
        paramLineState.lineWidth = 0.0F;
        paramLineState.plainWidth = 0.0F;
        for (int i = 0; i < localList.size(); i++)
        {
          Segment localSegment2 = (Segment)localList.get(i);
          Spanned localSpanned = Html.fromHtml(localSegment2.text);
          if (localSegment2.trailing)
          {
            // Trailing runs are re-measured with measurePaint, which carries the shrinking size.
            // Other runs keep the width measured in ellipsizeTo.
            localSegment2.width = DisplayUtils.measureWidth(localSpanned, this.measurePaint);
            TextAppearanceSpan localTextAppearanceSpan = new TextAppearanceSpan(null, 0, this.resizableTextSize, null, null);
            int k = localSpannableStringBuilder.length();
            localSpannableStringBuilder.append(localSpanned);
            // The size span covers only the text just appended.
            localSpannableStringBuilder.setSpan(localTextAppearanceSpan, k, localSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
          else
          {
            localSpannableStringBuilder.append(localSpanned);
          }
          paramLineState.lineWidth += localSegment2.width;
          if ((!localSegment2.trailing) && (!localSegment2.leading)) {
            paramLineState.plainWidth += localSegment2.width;
          }
        }
        // Keeps a 2 px margin, so with 300 available the line must measure at most 298.
        if (paramLineState.lineWidth > paramFloat - 2.0F)
        {
          // Set when the previous pass already reached size 8. Size 8 gets one measured pass
          // before trailing runs are turned into leading ones.
          if (bool4)
          {
            Iterator localIterator = localList.iterator();
            while (localIterator.hasNext())
            {
              Segment localSegment1 = (Segment)localIterator.next();
              if ((localSegment1.trailing) && (!localSegment1.leading))
              {
                // Records the size reached, 8, so the ellipsizing loop below lays this run out at
                // size 8.
                localSegment1.sizedWidth = this.resizableTextSize;
                paramLineState.leadingCount = (1 + paramLineState.leadingCount);
                localSegment1.leading = true;
              }
            }
            bool3 = false;
          }
          else
          {
            this.resizableTextSize = (-1 + this.resizableTextSize);
            this.resizableTextSize = Math.max(this.resizableTextSize, 8);
            bool4 = this.resizableTextSize == 8;
            this.measurePaint.setTextSize(this.resizableTextSize);
            String str = "lowerer to resizableTextSize = " + this.resizableTextSize;
          }
        }
        else
        {
          bool2 = true;
          bool3 = false;
        }
      } while (bool3);
      if (bool2)
      {
        paramSpannableStringBuilder.append(localSpannableStringBuilder);
        this.maxLineWidth = Math.max(paramLineState.lineWidth, this.maxLineWidth);
        return;
      }
    }
    float f;
    // Each leading run gets an equal share of the free width. For example, 300 wide with 120 of
    // plain text and 2 leading runs gives 90 each, ellipsized to 88.
    if ((paramFloat - paramLineState.plainWidth > 0.0F) && (paramLineState.leadingCount > 0)) {
      f = (paramFloat - paramLineState.plainWidth) / paramLineState.leadingCount;
    } else {
      f = 0.0F;
    }
    Iterator localIterator1 = localList.iterator();
    while (localIterator1.hasNext())
    {
      Segment localSegment4 = (Segment)localIterator1.next();
      Spanned localSpanned = Html.fromHtml(localSegment4.text);
      if (localSegment4.leading)
      {
        TextPaint localTextPaint = new TextPaint();
        localTextPaint.set(paramTextPaint);
        if (localSegment4.sizedWidth > 0.0F) {
          // Former trailing runs are ellipsized at size 8, the size they were last measured at.
          localTextPaint.setTextSize(8.0F);
        }
        CharSequence localCharSequence = TextUtils.ellipsize(localSpanned, localTextPaint, f - 2.0F, TextUtils.TruncateAt.END);
        if (localSegment4.sizedWidth > 0.0F)
        {
          TextAppearanceSpan localTextAppearanceSpan = new TextAppearanceSpan(null, 0, this.resizableTextSize, null, null);
          int m = paramSpannableStringBuilder.length();
          paramSpannableStringBuilder.append(localCharSequence.subSequence(0, localCharSequence.length()));
          paramSpannableStringBuilder.setSpan(localTextAppearanceSpan, m, paramSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
          paramSpannableStringBuilder.append(localCharSequence.subSequence(0, localCharSequence.length()));
        }
      }
      else
      {
        paramSpannableStringBuilder.append(localSpanned);
      }
    }
    // The widest line built so far decides when ellipsizeTo must rebuild for a narrower width.
    this.maxLineWidth = Math.max(paramLineState.lineWidth, this.maxLineWidth);
  }
  
  @Override
  final TextRun createRun(StringBuilder paramStringBuilder, int paramInt)
  {
    Segment localSegment = new Segment();
    localSegment.leading = (paramInt == 0);
    localSegment.trailing = (paramInt == 1);
    localSegment.text = paramStringBuilder.toString();
    return localSegment;
  }
  
  @Override
  protected final void onRunAdded(TextLine paramTextLine, TextRun paramTextRun)
  {
    LineState localLineState = (LineState)paramTextLine;
    Segment localSegment = (Segment)paramTextRun;
    if (localSegment.leading) {
      localLineState.leadingCount = (1 + localLineState.leadingCount);
    }
    if (localSegment.trailing) {
      localLineState.trailingCount = (1 + localLineState.trailingCount);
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
  
  /**
   * The markup is converted once and reused on later calls.
   */
  public final CharSequence getText()
  {
    if (this.sourceText == null) {
      this.sourceText = Html.fromHtml(this.markup);
    }
    return this.sourceText;
  }
  
  /**
   * A missing paint or typeface counts as a different style, which forces a rebuild.
   */
  private static boolean isEqualStyle(TextPaint paramTextPaint1, TextPaint paramTextPaint2)
  {
    if ((paramTextPaint1 == null) || (paramTextPaint2 == null)) {
      return false;
    }
    Typeface localTypeface1 = paramTextPaint1.getTypeface();
    Typeface localTypeface2 = paramTextPaint2.getTypeface();
    if ((localTypeface1 == null) || (localTypeface2 == null)) {
      return false;
    }
    return (localTypeface1.getStyle() == localTypeface2.getStyle()) && (localTypeface1.isBold() == localTypeface2.isBold()) && (localTypeface1.isItalic() == localTypeface2.isItalic()) && (paramTextPaint1.getTextSize() == paramTextPaint2.getTextSize());
  }
  
  /**
   * Returns the cached result unless there is none yet, the width is now narrower than the widest
   * line built (zero excluded), or the style changed. A wider width alone reuses the cache.
   */
  public final CharSequence ellipsizeTo(TextPaint paramTextPaint, float paramFloat)
  {
    if ((this.cachedText == null) || ((this.maxLineWidth > paramFloat) && (paramFloat != 0.0F)) || (!isEqualStyle(this.lastPaint, paramTextPaint)))
    {
      if (this.measurePaint == null) {
        this.measurePaint = new TextPaint();
      }
      this.measurePaint.set(paramTextPaint);
      // Truncated to int, so 14.5 becomes 14. It is reset only here, so each later line starts
      // from the size the previous line shrank to.
      this.resizableTextSize = ((int)paramTextPaint.getTextSize());
      this.lastPaint = new TextPaint(paramTextPaint);
      if (paramFloat == 0.0F) {
        // An empty result is not cached, so the next real width builds the text.
        this.cachedText = null;
        return "";
      }
      // Text that fits whole is returned unchanged, with no per-line work.
      if (TextUtils.ellipsize(getText(), paramTextPaint, paramFloat, TextUtils.TruncateAt.END).equals(this.sourceText)) {
        this.cachedText = this.sourceText;
      } else {
        if (!this.initialized)
        {
          parse();
          this.initialized = true;
        }
        SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < this.lines.size(); i++)
        {
          LineState localLineState = (LineState)this.lines.get(i);
          // Widths are re-measured with the caller's paint before every line is laid out.
          localLineState.lineWidth = 0.0F;
          localLineState.plainWidth = 0.0F;
          Iterator localIterator = getLineRuns(i).iterator();
          while (localIterator.hasNext())
          {
            Segment localSegment = (Segment)localIterator.next();
            localSegment.width = DisplayUtils.measureWidth(Html.fromHtml(localSegment.text), paramTextPaint);
            localLineState.lineWidth += localSegment.width;
            if ((!localSegment.leading) && (!localSegment.trailing)) {
              localLineState.plainWidth += localSegment.width;
            }
          }
          appendLine(localSpannableStringBuilder, localLineState, paramFloat, paramTextPaint);
        }
        this.cachedText = localSpannableStringBuilder;
      }
    }
    return this.cachedText;
  }
}
