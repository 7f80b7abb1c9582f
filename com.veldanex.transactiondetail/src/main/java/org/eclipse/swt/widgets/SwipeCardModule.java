/*
 * Wraps one bordered Text for card entry. getText derives the card number from whatever was typed
 * or swiped, and pressing Enter writes that cleaned number back into the field. Enabling and focus
 * are passed through to the inner Text.
 */
package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;

/**
 * 卡号输入: 一个文本框, 键盘口刷卡器把磁道数据"打"进来再回车. 回车和取值时去掉磁道的起止符
 * (开头的 ';' '%', 结尾的 '?') 以及 '=' 或 '^' 之后的部分, 只留卡号.
 */
public class SwipeCardModule extends Composite {

	private final Text text;

	public SwipeCardModule(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		text = new Text(this, SWT.BORDER);
		text.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				String cardNum = getText();
				// The field is rewritten only when cleaning changed something, which avoids
				// needless modify events. The caret then moves to the end.
				if (!cardNum.equals(text.getText())) {
					text.setText(cardNum);
					text.setSelection(cardNum.length());
				}
			}
		});
	}

	/** 卡号, 没有输入时为空串 */
	public String getText() {
		String s = text.getText().trim();
		// A loop rather than a single check, so stacked start sentinels such as ";%" are all
		// removed.
		while (s.startsWith(";") || s.startsWith("%")) {
			s = s.substring(1);
		}
		int end = s.length();
		// The cut falls at the earliest of the three characters. ";1234567890=2512?" becomes
		// "1234567890=2512?", then is cut at '=' to give "1234567890".
		for (char c : new char[] { '=', '^', '?' }) {
			int i = s.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		return s.substring(0, end).trim();
	}

	/** null 显示为空 */
	public void setText(String cardNum) {
		text.setText(cardNum == null ? "" : cardNum);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
	}

	@Override
	public boolean setFocus() {
		return text.setFocus();
	}

	@Override
	protected void checkSubclass() {
	}
}
