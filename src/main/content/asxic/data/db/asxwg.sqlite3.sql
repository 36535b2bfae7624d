-- World guide database. Built into asxic/data/db/asxwg.sqlite3 by src/build/obb.sh.
CREATE TABLE tbwgimage (ImageId INTEGER PRIMARY KEY, Filename TEXT);
CREATE TABLE tbwgtext (TextId INTEGER PRIMARY KEY, Text_EN TEXT);
INSERT INTO tbwgtext VALUES (-2,'Place data: public sources');
CREATE TABLE tbwgcontent (WGContentId INTEGER PRIMARY KEY, GeoRefId INTEGER, TypeId INTEGER, ImageId INTEGER, TextId INTEGER);
