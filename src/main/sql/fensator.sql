-- fensator.sql: the content database (asset fensator.db, copied on the device to fensaTor.db).
-- The build runs this file through the sqlite3 command-line tool. The real app ships this
-- database encrypted with SQLCipher, here it is plain SQLite. The schema holds the tables and
-- columns the app's own SQL reads and writes, the rows are a small sample made by the project:
-- three modules (one free), their series of slices, structures with labelled points, filters,
-- and names in English and French (plus the Latin names the app shows and falls back to).
--
-- Conventions the code relies on:
--   * slice.sort_order numbers the slices of a whole module from 1, series.start_index is the
--     sort_order of a series' first slice and number_of_images its slice count. The image rows of
--     fensator_images.sql use the same numbers.
--   * background_color and color.value are hex digits without '#' (the code prepends it).
--   * taxon rows are keyed by (_id, ta_id). ta_id 3 is left out of searches and structure cards.
--   * names go through translation (taxa, series, slice titles, filters, search words) or
--     module_translation (module names and modalities): ixrivan_key + lang_id -> value, with
--     normalized = value in lower case without accents (what the search compares).

PRAGMA user_version = 42;

BEGIN TRANSACTION;

-- Languages. Codes are looked up with LIKE 'EN', 'FR', 'LA' (English is the interface fallback,
-- Latin the fallback anatomy language of VetAnatomyGoogleApplication).
CREATE TABLE language (
    _id INTEGER PRIMARY KEY,
    lang TEXT NOT NULL,
    sort_order INTEGER NOT NULL
);

-- Structure, series, slice-title, filter and search-word names. The sync imports rows with a
-- positional INSERT OR REPLACE, so the column order and the key must stay as they are.
CREATE TABLE translation (
    ixrivan_key INTEGER NOT NULL,
    lang_id INTEGER NOT NULL,
    value TEXT,
    normalized TEXT,
    translated INTEGER NOT NULL DEFAULT 1,
    PRIMARY KEY (ixrivan_key, lang_id)
);

-- Module names (name_id), short names (short_name_id) and modality names (modality_name_id).
CREATE TABLE module_translation (
    ixrivan_key INTEGER NOT NULL,
    lang_id INTEGER NOT NULL,
    value TEXT,
    normalized TEXT,
    PRIMARY KEY (ixrivan_key, lang_id)
);

-- One row per module. region is one of the section names of AnalyticsRegistry.getSectionNames
-- and groups the module grid and the download screens. sort_order is the order inside the
-- region (rewritten from region_sort_order or the saved order after each copy), zip_version the
-- version of the module zip and of its image folder on the server, the sizes are in bytes.
CREATE TABLE module (
    _id INTEGER PRIMARY KEY,
    ixrivan_code TEXT NOT NULL UNIQUE,
    name_id INTEGER,
    short_name_id INTEGER,
    modality_name_id INTEGER,
    is_free INTEGER NOT NULL DEFAULT 0,
    region TEXT,
    region_sort_order INTEGER,
    sort_order INTEGER,
    pack TEXT,
    zip_version INTEGER NOT NULL,
    zip_thumbs_size INTEGER,
    zip_hq_size INTEGER
);

-- The module filters of the module grid (table, column): values are the keys the spinners turn
-- into labels (filter_species_*, filter_section_*, filter_content_type_*).
CREATE TABLE module_species (
    module_ixrivan_code TEXT NOT NULL,
    species TEXT,
    sort_order INTEGER
);

CREATE TABLE module_section (
    module_ixrivan_code TEXT NOT NULL,
    section TEXT,
    sort_order INTEGER
);

CREATE TABLE module_content_type (
    module_ixrivan_code TEXT NOT NULL,
    content_type TEXT,
    sort_order INTEGER
);

-- Extra words that find a module in the search (name_id is a translation key).
CREATE TABLE search_word (
    module_id INTEGER NOT NULL,
    name_id INTEGER NOT NULL
);

CREATE TABLE series (
    _id INTEGER PRIMARY KEY,
    module_id INTEGER NOT NULL,
    name_id INTEGER,
    sort_order INTEGER NOT NULL,
    start_index INTEGER NOT NULL,
    number_of_images INTEGER NOT NULL,
    background_color TEXT,
    slice_width INTEGER,
    slice_height INTEGER
);

