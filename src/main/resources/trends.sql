-- The tables and columns that TrendsDAO reads. Each *_fts4 table holds the resourceURI and label
-- of its main table's rows, for full-text search, and a row goes into both.
CREATE TABLE subject_static_trends (resourceURI TEXT, pageURI TEXT, label TEXT, dblabel TEXT, dbversion TEXT, dbinrank INTEGER, dboutrank INTEGER, pageinrank INTEGER, pageoutrank INTEGER, prank REAL);
CREATE TABLE subject_temporal_trends (resourceURI TEXT, creation DATE);
CREATE TABLE predicate_static_trends (resourceURI TEXT, pageURI TEXT, label TEXT, instances INTEGER);
CREATE TABLE class_static_trends (resourceURI TEXT, label TEXT, instances INTEGER);
CREATE VIRTUAL TABLE subject_static_trends_fts4 USING fts4(resourceURI, label);
CREATE VIRTUAL TABLE predicate_static_trends_fts4 USING fts4(resourceURI, label);
CREATE VIRTUAL TABLE class_static_trends_fts4 USING fts4(resourceURI, label);
