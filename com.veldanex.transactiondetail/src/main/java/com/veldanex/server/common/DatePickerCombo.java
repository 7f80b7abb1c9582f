/*
 * Composite date field made of a text box holding yyyy-MM-dd and an arrow button that opens a
 * modal calendar popup. The popup writes its choice back through setDate, which formats into the
 * text box, and getDate parses the text box again, so the text is the only stored state. The
 * calendar is preselected from getDate. The popup is placed under the field, or above it when
 * there is no room below.
 */
package com.veldanex.server.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 日期输入: 文本框 (yyyy-MM-dd) 加一个下拉按钮, 按钮打开日历选择日期. style 中的 SWT.READ_ONLY 使文本框只能通过日历
 * 修改 (Delete/BackSpace 清空), SWT.BORDER 给文本框加边框.
 */
public class DatePickerCombo extends Composite {

	private static final String PATTERN = "yyyy-MM-dd";

	private final Text text;

	private final Button dropBtn;

	public DatePickerCombo(Composite parent, int style) {
		// The composite itself gets no style bits; only BORDER and READ_ONLY from the caller's
		// style are forwarded to the text box.
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 1;
		setLayout(layout);
		final boolean readOnly = (style & SWT.READ_ONLY) != 0;
		text = new Text(this, (style & SWT.BORDER) | (readOnly ? SWT.READ_ONLY : SWT.NONE));
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (readOnly) {
			text.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
						text.setText("");
					}
				}
			});
		}
		dropBtn = new Button(this, SWT.ARROW | SWT.DOWN);
		dropBtn.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
		dropBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openCalendar();
			}
		});
	}

	/**
	 * 调用方常把同一个 GridData 给几个控件共用, 而 GridLayout 按 GridData 缓存控件大小; 这里用一份副本, 以免取到别的控件
	 * (如标签) 的高度.
	 */
	@Override
	public void setLayoutData(Object layoutData) {
		if (layoutData instanceof GridData) {
			GridData shared = (GridData) layoutData;
			// Only the fields copied here carry over; any other setting on the shared GridData
			// keeps its default in the copy.
			GridData own = new GridData(shared.horizontalAlignment, shared.verticalAlignment,
					shared.grabExcessHorizontalSpace, shared.grabExcessVerticalSpace, shared.horizontalSpan,
					shared.verticalSpan);
			own.widthHint = shared.widthHint;
			own.heightHint = shared.heightHint;
			own.horizontalIndent = shared.horizontalIndent;
			own.verticalIndent = shared.verticalIndent;
			own.exclude = shared.exclude;
			layoutData = own;
		}
		super.setLayoutData(layoutData);
	}

	/** 日历弹出窗: 双击日期或 "确定" 选中, "清空" 清除日期 */
	private void openCalendar() {
		// The popup is a child of this widget's shell and blocks input to the rest of the
		// application while it is open.
		final Shell popup = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		popup.setText("选择日期");
		popup.setLayout(new GridLayout(2, true));
		final DateTime calendar = new DateTime(popup, SWT.CALENDAR | SWT.BORDER);
		GridData calGd = new GridData(GridData.FILL_BOTH);
		calGd.horizontalSpan = 2;
		calendar.setLayoutData(calGd);
		Date current = getDate();
		if (current != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(current);
			// Calendar and DateTime both number months from 0, so the month passes through without
			// adjustment.
			calendar.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		Button okBtn = new Button(popup, SWT.PUSH);
		okBtn.setText("确定");
		okBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button clearBtn = new Button(popup, SWT.PUSH);
		clearBtn.setText("清空");
		clearBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Listener pick = new Listener() {
			public void handleEvent(Event e) {
				Calendar c = Calendar.getInstance();
				// clear() zeroes the time fields, so the picked date is at midnight before it is
				// formatted.
				c.clear();
				c.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
				setDate(c.getTime());
				popup.close();
			}
		};
		okBtn.addListener(SWT.Selection, pick);
		// DefaultSelection on the calendar covers the double-click or Enter case and shares the OK
		// button's handler.
		calendar.addListener(SWT.DefaultSelection, pick);
		clearBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setText("");
				popup.close();
			}
		});
		popup.setDefaultButton(okBtn);
		popup.pack();
		Rectangle bounds = getDisplay().map(this, null, getClientArea());
		Point size = popup.getSize();
		Rectangle screen = getMonitor().getClientArea();
		// Clamps x so the popup stays on the monitor. With a screen 1920 wide at x 0, a popup 300
		// wide and a field at x 1800, x becomes min(1800, 1620) = 1620.
		int x = Math.max(screen.x, Math.min(bounds.x, screen.x + screen.width - size.x));
		int y = bounds.y + bounds.height;
		// A popup 250 high under a field ending at y 900 would pass a screen bottom of 1080, so it
		// is placed above the field instead, but never above the screen top.
		if (y + size.y > screen.y + screen.height) {
			y = Math.max(screen.y, bounds.y - size.y);
		}
		popup.setLocation(x, y);
		// open() does not wait; the listeners above finish the work and close the popup.
		popup.open();
	}

	/** "yyyy-MM-dd", 没有日期时为空串 */
	public String getText() {
		return text.getText().trim();
	}

	public void setText(String date) {
		text.setText(date == null ? "" : date);
	}

	/** 没有日期或格式不对时为 null */
	public Date getDate() {
		String s = getText();
		if (s.length() == 0) {
			return null;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
			// Non-lenient parsing rejects values such as month 13 or day 32 instead of rolling
			// them into a later date.
			sdf.setLenient(false);
			return sdf.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public void setDate(Date date) {
		setText(date == null ? "" : new SimpleDateFormat(PATTERN).format(date));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		// The children are switched along with the composite.
		dropBtn.setEnabled(enabled);
	}

	@Override
	protected void checkSubclass() {
	}
}
