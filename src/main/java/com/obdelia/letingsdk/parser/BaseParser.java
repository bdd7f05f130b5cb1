/*
 * Logs the raw input under the "obdelia" tag and accepts it; subclasses override parse.
 */
package com.obdelia.letingsdk.parser;

import com.obdelia.letingsdk.core.ObdeliaLog;

public class BaseParser {

    public boolean parse(String data) {
        ObdeliaLog.logWithTag("obdelia", "BaseParser data:" + data);
        return true;
    }
}
