/*
 * Edits a mail recipient list as a wrapping row of name buttons followed by one text field, which
 * stays the last child. init must run first: it adds the field, wires its key, focus and text
 * listeners, and loads the user's contacts. Typed text filters those contacts into a popup shown
 * through the hosting activity. Losing focus turns valid typed text into a recipient and collapses
 * the view into a one-line summary in an external text view, and onClicked expands it again. The
 * button at child index i and the recipient at list index i stay paired, so mSelected addresses
 * both.
 */
package com.elvania.crm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.mail.MailSendActivity;
import com.elvania.crm.data.model.mail.MailContact;
import com.elvania.crm.data.model.mail.Recipient;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.mail.MailContactsDaoImpl;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class XMailAddressView2 extends RelativeLayout {
	private ArrayList<Recipient> mRecipients = new ArrayList<Recipient>();

	private EditText mEdit;

	private TextView mAddressText;

	private ImageButton mBtnSelectAllContacts;

	/**
	 * -1 when no button is selected; otherwise a child index that is also used as an index into
	 * mRecipients.
	 */
	private int mSelected = -1;

	private MailSendActivity activity;

	private MailContactsDaoImpl mailContactsDao;

	/**
	 * Contacts loaded in init; stays the initial empty list if the query throws.
	 */
	private List<MailContact> items = new ArrayList<MailContact>();

	/**
	 * Rebuilt on every text change: popItems holds the matched contacts, and selectsMails holds
	 * their addresses so the same address is not matched twice.
	 */
	private List<MailContact> popItems = new ArrayList<MailContact>();

	private List<String> selectsMails = new ArrayList<String>();

	/**
	 * Vertical offset set by measureHeight to centre the rows; onLayout adds it to the top
	 * padding.
	 */
	private int paddingTop = 0;

	/**
	 * Row height: init sets 28dp, then measureHeight replaces it with a button's measured height.
	 */
	private int mBtnHeight = 0;

	private int mPadding = 0;

	public XMailAddressView2(Context context) {
		super(context);
	}

	public XMailAddressView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(MailSendActivity actvt, TextView addressText, ImageButton selectAllContactsBoxImg, Long userId) {
		this.activity = actvt;
		this.mAddressText = addressText;
		this.mBtnSelectAllContacts = selectAllContactsBoxImg;

		final View view = inflate(getContext(), R.layout.compose_addr_view_et_layout, null);
		// The inflated layout's root is the EditText itself, hence the direct cast.
		mEdit = (EditText) view;
		mEdit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On an empty field backspace works in two steps: the first press selects the last
				// button and the second removes it. Non-empty text returns false, so the field
				// deletes a character normally.
				if (keyCode == KeyEvent.KEYCODE_DEL && KeyEvent.ACTION_DOWN == event.getAction()) {
					// press backspace
					if (mSelected != -1) {
						deleteItem();
						return true;
					} else if (!"".equals(mEdit.getText().toString())) {
						return false;
					} else {
						deleteItem();
						mEdit.requestFocus();
						return true;
					}
				}
				return false;
			}
		});
		mEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					showMailAddressText();
				}
			}
		});
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing drops any button selection, so a later backspace edits text instead of
				// removing a recipient.
				clearBtnSelected();

				String text = null;
				if (StringUtils.hasLength(s)) {
					text = s.toString();
				}
				changeList(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Added before any button, so it stays the last child; addRecipent inserts each button in
		// front of it.
		addView(view);
		DBHelper db = DBHelper.getInstance();
		try {
			mailContactsDao = (MailContactsDaoImpl) db.getDao(MailContact.class);
			items = mailContactsDao.getDataByUserId(userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		this.mBtnHeight = DisplayUtil.dip2px(28);
		this.mPadding = DisplayUtil.dip2px(5);
	}

	public EditText getmEdit() {
		return mEdit;
	}

	public ArrayList<Recipient> getRecipients() {
		return mRecipients;
	}

	public void setRecipients(ArrayList<Recipient> mRecipients) {
		this.mRecipients = mRecipients;
	}

	/**
	 * Builds a button for each recipient already in the list, passing false so none is added to
	 * the list a second time.
	 */
	public void addViews() {
		for (Recipient recipient : mRecipients) {
			addRecipent(recipient, false);
		}
	}

	public void addRecipent(Recipient recipient, boolean warn) {
		// true also appends the recipient to the list; false expects it to be there already.
		if (warn) {
			mRecipients.add(recipient);
		}

		final Button button = (Button) inflate(getContext(), R.layout.compose_addr_view_btn_layout, null);
		if (StringUtils.hasLength(recipient.getName())) {
			button.setText(recipient.getName());
		} else {
			button.setText(recipient.getMail());
		}
		// Index getChildCount() - 1 puts the button just before the text field, keeping button
		// order equal to list order.
		addView(button, getChildCount() - 1);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks only the tapped child selected and stores its index, which the next
				// backspace uses to delete it.
				int count = getChildCount();
				for (int i = 0; i < count; ++i) {
					View child = getChildAt(i);
					if (child == v) {
						mSelected = i;
						child.setSelected(true);
					} else {
						child.setSelected(false);
					}
				}

				// Focus moves to the field with the cursor hidden, so the keyboard stays up for
				// that backspace.
				mEdit.setCursorVisible(false);
				mEdit.requestFocus();

				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEdit, 0);
			}
		});
	}

	private void clearBtnSelected() {
		if (mSelected == -1) {
			return;
		}

		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			if (child instanceof Button) {
				child.setSelected(false);
			}
		}

		mSelected = -1;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		int count = this.getChildCount();
		// Children flow left to right and wrap to a new row, mBtnHeight plus mPadding lower, when
		// the next one would pass the right edge.
		int width = r - l;

		int paddingLeft = this.getPaddingLeft();
		int paddingTop = this.getPaddingTop();

		int childLeft = paddingLeft + this.mPadding;
		int childTop = paddingTop + this.paddingTop;
		for (int i = 0; i < count; ++i) {
			View child = this.getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();

				if (childLeft + childWidth > width && count > 1) {
					childTop += this.mBtnHeight + this.mPadding;
					childLeft = paddingLeft + this.mPadding;
				}
				int childRight = childLeft + childWidth;
				// The trailing text field stretches to the right edge, so the rest of its row is
				// tappable.
				if (i == count - 1 && child instanceof EditText) {
					childRight = width;
				}

				child.layout(childLeft, childTop, childRight, childTop + this.mBtnHeight);
				childLeft += childWidth + this.mPadding;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = measureHeight(widthMeasureSpec, heightMeasureSpec);
		this.setMeasuredDimension(width, height);
	}

	private int measureHeight(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

		// Repeats onLayout's wrapping to count rows. Example: spec height 100, rows 28 high, gaps
		// of 5 and two rows give height 133, a row span of 61 and paddingTop (133 - 61) / 2 = 36.
		int childLeft = this.mPadding;
		// total height taken by the rows of children
		int childTop = 0;

		int viewHeight = sizeHeight;

		int count = this.getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = this.getChildAt(i);

			if (child instanceof Button) {
				this.mBtnHeight = child.getMeasuredHeight();
			}

			if (childTop == 0) {
				childTop = this.mBtnHeight;
			}

			if (child.getVisibility() == View.GONE) {
				continue;
			}

			if (childLeft + child.getMeasuredWidth() > sizeWidth && count > 1) {
				childTop += this.mPadding + this.mBtnHeight;
				viewHeight += this.mPadding + this.mBtnHeight;
				// After a wrap the child opens the new row, so the next start is one gap, this
				// child's width and one more gap.
				childLeft = 2 * this.mPadding + child.getMeasuredWidth();
			} else {
				childLeft += child.getMeasuredWidth() + this.mPadding;
			}
		}

		viewHeight = Math.max(viewHeight, sizeHeight);

		this.paddingTop = (viewHeight - childTop) / 2;

		return viewHeight;
	}

	public void deleteItem() {
		// With a selection, removes that recipient and the button at the same index. Without one,
		// selects the last button (child count minus 2, since the field is last) so a second call
		// deletes it. With no buttons nothing happens.
		if (mSelected != -1) {
			mRecipients.remove(mSelected);
			removeViewAt(mSelected);
			mSelected = -1;
		} else if (getChildCount() > 1) {
			mSelected = getChildCount() - 2;
			getChildAt(mSelected).setSelected(true);
		}
	}

	/**
	 * 点击显示邮箱地址
	 */
	public void onClicked() {
		// Reverses showMailAddressText: hides the summary, shows this view and opens the keyboard
		// on the field.
		mAddressText.setVisibility(View.GONE);
		this.setVisibility(View.VISIBLE);
		mEdit.setCursorVisible(true);
		mEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEdit, 0);
		clearBtnSelected();
	}

	/**
	 * 把输入框中的邮箱地址显示出来
	 */
	public boolean showMailAddressText() {
		String text = mEdit.getText().toString();
		boolean add = true;
		// Invalid text is dropped with a toast and false is returned. A valid address becomes a
		// recipient with no name. Empty text adds nothing and returns true.
		if (!"".equals(text)) {
			if (!StringUtils.validateEmail(text)) {
				Utils.showToast(R.string.mail_receiver_error);
				mEdit.setText("");
				add = false;
			} else {
				Recipient recipient = new Recipient();
				recipient.setMail(mEdit.getText().toString());
				addRecipent(recipient, true);
				mEdit.setText("");
				add = true;
			}
		}

		StringBuilder sb = new StringBuilder();

		// Shows each recipient's name, or its address when the name is empty, joined by ';' with
		// none after the last.
		if (mRecipients != null) {
            for (int i = 0; i < mRecipients.size(); i++) {
            	Recipient recipient = mRecipients.get(i);
            	if (TextUtils.isEmpty(recipient.getName())) {
                	sb.append(recipient.getMail());
                } else {
                	sb.append(recipient.getName());
                }
                if (i != mRecipients.size() - 1) {
                	sb.append(";");
                }
            }
        }

		String position = sb.toString();
		mAddressText.setVisibility(View.VISIBLE);
		mAddressText.setText(position);
		this.setVisibility(View.GONE);
		return add;
	}

	/**
	 * 文字重新组织
	 */
	private void resetMailAddressText(String originalText, TextView textView, int size) {
		// When the text is wider than the view, keeps the longest prefix that leaves room for a
		// suffix carrying size. It measures one character at a time with the view's paint.
		if (originalText == null) {
			textView.setText("");
			return;
		}
		Paint paint = textView.getPaint();
		int w = textView.getWidth();

		float textWidth = paint.measureText(originalText);
		if (textWidth <= w) {
			textView.setText(originalText);
			return;
		}
		String temp = "...等" + size + "人";
		char[] chars = originalText.toCharArray();
		textWidth = paint.measureText(temp);
		float textWidth2 = 0;
		for (int i = 0; i < chars.length; i++) {
			float tempWidth = paint.measureText(chars, i, 1);
			// Stops at the first character that would push prefix plus suffix past the view width.
			if (w - textWidth2 - textWidth < tempWidth) {
				textView.setText(originalText.subSequence(0, i) + temp);
				return;
			}
			textWidth2 += tempWidth;
		}

	}

	/**
	 * 获取收件人地址
	 */
	public String getAddressText() {
		// Each recipient becomes name<mail>; or mail;, so the result ends with ';' and is empty
		// for an empty list.
		StringBuilder sb = new StringBuilder();
		for (Recipient recipient : mRecipients) {
			String name = recipient.getName();
			String mail = recipient.getMail();
			if (StringUtils.hasLength(name)) {
				sb.append(name);
				sb.append("<");
				sb.append(mail);
				sb.append(">");
				sb.append(";");
			} else {
				sb.append(mail);
				sb.append(";");
			}
		}
		return sb.toString();
	}

	@SuppressLint("NewApi")
	private void changeList(String text) {
		popItems.clear();
		selectsMails.clear();

		// Matching is a case-sensitive substring test on the name, then on the address. Contacts
		// with no address are skipped.
		if (StringUtils.hasLength(text)) {
			if (items != null && items.size() > 0) {
				for (MailContact contact : items) {
					String name = contact.getName();
					String mail = contact.getMailAddress();
					if (StringUtils.hasLength(mail) && !selectsMails.contains(mail)) {
						boolean isAdds = false;
						if (StringUtils.hasLength(name) && name.contains(text)) {
							isAdds = true;
						} else if (mail.contains(text)) {
							isAdds = true;
						}

						if (isAdds) {
							popItems.add(contact);
							selectsMails.add(mail);
						}
					}
				}
			}
		}

		if (popItems != null && popItems.size() > 0) {
			activity.showPop(popItems);

			int[] locs = new int[2];
			mEdit.getLocationOnScreen(locs);
			int y = locs[1];

			// The popup is placed 60 pixels above the field's top edge on screen.
			activity.getLlAddressPop().setY(y - 60);
		} else {
			activity.HidePop();
		}
	}
}
