-- fensator_images.sql: the image database (asset fensator_images.db, copied on the device to
-- fensaTor_images.db). The build runs this file through the sqlite3 command-line tool.
-- One row per slice image the app can fetch: the module, the contrast (layer prefix, the base
-- layer is 'contraste_'), the slice position (slice.sort_order of fensator.sql), the image
-- version (the module's zip_version) and whether the file is on the device yet.
--
-- The app names the file of a row by the lowercase SHA-256 hex of
--   <module_ixrivan_code> '#' <contrast> '#images-' <sort_order formatted by the image-number
--   DecimalFormat> '.jpg'
-- and downloads it from <module images URL>/<module_ixrivan_code>/images/v<zip_version>/<hash>.
-- The thumbnail of the same slice is the zip entry named by the hash of the same string with
-- '#thumbs' after the contrast (see the report on the server stand-in).

PRAGMA user_version = 48;

BEGIN TRANSACTION;

CREATE TABLE image (
    module_ixrivan_code TEXT NOT NULL,
    contrast TEXT NOT NULL,
    sort_order INTEGER NOT NULL,
    version INTEGER NOT NULL,
    downloaded INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (module_ixrivan_code, contrast, sort_order)
);

INSERT INTO image (module_ixrivan_code, contrast, sort_order, version, downloaded) VALUES
    ('dog_head_ct', 'contraste_', 1, 1, 0),
    ('dog_head_ct', 'contraste_', 2, 1, 0),
    ('dog_head_ct', 'contraste_', 3, 1, 0),
    ('dog_head_ct', 'contraste_', 4, 1, 0),
    ('dog_head_ct', 'contraste_', 5, 1, 0),
    ('dog_head_ct', 'contraste_', 6, 1, 0),
    ('dog_head_ct', 'contraste_', 7, 1, 0),
    ('dog_thorax_rx', 'contraste_', 1, 1, 0),
    ('dog_thorax_rx', 'contraste_', 2, 1, 0),
    ('dog_thorax_rx', 'contraste_', 3, 1, 0),
    ('cat_abdomen_mri', 'contraste_', 1, 1, 0),
    ('cat_abdomen_mri', 'contraste_', 2, 1, 0),
    ('cat_abdomen_mri', 'contraste_', 3, 1, 0),
    ('cat_abdomen_mri', 'contraste_', 4, 1, 0);

COMMIT;
