/*
 * Supplies card-number proposals by asking the card service for numbers that start with the text
 * before the caret.
 */
package com.veldanex.server.provider;

import com.veldanex.server.service.ServiceFactory;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * 卡号自动联想: 提示以已输入内容开头的卡号.
 */
public class CardContentProposalProvider implements IContentProposalProvider {

	/**
	 * @param params 附加的查询条件; 调用方都传空 Map, 目前不使用
	 */
	public CardContentProposalProvider(Map<String, ?> params) {
	}

	public IContentProposal[] getProposals(String contents, int position) {
		// Uses only the text left of the caret, clamped to the string's length. For example,
		// contents "1234 5" at position 4 gives the prefix "1234".
		String prefix = contents == null ? "" : contents.substring(0, Math.max(0, Math.min(position, contents.length()))).trim();
		// An empty prefix returns no proposals without querying.
		if (prefix.length() == 0) {
			return new IContentProposal[0];
		}
		List<String> cardNums = ServiceFactory.getInstance().getCftCardInfoService().findCardNumsStartWith(prefix);
		IContentProposal[] proposals = new IContentProposal[cardNums.size()];
		for (int i = 0; i < proposals.length; i++) {
			proposals[i] = new ContentProposal(cardNums.get(i));
		}
		return proposals;
	}
}
