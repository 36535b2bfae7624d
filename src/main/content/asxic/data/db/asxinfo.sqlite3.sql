-- Content database: places, fonts, languages, spellings and the autoplay script.
-- Built into asxic/data/db/asxinfo.sqlite3 by src/build/obb.sh.
CREATE TABLE tbregion (RegionId INTEGER PRIMARY KEY, Lang_en TEXT);
INSERT INTO tbregion VALUES (1,'North America'),(2,'Europe'),(3,'Middle East'),(4,'Asia'),(5,'Oceania');

CREATE TABLE tbcountry (CountryId INTEGER PRIMARY KEY, Lang_en TEXT);
INSERT INTO tbcountry VALUES (1,'United States'),(2,'United Kingdom'),(3,'United Arab Emirates'),
 (4,'Australia'),(5,'Hong Kong'),(6,'Saudi Arabia'),(7,'Japan');

-- Elevation in metres; IATA/ICAO of the city's main airport
CREATE TABLE tbgeorefid (GeoRefId INTEGER PRIMARY KEY, RegionId INTEGER, CountryId INTEGER, Lat REAL, Lon REAL,
 Lang_en TEXT, ISearch INTEGER, WCPOI INTEGER, RLIPOI INTEGER, MakkahPOI INTEGER,
 Population INTEGER, Elevation INTEGER, IATA TEXT, ICAO TEXT);
INSERT INTO tbgeorefid VALUES
 (1001,2,2,51.5074,-0.1278,'London',1,1,1,0,8799800,11,'LHR','EGLL'),
 (1002,1,1,40.7128,-74.0060,'New York',1,1,1,0,8804190,10,'JFK','KJFK'),
 (1003,1,1,34.0522,-118.2437,'Los Angeles',1,1,1,0,3898747,93,'LAX','KLAX'),
 (1004,4,7,35.6762,139.6503,'Tokyo',1,1,1,0,13960000,40,'HND','RJTT'),
 (1005,3,3,25.2048,55.2708,'Dubai',1,1,1,0,3331420,5,'DXB','OMDB'),
 (1006,5,4,-33.8688,151.2093,'Sydney',1,1,1,0,5312163,3,'SYD','YSSY'),
 (1007,4,5,22.3193,114.1694,'Hong Kong',1,1,1,0,7413070,32,'HKG','VHHH'),
 (1008,3,6,21.4225,39.8262,'Makkah',1,1,1,1,2385509,277,NULL,NULL),
 (1009,2,2,53.4808,-2.2426,'Manchester',1,0,0,0,552858,38,'MAN','EGCC');

-- time zone of each place (a tz database name)
CREATE TABLE tbtzstrip (GeoRefId INTEGER PRIMARY KEY, TimeZoneStrip TEXT);
INSERT INTO tbtzstrip VALUES (1001,'Europe/London'),(1002,'America/New_York'),(1003,'America/Los_Angeles'),
 (1004,'Asia/Tokyo'),(1005,'Asia/Dubai'),(1006,'Australia/Sydney'),(1007,'Asia/Hong_Kong'),(1008,'Asia/Riyadh'),
 (1009,'Europe/London');

-- colours are hex ARGB
CREATE TABLE tbfontfamily (FontFaceId INTEGER PRIMARY KEY, FaceName TEXT, FileName TEXT);
INSERT INTO tbfontfamily VALUES (1,'sans-serif',NULL);
CREATE TABLE tbfont (FontId INTEGER PRIMARY KEY, FontFaceId INTEGER, Size INTEGER, Color TEXT, ShadowColor TEXT, FontStyle INTEGER);
INSERT INTO tbfont VALUES (1,1,24,'FFFFFFFF','FF000000',0),(2,1,20,'FFFFFF99','FF000000',0);

-- Units: 0 English, 1 metric, 2 alternating, 3 nautical; ClockUnits: 0 24 h, 1 12 h, 2 alternating
CREATE TABLE tblanguage (LangId INTEGER PRIMARY KEY, Name TEXT, TwoLetters TEXT, ThreeLetters TEXT,
 Units INTEGER, ClockUnits INTEGER, InteractiveUnits INTEGER, InteractiveClockUnits INTEGER,
 LeftToRight INTEGER, GroupingSeparator INTEGER, DecimalSeparator INTEGER);
INSERT INTO tblanguage VALUES (1,'English','en','eng',0,1,0,1,1,0,0);

-- texts by info id (AirshowEnum.InfoID)
CREATE TABLE tbspelling (InfoId INTEGER PRIMARY KEY, Lang_en TEXT);
INSERT INTO tbspelling VALUES (0,'Ground speed'),(1,'Distance to destination'),(2,'True airspeed'),
 (3,'Altitude'),(4,'Latitude'),(5,'Longitude'),(6,'Time to destination'),(7,'Wind speed'),
 (8,'Wind direction'),(9,'Heading'),(10,'Outside air temperature'),(11,'Time (GMT)'),
 (12,'Direction to destination'),(13,'Mach'),(14,'Time since departure'),(15,'Distance from departure'),
 (16,'Distance traveled'),(17,'Date'),(84,'Flight information'),(35,'Local time at destination'),
 (36,'Estimated time of arrival'),(37,'Local time at departure'),(52,'mph'),(53,'km/h'),(54,'kts'),(55,'ft'),(56,'mi'),(57,'nm'),
 (58,'km'),(59,'°C'),(60,'°F'),(61,'m'),(63,'N'),(64,'E'),(65,'S'),(66,'W'),(67,'°'),(68,'AM'),(69,'PM'),
 (91,'Vertical speed'),(92,'ft/min'),(93,'m/min'),(94,'Pitch'),(95,'Roll'),(105,'Local time'),
 (1008,'Population'),(1009,'Elevation'),(1027,'Arrival time'),(1054,'Flight data unavailable'),
 (1055,'Please wait'),(1103,'Distance'),(46,'Distance from departure'),(47,'Time to destination'),
 (48,'Distance to destination'),(83,'Flight status'),(1222,'Closest City'),(1223,'Destination City'),
 (1224,'Departure City'),(1225,'All'),(1284,'Search for Locations'),(1309,'Current Location'),(1332,'Edit Cities'),
 (1356,'Sort By'),(1357,'Added'),(1358,'Location'),
 (1340,'(TIME) to arrival');

-- the command center's gauges
INSERT INTO tbspelling VALUES (96,'°'),(1285,'Pitch / Roll');

-- the fly-over alert's labels
INSERT INTO tbspelling VALUES (1351,'Side of the aircraft:'),(1352,'Time to (CITY):'),(1353,'Distance:'),(1254,'left'),(1255,'right');

-- the autoplay script, in order; SceneId as StateChangeListener.Scenes; Data: the info ids of the ticker (101)
-- and of an info page (10), the file of a video (21, in asxic/data/videos/) or of an image (11)
CREATE TABLE tbautoplay (Seq INTEGER PRIMARY KEY, SceneId INTEGER, Duration INTEGER, Data TEXT);
INSERT INTO tbautoplay VALUES (1,101,8,'0,3,6,1,10,11'),(2,4,30,''),(3,10,20,'0;3;9;6;10;1;11'),(4,1,30,''),
 (5,21,10,'placeholder.mp4'),(6,11,10,'asxic/images/logo/logo.png');
