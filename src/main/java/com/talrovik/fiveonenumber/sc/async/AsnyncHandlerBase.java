/*
 * Passes the content resolver to AsyncQueryHandler and adds no behavior of its own.
 */
package com.talrovik.fiveonenumber.sc.async;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public class AsnyncHandlerBase extends AsyncQueryHandler {

    public AsnyncHandlerBase(ContentResolver cr) {
        super(cr);
    }
}