CREATE TABLE slice (
    _id INTEGER PRIMARY KEY,
    series_id INTEGER NOT NULL,
    sort_order INTEGER NOT NULL,
    title_id1 INTEGER,
    title_id2 INTEGER
);

-- Category icons: name is the asset cats/<name>.png (cats/anatomie-generale.png is the default).
CREATE TABLE icon (
    _id INTEGER PRIMARY KEY,
    name TEXT NOT NULL
);

CREATE TABLE color (
    _id INTEGER PRIMARY KEY,
    value TEXT NOT NULL
);

-- Text alignments of the viewer's text overlays.
CREATE TABLE alignment (
    _id INTEGER PRIMARY KEY,
    value TEXT NOT NULL
);

-- Structures. parent_id points at the parent taxon of the same ta_id, structure_id is the
-- structure shared by its taxa, patronym an eponym searched alongside the name.
CREATE TABLE taxon (
    _id INTEGER NOT NULL,
    ta_id INTEGER NOT NULL,
    structure_id INTEGER NOT NULL,
    name_id INTEGER,
    parent_id INTEGER,
    icon_id INTEGER,
    patronym TEXT,
    PRIMARY KEY (_id, ta_id)
);

-- Label filters of the viewer: a parent (parent_id NULL) groups its children, the points belong
-- to the children. active is switched by the viewer and reset to default_active.
CREATE TABLE filter (
    _id INTEGER PRIMARY KEY,
    module_id INTEGER NOT NULL,
    parent_id INTEGER,
    name_id INTEGER,
    icon_id INTEGER,
    active INTEGER NOT NULL DEFAULT 1,
    default_active INTEGER NOT NULL DEFAULT 1
);

-- Labelled points, in pixels of the series' slice_width x slice_height. taxon_id -1 marks points
-- waiting for the module sync (the start-up then forces it), so none here has -1.
CREATE TABLE anatomical_point (
    _id INTEGER PRIMARY KEY,
    slice_id INTEGER NOT NULL,
    taxon_id INTEGER NOT NULL,
    ta_id INTEGER NOT NULL,
    filter_id INTEGER,
    color_id INTEGER,
    priority INTEGER NOT NULL DEFAULT 0,
    x_pixel INTEGER NOT NULL,
    y_pixel INTEGER NOT NULL
);

-- Text of the structure card (description may hold simple HTML).
CREATE TABLE description (
    structure_id INTEGER NOT NULL,
    lang_id INTEGER NOT NULL,
    value TEXT
);

CREATE TABLE former_nomenclature (
    taxon_id INTEGER NOT NULL,
    ta_id INTEGER NOT NULL,
    value TEXT
);

CREATE TABLE acronym (
    taxon_id INTEGER NOT NULL,
    ta_id INTEGER NOT NULL,
    name_id INTEGER NOT NULL
);

CREATE TABLE associated_terms_translation (
    _id INTEGER NOT NULL,
    lang_id INTEGER NOT NULL,
    value TEXT
);

-- Flags kept with the content. key 'module' = 'true' says the module sync has run.
CREATE TABLE user_data (
    key TEXT PRIMARY KEY,
    value TEXT
);

-- ---------------------------------------------------------------------------------------------
-- Sample content
-- ---------------------------------------------------------------------------------------------

INSERT INTO language (_id, lang, sort_order) VALUES
    (1, 'EN', 1),
    (2, 'FR', 2),
    (3, 'LA', 3);

INSERT INTO user_data (key, value) VALUES ('module', 'true');

INSERT INTO alignment (_id, value) VALUES (1, 'start'), (2, 'center'), (3, 'end');

INSERT INTO icon (_id, name) VALUES
    (1, 'anatomie-generale'),
    (2, 'osteologie'),
    (3, 'neurologie'),
    (4, 'splanchnologie');

INSERT INTO color (_id, value) VALUES
    (1, 'E53935'),
    (2, 'FDD835'),
    (3, '1E88E5'),
    (4, '43A047'),
    (5, '8E24AA');

