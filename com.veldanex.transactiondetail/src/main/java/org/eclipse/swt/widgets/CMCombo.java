/*
 * A Combo that keeps a ComboItem array parallel to its displayed texts, so the selection index
 * maps back to an item and its value. changeItems, remove and setValue keep the array and the
 * widget's item list in step.
 */
package org.eclipse.swt.widgets;

/**
 * 显示 ComboItem 文本并记住各项值的下拉框. 有选项时默认选中第一项, 所以从未选择过的下拉框读到的是第一项.
 * flag 为原接口的参数, 没有作用.
 */
public class CMCombo extends Combo {

	private ComboItem[] comboItems = new ComboItem[0];

	public CMCombo(Composite parent, int style, ComboItem[] items, boolean flag) {
		super(parent, style);
		changeItems(items);
	}

	/** 替换全部选项 (null 为空), 有选项时选中第一项 */
	public void changeItems(ComboItem[] items) {
		// Cloning means later changes to the caller's array cannot desynchronise the indices from
		// the displayed texts.
		comboItems = items == null ? new ComboItem[0] : items.clone();
		String[] texts = new String[comboItems.length];
		for (int i = 0; i < texts.length; i++) {
			// A null item, or an item with null text, shows as an empty line but keeps its slot,
			// so the indices still line up.
			texts[i] = comboItems[i] == null || comboItems[i].getText() == null ? "" : comboItems[i].getText();
		}
		setItems(texts);
		if (texts.length > 0) {
			select(0);
		}
	}

	/** 当前选中的项, 没有选中时为 null */
	public ComboItem getComboItem() {
		int index = getSelectionIndex();
		// getSelectionIndex gives -1 when nothing is selected, and that case returns null.
		return index < 0 || index >= comboItems.length ? null : comboItems[index];
	}

	/** 选中值为 value 的项; 没有这样的项时选择不变 */
	public void setValue(String value) {
		for (int i = 0; i < comboItems.length; i++) {
			// A null value matches the first item whose value is null. Otherwise equals is tested
			// on the item values, and the first match wins.
			if (comboItems[i] != null && (value == null ? comboItems[i].getValue() == null : value.equals(comboItems[i].getValue()))) {
				select(i);
				return;
			}
		}
	}

	@Override
	public void remove(int index) {
		// The widget removes its item first, so an out-of-range index throws before comboItems
		// changes. Removing index 1 of [a, b, c] copies a, then c, giving [a, c].
		super.remove(index);
		ComboItem[] items = new ComboItem[comboItems.length - 1];
		System.arraycopy(comboItems, 0, items, 0, index);
		System.arraycopy(comboItems, index + 1, items, index, items.length - index);
		comboItems = items;
	}

	@Override
	protected void checkSubclass() {
	}
}
