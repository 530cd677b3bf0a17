-- fensaTorUser.sql: the schema of the user database fensaTorUser.db, which the app creates empty
-- on the device (the user gateway runs these statements one by one, split at each semicolon,
-- so no comment here may hold one). The main database attaches it as UserDbAlias.
-- No table needs a first row: with no user row the session is the signed-out guest.

-- The signed-in user, a single row with _id 1. The code also writes and reads three more values
-- under column names that are blank (hidden) in the code. They have no column here.
CREATE TABLE user (
    _id INTEGER PRIMARY KEY,
    uid TEXT,
    name TEXT,
    mail TEXT,
    token TEXT,
    expire INTEGER,
    time INTEGER,
    nonce TEXT,
    signature TEXT,
    provider TEXT,
    isInstitution INTEGER,
    siteStatus INTEGER,
    siqSiteName TEXT,
    siqAccess TEXT,
    deviceCheck INTEGER,
    accessHash TEXT
);

-- The user's product accesses (invalidation_date in seconds, flags 0 or 1).
CREATE TABLE product_access (
    product_id TEXT NOT NULL,
    invalidation_date INTEGER,
    validity_status INTEGER,
    provider TEXT,
    individual_premium INTEGER,
    ip_premium INTEGER,
    group_premium INTEGER,
    user_uid TEXT NOT NULL,
    UNIQUE (user_uid, product_id)
);

-- Bookmarks: module_code is a module's ixrivan_code or NO_MODULE, data the bookmark JSON.
CREATE TABLE bookmarks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    module_code TEXT,
    slice_sort_order INTEGER,
    title TEXT,
    data TEXT,
    taxon_id INTEGER,
    ta_id INTEGER,
    structure_id INTEGER,
    sort_order INTEGER
);

-- The module order the user set in the module grid, by module code.
CREATE TABLE ModuleSave (
    ixrivan_code TEXT PRIMARY KEY,
    sort_order INTEGER
);

-- When each module was last opened (read by the recent-modules list through UserDbAlias).
CREATE TABLE accessed_module (
    ixrivan_code TEXT PRIMARY KEY,
    last_access INTEGER
);
