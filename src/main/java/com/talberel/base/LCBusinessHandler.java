/*
 * Abstract BaseHandler subclass whose authError just calls the parent's, adding no behaviour of
 * its own.
 */
package com.talberel.base;

import android.os.Message;

import com.android.business.common.BaseHandler;

public  abstract  class LCBusinessHandler  extends BaseHandler {

    public LCBusinessHandler() {
        super();
    }

    @Override
    public void authError(Message msg) {
        super.authError(msg);
    }


}
