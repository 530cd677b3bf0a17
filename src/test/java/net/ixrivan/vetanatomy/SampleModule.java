package net.ixrivan.vetanatomy;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.cache.CacheConfig;
import app.database.ImageDatabaseGateway;
import app.database.SqlCipherGateway;
import app.support.ModuleFiles;

import fensator.library.application.FensaTorApplication;

/**
 * The sample module dog_head_ct (series 1: slices 1-4, series 2: slices 5-7) on the device, as the
 * splash and the download leave it: the databases installed, each slice image unpacked (100 + its
 * position pixels wide, so the width tells which one is shown), thumbnails and cross-reference
 * images in the module zip.
 */
public final class SampleModule {
    public static final String CODE = "dog_head_ct";

    private SampleModule() {
    }

    public static void install() throws IOException {
        ((SqlCipherGateway) FensaTorApplication.getDatabase()).checkDatabase(null, count -> { });
        ((ImageDatabaseGateway) FensaTorApplication.getLocalStore()).checkImageDatabase(null, count -> { });
        File dir = imageDir();
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ModuleFiles.getModuleFile(CODE)))) {
            for (int i = 1; i <= 7; i++) {
                writeImage(new File(dir, ModuleFiles.buildImageKey(i, CODE, "contraste_", "#images-", ".jpg")), 100 + i);
                CacheConfig.markDownloaded(FensaTorApplication.getLocalStore(), CODE, "contraste_", i);
                zip.putNextEntry(new ZipEntry(ModuleFiles.buildImageKey(i, CODE, "contraste_#thumbs", "#images-", ".jpg")));
                image(20).compress(Bitmap.CompressFormat.PNG, 100, zip);
            }
            for (int n = 1; n <= 3; n++) {
                for (int order = 1; order <= 2; order++) {
                    zip.putNextEntry(new ZipEntry(ModuleFiles.buildImageKey(n, CODE, "", "crossref-" + order + "-", ".jpg")));
                    image(30).compress(Bitmap.CompressFormat.PNG, 100, zip);
                }
            }
        }
    }

    /** Where the module's slice images are unpacked. */
    public static File imageDir() {
        return new File(ModuleFiles.getModulesDir(), CODE + "/" + CODE);
    }

    /** A grey image of that width, 64 pixels high. */
    public static Bitmap image(int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    public static void writeImage(File file, int width) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            image(width).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
