package com.misarel.gsp.android.dc.model;

/**
 * Data-collection server nodes. The real addresses are not known, so these are reserved example
 * hostnames; BasicEnvironment.dcHost overrides them.
 */
public enum DcServerNode {
    CN("https://dc-cn.example.com/dc"),
    TEST("https://dc-test.example.com/dc"),
    OVERSEA("https://dc-oversea.example.com/dc");

    private final String dcUrl;

    DcServerNode(String dcUrl) {
        this.dcUrl = dcUrl;
    }

    public String getDcUrl() {
        return dcUrl;
    }
}
