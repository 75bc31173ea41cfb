package com.telrorex.dials.view.widgets;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.telrorex.dials.view.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the typefaces of the assets folder once each and shares them. init must run before
 * getInstance: the Dials widgets call it as they are built.
 */
public class FontManager {

    private static final String TAG = FontManager.class.getSimpleName();
    private static final boolean DBG = false;

    private static FontManager sInstance;

    private final AssetManager mAssetManager;
    private final Map<String, Typeface> mFonts = new HashMap<String, Typeface>();

    private FontManager(AssetManager assetManager) {
        mAssetManager = assetManager;
    }

    /**
     * Makes the shared instance on the first call; later calls keep it.
     */
    public static synchronized void init(AssetManager assetManager) {
        if (sInstance == null) {
            sInstance = new FontManager(assetManager);
        }
    }

    public static FontManager getInstance() {
        return sInstance;
    }

    /**
     * @param path a font file's path in the assets folder, e.g. "ProximaNovaRegular.ttf"
     * @return the typeface, or null (the default face) when the asset cannot be read
     */
    public synchronized Typeface getFont(String path) {
        Typeface font = mFonts.get(path);
        if (font == null) {
            try {
                font = Typeface.createFromAsset(mAssetManager, path);
                mFonts.put(path, font);
            } catch (RuntimeException ex) {
                LogUtils.LOGE(TAG, "Font not found in assets: " + path, ex);
            }
        }
        return font;
    }
}
