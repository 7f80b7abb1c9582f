/*
 * An immutable pair of the text a combo shows and the value that stands behind it.
 */
package org.eclipse.swt.widgets;

/**
 * 下拉框的一项: 显示文本和对应的值.
 */
public class ComboItem {

	private final String text;

	private final String value;

	public ComboItem(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}
}
