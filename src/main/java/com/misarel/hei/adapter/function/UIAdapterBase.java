/*
 * The base of the store UI adapters (review and in-app update).
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

public abstract class UIAdapterBase {

    public abstract boolean hasReview();

    public abstract void openReview(Activity activity);

    public abstract boolean hasAppUpdate();

    public abstract void appUpdate(Activity activity);
}
