/*
 * Parses catalogs as CatalogParser does, then notifies CatalogDataLoader's catalog waiters
 * whatever the result.
 */
package com.obdelia.parser;

import com.obdelia.helper.CatalogDataLoader;

public class CatalogSyncParser extends CatalogParser {

	@Override
	public boolean parse(String data) {

		boolean result = super.parse(data);

		CatalogDataLoader.getInstance().notifyCatalogWaiters();

		return result;
	}

}
