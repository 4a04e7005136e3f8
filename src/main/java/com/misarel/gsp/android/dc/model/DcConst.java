package com.misarel.gsp.android.dc.model;

public class DcConst {

    /**
     * The player's privacy consent: 0 not asked, 1 agreed, 2 refused. Events are posted only when 1.
     */
    public static int consentType = 0;
}
