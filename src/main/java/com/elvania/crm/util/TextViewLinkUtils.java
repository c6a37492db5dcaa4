/*
 * Turns URLs in a TextView's text into clickable SensibleUrlSpan links, keeping only those whose
 * address passes isHyperlink.
 */
package com.elvania.crm.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.elvania.crm.widget.TextViewFixTouchConsume;

public class TextViewLinkUtils {

	/**
	 * 将文本中的链接地址变为链接
	 *
	 * @param tv
	 * @param linkMask
	 *            参考Linkify.WEB_URLS
	 */
	public static void autoLink(TextView tv, int linkMask) {
		if (tv == null) {
			return;
		}
		String text = tv.getText().toString();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if(!text.contains("http://") && !text.contains("https://")){
			return;
		}
	    Linkify.addLinks(tv, linkMask);
	    // Linkify has put URLSpans on the view's text; their positions are copied onto a fresh
	    // builder made from the plain string, so a span failing isHyperlink becomes plain text.
	    SpannableString spannable = new SpannableString(tv.getText());
	    URLSpan[] spans = spannable.getSpans(0, text.length(), URLSpan.class);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
	    for (URLSpan span : spans) {
            builder.removeSpan(span);
	        SensibleUrlSpan myURLSpan = new SensibleUrlSpan(span.getURL());
	        if (isHyperlink(span.getURL())){
                builder.setSpan(myURLSpan, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
	    }
	    tv.setText(builder);
		// TextViewFixTouchConsume gets its own movement method and other views get the standard
		// one; without one of them the spans would not respond to taps.
		if(tv instanceof TextViewFixTouchConsume){
			tv.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		}
		else{
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}

	}

	public static boolean isHyperlink(String content) {
		// A plain substring test, so any address containing ".com", ".net", ".cn" or ".htm"
		// anywhere passes, while one containing none of them, such as a bare IP address, is
		// rejected.
		return content.contains(".net") || content.contains(".com") || content.contains(".cn") || content.contains(".htm");
	}

	private TextViewLinkUtils() {
	}
}
