-- World guide database. Built into asxic/data/db/asxwg.sqlite3 by src/build/obb.sh.
-- TypeId: 1 overview, 2 image with caption, 3 features, 4 sights. A text row names image -1,
-- the image without a file; TextId -2 is the copyright line.
CREATE TABLE tbwgimage (ImageId INTEGER PRIMARY KEY, Filename TEXT);
INSERT INTO tbwgimage VALUES (-1,NULL),(1,'wg_1001_1.png'),(2,'wg_1001_2.png'),(3,'wg_1003_1.png');
CREATE TABLE tbwgtext (TextId INTEGER PRIMARY KEY, Text_EN TEXT);
INSERT INTO tbwgtext VALUES (-2,'Place data: public sources'),(1,'The Thames at Westminster'),(2,'Tower Bridge'),
 (3,'Downtown from Griffith Park'),(4,'Capital of the United Kingdom, on the River Thames.'),
 (5,'Largest city of California, on the Pacific coast.'),(6,'Museums, parks and markets.');
CREATE TABLE tbwgcontent (WGContentId INTEGER PRIMARY KEY, GeoRefId INTEGER, TypeId INTEGER, ImageId INTEGER, TextId INTEGER);
INSERT INTO tbwgcontent VALUES (1,1001,2,1,1),(2,1001,2,2,2),(3,1001,1,-1,4),(4,1001,4,-1,6),
 (5,1003,2,3,3),(6,1003,1,-1,5);