-- Modules: 1 free, 2 and 3 premium. Regions: dog (1, 2) and cat (3).
INSERT INTO module (_id, ixrivan_code, name_id, short_name_id, modality_name_id, is_free, region, region_sort_order, sort_order, pack, zip_version, zip_thumbs_size, zip_hq_size) VALUES
    (1, 'dog_head_ct',     9001, 9011, 9021, 1, 'module_section_dog', 1, 1, 'vetanatomy', 1, 20480, 51200),
    (2, 'dog_thorax_rx',   9002, 9012, 9022, 0, 'module_section_dog', 2, 2, 'vetanatomy', 1, 20480, 51200),
    (3, 'cat_abdomen_mri', 9003, 9013, 9023, 0, 'module_section_cat', 1, 1, 'vetanatomy', 1, 20480, 51200);

INSERT INTO module_translation (ixrivan_key, lang_id, value, normalized) VALUES
    (9001, 1, 'Dog head - CT', 'dog head - ct'),
    (9001, 2, 'Tête du chien - TDM', 'tete du chien - tdm'),
    (9002, 1, 'Dog thorax - Radiographs', 'dog thorax - radiographs'),
    (9002, 2, 'Thorax du chien - Radiographies', 'thorax du chien - radiographies'),
    (9003, 1, 'Cat abdomen - MRI', 'cat abdomen - mri'),
    (9003, 2, 'Abdomen du chat - IRM', 'abdomen du chat - irm'),
    (9011, 1, 'Dog head', 'dog head'),
    (9011, 2, 'Tête du chien', 'tete du chien'),
    (9012, 1, 'Dog thorax', 'dog thorax'),
    (9012, 2, 'Thorax du chien', 'thorax du chien'),
    (9013, 1, 'Cat abdomen', 'cat abdomen'),
    (9013, 2, 'Abdomen du chat', 'abdomen du chat'),
    (9021, 1, 'CT', 'ct'),
    (9021, 2, 'TDM', 'tdm'),
    (9022, 1, 'Radiographs', 'radiographs'),
    (9022, 2, 'Radiographies', 'radiographies'),
    (9023, 1, 'MRI', 'mri'),
    (9023, 2, 'IRM', 'irm');

INSERT INTO module_species (module_ixrivan_code, species, sort_order) VALUES
    ('dog_head_ct', 'filter_species_dog', 1),
    ('dog_thorax_rx', 'filter_species_dog', 1),
    ('cat_abdomen_mri', 'filter_species_cat', 2);

INSERT INTO module_section (module_ixrivan_code, section, sort_order) VALUES
    ('dog_head_ct', 'filter_section_head', 2),
    ('dog_thorax_rx', 'filter_section_thorax', 5),
    ('cat_abdomen_mri', 'filter_section_abdomen', 6);

INSERT INTO module_content_type (module_ixrivan_code, content_type, sort_order) VALUES
    ('dog_head_ct', 'filter_content_type_ct', 2),
    ('dog_thorax_rx', 'filter_content_type_radiographs', 4),
    ('cat_abdomen_mri', 'filter_content_type_mri', 1);

INSERT INTO search_word (module_id, name_id) VALUES (1, 5001), (2, 5002), (3, 5003);

-- Series: slices are 512 x 512 pixels.
INSERT INTO series (_id, module_id, name_id, sort_order, start_index, number_of_images, background_color, slice_width, slice_height) VALUES
    (1, 1, 2001, 1, 1, 4, '000000', 512, 512),
    (2, 1, 2002, 2, 5, 3, '000000', 512, 512),
    (3, 2, 2003, 1, 1, 3, '202020', 512, 512),
    (4, 3, 2004, 1, 1, 4, '000000', 512, 512);

-- Slices. A title is a translation key (here the name of the structure the slice shows best);
-- a slice without titles is called "<series name> - <n>".
INSERT INTO slice (_id, series_id, sort_order, title_id1, title_id2) VALUES
    (1, 1, 1, 1003, NULL),
    (2, 1, 2, 1004, NULL),
    (3, 1, 3, 1005, NULL),
    (4, 1, 4, 1002, NULL),
    (5, 2, 5, NULL, NULL),
    (6, 2, 6, NULL, NULL),
    (7, 2, 7, NULL, NULL),
    (8, 3, 1, NULL, NULL),
    (9, 3, 2, NULL, NULL),
    (10, 3, 3, NULL, NULL),
    (11, 4, 1, 1009, NULL),
    (12, 4, 2, 1010, NULL),
    (13, 4, 3, 1012, NULL),
    (14, 4, 4, 1011, NULL);

