/*
 * Builds colored spans over text for @-mentions, #topic# markers, user names, search hits and
 * images, and supplies clickable spans with press feedback. The highlighting methods scan the text
 * with a regex or an indexOf loop and call setSpan on the SpannableString passed in or built here.
 * TouchableSpan keeps a pressed flag that LinkTouchMovementMethod sets on touch down and clears on
 * move-off or release, and updateDrawState reads it to pick its colors. Clicks on either clickable
 * span end in processHyperLinkClick, which shows a toast and opens UserDynamicActivity.
 */
package com.elvania.crm.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.crm.activity.dynamic.UserDynamicActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtil {

    public static void setMovementMethod(TextView view) {
        view.setMovementMethod(new LinkTouchMovementMethod());
    }

    public static void hilightAt(Context context, SpannableString span) {
        // Reluctant \w+? followed by a lookahead for a non-word char or end of input; the
        // lookahead is not consumed, so the span covers '@' plus the name only, e.g. "hi @bob, ok"
        // colors "@bob" at 3..7.
        Pattern p = Pattern.compile("@(\\w+?)(?=\\W|$)");
        Matcher m = p.matcher(span);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // With a null family, style 0 and size 0, TextAppearanceSpan keeps the current font
            // and size, so only the text color changes.
            span.setSpan(new TextAppearanceSpan(null, 0, 0, ColorStateList.valueOf(0xff576b96), null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Colors @-mentions exactly as the two-argument overload does.
     */
    public static void hilightAt(Context context, SpannableString span, int smallStart, int smallEnd) {
        Pattern p = Pattern.compile("@(\\w+?)(?=\\W|$)");
        Matcher m = p.matcher(span);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            span.setSpan(new TextAppearanceSpan(null, 0, 0, ColorStateList.valueOf(0xff576b96), null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static void hilightTopic(SpannableString finalSpan) {
        // Inside a character class '|' and '.' are literal, so a topic is text between two '#'
        // with no '#', '|' or '.' in it: "#trip#" matches, "#a.b#" does not.
        Pattern p = Pattern.compile("#([^\\#|.]+)#");
        Matcher m = p.matcher(finalSpan);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            finalSpan.setSpan(new TextAppearanceSpan(null, 0, 0, ColorStateList.valueOf(0xff576b96), null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Collapses topics whose content is only whitespace to "##" and leaves every other topic
     * unchanged, e.g. "#  # hi #go#" becomes "## hi #go#".
     */
    public static String clearTopicBlankSpace(String showText) {

        StringBuilder sb = new StringBuilder(showText);
        Pattern p = Pattern.compile("#([^\\#|.]+)#");
        Matcher m = p.matcher(sb);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            CharSequence subSequence = sb.subSequence(start, end);
            // \s* already covers tab, CR and LF, so this strips all whitespace; the result is "##"
            // only when nothing but whitespace sat between the two '#'.
            String content_ = subSequence.toString().replaceAll("\\s*|\t|\r|\n", "");
            if (content_.equals("##")) {

                sb.delete(start + 1, end - 1);
                // The delete shortens the builder under the matcher; region resets the matcher to
                // the new length and resumes after the collapsed "##", so the next find neither
                // reads past the end nor matches the same pair again.
                m.region(start + 2, sb.length());
            }
        }

        return sb.toString();
    }

    public static void hilightUserName(SpannableString span, int start, int end) {
        // The value from DisplayUtil.dip2px(16f) is the third TextAppearanceSpan argument, which
        // the span uses as its text size in pixels.
        final int size = DisplayUtil.dip2px(16f);
        span.setSpan(new TextAppearanceSpan(null, 0, size, ColorStateList.valueOf(0xff525e78), null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Sets a span rather than returning a color: same size as hilightUserName, with a different
     * text color.
     */
    public static void getUserNameColor(SpannableString span, int start, int end) {
        final int size = DisplayUtil.dip2px(16f);
        span.setSpan(new TextAppearanceSpan(null, 0, size, ColorStateList.valueOf(0xff33b5e5), null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setTextColor(SpannableString span, int start, int end, int color) {
        // Mutates the given span; start and end must lie within its text, or setSpan throws
        // IndexOutOfBoundsException.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static SpannableString setTextColor(String message, int start, int end, int color) {
        SpannableString ss = new SpannableString(message);
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static void setTextSize(SpannableString span, int start, int end, int size) {
        // The one-argument AbsoluteSizeSpan takes size in pixels, not dip.
        span.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setImageSpan(Context context, SpannableString span, int imgId, int start, int end) {
        // The characters start..end are drawn as the drawable resource imgId instead of as text.
        span.setSpan(new ImageSpan(context, imgId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void hilightUserName(Context context, SpannableString span, String url, int atStart, int atEnd) {
        // Only atStart..atEnd is colored.
        span.setSpan(new TextAppearanceSpan(null, 0, 0, ColorStateList.valueOf(0xff5c5d79), null), atStart, atEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void hilightUserName(Context context, SpannableString span, String url, int atStart, int atEnd, int topicStart, int topicEnd) {
        // Colors only atStart..atEnd, with a different color than the five-argument overload.
        span.setSpan(new TextAppearanceSpan(null, 0, 0, ColorStateList.valueOf(0xff576b96), null), atStart, atEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Clickable span whose text and background colors depend on mIsPressed; only
     * LinkTouchMovementMethod sets that flag.
     */
    public static class TouchableSpan extends ClickableSpan {

        private boolean mIsPressed;
        private int mNormalTextColor = 0xFF525E78;
        private int mPressedTextColor = 0xFF149FFC;
        private int mPressedBackgroundColor = 0xFFE0E0E0;
        /**
         * Alpha 0, so by default no background shows behind unpressed text.
         */
        private int mNormalBackgroundColor = 0x00000000;
        Context context;
        String text;

        public TouchableSpan(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        /**
         * Takes the normal background before the pressed one, while the six-argument constructor
         * takes pressed before normal; text colors keep their defaults here.
         */
        public TouchableSpan(Context context, String text, int mNormalBackgroundColor, int mPressedBackgroundColor) {
            this.context = context;
            this.text = text;
            this.mNormalBackgroundColor = mNormalBackgroundColor;
            this.mPressedBackgroundColor = mPressedBackgroundColor;
        }

        public TouchableSpan(Context context, String text, int normalTextColor, int pressedTextColor, int pressedBackgroundColor, int normalBackgroundColor) {
            this.context = context;
            this.text = text;
            mNormalTextColor = normalTextColor;
            mPressedTextColor = pressedTextColor;
            mPressedBackgroundColor = pressedBackgroundColor;
            mNormalBackgroundColor = normalBackgroundColor;
        }

        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the TextPaint's link color and underline first, so the lines below
            // must follow it to override both.
            super.updateDrawState(ds);
            ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
            ds.bgColor = mIsPressed ? mPressedBackgroundColor : mNormalBackgroundColor;
            ds.setUnderlineText(false);
        }

        public void setmNormalTextColor(int color) {
            this.mNormalTextColor = color;
        }

        @Override
        public void onClick(View widget) {
            processHyperLinkClick(context, text);
        }
    }

    /**
     * Gives TouchableSpan press feedback: the span under the finger is marked pressed and selected
     * on touch down, and released on move-off or on any other action.
     */
    public static class LinkTouchMovementMethod extends LinkMovementMethod {
        private TouchableSpan mPressedSpan;

        @Override
        public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPressedSpan = getPressedSpan(textView, spannable, event);
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(true);
                    // Selecting the span's range makes the TextView highlight it while the finger
                    // is down.
                    Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan), spannable.getSpanEnd(mPressedSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                TouchableSpan touchedSpan = getPressedSpan(textView, spannable, event);
                // Moving onto another span or off all spans cancels the press; moving within the
                // same span keeps it.
                if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                    mPressedSpan.setPressed(false);
                    mPressedSpan = null;
                    Selection.removeSelection(spannable);
                }
            } else {
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(false);
                    // super runs only when a press is still active, so a release after moving off
                    // the span does not click; on ACTION_UP LinkMovementMethod calls onClick of
                    // the ClickableSpan under the finger.
                    super.onTouchEvent(textView, spannable, event);
                }
                mPressedSpan = null;
                Selection.removeSelection(spannable);
            }
            // Every action is reported as handled, including touches that hit no span.
            return true;
        }

        private TouchableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll, so lines and offsets are found correctly in a scrolled or padded TextView.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();
            x += textView.getScrollX();
            y += textView.getScrollY();
            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // An empty query range also returns spans that end at off, so a touch just past a
            // span's last character still finds it; with overlapping spans the first one returned
            // wins.
            TouchableSpan[] touchedSpans = spannable.getSpans(off, off, TouchableSpan.class);
            TouchableSpan touchedSpan = null;
            if (touchedSpans.length > 0) {
                touchedSpan = touchedSpans[0];
            }
            return touchedSpan;
        }
    }

    static class MyClickSpan extends ClickableSpan {

        Context context;
        String text;

        public MyClickSpan(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses a fixed color with no underline, and super is not called, so the paint's link
            // color is not applied.
            ds.setColor(0xff525e78);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            processHyperLinkClick(context, text);
        }
    }

    public static void processHyperLinkClick(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        // The intent carries no FLAG_ACTIVITY_NEW_TASK, so the context needs to be an Activity.
        context.startActivity(new Intent(context, UserDynamicActivity.class));
    }

    /**
     * Colors each '@' up to the next space or the end, then each pair of '#' including both
     * markers; the '#' loop runs on content after '@' signs have become '&'.
     */
    public static SpannableString getSpannableString(final String showText) {
        final SpannableString finalSpan = new SpannableString(showText);
        String content = showText.toString();
        final ColorStateList color = ColorStateList.valueOf(0xff576b96);

        int endLine = content.indexOf("@");
        // 对文字中所有的@符号进行遍历
        while (endLine != -1) {
            String postfix = content.substring(endLine);
            int iEnd = postfix.indexOf(" ");
            int lastEnd = postfix.length();

            // @后面没有空格时，高亮到字符串末尾；否则高亮到空格之前
            if (iEnd == -1) {
                // e.g. in "hi @ann ok" the '@' is at 3 and the space sits 4 chars into the
                // postfix, so the span is 3..7; with no space after it the span runs to the end of
                // the text.
                finalSpan.setSpan(new TextAppearanceSpan(null, 0, 0, color, null), endLine, endLine + lastEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                finalSpan.setSpan(new TextAppearanceSpan(null, 0, 0, color, null), endLine, endLine + iEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Swapping the handled '@' for a same-length '&' keeps indices aligned with finalSpan
            // and lets indexOf move on; the earlier '@' signs are already gone, so replaceFirst
            // hits this one.
            content = content.replaceFirst("@", "&");
            endLine = content.indexOf("@");
        }

        // 对文字中所有的#符号进行遍历
        int startLine = content.indexOf("#");
        while (startLine != -1) {
            String afterString_ = content.replaceFirst("#", "&");
            endLine = afterString_.indexOf("#");

            // An unpaired final '#' gets no span; replaceFirst then finds no second '#', so
            // content has none left and the loop ends.
            if (endLine != -1) {
                // e.g. "#a# x #b#" gives 0..3 on the first pass and, with both markers replaced,
                // 6..9 on the next.
                finalSpan.setSpan(new TextAppearanceSpan(null, 0, 0, color, null), startLine, endLine + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            content = afterString_.replaceFirst("#", "&");
            startLine = content.indexOf("#");
        }
        return finalSpan;
    }

    /**
     * Colors all of highlightContent, then scans the combined text like the one-argument form, so
     * '@' or '#' inside the prefix is colored too.
     */
    public static SpannableString getSpannableString(final String highlightContent, final String showEreryone) {
        final SpannableString finalSpan = new SpannableString(highlightContent + showEreryone);
        String content = (highlightContent + showEreryone).toString();
        final ColorStateList color = ColorStateList.valueOf(0xff576b96);
        finalSpan.setSpan(new TextAppearanceSpan(null, 0, 0, color, null), 0, 0 + highlightContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int endLine = content.indexOf("@");
        // 对文字中所有的@符号进行遍历
        while (endLine != -1) {
            String postfix = content.substring(endLine);
            int iEnd = postfix.indexOf(" ");
            int lastEnd = postfix.length();

            // @后面没有空格时，高亮到字符串末尾；否则高亮到空格之前
            if (iEnd == -1) {
                finalSpan.setSpan(new TextAppearanceSpan(null, 0, 0, color, null), endLine, endLine + lastEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                finalSpan.setSpan(new TextAppearanceSpan(null, 0, 0, color, null), endLine, endLine + iEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            content = content.replaceFirst("@", "&");
            endLine = content.indexOf("@");
        }

        // 对文字中所有的#符号进行遍历
        int startLine = content.indexOf("#");
        while (startLine != -1) {
            String afterString = content.replaceFirst("#", "&");
            endLine = afterString.indexOf("#");

            if (endLine != -1) {
                finalSpan.setSpan(new TextAppearanceSpan(null, 0, 0, color, null), startLine, endLine + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            content = afterString.replaceFirst("#", "&");
            startLine = content.indexOf("#");
        }

        return finalSpan;
    }

    /**
     * Expects ss to start with matchedWord and be at least as long: it colors the first
     * matchedWord.length() chars, then the first case-insensitive hit of searchWord.
     */
    public static void setSearchTextColor(SpannableString ss,String matchedWord,String searchWord,
    		int color,int searchColor){
    	if(TextUtils.isEmpty(matchedWord) || TextUtils.isEmpty(searchWord)){
            return ;
        }else{
	    	ss.setSpan(new ForegroundColorSpan(color), 0, matchedWord.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	int start = matchedWord.toLowerCase().indexOf(searchWord.toLowerCase());
	    	if(start>-1){
	    		int len = searchWord.length();
	    		// Added after the whole-word span, so this color shows over the hit, e.g. "Alice
	    		// Smith" with "SMI" colors 6..9.
	    		ss.setSpan(new ForegroundColorSpan(searchColor), start, start+len,
	    				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	}
        }
    }
}
