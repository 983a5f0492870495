package com.talberel.businesslogic.base;

import com.android.business.common.BaseHandler;

/**
 * Receives the result of an asynchronous business call: what 1 with the result in obj, or what 2
 * with the error code in arg1 and its description in obj.
 */
public abstract class BusinessHandler extends BaseHandler {
}