-- Structures (ta_id 1). Parents: skull > mandible, zygomatic arch; brain > cerebellum.
INSERT INTO taxon (_id, ta_id, structure_id, name_id, parent_id, icon_id, patronym) VALUES
    (1, 1, 101, 1001, NULL, 2, NULL),
    (2, 1, 102, 1002, 1, 2, NULL),
    (3, 1, 103, 1003, 1, 2, NULL),
    (4, 1, 104, 1004, NULL, 3, NULL),
    (5, 1, 105, 1005, 4, 3, NULL),
    (6, 1, 106, 1006, NULL, 4, NULL),
    (7, 1, 107, 1007, NULL, 4, NULL),
    (8, 1, 108, 1008, NULL, 4, NULL),
    (9, 1, 109, 1009, NULL, 4, NULL),
    (10, 1, 110, 1010, NULL, 4, NULL),
    (11, 1, 111, 1011, NULL, 4, NULL),
    (12, 1, 112, 1012, NULL, 4, NULL);

-- Filters: per module, parents (parent_id NULL) and the children that hold the points.
INSERT INTO filter (_id, module_id, parent_id, name_id, icon_id, active, default_active) VALUES
    (1, 1, NULL, 4001, 2, 1, 1),
    (2, 1, 1, 4002, 2, 1, 1),
    (3, 1, NULL, 4003, 3, 1, 1),
    (4, 1, 3, 4004, 3, 1, 1),
    (5, 2, NULL, 4005, 4, 1, 1),
    (6, 2, 5, 4006, 4, 1, 1),
    (7, 2, 5, 4007, 4, 1, 1),
    (8, 2, 5, 4008, 4, 1, 1),
    (9, 3, NULL, 4005, 4, 1, 1),
    (10, 3, 9, 4008, 4, 1, 1),
    (11, 3, 9, 4009, 4, 1, 1),
    (12, 3, 9, 4010, 4, 1, 1);

-- Points: (slice, taxon, ta, filter, color, priority, x, y).
INSERT INTO anatomical_point (_id, slice_id, taxon_id, ta_id, filter_id, color_id, priority, x_pixel, y_pixel) VALUES
    -- dog_head_ct, transverse
    (1, 1, 1, 1, 2, 1, 1, 256, 90),
    (2, 1, 3, 1, 2, 1, 2, 90, 260),
    (3, 1, 2, 1, 2, 1, 3, 256, 440),
    (4, 2, 1, 1, 2, 1, 1, 256, 80),
    (5, 2, 4, 1, 4, 3, 2, 256, 190),
    (6, 2, 3, 1, 2, 1, 3, 100, 270),
    (7, 3, 1, 1, 2, 1, 1, 256, 80),
    (8, 3, 4, 1, 4, 3, 2, 256, 200),
    (9, 3, 5, 1, 4, 3, 3, 256, 300),
    (10, 4, 1, 1, 2, 1, 1, 256, 90),
    (11, 4, 5, 1, 4, 3, 2, 256, 260),
    (12, 4, 2, 1, 2, 1, 3, 256, 450),
    -- dog_head_ct, sagittal
    (13, 5, 1, 1, 2, 1, 1, 200, 80),
    (14, 5, 4, 1, 4, 3, 2, 220, 200),
    (15, 5, 5, 1, 4, 3, 3, 380, 240),
    (16, 6, 4, 1, 4, 3, 1, 210, 210),
    (17, 6, 5, 1, 4, 3, 2, 370, 250),
    (18, 6, 2, 1, 2, 1, 3, 180, 430),
    (19, 7, 1, 1, 2, 1, 1, 240, 90),
    (20, 7, 2, 1, 2, 1, 2, 200, 440),
    -- dog_thorax_rx, lateral
    (21, 8, 8, 1, 7, 2, 1, 150, 180),
    (22, 8, 7, 1, 7, 2, 2, 330, 200),
    (23, 8, 6, 1, 6, 1, 3, 300, 330),
    (24, 9, 8, 1, 7, 2, 1, 160, 170),
    (25, 9, 6, 1, 6, 1, 2, 290, 320),
    (26, 9, 7, 1, 7, 2, 3, 360, 190),
    (27, 10, 6, 1, 6, 1, 1, 280, 310),
    (28, 10, 7, 1, 7, 2, 2, 350, 200),
    (29, 10, 9, 1, 8, 4, 3, 440, 380),
    -- cat_abdomen_mri, transverse
    (30, 11, 9, 1, 10, 4, 1, 200, 230),
    (31, 11, 10, 1, 10, 4, 2, 320, 200),
    (32, 12, 9, 1, 10, 4, 1, 190, 250),
    (33, 12, 10, 1, 10, 4, 2, 330, 210),
    (34, 12, 12, 1, 12, 5, 3, 380, 300),
    (35, 13, 9, 1, 10, 4, 1, 200, 220),
    (36, 13, 12, 1, 12, 5, 2, 390, 290),
    (37, 13, 11, 1, 11, 2, 3, 170, 330),
    (38, 14, 11, 1, 11, 2, 1, 170, 330),
    (39, 14, 12, 1, 12, 5, 2, 400, 280);

