// Stand-in for the push SDK's popup activity (vendor SDK with no registry): the activity a tapped notification opens; it reads the notice's "title", "summary" and "extraMap" (a HashMap of strings) from its launch intent and hands them to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> extraMap = (Map<String, String>) getIntent().getSerializableExtra("extraMap");
        onSysNoticeOpened(getIntent().getStringExtra("title"), getIntent().getStringExtra("summary"),
                extraMap == null ? new HashMap<String, String>() : extraMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
