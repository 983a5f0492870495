// Stand-in for the business library's BroadCase (the vendor library is not part of this project): sends an app broadcast with the given action and extras.
package com.android.business.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.business.exception.BusinessException;

public class BroadCase {
    public static void send(String action, Bundle param, Context context) throws BusinessException {
        Intent intent = new Intent(action);
        intent.putExtras(param);
        context.sendBroadcast(intent);
    }
}
