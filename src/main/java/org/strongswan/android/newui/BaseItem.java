/*
 * Abstract base for items addressed by tag names: getKey turns a tag into its index in the array
 * given to the constructor, and subclasses store and read values by that index through add and
 * getValue.
 */
package org.strongswan.android.newui;

import android.content.Context;

public abstract class BaseItem {
	private String[] tagNames = null;

	public BaseItem(String[] tagNames) {
		this.tagNames = tagNames;
	}

	/**
	 * Returns -1 when the tag is absent or the array is null. With duplicate tags, the first index
	 * wins.
	 */
	public int getKey(String tag) {
		int l = -1;
		if (tagNames != null) {
			for (int i = 0; i < tagNames.length; i++) {
				if (tag.equals(tagNames[i])) {
					l = i;
					break;
				}
			}
		}
		return l;
	}

	public int getTagLength() {
		// Unlike getKey, this needs a non-null tag array.
		return tagNames.length;
	}

	public abstract String getId();

	public abstract String getValue(int Key);

	public abstract String[] getTagTexts(Context c);
	
	public abstract void add(int key, String value);

	public abstract BaseItem item();

}
