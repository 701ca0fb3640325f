-- Schema of one dictionary database (<uid>.db). DatabaseHelper runs it statement by statement, then
-- loads data.json into items and categories. Dates are Unix seconds, lang 0 is the first language,
-- 1 the second. Statements are split at semicolons, so no comment holds one.

-- Entries of the dictionary and words the user added (is_added 1). body holds DSL text: gzip-compressed
-- for shipped entries when compressing is on, plain UTF-8 bytes otherwise.
CREATE TABLE items (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    search_title TEXT NOT NULL,
    lang INTEGER NOT NULL DEFAULT 0,
    category_id INTEGER NOT NULL DEFAULT 0,
    body BLOB,
    is_added INTEGER NOT NULL DEFAULT 0,
    date INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX items_search_title ON items (search_title);
CREATE INDEX items_category ON items (category_id);

-- Category tree, parent_id 0 being the root.
CREATE TABLE categories (
    id INTEGER PRIMARY KEY,
    parent_id INTEGER NOT NULL DEFAULT 0,
    title TEXT NOT NULL,
    search_title TEXT NOT NULL,
    index_1 INTEGER NOT NULL DEFAULT 0,
    index_2 INTEGER NOT NULL DEFAULT 0,
    item_count INTEGER NOT NULL DEFAULT 0,
    folder_count INTEGER NOT NULL DEFAULT 0,
    has_icon INTEGER NOT NULL DEFAULT 0,
    is_new INTEGER NOT NULL DEFAULT 0,
    is_updated INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE favorites (
    item_id INTEGER PRIMARY KEY,
    date INTEGER NOT NULL
);

-- One row for every time an entry was opened.
CREATE TABLE history (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    item_id INTEGER NOT NULL,
    date INTEGER NOT NULL
);
CREATE INDEX history_item ON history (item_id);

CREATE TABLE bookmarks (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    color INTEGER NOT NULL DEFAULT 0,
    date INTEGER NOT NULL
);

CREATE TABLE bookmark_items (
    id INTEGER PRIMARY KEY,
    bookmark_id INTEGER NOT NULL,
    item_id INTEGER NOT NULL,
    date INTEGER NOT NULL
);
CREATE INDEX bookmark_items_item ON bookmark_items (item_id);

CREATE TABLE notes (
    id INTEGER PRIMARY KEY,
    item_id INTEGER NOT NULL,
    note TEXT NOT NULL,
    date INTEGER NOT NULL
);

-- A user's own text for a shipped entry: plain UTF-8 DSL, read instead of items.body.
CREATE TABLE edits (
    item_id INTEGER PRIMARY KEY,
    body BLOB NOT NULL,
    date INTEGER NOT NULL
);
