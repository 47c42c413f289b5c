/*
 * Entry activity: EnterGame sets GameConfig's default package name, then starts UpdateManager with
 * this activity, MainActivity.class and "dianfeng".
 */
package com.alvinex.dianfeng;

import my.alvinex.common.FirstActivityBase;
import my.alvinex.common.config.GameConfig;
import my.alvinex.common.update.UpdateManager;

public class FirstActivity extends FirstActivityBase {
    @Override
    public void EnterGame() {
        GameConfig.defaultPackageName = "com.alvinex.dianfeng";
        UpdateManager.getInstance().start(this, MainActivity.class,"dianfeng");
    }
}
