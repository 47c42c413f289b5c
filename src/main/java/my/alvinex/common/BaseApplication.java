package my.alvinex.common;

import android.app.Application;

/**
 * The real application that AppBootstrap creates and attaches; the game's application extends it.
 */
public class BaseApplication extends Application {
}
