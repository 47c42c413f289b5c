/*
 * A lazily created single instance. Its init swaps two images into the current loading layout when
 * their files exist.
 */
package my.alvinex.common.loading;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import my.alvinex.common.config.ResourceUtils;
import my.alvinex.common.device.CommonUtils;

/**
 * Shows the logo and loading art copied to files/Picture (by NecessaryResourceLoader.showSplash)
 * in the loading layout, in place of the bundled art.
 */
public class LoadingHelper {
    private static LoadingHelper instance;

    public static LoadingHelper getInstance() {
        if (instance == null) {
            instance = new LoadingHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // The context must be an Activity whose loading layout is already set, because the views
        // are found by id on it.
        Activity activity = (Activity) context;
        String dir = CommonUtils.getFilesPath(context) + "Picture/";
        // createFromPath returns null when the file is missing or cannot be decoded, which leaves
        // the bundled art in place.
        Drawable logo = Drawable.createFromPath(dir + "apk_logo.png");
        Drawable background = Drawable.createFromPath(dir + "apk_loading_bg.jpg");
        if (logo != null) {
            ((ImageView) activity.findViewById(ResourceUtils.getResourceId(context, "logo", ResourceUtils.ResourceType.id))).setImageDrawable(logo);
        }
        if (background != null) {
            // The FirstActivityWnd view gets this picture as its background, not as an image.
            activity.findViewById(ResourceUtils.getResourceId(context, "FirstActivityWnd", ResourceUtils.ResourceType.id)).setBackground(background);
        }
    }
}
