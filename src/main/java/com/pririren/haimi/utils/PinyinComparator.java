/*
 * Orders contacts by their sort letter. "#" entries come after every letter and compare equal to
 * each other, and other letters use plain string order, so "A" comes before "B".
 */
package com.pririren.haimi.utils;

import com.hyphenate.easeui.model.LnContactsEntity;

import java.util.Comparator;

/** 按首字母排序，"#" 排在字母后面 */
public class PinyinComparator implements Comparator<LnContactsEntity> {

	@Override
	public int compare(LnContactsEntity o1, LnContactsEntity o2) {
		String a = o1.getSortLetters(), b = o2.getSortLetters();
		if ("#".equals(a)) {
			return "#".equals(b) ? 0 : 1;
		}
		if ("#".equals(b)) {
			return -1;
		}
		return a.compareTo(b);
	}
}
