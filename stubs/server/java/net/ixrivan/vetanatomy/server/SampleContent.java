/*
 * Stand-in for the content store behind the app's server (part of the server stand-in,
 * AppServer): the data it serves is made from the project's sample databases.
 */
package net.ixrivan.vetanatomy.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The content store behind the app's server: the translation rows of the data sync,
 * the module image archives and the single slice images, all made from the sample databases the
 * build writes (target/generated-assets/fensator.db and fensator_images.db, from src/main/sql).
 */
public final class SampleContent {
    /** Colours of the placeholder slices, by slice position (sort_order 1 is the first). */
    private static final int[] PALETTE = {0xE53935, 0xFDD835, 0x1E88E5, 0x43A047, 0x8E24AA, 0xFB8C00, 0x00ACC1, 0xD81B60};

    /** One row of the image database: a slice image the app can fetch. */
    public static final class Image {
        public final String code;
        public final String contrast;
        public final int sortOrder;
        public final int version;
        final int background;

        Image(String code, String contrast, int sortOrder, int version, int background) {
            this.code = code;
            this.contrast = contrast;
            this.sortOrder = sortOrder;
            this.version = version;
            this.background = background;
        }
    }

    final Map<String, Integer> zipVersions = new LinkedHashMap<>();
    final Map<String, Integer> languages = new HashMap<>();
    final List<Object[]> translations = new ArrayList<>();
    final List<Image> images = new ArrayList<>();
    /** Each module's series as {sort_order, start_index}, in sort order. */
    final Map<String, List<int[]>> series = new HashMap<>();

    SampleContent(File assets) throws SQLException {
        try (Connection db = open(new File(assets, "fensator.db")); Statement st = db.createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT ixrivan_code, zip_version FROM module ORDER BY _id")) {
                while (rs.next()) zipVersions.put(rs.getString(1), rs.getInt(2));
            }
            try (ResultSet rs = st.executeQuery("SELECT _id, lang FROM language")) {
                while (rs.next()) languages.put(rs.getString(2).toUpperCase(Locale.ROOT), rs.getInt(1));
            }
            try (ResultSet rs = st.executeQuery("SELECT ixrivan_key, lang_id, value, normalized, translated FROM translation ORDER BY ixrivan_key, lang_id")) {
                while (rs.next()) {
                    translations.add(new Object[]{rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getInt(5)});
                }
            }
            try (ResultSet rs = st.executeQuery("SELECT m.ixrivan_code, se.sort_order, se.start_index FROM series se JOIN module m ON m._id = se.module_id ORDER BY se.sort_order")) {
                while (rs.next()) series.computeIfAbsent(rs.getString(1), k -> new ArrayList<>()).add(new int[]{rs.getInt(2), rs.getInt(3)});
            }
            Map<String, Integer> backgrounds = new HashMap<>();
            try (ResultSet rs = st.executeQuery("SELECT m.ixrivan_code, s.sort_order, se.background_color FROM slice s"
                    + " JOIN series se ON se._id = s.series_id JOIN module m ON m._id = se.module_id")) {
                while (rs.next()) {
                    String color = rs.getString(3);
                    backgrounds.put(rs.getString(1) + "#" + rs.getInt(2), color == null ? 0 : Integer.parseInt(color, 16));
                }
            }
            try (Connection imagesDb = open(new File(assets, "fensator_images.db")); Statement is = imagesDb.createStatement();
                 ResultSet rs = is.executeQuery("SELECT module_ixrivan_code, contrast, sort_order, version FROM image ORDER BY module_ixrivan_code, contrast, sort_order")) {
                while (rs.next()) {
                    Integer background = backgrounds.get(rs.getString(1) + "#" + rs.getInt(3));
                    images.add(new Image(rs.getString(1), rs.getString(2), rs.getInt(3), rs.getInt(4), background == null ? 0 : background));
                }
            }
        }
    }

    private static Connection open(File file) throws SQLException {
        if (!file.isFile()) {
            throw new SQLException("No sample database at " + file.getAbsolutePath() + " (the build writes it: mvn generate-sources)");
        }
        Properties properties = new Properties();
        properties.setProperty("open_mode", "1");
        // org.sqlite.JDBC directly: DriverManager refuses a driver loaded by another class loader
        // (Robolectric loads this class in its sandbox).
        return new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getAbsolutePath(), properties);
    }

    /** The translation rows of one language (code as the language table writes it, any case). */
    List<Object[]> translationRows(Integer langId) {
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : translations) {
            if (langId == null || langId.equals(row[1])) rows.add(row);
        }
        return rows;
    }

    /**
     * The zip of a module's thumbnails, one root entry per image row, and of its cross-reference
     * images: for each series, crossref-&lt;its sort order&gt;-&lt;n&gt;.jpg for the module's other series
     * (up to three, n from 1 in sort order, as the viewer's strip numbers them), a disc in the
     * colour of that other series' first slice.
     */
    byte[] moduleZip(String code) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Image image : images) {
                if (!image.code.equals(code)) continue;
                zip.putNextEntry(new ZipEntry(thumbName(image)));
                zip.write(Png.solid(64, sliceColor(image.sortOrder)));
                zip.closeEntry();
            }
            List<int[]> moduleSeries = series.getOrDefault(code, new ArrayList<>());
            for (int[] shown : moduleSeries) {
                int n = 0;
                for (int[] other : moduleSeries) {
                    if (n == 3) break;
                    if (other == shown) continue;
                    zip.putNextEntry(new ZipEntry(sha256Hex(code + "#crossref-" + shown[0] + "-" + ++n + ".jpg")));
                    zip.write(Png.disc(128, 0x101010, sliceColor(other[1]), 64, 64, 48));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    /** The image row that a single-image file name stands for, or null. */
    Image imageByName(String code, int version, String name) {
        for (Image image : images) {
            if (image.code.equals(code) && image.version == version && imageName(image).equals(name)) return image;
        }
        return null;
    }

    /** A 512 x 512 slice: a disc whose colour, size and place follow the slice position. */
    static byte[] slicePng(Image image) {
        int step = (image.sortOrder - 1) % 8;
        int background = image.background == 0 ? 0x101010 : image.background;
        return Png.disc(512, background, sliceColor(image.sortOrder), 160 + step * 24, 256, 60 + step * 12);
    }

    /** The colour of the slice at this position, in its image and its thumbnail (0xRRGGBB). */
    public static int sliceColor(int sortOrder) {
        return PALETTE[(sortOrder - 1) % PALETTE.length];
    }

    public static String thumbName(Image image) {
        return sha256Hex(image.code + "#" + image.contrast + "#thumbs" + "#images-" + new DecimalFormat("000000").format(image.sortOrder) + ".jpg");
    }

    public static String imageName(Image image) {
        return sha256Hex(image.code + "#" + image.contrast + "#images-" + new DecimalFormat("000000").format(image.sortOrder) + ".jpg");
    }

    public static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
