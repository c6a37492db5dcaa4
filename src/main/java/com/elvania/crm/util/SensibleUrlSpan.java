/*
 * Makes a span of text clickable without an underline: a web address opens inside
 * LinksPageActivity, a phone number opens the dialer, and a view tagged LongClick swallows one
 * click.
 */
package com.elvania.crm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.elvania.crm.activity.LinksPageActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 点击时打开网页链接或拨号的无下划线链接样式.
 */
final class SensibleUrlSpan extends ClickableSpan {

    private final Logger logger = LoggerFactory.getLogger(TextViewLinkUtils.class);
    private String       url;

    public SensibleUrlSpan(String url) {
        super();
        this.url = url;
    }

    public void onClick(View view) {
        try {
            // The tag is cleared, so only the one click after it was set is ignored.
            if (view.getTag() != null && "LongClick".equals(view.getTag())) {
                view.setTag(null);
                return;
            }

            // Clears any selection left by the tap; the casts assume a TextView with spannable
            // text, and any failure is caught and logged.
            Selection.removeSelection((Spannable) ((TextView) view).getText());
            Context context = view.getContext();

            // The web pattern is checked first, so text matching both patterns opens as a page;
            // text matching neither does nothing.
            if (Patterns.WEB_URL.matcher(url).find()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(context, LinksPageActivity.class);
                intent.putExtra("url", url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (Patterns.PHONE.matcher(url).find()) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            logger.error(Utils.getStackTrace(ex));
        }
    }

    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // Keeps the link colour set by super but drops the underline.
        textPaint.setUnderlineText(false);
    }
}
