// Stand-in for the skin loader library's SkinManager: a small replacement written for this app.
package ren.solid.skinloader.load;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ren.solid.skinloader.listener.ILoaderListener;

/**
 * Loads a skin file (an APK that holds only resources) and serves its colours and drawables by the
 * entry name of the app's own resource, falling back to the app's resource where the skin has no
 * entry of that name. The path of the loaded skin is kept in SharedPreferences and loaded again
 * at the next start (SkinBaseApplication).
 */
public class SkinManager {

    private static final String PREFS_NAME = "skin_manager";
    private static final String KEY_SKIN_PATH = "skin_path";

    private static SkinManager instance;

    private Context context;
    private Resources skinResources;
    private String skinPackageName;
    private String skinPath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Loads the skin saved by an earlier run, if any.
     */
    public void load() {
        String savedPath = getPrefs().getString(KEY_SKIN_PATH, null);
        if (!TextUtils.isEmpty(savedPath)) {
            loadSkin(savedPath);
        }
    }

    /**
     * Loads the skin file at skinPath and keeps its path for the next start on success.
     */
    public void load(String skinPath, final ILoaderListener callback) {
        if (callback != null) {
            callback.onStart();
        }
        final boolean loaded = loadSkin(skinPath);
        if (loaded) {
            getPrefs().edit().putString(KEY_SKIN_PATH, skinPath).apply();
        }
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loaded) {
                        callback.onSuccess();
                    } else {
                        callback.onFailed();
                    }
                }
            });
        }
    }

    private boolean loadSkin(String path) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
            if (info == null) {
                return false;
            }
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            Resources resources = packageManager.getResourcesForApplication(info.applicationInfo);
            skinResources = resources;
            skinPackageName = info.packageName;
            skinPath = path;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Drops the loaded skin and forgets its path, back to the app's own resources.
     */
    public void restoreDefaultTheme() {
        getPrefs().edit().remove(KEY_SKIN_PATH).apply();
        skinResources = null;
        skinPackageName = null;
        skinPath = null;
    }

    public boolean isExternalSkin() {
        return skinResources != null;
    }

    /**
     * Path of the loaded skin file, or null while the app's own theme is in use.
     */
    public String getSkinPath() {
        return skinPath;
    }

    @SuppressWarnings("deprecation")
    public int getColor(int resId) {
        int skinId = getSkinId(resId);
        if (skinId == 0) {
            return context.getResources().getColor(resId);
        }
        return skinResources.getColor(skinId);
    }

    @SuppressWarnings("deprecation")
    public Drawable getDrawable(int resId) {
        int skinId = getSkinId(resId);
        if (skinId == 0) {
            return context.getResources().getDrawable(resId);
        }
        return skinResources.getDrawable(skinId);
    }

    /**
     * Id of the skin's resource with the same type and entry name as the app's resId, or 0.
     */
    private int getSkinId(int resId) {
        if (skinResources == null) {
            return 0;
        }
        Resources appResources = context.getResources();
        return skinResources.getIdentifier(appResources.getResourceEntryName(resId),
                appResources.getResourceTypeName(resId), skinPackageName);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
