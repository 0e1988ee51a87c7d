/*
 * Keeps per-platform icons as PNG files in the app data directory's platform_icons folder and
 * hands them out as rounded drawables. initIcons must run first: it builds the fallback drawable
 * and the in-memory cache used by getPlatformIcon and the download callback, and it copies bundled
 * assets into that folder. Each getPlatformIcon call triggers downloadMissingIcon, which fetches
 * the file at most once a week unless the file is missing. A new icon therefore first appears as
 * the fallback and loads later, after the callback evicts its cache entry.
 */
package com.telleria.circlehome.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import app.control.SerialExecutor;
import com.telleria.circlehome.model.CircleMediaDatabase;
import com.telleria.circlehome.utils.AppLog;
import com.telleria.circlehome.utils.CircleUtils;
import com.tornevan.circle.R;
import com.tornevan.core.net.HttpCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public class PlatformIconMap
{

    public final static String TAG = PlatformIconMap.class.getName();

    /**
     * The cache is keyed by platform id and stays null until initIcons runs; the download callback
     * removes entries so that a rewritten file is decoded again.
     */
    private static HashMap<Integer, Drawable> iconCache;
    private static Bitmap unknownBitmap;
    private static RoundedBitmapDrawable unknownDrawable;

    public static void downloadMissingIcon(final Context context, final int platformId)
    {
        AppLog.logError(TAG,"downloadMissingPlatformIcon " + platformId);
        // Ids that UiHelper.isInRangeB rejects are never fetched.
        boolean isPlatform = UiHelper.isInRangeB(platformId);
        AppLog.logError(TAG,"downloadMissingPlatformIcon platform?" + isPlatform);
        if (!isPlatform) return;

        // For id 42 this gives ic_42.png, the file dataDir/platform_icons/ic_42.png and the
        // database key iconQuery42, which holds the last check time in milliseconds.
        final String monitoredPlatformIcon = "ic_" + String.valueOf(platformId) + ".png";
        final File iconFile = new File(context.getApplicationInfo().dataDir + "/platform_icons/" + monitoredPlatformIcon);
        String fileQueryKey = "iconQuery" + platformId;
        CircleMediaDatabase db = CircleMediaDatabase.get(context);
        String fileQueryString = db.getValue(fileQueryKey);
        long fileQueryTime = 0;

        long now = System.currentTimeMillis();

        try
        {
            // A missing or non-numeric stored value leaves fileQueryTime at 0, so now minus 0 is
            // far beyond a week and a check always follows.
            fileQueryTime = Long.parseLong(fileQueryString);
        }
        catch (NumberFormatException e)
        {
            AppLog.logDebug(TAG, "downloadMissingPlatformIcon NFE");
        }

        // This is 604,800,000 ms, which still fits in an int before widening to long.
        long oneWeek = 1000 * 60 * 60 * 24 * 7;

        // an existing icon is re-checked at most once a week
        if (now - fileQueryTime < oneWeek)
        {
            if (iconFile.exists())
            {
                AppLog.logError(TAG, "downloadMissingPlatformIcon too soon to check");
                return;
            }
            AppLog.logDebug(TAG, "downloadMissingPlatformIcon no file, checking");
        }

        String lastTime = String.valueOf(now);
        db = CircleMediaDatabase.get(context);
        // The check time is stored before the request is sent, so a failed download still defers
        // the next attempt for a week when the file exists; a missing file is retried on every
        // call regardless.
        db.storeValue(fileQueryKey, lastTime);

        final HttpCommand command = new com.telleria.circlehome.net.HttpCommand();
        final HttpCommand.Builder builder = new HttpCommand.Builder();
        builder.setCommand("/platform-icons/android/" + monitoredPlatformIcon);
        command.setHostAddr("cdn.iconhost.example");
        command.setPort(443);
        command.enableSSL(true);
        String str = builder.getCommandStr();
        command.setUrl(str);

        // The request runs with a new SerialExecutor, so this method returns without waiting for
        // the download.
        command.execute(new HttpCommand.ResponseHandler()
        {

            @Override
            public void handleResponse(byte[] response)
            {

                AppLog.logDebug(TAG, "Saving icon to " + iconFile.getAbsolutePath());
                try
                {
                    // The raw response bytes overwrite any existing file.
                    FileOutputStream fos = new FileOutputStream(iconFile);
                    fos.write(response);
                    fos.flush();
                    fos.close();

                    // purge cache so file can be reloaded
                    iconCache.remove(platformId);
                }
                catch (FileNotFoundException e)
                {
                    // Only a failure to open the file is reported as a crash; write errors are
                    // just logged.
                    AppLog.logWarningWithThrowable(TAG, "Error opening file for saving icon", e);
                    CircleUtils.reportCrash(e);
                }
                catch (IOException e)
                {
                    AppLog.logWarningWithThrowable(TAG, "Error saving icon", e);
                }

            }

            @Override
            public void handleException(Exception e)
            {
                AppLog.logWarning(TAG, "Error downloading icon " + platformId);
            }
        }, new SerialExecutor());
    }

    public static Drawable getPlatformIcon(Context context, int platformId)
    {
        AppLog.logError(TAG,"getBitmapForPlatform " + platformId);
        downloadMissingIcon(context, platformId);

        // The path is built the same way as in downloadMissingIcon, and the two must stay in step.
        File iconFile = new File(context.getApplicationInfo().dataDir + "/platform_icons/ic_" + platformId + ".png");
        if (!iconFile.exists())
        {
            // Until the file exists, the shared fallback is returned and nothing is cached for
            // this id.
            return unknownDrawable;
        }

        Drawable drawable = iconCache.get(platformId);
        AppLog.logError(TAG,"sIconCache(" + platformId + ")=" + drawable);
        if(drawable == null) {
            try {
                FileInputStream fis = new FileInputStream(iconFile);
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                if (bitmap == null) {
                    // A file that fails to decode is replaced by the fallback bitmap, and that
                    // fallback stays cached under this id until a later download evicts it.
                    bitmap = unknownBitmap;
                }
                drawable = toDrawable(bitmap, context);
                iconCache.put(platformId, drawable);
                AppLog.logError(TAG,"Updated sIconCache(" + platformId + ")=" + drawable);

                fis.close();
            } catch (IOException e) {
                AppLog.logWarningWithThrowable(TAG, "getBitmapForPlatform error opening icon", e);
                drawable = unknownDrawable;
            }
        }

        return drawable;
    }

    public static String getIconUrl(int platform) {
        String iconName = "ic_" + String.valueOf(platform) + ".png";
        // The host and path mirror what downloadMissingIcon requests, but this URL is built
        // independently.
        String iconUrl = "https://cdn.iconhost.example/platform-icons/android/" + iconName;
        return iconUrl;
    }

    public static void initIcons(final Context context) {
        unknownBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_platform_unknown);
        unknownDrawable = toDrawable(unknownBitmap, context);
        // This replaces any earlier cache, so calling initIcons again drops every decoded icon.
        iconCache = new HashMap<Integer, Drawable>();

        AssetManager assetManager = context.getAssets();
        String[] assetList = null;
        try {
            assetList = assetManager.list("platform_icons");
        } catch (IOException e) {
            AppLog.logWarningWithThrowable(TAG, "initBitmapAssets error listing assets", e);
            return;
        }

        if (assetList != null && assetList.length > 0) {
            String dataDir = context.getApplicationInfo().dataDir;
            String destRoot = dataDir + "/platform_icons/";
            // mkdirs returns false when the folder already exists, so fSuccess is only logged.
            boolean fSuccess = (new File(destRoot)).mkdirs();
            AppLog.logError(TAG,"initBitmapAssets mkdirSuccess=" + fSuccess);

            // Copy each asset
            for (String assetName : assetList) {
                File destFile = new File(destRoot + assetName);
                // Existing files, including downloaded ones, are never overwritten by bundled
                // assets.
                if (destFile.exists()) {
                    AppLog.logError(TAG,"initBitmapAssets asset already exists: " + assetName);
                } else {
                    CircleUtils.copyAssetToPath(context,
                            "platform_icons/" + assetName,
                            destRoot + assetName,
                            false);
                }
            }
            AppLog.logError(TAG,"initBitmapAssets done copying assets to app data");
        } else {
            AppLog.logWarning(TAG, "initBitmapAssets: No assets to copy");
        }

    }

    private static RoundedBitmapDrawable toDrawable(Bitmap bitmap, Context context) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // Integer division makes the radius a fifth of the width, for example 20 px for a 100 px
        // bitmap.
        drawable.setCornerRadius(bitmap.getWidth() / 5);
        drawable.setAntiAlias(true);
        return drawable;
    }

}
