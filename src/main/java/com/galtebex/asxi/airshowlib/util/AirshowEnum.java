/*
 * Holds the library's fixed code tables as nested enums, each constant tied to an integer code.
 * InfoID pairs each code with a name string and offers two linear lookups, name to id and id to
 * name, which scan constants in declaration order and fall back to Unknown when nothing matches.
 * The other enums wrap one int each, read through getValue(). PlacenameFontStyle codes are single
 * bits, so several styles combine into one int mask that is tested bit by bit. LanguageReadOrder
 * carries no explicit code and is identified by its ordinal alone.
 */
package com.galtebex.asxi.airshowlib.util;

public final class AirshowEnum
{
	/**
	 * Each constant carries a numeric id and a name string, and both lookups below work only on
	 * these two fields, never on the Java constant name.
	 */
	public enum InfoID
	{
		/**
		 * Ids here run from 0 to 97 with no gaps; the later blocks jump in steps, so ids in
		 * between have no constant.
		 */
		GroundSpeed(0,"GroundSpeed"), //Unique identifier for Ground speed.
		DistanceToDestination(1,"DistanceToDestination"),
		TrueAirspeed(2,"TrueAirspeed"), //Unique identifier for True Air speed
		Altitude(3,"Altitude"), //Unique identifier for Altitude
		Latitude(4,"Latitude"), //Unique identifier for Latitude
		Longitude(5,"Longitude"), //Unique identifier for Longitude
		TimeToDestination(6,"TimeToDestination"), //Unique identifier for time of arrival
		WindSpeed(7,"WindSpeed"), //Unique identifier for wind speed
		WindDirection(8,"WindDirection"), //Unique identifier for wind direction
		Heading(9,"Heading"), //Unique identifier for aircraft heading
		OutsideAirTemperature(10,"OutsideAirTemperature"), //Unique identifier for temperature outside the aircraft
		GMT(11,"GMT"), //Unique identifier for Zulu time
		DirectionToDestination(12,"DirectionToDestination"),
		Mach(13,"Mach"),
		TimeSinceDeparture(14,"TimeSinceDeparture"), //Unique identifier for elapsed time since departure
		/**
		 * The name differs from the constant name, so getInfoIdFromName("DistanceSinceDeparture")
		 * finds no match and returns 97, the Unknown id; only "DistFromDepart" yields 15.
		 */
		DistanceSinceDeparture(15,"DistFromDepart"), //Unique identifier for distance traveled since departure
		DistanceTraveled(16,"DistanceTraveled"),
		Date(17,"Date"), //Unique identifier for departure date
		Sunday(18,"Sunday"),
		Monday(19,"Monday"),
		Tuesday(20,"Tuesday"),
		Wednesday(21,"Wednesday"),
		Thursday(22,"Thursday"),
		Friday(23,"Friday"),
		Saturday(24,"Saturday"),
		PacificStandardTime(25,"PacificStandardTime"),
		PacificDaylightTime(26,"PacificDaylightTime"),
		MountainStandardTime(27,"MountainStandardTime"),
		MountainDaylightTime(28,"MountainDaylightTime"),
		CentralStandardTime(29,"CentralStandardTime"),
		CentralDaylightTime(30,"CentralDaylightTime"),
		EasternStandardTime(31,"EasternStandardTime"),
		EasternDaylightTime(32,"EasternDaylightTime"),
		Day(33,"Day"), //Unique identifier for departure weekday
		LocalTimeAtPresentPosition(34,"LocalTimeAtPresentPosition"),
		LocalTimeAtDestination(35,"LocalTimeAtDestination"),
		EstimatedTimeOfArrival(36,"EstimatedTimeOfArrival"),
		LocalTimeAtDeparture(37,"LocalTimeAtDeparture"),
		/**
		 * ASMS_Metric uses the same name, and since the name lookup returns the first match in
		 * declaration order, "metric" always maps to 38, never 1250.
		 */
		Metric(38,"Metric"),
		LocalTimeAtPOI(39,"LocalTimeAtPOI"),
		LocalTimeAtDestCityName(40,"LocalTimeAtDestCityName"),
		ETAAtDestCityName(41,"ETAAtDestCityName"),
		Headwind(42,"Headwind"), //Unique identifier for head wind
		Tailwind(43,"Tailwind"), //Unique identifier for tail wind
		LocalTimeAtDeptCityName(44,"LocalTimeAtDeptCityName"),
		TimeSinceDeptCityName(45,"TimeSinceDeptCityName"), //Unique identifier for elapsed time since departure
		DistanceFromDeptCityName(46,"DistanceFromDeptCityName"), //Unique identifier for distance traveled since departure
		TimeToDestCityName(47,"TimeToDestCityName"), //Unique identifier for time of arrival
		DistanceToDestCityName(48,"DistanceToDestCityName"),
		DepartureCityName(49,""),
		DestinationCityName(50,"DestinationCityName"),
		Blank(51,"Blank"),
		MilesPerHour(52,"MilesPerHour"),
		KilometersPerHour(53,"KilometersPerHour"),
		Knots(54,"Knots"),
		Feet(55,"Feet"),
		Miles(56,"Miles"),
		NauticalMiles(57,"NauticalMiles"),
		Kilometers(58,"Kilometers"),
		DegreesCelcius(59,"DegreesCelcius"),
		DegreesFarenheit(60,"DegreesFarenheit"),
		Meters(61,"Meters"),
		MonthDayYear(62,"MonthDayYear"),
		North(63,"North"),
		East(64,"East"),
		South(65,"South"),
		West(66,"West"),
		Degrees(67,"Degrees"),
		AM(68,"AM"),
		PM(69,"PM"),
		BlankUnit(70,"BlankUnit"),
		SeperatorColon(71,"SeperatorColon"),
		DayMonthYear(72,"DayMonthYear"),
		LocalTimeAtPoint1(73,"LocalTimeAtPoint1"),
		LocalTimeAtPoint2(74,"LocalTimeAtPoint2"),
		LocalTimeAtPoint3(75,"LocalTimeAtPoint3"),
		LocalTimeAtPoint4(76,"LocalTimeAtPoint4"),
		TemperatureAtDestCityName(77,"TemperatureAtDestCityName"),
		WeatherAtDestCityName(78,"WeatherAtDestCityName"),
		Text0(79,"Text0"),
		CurrentLLTime(80,"CurrentLLTime"),
		TotalFlightDistance(81,"TotalFlightDistance"),
		TotalFlightTime(82,"TotalFlightTime"),
		FlightStatus(83,"FlightStatus"), //Unique identifier for flight status
		FlightInformation(84,"FlightInformation"), //Unique identifier for flight information
		Text6(85,"Text6"),
		Text7(86,"Text7"),
		English(87,"English"),
		/**
		 * toString() gives "Hour24" while Enum.valueOf needs "HOUR24"; HOUR12 differs in the same
		 * way.
		 */
		HOUR24(88,"Hour24"),
		HeadwindTailwind(89,"HeadwindTailwind"),
		HOUR12(90,"Hour12"),
		VerticalSpeed(91,"VerticalSpeed"),
		FeetPerMinute(92,"FeetPerMinute"),
		MetersPerMinute(93,"MetersPerMinute"),
		Pitch(94,"Pitch"),
		Roll(95,"Roll"),
		DegreesSymbol(96,"DegreesSymbol"),
		/**
		 * Both lookups fall back to this constant, returning id 97 or the name "Unknown" when no
		 * constant matches.
		 */
		Unknown(97,"Unknown"),
		//Misc labels
		LocalTime(105,"LocalTime"),
		
