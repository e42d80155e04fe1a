package com.lorrorel.game.devil2_cave.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class BitmapCache
{
    private Context context;
    /**
     * Maps a key string to a WeakReference of a Bitmap. Resource ids are stored as decimal strings
     * and asset paths as given, both in this one map. The key ignores argb_type, so the first load
     * of a key fixes its config until the reference is cleared.
     */
    private HashMap cache = new HashMap();
    
    public BitmapCache()
    {
    }
    
    public BitmapCache(Context context)
    {
        this.context = context;
    }
    
    /**
     * Loads an image into memory from the resources folder.
     *
     * @param resource_id the id of the drawable image resource file
     * @param argb_type see decodeStream()
     *
     * @return a non-null Bitmap object on success.
     */
    private Bitmap loadResourceImage(int resource_id, int argb_type)
    {
        Bitmap bitmap = null;
        InputStream is = null;

        // At most two attempts. Any exception just leaves bitmap null, and a null after the second
        // attempt is returned as is.
        for (int i = 0; i < 2; i++) {
            try {
                is = context.getResources().openRawResource(resource_id);
                bitmap = decodeStream(is, argb_type);
                is.close();
                is = null;
            } catch (Exception e) {
            }

            if (bitmap != null) {
                break;
            } else {
                // free memory and retry with ALPHA_8
                System.gc();

                argb_type = 3;
                Log.v("BmpCache", "loadImageFromResNoResize() fail, try again!");
            }
        }

        return bitmap;
    }

    /** 根据不同的asset_type手工加载图 */
    private Bitmap loadImage(int asset_type, String assetpath_or_restype,
            int argb_type)
    {
        Bitmap bitmap = null;

        // asset_type 2 reads from assets. Any other value parses the string as a resource id, and
        // a non-numeric string yields null.
        if (asset_type == 2) {
            bitmap = loadAssetImage(assetpath_or_restype, argb_type);
        } else {
            try {
                bitmap = loadResourceImage(Integer
                        .parseInt(assetpath_or_restype), argb_type);
            } catch (Exception e) {
                // do nothing
            }
        }
        return bitmap;
    }

    /**
     * 根据不同的argb_type解码文件
     *
     * @param dataSource 数据源文件
     * @param argb_type 数据格式: 0=默认, 2=ARGB4444, 3=ALPHA8, 其他=ARGB8888
     */

    private static Bitmap decodeStream(InputStream dataSource, int argb_type)
    {
        // Decode failures, including OutOfMemoryError, return null instead of throwing, which is
        // what lets the callers retry.
        Bitmap bitmap = null;
        try {
            if (argb_type == 0) {
                bitmap = BitmapFactory.decodeStream(dataSource);
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                if (argb_type == 2) {
                    opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
                } else if (argb_type == 3) {
                    opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
                } else {
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                }
                bitmap = BitmapFactory.decodeStream(dataSource, null, opts);
                opts = null;
                Log.v("BmpCache", "Bitmap.loadImageByAsset--argb_type="
                        + argb_type);

            }
        } catch (OutOfMemoryError e) {
            bitmap = null;
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }
    
    /**
     * Loads an image into memory from the assets directory.
     *
     * @param path assets路径
     * @param argb_type see decodeStream()
     *
     * @return a non-null Bitmap object on success.
     */
    private Bitmap loadAssetImage(String path, int argb_type)
    {
        Bitmap bitmap = null;
        InputStream is = null;
        InputStream outputInput = null;

        // Same two-attempt scheme as loadResourceImage. The raw asset stream goes through
        // ImageCache.openDecoded, and ImageCache.deleteCurrentFile is reached only when both
        // streams closed without an exception.
        for (int i = 0; i < 2; i++) {
            try {
                is = context.getAssets().open(path);
                outputInput = ImageCache.openDecoded(path, is);
                bitmap = decodeStream(outputInput, argb_type);
                is.close();
                outputInput.close();
                outputInput = null;
                is = null;
                ImageCache.deleteCurrentFile();
            } catch (Exception e) {
            }

            if (bitmap != null) {
                break;
            } else {
                // free memory and retry with ALPHA_8
                System.gc();

                argb_type = 3;
                Log.v("BmpCache", "loadImageFromAssetNoResize() fail, try again!");
            }
        }

        return bitmap;
    }
    
    /**
     * Returns an image from the cache. The image will be automatically loaded into memory if the
     * image is found in the asset or resource directory.
     *
     * @param path the asset/resource id/path
     * @param asset_type the type of asset to load
     *
     * @return a suitable Bitmap object
     */
    private Bitmap getCachedImage(String path, int asset_type, int argb_type)
    {
        // A failed load is stored as a reference to null, so the next call finds it empty and
        // tries to load again.
        if (!cache.containsKey(path)) {
            store(path, loadImage(asset_type, path,
                    argb_type));
        }

        WeakReference cach_ref = (WeakReference) cache.get(path);

        Bitmap bmp_cache = (Bitmap) cach_ref.get();

        // The garbage collector may have cleared the reference since it was stored, so the image
        // is reloaded once.
        if (cach_ref.get() == null) {
            store(path, loadImage(asset_type, path, argb_type));
            cach_ref = (WeakReference) cache.get(path);
        }

        return (Bitmap) cach_ref.get();
    }

    /** 将bitmap以弱引用存入Cache */
    private void store(String path, Bitmap bitmap)
    {
        cache.put(path, new WeakReference(bitmap));
    }

    /**
     * Returns an image decoded from the drawable resources.
     * @param id the id of the asset to retrieve
     * @return a Bitmap object
     */
    public final Bitmap getResourceImage(int id)
    {
        String path = Integer.toString(id);
        return getCachedImage(path, 1, 0);
    }
    
    /**
     * Returns an image decoded from the assets.
     * @param path a path to the assets folder
     * @return a Bitmap object
     */
    public final Bitmap getAssetImage(String path)
    {
        return getCachedImage(path, 2, 0);
    }
    
    /**
     * Drops the references only; bitmaps are not recycled here.
     */
    public final void clear()
    {
        cache.clear();
    }
    
    /**
     * Decodes as ARGB_4444 only if this id has no live cached reference yet.
     */
    public final Bitmap getResourceImageArgb4444(int id)
    {
        String path = Integer.toString(id);
        return getCachedImage(path, 1, 2);
    }
    
    public final Bitmap getAssetImageArgb4444(String path)
    {
        return getCachedImage(path, 2, 2);
    }
}
