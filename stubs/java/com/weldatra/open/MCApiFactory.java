// Stand-in for the channel sign-in and billing SDK (not rebuilt): hands out the one shared MCApi.
package com.weldatra.open;

public class MCApiFactory {
    private static final MCApi INSTANCE = new MCApi();

    public static MCApi getMCApi() {
        return INSTANCE;
    }
}