		/**
		 * Ids from 98 to 104 and the gaps that follow have no constant, so getInfoIdLabel(100),
		 * for example, returns "Unknown".
		 */
		DistanceFromAircraft(1007, "DistanceFromAircraft"),
		Population(1008, "Population"), 
		Elevation(1009, "Elevation"),
		TotalRoute(1012, "TotalRoute"), //Total Route
		HighResolution(1015, "HighResolution"), //Invoke high resolution map
		Departure(1018, "Departure"), 
		Destination(1019, "Destination"), 
		Closest(1020, "Closest"), //Closest to the aircraft
		ArrivalTime(1027, "ArrivalTime"), //time of arrival
		MiqatCountdown(1046, "MiqatCountdown"),
		MiqatWelcome(1047, "MiqatWelcome"),
		FlightDataUnavailable (1054, "FlightDataUnavailable"), //"Flight data unavailable"
		PleaseWait (1055, "PleaseWait"), //"Please Wait"
		MapViews (1056, "MAPVIEWS"), //MapViews Heading
		ThreeDMaps (1057, "3DMaps"), //3D Maps
		TimeZone (1058, "TimeZone"), //Time Zone
		/**
		 * Matching ignores case, so a lookup of "compass" reaches this constant before
		 * ASML_Compass and ASMV_Compass and returns 1061, never 1228 or 1238.
		 */
		Compass(1061, "Compass"), 	//Compass
		CurrentTime(1062, "CurrentTime"), //Current Time
		Autoplay(1064, "Autoplay"), //Autoplay
		Today(1086, "Today"), //today
		Tomorrow(1087, "Tomorrow"), //tomorrow
		Yesterday(1088, "Yesterday"), //yesterday
		Hour(1089, "Hour"),
		Minute(1090, "Minute"),
    	January(1091,"January"),	//January
    	February(1092, "February"), //February
    	March(1093, "March"),	//March
    	April(1094, "April"),	//April
    	May(1095, "May"),		//May
    	June(1096, "June"),	//June
    	July(1097, "July"),	//July
    	August(1098, "August"),	//August
    	September(1099, "September"),
    	October(1100, "October"),
    	November(1101, "November"),
    	December(1102, "December"),
    	Distance(1103, "Distance"),
    	To(1104, "To"),
    	
		
		/* Setting Screen*/
		SettingLabel(1200, "SettingLabel"), 
		LanguageLabel(1201, "LanguageLabel"),
		LanguageDesc(1202, "LanguageDesc"),
		TimeFormatDesc(1203, "TimeFormatDesc"),
		/**
		 * ASMS_Nautical shares this name, so a name lookup of "Nautical" returns 1204.
		 */
		Nautical(1204, "Nautical"),
		MeasurmentDesc(1205, "MeasurmentDesc"),
		CompassArrowOne(1206, "CompassArrowOne"),
		CompassArrowTwo(1207, "CompassArrowTwo"),
		CompassDesc(1208, "CompassDesc"),
		WorldClocks(1209, "WorldClocks"),
		WorldClockDesc(1210, "WorldClockDesc"),
		Ticker(1211, "Ticker"),
		ShowTicker(1212, "ShowTicker"),
		HideTicker(1213, "HideTicker"),
		TickerDesc(1214, "TickerDesc"),
		Done(1215, "Done"),
		
