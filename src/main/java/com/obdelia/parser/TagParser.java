/*
 * Parses news for one tag as NewsParser does, then notifies CatalogDataLoader's waiters for that
 * tag whether or not parsing succeeded.
 */
package com.obdelia.parser;

import com.obdelia.helper.CatalogDataLoader;

public class TagParser extends NewsParser {

	String tagName;

	public TagParser(String tag, boolean isFirst) {
		super(tag, isFirst);
		tagName = tag;
	}

	@Override
	public boolean parse(String data) {
		boolean result = super.parse(data);

		CatalogDataLoader.getInstance().notifyNewsWaiters(tagName);

		return result;
	}

}
