/*
 * Loads module images, category icons and asset icons as bitmaps, and manages module files under
 * the app's external files directory. Every image loader goes through decodeImage, which hashes a
 * key built from the module uid, path, prefix, id and suffix. decodeBitmap then reads that key
 * either from a cached per-module zip archive or from a loose file in the module folder. It first
 * reads the image bounds to choose a sample size and a reusable bitmap, then decodes the image.
 * Other helpers measure and delete module data, save downloaded versions in shared preferences and
 * list modules whose archive is absent or outdated.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import app.database.DatabaseGateway;
import app.module.db.ModuleDatabase;

import fensator.library.application.FensaTorApplication;
import fensator.library.exceptions.DataAccessException;
import fensator.library.exceptions.MissingExternalStorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import lombok.SneakyThrows;


import app.content.Checks;
import app.content.ContentItem;

public abstract class ModuleFiles {
    /**
     * DecimalFormat keeps mutable state, so each thread gets its own instance. The pattern pads
     * image ids to six digits, so 42 becomes 000042.
     */
    public static final ThreadLocal<DecimalFormat> decimalFormat = ThreadLocal.withInitial(() -> new DecimalFormat("000000"));

    /**
     * Archives opened by getModuleZip, keyed by module id, so each archive file is opened once and
     * reused by later image loads. This class only ever adds entries.
     */
    public static final SparseArray<ModuleZip> moduleCache = new SparseArray<>();

    /**
     * Zero width and height make decodeBitmap skip the bounds pass and decode the full-size .jpg.
     */
    public static Bitmap loadImage(int moduleId, String moduleUid, String path, int imgId) throws MissingExternalStorageException, DataAccessException
    {
        return decodeImage(null, moduleId, moduleUid, path, "#images-", imgId, ".jpg", 0, 0);
    }

    public static Bitmap loadScaledImage(int moduleId, String moduleUid, String path, int imgId, int requestedWidth, int requestedHeight) throws MissingExternalStorageException, DataAccessException
    {
        return decodeImage(null, moduleId, moduleUid, path, "#images-", imgId, ".jpg", requestedWidth, requestedHeight);
    }

    /**
     * The caller's bitmap is offered for reuse. A .png suffix makes decodeImage read from the zip
     * archive instead of a loose file.
     */
    public static Bitmap loadImageWithSuffix(Bitmap bitmap, int moduleId, String moduleUid, String path, int imgId, String suffix) throws MissingExternalStorageException, DataAccessException
    {
        return decodeImage(bitmap, moduleId, moduleUid, path, "#images-", imgId, suffix, 0, 0);
    }

    /**
     * Deletes depth first and stops at the first failed delete, returning false and leaving the
     * remaining entries in place. A plain file, an empty directory or one that cannot be listed is
     * deleted directly.
     */
    public static boolean deleteTree(File dir)
    {
        File[] files = dir.listFiles();
        if ((files == null) || (files.length <= 0)) return dir.delete();

        for (File file : files)
        {
            if (file.isDirectory())
            {
                if (!deleteTree(file)) return false;
            }
            else if (!file.delete()) return false;
        }

        return dir.delete();
    }

    public static Bitmap decodeImage(Bitmap bitmap, int moduleId, String moduleUid, String path, String prefix, int imgId, String suffix, int requestedWidth, int requestedHeight) throws MissingExternalStorageException, DataAccessException
    {
        try
        {
            // Check if file exists in first place.
            final boolean isZip = path.contains("#thumbs") || prefix.contains("crossref-") || suffix.equals(".png");
            // Images come from the zip archive when the path contains #thumbs, the prefix contains
            // crossref- or the suffix is .png; anything else is a loose file. A null result means
            // no stream could be opened.
            Bitmap result = decodeBitmap(moduleId, moduleUid, buildImageKey(imgId, moduleUid, path, prefix, suffix), bitmap,
                    requestedWidth, requestedHeight, isZip);

            if (result == null)
            {
                // Retry with the fallback image key; when it loads, the module's viewer state is reset.
                result = decodeBitmap(moduleId, moduleUid,
                        ModuleDatabase.sha256Hex("vq35>sr20dettb0c44298fc1c149afr2jz>rb26c8996fb92427ae41e4649b934ca495991b7852b855"),
                                bitmap, requestedWidth, requestedHeight, isZip);
                if (result != null)
                {
                    Checks.saveModuleList(FensaTorApplication.getDatabase(), moduleId, new ArrayList<>());
                    FensaTorApplication.setViewerMode(1);
                    FensaTorApplication.setDisplayCrossReference(false);
                    FensaTorApplication.setDisplayOrientationIcon(false);
                }
            }

            return result;
        }
        catch (IOException e)
        {
            // Any IOException, including a stream that opened but did not decode, is reported as
            // missing storage for this module uid.
            throw new MissingExternalStorageException("Missing " + moduleUid, e);
        }
    }

    /**
     * Tries cats/<path>.png in the assets and falls back to the default structures icon when path
     * is null, the asset is missing or it decodes to null. Only a missing default icon raises
     * IllegalStateException.
     */
    public static Bitmap loadCategoryIcon(String path)
    {
        Bitmap result = null;
        if (path != null)
        {
            try (InputStream is = FensaTorApplication.instance.getAssets().open("cats/" + path + ".png"))
            {
                result = BitmapFactory.decodeStream(is);
            }
            catch (IOException ignored)
            {
            }
        }

        // If there is problem loading icon for category (or it was not specified) we load default icon for structures.
        try
        {
            if (result == null)
                try (InputStream defaultStream = FensaTorApplication.instance.getAssets().open("cats/anatomie-generale.png"))
                {
                    result = BitmapFactory.decodeStream(defaultStream);
                }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Missing default icon for structures");
        }

        return result;
    }

    /**
     * Joins uid, #, path, prefix, id and suffix, then hashes the result to SHA-256 hex. Only the
     * #images- prefix zero-pads the id: uid m1, path p, id 42 and suffix .jpg give
     * m1#p#images-000042.jpg. Any other prefix keeps the id as 42.
     */
    public static String buildImageKey(int imgId, String moduleUid, String path, String prefix, String suffix)
    {
        final Object formattedImgId = "#images-".equals(prefix) ? ((DecimalFormat) decimalFormat.get()).format(imgId) : (Object) imgId;
        final String decodedKey = moduleUid + "#" + path + prefix + formattedImgId + suffix;

        return ModuleDatabase.sha256Hex(decodedKey);
    }

    /**
     * When a reuse bitmap or a target size is given, a bounds-only pass fills outWidth and
     * outHeight. Those values pick the sample size and decide whether the bitmap can be reused. A
     * second stream is then opened for the real decode. Returns null when no stream is obtained,
     * and throws IOException when a stream yields no bitmap.
     */
    public static Bitmap decodeBitmap(int moduleId, String moduleUid, String filePath, Bitmap bitmap, int requestedWidth, int requestedHeight, boolean isZip)
            throws DataAccessException, IOException {
        final BitmapFactory.Options opts = new BitmapFactory.Options();

        if (bitmap != null || (requestedWidth > 0 && requestedHeight > 0)) {
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;

            InputStream imgStream = null;
            boolean decodedBounds = false;
            try {
                if (isZip) {
                    imgStream = getModuleZip(moduleId, moduleUid).openStream(filePath);
                } else {
                    try {
                        imgStream = new FileInputStream(getModulesDir() + "/" + moduleUid + "/" + moduleUid + "/" + filePath);
                    } catch (IOException ioe) {
                        File moduleDir = getModulesDir();
                        moduleDir.toString();
                    }
                }

                if (imgStream != null) {
                    BitmapFactory.decodeStream(imgStream, null, opts);
                    decodedBounds = true;

                    try {
                        imgStream.close();
                        imgStream = null;
                    } catch (IOException ignore) {
                    }
                }
            } finally {
                if (imgStream != null) {
                    try {
                        imgStream.close();
                        imgStream = null;
                    } catch (IOException ignore) {
                    }
                }
            }

            if (!decodedBounds) {
                // If bound was not decoded file or stream is missing
                return null;
            }

            // Calculate inSampleSize
            if (requestedWidth > 0 && requestedHeight > 0) {
                // Raw height and width of image
                final int height = opts.outHeight;
                final int width = opts.outWidth;
                int inSampleSize = 1;

                // Example: bounds 2000x1500 and a request of 400x300 give halves 1000 and 750.
                // Both checks pass at sample size 1 and 2, and at 4 the height check fails (187 <
                // 300), so 4 is used and the decoded image is 500x375.
                if (height > requestedHeight || width > requestedWidth) {
                    final int halfHeight = height / 2;
                    final int halfWidth = width / 2;

                    // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                    // height and width larger than the requested height and width.
                    while ((halfHeight / inSampleSize) >= requestedHeight
                            && (halfWidth / inSampleSize) >= requestedWidth) {
                        inSampleSize *= 2;
                    }
                }

                opts.inSampleSize = inSampleSize;
            }

            // Reuse needs the sampled image to fit the candidate's allocation. For example,
            // 500x375 at ARGB_8888 needs 750,000 bytes, so only a bitmap allocated with at least
            // that many bytes becomes inBitmap; otherwise decoding allocates a new one. Configs
            // not listed count as 1 byte per pixel.
            if (bitmap != null) {
                // If a bitmap is provided, we want to reuse one when decoding the image
                int byteCount = bitmap.getAllocationByteCount();
                final int roundW = opts.outWidth / opts.inSampleSize;
                final int roundH = opts.outHeight / opts.inSampleSize;
                final int bytesPerPixel;
                switch (bitmap.getConfig()) {
                    case ARGB_8888: {
                        bytesPerPixel = 4;
                        break;
                    }
                    case RGB_565:
                    case ARGB_4444: {
                        bytesPerPixel = 2;
                        break;
                    }
                    case ALPHA_8: {
                        bytesPerPixel = 1;
                        break;
                    }
                    default: {
                        bytesPerPixel = 1;
                        break;
                    }
                }
                int needed = roundW * roundH * bytesPerPixel;

                if ((needed <= byteCount) && (roundW > 0) && (roundH > 0)) {
                    opts.inBitmap = bitmap;
                }
            }
        }

        // The real decode runs on every call. Without a reuse bitmap or a target size the bounds
        // pass was skipped, so outWidth is not used below.
        opts.inJustDecodeBounds = false;

        if (requestedWidth > 0 && requestedHeight > 0) {
            // Setting inDensity to sampled width divided by requested width, times the device
            // density, scales the sampled width to exactly the requested width. In the example,
            // 500 × 420 / 525 = 400.
            opts.inScaled = true;
            DisplayMetrics metrics = FensaTorApplication.instance.getResources().getDisplayMetrics();
            int deviceDensity = metrics.densityDpi;
            // Example: bounds width 2000, sample size 4, requested 400 and 420 dpi give inDensity
            // 525, with target density 420.
            opts.inDensity = Math.round(opts.outWidth / (float) opts.inSampleSize / requestedWidth * deviceDensity);
            opts.inTargetDensity = deviceDensity;
        } else {
            opts.inSampleSize = 1;
        }
        // A mutable result can later be passed back in as a reuse candidate, which BitmapFactory
        // requires to be mutable.
        opts.inMutable = true;

        InputStream imgStream = null;
        try {
            if (isZip) {
                imgStream = getModuleZip(moduleId, moduleUid).openStream(filePath);
            } else {
                try {
                    imgStream = new FileInputStream(getModulesDir() + "/" + moduleUid + "/" + moduleUid + "/" + filePath);
                } catch (IOException e) {
                    return null;
                }
            }

            if (imgStream == null) {
                return null;
            }

            Bitmap dest = BitmapFactory.decodeStream(imgStream, null, opts);
            try {
                imgStream.close();
                imgStream = null;
            } catch (IOException ignore) {
            }

            // A stream that opens but yields no bitmap is treated as a corrupt file rather than a
            // missing one, so callers get an exception instead of null.
            if (dest == null) {
                Log.e("ModuleZip", "Invalid file : " + filePath);
                throw new IOException("Invalid file : " + filePath);
            }

            return dest;
        } finally {
            if (imgStream != null) {
                try {
                    imgStream.close();
                    imgStream = null;
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Returns the cached archive, or opens <uid>_lq.zip and caches it under the module id. A
     * missing file, or one that fails to open, raises DataAccessException and nothing is cached.
     */
    public static ModuleZip getModuleZip(int moduleId, String moduleUid) throws DataAccessException {
        ModuleZip moduleZip = moduleCache.get(moduleId);

        if (moduleZip == null) {
            final File file = getModuleFile(moduleUid);
            if (!file.exists()) {
                throw new DataAccessException();
            } else {
                String path = file.getAbsolutePath();
                try {
                    moduleZip = new ModuleZip(path);
                    moduleCache.put(moduleId, moduleZip);
                } catch (IOException e) {
                    Log.e("ModuleZip", "Invalid file : " + path);
                    throw new DataAccessException();
                }
            }
        }

        return moduleZip;
    }

    @SneakyThrows
    public static File getModuleFile(String moduleName) {
        File fileStorageDir = FensaTorApplication.instance.getExternalFilesDir(null);
        if (fileStorageDir == null) {
            throw new MissingExternalStorageException();
        }
        return new File(fileStorageDir, "v5/.files/" + moduleName + "/" + moduleName + "_lq.zip");
    }

    /**
     * Any exception from the storage lookup, as well as a null directory, becomes
     * MissingExternalStorageException.
     */
    @SneakyThrows
    public static File getModulesDir() {
        File fileStorageDir;
        try {
            fileStorageDir = FensaTorApplication.instance.getExternalFilesDir(null);
        } catch (Exception e) {
            throw new MissingExternalStorageException();
        }

        if (fileStorageDir == null) {
            throw new MissingExternalStorageException();
        }

        return new File(fileStorageDir, "v5/.files/");
    }

    /**
     * Sums only the direct entries of the unpacked module folder without descending into
     * subfolders; a missing folder gives 0.
     */
    public static long moduleSize(String moduleName) {
        File dir = new File(FensaTorApplication.instance.getExternalFilesDir(null), "v5/.files/" + moduleName + "/" + moduleName + "/");

        long size = 0;
        if (dir.exists()) {
            File[] fileArray = dir.listFiles();
            if (fileArray != null) {
                for (int i = 0; i < fileArray.length; i++) {
                    size += fileArray[i].length();
                }
            }
        }

        return size;
    }

    /**
     * A single module loses only its _lq.zip archive. Otherwise the unpacked
     * v5/.files/<name>/<name> folder is removed recursively, and failed deletes are ignored.
     */
    public static void deleteModule(String moduleName, boolean isSingleModule) {
        if (isSingleModule) {
            File file = getModuleFile(moduleName);

            if (file.exists()) {
                file.delete();
            }
        } else {
            File fileStorageDir = FensaTorApplication.instance.getExternalFilesDir(null);
            File file = new File(fileStorageDir, "v5/.files/" + moduleName + "/" + moduleName);
            forceDelete(file);
        }
    }

    /**
     * Children are deleted before their directory because a non-empty directory cannot be deleted.
     * The result of each delete is ignored.
     */
    public static void forceDelete(File f) {
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                forceDelete(file);
            }
        }

        f.delete();
    }

    /**
     * getModulesToDownload compares this stored value with zip_version. commit writes
     * synchronously, so the value is saved before this returns.
     */
    public static void saveModuleVersion(int version, String moduleName) {
        SharedPreferences sharedPrefs = FensaTorApplication.instance.getSharedPreferences("modules_streaming_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("moduleVersion_" + moduleName, version);
        editor.commit();
    }

    /**
     * Reads each module's uid and zip_version, then lists a module for download unless its _lq.zip
     * exists and the version saved by saveModuleVersion matches. A module never saved reads as -1,
     * which differs from any non-negative zip_version. Any leftover <uid>.zip in v5/.files is
     * deleted along the way.
     */
    public static ArrayList getModulesToDownload(DatabaseGateway database) throws MissingExternalStorageException {
        SharedPreferences sharedPrefs = FensaTorApplication.instance.getSharedPreferences("modules_streaming_prefs", Context.MODE_PRIVATE);
        ArrayList<ContentItem> modules = new ArrayList();
        ArrayList<ContentItem> archives = new ArrayList();

        String query = "SELECT _id,ixrivan_code,zip_version FROM module";

        Cursor cursor = database.rawQuery2(query, null);

        int colId = cursor.getColumnIndex("_id");
        int colUid = cursor.getColumnIndex("ixrivan_code");
        int colVersion = cursor.getColumnIndex("zip_version");

        while(cursor.moveToNext())
        {
            final int id =  cursor.getInt(colId);
            final String uid = cursor.getString(colUid);
            final int version = cursor.getInt(colVersion);

            // Only the version and uid are kept; the loop below reads them as p.version and
            // p.code.
            archives.add(new ContentItem(version, uid));
        }
        cursor.close();

        for (ContentItem p : archives) {
            boolean moduleDownloaded = false;
            File moduleFile = getModuleFile(p.code);

            File downloadedFile;
            int moduleVersion = sharedPrefs.getInt("moduleVersion_" + p.code, -1);
            File fileStorageDir = FensaTorApplication.instance.getExternalFilesDir(null);
            if (fileStorageDir == null) {
                throw new MissingExternalStorageException();
            }

            // delete the module's .zip file if present
            downloadedFile = new File(fileStorageDir, "v5/.files/" + p.code + ".zip");
            if (downloadedFile.exists()) {
                downloadedFile.delete();
            }

            if (moduleFile.exists() && moduleVersion == p.version) {
                moduleDownloaded = true;
            }

            if (!moduleDownloaded) {
                modules.add(p);
            }
        }

        return modules;
    }

    @SneakyThrows
    public static Bitmap loadIcon(String resourceName) {
        InputStream inStream = null;
        try {
            inStream = FensaTorApplication.instance.getAssets().open("icons/" + resourceName + ".png");
            return BitmapFactory.decodeStream(inStream);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