		//map labels
		FlightPreview(1216, "FlightPreview"),
		Panorama(1217, "Panorama"),
		MidFlight(1218, "MidFlight"),
		Camera(1219, "camera"),
		CityInformation(1220, "CityInformation"),
		Mecca(1221, "Mecca"),
		/**
		 * Names in this block hold spaces, so a name lookup must pass the exact spaced text,
		 * "Closest City" rather than "ClosestCity".
		 */
		ClosestCity(1222, "Closest City"),
		DestinationCity(1223, "Destination City"),
		DepartureCity(1224, "Departure City"),
		All(1225, "All"),
		ASML_DistanceToPOI(1226, "distance to city"),
		ASML_Trackline(1227, "trackline"),
		ASML_Compass(1228, "compass"),
		ASML_HUD(1229, "HUD"),
		ASML_Night(1230, "night"),
		ASML_Miqat(1231, "miqat"),
		ASML_Borders(1232, "borders"),
		
		//MAPVIEWS
		ASMV_AutoPlay(1233, "auto play"),
		ASMV_FlightPreview(1234, "flight preview"),
		ASMV_TotalRoute(1235, "total route"),
		ASMV_Landscape(1236, "landscape"),
		ASMV_Overhead(1237, "overhead"),
		ASMV_Compass(1238, "compass"),
		ASMV_Workclocks(1239, "world clocks"),
		ASMV_TimeZones(1240, "time zones"),
		ASMV_WindowSeat(1241, "window seat"),
		ASMV_TestScene(1242, "test scene"),
		ASMV_GlobalZoom(1243, "global zoom"),
		ASMV_Diagnostics(1244, "diagnostics"),
		ASMV_FlightData(1245, "flight data"),
		
		//Settings
		ASMS_TimeFormat(1246, "time format"),
		ASMS_12Hr(1247, "12 Hr"),
		ASMS_24Hr(1248, "24 Hr"),
		ASMS_Units(1249, "units"),
		ASMS_Metric(1250, "Metric"),
		ASMS_Imperial(1251, "Imperial"),
		ASMS_Nautical(1252, "Nautical"),
		ASMS_MenuPosition(1253, "menu position"),
		ASMS_Left(1254, "left"),
		ASMS_Right(1255, "right"),
		ASMS_TickerVisibility(1256, "ticker visibility"),
		ASMS_Min(1257, "Min"),
		ASMS_Max(1258, "Max"),
		ASMS_TickerSpeed(1259, "ticker speed"),
		ASMS_Slow(1260, "Slow"),
		ASMS_Fast(1261, "Fast"),
		ASMS_MapKey(1262, "Map Key"),
		