-- Names. Keys: 1001-1012 structures, 2001-2004 series, 4001-4010 filters, 5001-5003 search words.
INSERT INTO translation (ixrivan_key, lang_id, value, normalized, translated) VALUES
    (1001, 1, 'Skull', 'skull', 1),
    (1001, 2, 'Crâne', 'crane', 1),
    (1001, 3, 'Cranium', 'cranium', 1),
    (1002, 1, 'Mandible', 'mandible', 1),
    (1002, 2, 'Mandibule', 'mandibule', 1),
    (1002, 3, 'Mandibula', 'mandibula', 1),
    (1003, 1, 'Zygomatic arch', 'zygomatic arch', 1),
    (1003, 2, 'Arc zygomatique', 'arc zygomatique', 1),
    (1003, 3, 'Arcus zygomaticus', 'arcus zygomaticus', 1),
    (1004, 1, 'Brain', 'brain', 1),
    (1004, 2, 'Encéphale', 'encephale', 1),
    (1004, 3, 'Encephalon', 'encephalon', 1),
    (1005, 1, 'Cerebellum', 'cerebellum', 1),
    (1005, 2, 'Cervelet', 'cervelet', 1),
    (1005, 3, 'Cerebellum', 'cerebellum', 1),
    (1006, 1, 'Heart', 'heart', 1),
    (1006, 2, 'Cœur', 'cœur', 1),
    (1006, 3, 'Cor', 'cor', 1),
    (1007, 1, 'Lung', 'lung', 1),
    (1007, 2, 'Poumon', 'poumon', 1),
    (1007, 3, 'Pulmo', 'pulmo', 1),
    (1008, 1, 'Trachea', 'trachea', 1),
    (1008, 2, 'Trachée', 'trachee', 1),
    (1008, 3, 'Trachea', 'trachea', 1),
    (1009, 1, 'Liver', 'liver', 1),
    (1009, 2, 'Foie', 'foie', 1),
    (1009, 3, 'Hepar', 'hepar', 1),
    (1010, 1, 'Stomach', 'stomach', 1),
    (1010, 2, 'Estomac', 'estomac', 1),
    (1010, 3, 'Ventriculus', 'ventriculus', 1),
    (1011, 1, 'Kidney', 'kidney', 1),
    (1011, 2, 'Rein', 'rein', 1),
    (1011, 3, 'Ren', 'ren', 1),
    (1012, 1, 'Spleen', 'spleen', 1),
    (1012, 2, 'Rate', 'rate', 1),
    (1012, 3, 'Lien', 'lien', 1),
    (2001, 1, 'Transverse CT', 'transverse ct', 1),
    (2001, 2, 'TDM transversale', 'tdm transversale', 1),
    (2001, 3, 'Sectiones transversales', 'sectiones transversales', 1),
    (2002, 1, 'Sagittal CT', 'sagittal ct', 1),
    (2002, 2, 'TDM sagittale', 'tdm sagittale', 1),
    (2002, 3, 'Sectiones sagittales', 'sectiones sagittales', 1),
    (2003, 1, 'Lateral radiograph', 'lateral radiograph', 1),
    (2003, 2, 'Radiographie latérale', 'radiographie laterale', 1),
    (2003, 3, 'Radiographia lateralis', 'radiographia lateralis', 1),
    (2004, 1, 'Transverse T2 MRI', 'transverse t2 mri', 1),
    (2004, 2, 'IRM transversale T2', 'irm transversale t2', 1),
    (2004, 3, 'Sectiones transversales T2', 'sectiones transversales t2', 1),
    (4001, 1, 'Osteology', 'osteology', 1),
    (4001, 2, 'Ostéologie', 'osteologie', 1),
    (4001, 3, 'Osteologia', 'osteologia', 1),
    (4002, 1, 'Bones of the skull', 'bones of the skull', 1),
    (4002, 2, 'Os du crâne', 'os du crane', 1),
    (4002, 3, 'Ossa cranii', 'ossa cranii', 1),
    (4003, 1, 'Neurology', 'neurology', 1),
    (4003, 2, 'Neurologie', 'neurologie', 1),
    (4003, 3, 'Neurologia', 'neurologia', 1),
    (4004, 1, 'Central nervous system', 'central nervous system', 1),
    (4004, 2, 'Système nerveux central', 'systeme nerveux central', 1),
    (4004, 3, 'Systema nervosum centrale', 'systema nervosum centrale', 1),
    (4005, 1, 'Splanchnology', 'splanchnology', 1),
    (4005, 2, 'Splanchnologie', 'splanchnologie', 1),
    (4005, 3, 'Splanchnologia', 'splanchnologia', 1),
    (4006, 1, 'Cardiovascular system', 'cardiovascular system', 1),
    (4006, 2, 'Système cardiovasculaire', 'systeme cardiovasculaire', 1),
    (4006, 3, 'Systema cardiovasculare', 'systema cardiovasculare', 1),
    (4007, 1, 'Respiratory system', 'respiratory system', 1),
    (4007, 2, 'Appareil respiratoire', 'appareil respiratoire', 1),
    (4007, 3, 'Apparatus respiratorius', 'apparatus respiratorius', 1),
    (4008, 1, 'Digestive system', 'digestive system', 1),
    (4008, 2, 'Appareil digestif', 'appareil digestif', 1),
    (4008, 3, 'Apparatus digestorius', 'apparatus digestorius', 1),
    (4009, 1, 'Urinary system', 'urinary system', 1),
    (4009, 2, 'Appareil urinaire', 'appareil urinaire', 1),
    (4009, 3, 'Apparatus urinarius', 'apparatus urinarius', 1),
    (4010, 1, 'Lymphatic system', 'lymphatic system', 1),
    (4010, 2, 'Système lymphatique', 'systeme lymphatique', 1),
    (4010, 3, 'Systema lymphoideum', 'systema lymphoideum', 1),
    (5001, 1, 'Head', 'head', 1),
    (5001, 2, 'Tête', 'tete', 1),
    (5002, 1, 'Thorax', 'thorax', 1),
    (5002, 2, 'Thorax', 'thorax', 1),
    (5003, 1, 'Abdomen', 'abdomen', 1),
    (5003, 2, 'Abdomen', 'abdomen', 1);

INSERT INTO description (structure_id, lang_id, value) VALUES
    (101, 1, 'The skull is the bony framework of the head.'),
    (101, 2, 'Le crâne est la charpente osseuse de la tête.'),
    (104, 1, 'The brain is the part of the central nervous system inside the skull.'),
    (104, 2, 'L''encéphale est la partie du système nerveux central contenue dans le crâne.'),
    (106, 1, 'The heart pumps the blood through the vessels.'),
    (106, 2, 'Le cœur propulse le sang dans les vaisseaux.'),
    (109, 1, 'The liver is the largest gland of the body.'),
    (109, 2, 'Le foie est la plus grande glande du corps.');

INSERT INTO former_nomenclature (taxon_id, ta_id, value) VALUES (3, 1, 'Arcade zygomatique');

COMMIT;
