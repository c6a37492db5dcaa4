package com.elvania.crm.activity.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The "more" page of IM search: the same search opened on top of it in one mode (EMP, TEAM or MSG),
 * which lists every match and hides the "more" links. The bundle carries "mode" and "keyword".
 */
public class IMSearchActivity2 extends IMSearchActivity {

    public static void create(Context context, Bundle bundle) {
        Intent intent = new Intent(context, IMSearchActivity2.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