		//Tabs
		ASMT_Views(1263,"Views"),
		ASMT_Layers(1264,"Layers"),
		ASMT_Settings(1265,"Settings"),
		
		//Map Key
		MK_CountyCapitols(1266,"Country Capitols"),
		MK_Cities(1267,"Cities"),
		MK_WaterBasedPOI(1268,"Water Based POIs"),
		MK_StateCapitols(1269,"State Capitols"),
		MK_LandBasePOI(1270,"Land Based POI"),
		MK_Airports(1271,"Airports"),
		MK_Title(1272,"MAP KEY"),
		MK_Group1Heading(1273,"Map icons with additional content"),
		MK_Group2Heading(1274,"Map icons without additional content"),
		
		ASML_NorthIndicator(1275, "north indicator"),
		ASML_Fodors(1276, "fodors"),
		ASML_PN_Cities(1277, "cities"),
		ASML_PN_Capitals(1278, "capitals"),
		ASML_PN_LandFeatures(1279, "land features"),
		ASML_PN_WaterFeatures(1280, "water features"),
		ASML_PN_Airports(1281, "airports"),
		SearchForLocations(1284, "Search for Locations"),
		PitchAndRollLabel(1285, "PitchAndRollLabel"),
		ASMV_CommandCenter(1286, "command center"),
		AirSpeed(1287, "Air Speed"),
		PitchSlashRoll(1288, "Pitch / Roll"),
		ASML_Terrain(1289, "terrain"),
		
		MAKKAH_CurrentLocation(1309, "Current Location"),
		PrayerLocationsHeader(1322, "Prayer Locations"),
		StreetMapsServerConnectionLost(1330, "Street Maps Server Connection Lost"),
		
		//World Clocks
		WorldClocksEditClocks(1331, "Edit Clocks"),
		WorldClocksEditCities(1332, "Edit Cities"),
		WorldClocksAddCity(1333, "Add City"),
		
		ASMV_RotatingPOI(1334, "Rotating POI"),
	
		ToArrival(1340, "To Arrival"),
		
		MediaShare(1341, "Media Share"),
		
		TickerSettings(1342, "Ticker Settings"),
		CityGuide(1343, "City Guide"),
		Help(1344, "Help"),
		MapThemes(1345, "Map Themes"),
		UnitsOfMeasurment(1346, "Units of Measurement"),
		TickerPosition(1347, "TICKER POSITION"),
		Standard(1348, "Standard"),
		NextUp(1349, "Next up"),
		NoPOIs(1350, "No Points of Interest to display"),
		
		//Fly Over
		FlyOverSideOfTheAircraft(1351, "Side of the aircraft:"),
		/**
		 * Punctuation is part of the name, so the name lookup matches only the full text including
		 * the colon.
		 */
		FlyOverTimeToCity(1352, "Time to (CITY):"),
		FlyOverDistance(1353, "Distance:"),
		
		//Clock Units of measure
		Clock (1354, "CLOCK"),
		Units (1355, "UNITS"),
		
		//World clocks sort
		WorldClocksSortBy(1356, "Sort By"),
		WorldClocksSortByAdded(1357, "Added"),
		WorldClocksSortByLocation(1358, "Location"),
		;
		
		/**
		 * Set once in the constructor and never reassigned in the code shown.
		 */
		private int _id;
		private String _name;
		private InfoID(int id, String name)
		{
			_id = id;
			_name = name;
		}
		public String getName() { return _name; }
		public int getId() { return _id; }
		
		/**
		 * Scans the constants in declaration order and returns the id of the first whose name
		 * equals the argument ignoring case; with no match it returns 97. A null argument throws
		 * NullPointerException, since compareToIgnoreCase rejects null.
		 */
		public static int getInfoIdFromName(String name)
		{
			for(int i=0;i<values().length;i++)
			{
				InfoID key = values()[i];
				// compareToIgnoreCase returns 0 for "GROUNDSPEED" against "GroundSpeed", so
				// callers may pass any letter case.
				if(key._name.compareToIgnoreCase(name)==0)
				{
					return key._id;
				}
			}
			return Unknown._id;
		}
		
