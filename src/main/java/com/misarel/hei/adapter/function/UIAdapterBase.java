/*
 * The base of the store UI adapters (review and in-app update); onActivityResult does nothing
 * here, so SdkClient can hand every result to every adapter.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.content.Intent;

public abstract class UIAdapterBase {

    public abstract boolean hasReview();

    public abstract void openReview(Activity activity);

    public abstract boolean hasAppUpdate();

    public abstract void appUpdate(Activity activity);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