		/**
		 * Reverse of the name lookup: finds the first constant whose id equals infoId and returns
		 * its name, else "Unknown". For example, 13 gives "Mach".
		 */
		public static String getInfoIdLabel(int infoId)
		{
			for(int i=0;i<values().length;i++)
			{
				InfoID key = values()[i];
				if(key._id==infoId)
				{
					return key._name;
				}
			}
			return Unknown._name;
		}
		/**
		 * Returns the name string rather than the constant name, so concatenating or printing
		 * DistanceSinceDeparture shows "DistFromDepart".
		 */
		@Override
		public String toString()
		{
			return _name;
		}
	}
	/**
	 * Codes run 0 to 3 and are read through getValue(); unlike PlacenameFontStyle, 0x3 is a value
	 * of its own here, not a combination of 0x1 and 0x2.
	 */
	public enum InfoValueFormat
	{
		InfoValueFormat_None (0x0),
		infoValueFormat_Integer (0x1),
		infoValueFormat_Fract1 (0x2),
		infoValueFormat_Fract3 (0x3),
		;
		private final int _index;
		private InfoValueFormat(int index) {
		_index = index;
		}
		public int getValue() {
		return _index;
		}
	}
	
	/**
	 * Each code after None is a distinct single bit, so styles combine with bitwise OR; Bold with
	 * Italic gives 0x3. A style is present when (mask & getValue()) != 0, and None, being 0, can
	 * never be detected that way.
	 */
	public enum PlacenameFontStyle
	{
		PlacenameFontStyle_None(0x0),
		PlacenameFontStyle_Bold(0x1),
		PlacenameFontStyle_Italic(0x2),
		PlacenameFontStyle_Underline(0x4),
		PlacenameFontStyle_AlignCenter(0x8),
		/**
		 * AlignNear, AlignCenter and AlignFar are separate bits, so one mask can set more than
		 * one; any reader must then pick which of them takes precedence.
		 */
		PlacenameFontStyle_AlignFar(0x10),
		PlacenameFontStyle_AlignNear(0x20),
		PlacenameFontStyle_Default(0x40),
		PlacenameFontStyle_Outline(0x80),
		PlacenameFontStyle_Shadow(0x100),
		/**
		 * Uppercase is bit 0x200, so a mask with every flag set fits in ten bits, 0x3FF.
		 */
		PlacenameFontStyle_Uppercase(0x200),
		;
		private final int _index;
		private PlacenameFontStyle(int index) 
		{
			_index = index;
		}
		public int getValue() 
		{
			return _index;
		}
	}
	
	/**
	 * Codes are 0 to 2, with None as 0.
	 */
	public enum CabinRemoteType
	{
		CabinRemoteType_None (0x0),
		CabinRemoteType_RC(0x1),
		CabinRemoteType_Bombardier (0x2),
		;
		private final int _index;
		private CabinRemoteType(int index) {
		_index = index;
		}
		public int getValue() {
		return _index;
		}
	}
	
	/**
	 * No explicit codes; values come from ordinal(), so reordering these constants changes the
	 * numbers 0, 1 and 2 they map to.
	 */
	public enum LanguageReadOrder
	{
		LanguageReadOrder_None,
		LanguageReadOrder_LeftToRight,
		LanguageReadOrder_RightToLeft
	}
	
	
	/**
	 * Codes run 0 to 3 in declaration order, and getValue() returns the explicit code, not the
	 * ordinal, even though both match here.
	 */
	public enum AutoplayType
	{
		InSeatInteractive (0x0),//In-Seat Interactive
		InSeatAutoplay (0x1),//In-Seat Autoplay
		OverheadAutoplay (0x2), //overhead
		OverHeadCommandCenter (0x3),//Over-Head Command Center
		;
		private final int _index;
		private AutoplayType(int index) {
		_index = index;
		}
		public int getValue() {
		return _index;
		}
	}
	
	/**
	 * Codes run 0 to 2; the comments on the first two name which image directory each ticker type
	 * reads from.
	 */
	public enum TickerItemsType
	{
		TickerItems_Ticker (0x0),	//Images from ticker asset directory
		TickerItems_CC (0x1),		//Images from first CCMD directory
		TickerItems_SideScroll (0x2),
		;
		private final int _index;
		private TickerItemsType(int index) 
		{
			_index = index;
		}
		public int getValue() 
		{
			return _index;
		}
	}
}
