package com.galtebex.asxi.airshowlib.fd;

import com.galtebex.asxi.airshowlib.NativeInterface;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Flight data provider. */
public class FlightData {
    /**
     * Sentinel for "no data", equal to Integer.MAX_VALUE. clear() sets fields to it, and every
     * DataConverter method passes it through, so getters can return it in any unit.
     */
    public static final int INVALDATA = 0x7FFFFFFF;

    private boolean valid;
    /**
     * Positions are kept as raw ints and turned into degrees by GeoPosition, which divides by
     * 3600. Zero, as set by clear(), gives an invalid position.
     */
    private int curPosLat;
    private int curPosLon;
    private int groundSpeed;
    private int trueAirSpeed;
    private int windSpeed;
    private int headWind;
    private int altitude;
    private int outsideAirTemp;
    private int timeToDest;
    private int timeSinceDepart;
    private int trueHeading;
    private int dirToDest;
    private int windAngle;
    private int distToDest;
    private int distFromDepart;
    private int eta;
    private int mach; // thousandths of Mach
    private int distTraveled;
    private int time; // Seconds since midnight
    private int date; // Current date
    private int departLat;
    private int departLon;
    /**
     * clear() does not touch the code and flight number strings. On a new instance they stay null
     * until a parse sets them.
     */
    private String departIata;
    private String departIcao;
    private int departGeoRefId;
    private int destLat;
    private int destLon;
    private String destIata;
    private String destIcao;
    private int destGeoRefId;
    private int flightPhaseId;
    private int acarsPhaseId;
    private int miqatPhaseId;
    private int modeId;
    private int profileModeId;
    private int rawalt;
    private int vspeed;
    private int discretes;
    private int pitch;
    private int roll;
    private String flightNum;
    private boolean endOfFlight;

    /** Constructor. */
    public FlightData() {
        clear();
    }

    /**
     * Updates the flight data.
     */
    public void update() {
        // A null block wipes all earlier values through clear() rather than keeping the last good
        // data.
        byte[] data = NativeInterface.getFlightDataBlock();
        if (data != null) {
            parse(data);
        }
        else {
            clear();
        }
    }

    /**
     * Returns true if the data is valid; otherwise false is returned.
     * @return boolean
     */
    public boolean isValid() {
        return this.valid;
    }

    /**
     * Returns the current position.
     * @return GeoPosition
     */
    public GeoPosition getCurrentPosition() {
        return new GeoPosition(curPosLat, curPosLon);
    }

    /**
     * Returns the current ground speed.
     * @param unit {@link UnitType}
     * @return int
     */
    public int getGroundSpeed(final UnitType unit) {
        // Speeds are stored in knots and converted on every call.
        return DataConverter.convertSpeed(groundSpeed, UnitType.NAUTICAL, unit);
    }

    /**
     * Returns the current true airspeed.
     * @param unit {@link UnitType}
     * @return int
     */
    public int getTrueAirSpeed(final UnitType unit) {
        return DataConverter.convertSpeed(trueAirSpeed, UnitType.NAUTICAL, unit);
    }

    /**
     * Returns the current wind speed.
     * @param unit {@link UnitType}
     * @return int
     */
    public int getWindSpeed(final UnitType unit) {
        return DataConverter.convertSpeed(windSpeed, UnitType.NAUTICAL, unit);
    }

    /**
     * Returns the current head wind.
     * @param unit {@link UnitType}
     * @return int
     */
    public int getHeadWind(final UnitType unit) {
        return DataConverter.convertSpeed(headWind, UnitType.NAUTICAL, unit);
    }

    /**
     * Returns the current distance to destination.
     * @param unit {@link UnitType}
     * @return int
     */
    public int getDistanceToDestination(final UnitType unit) {
        // Distances are stored in nautical miles.
        return DataConverter.convertLongDistance(distToDest, UnitType.NAUTICAL, unit);
    }

    /**
     * Returns the current distance from departure.
     * @param unit {@link UnitType}
     * @return int
     */
    public int getDistanceFromDeparture(final UnitType unit) {
        return DataConverter.convertLongDistance(distFromDepart, UnitType.NAUTICAL, unit);
    }

    /**
     * Returns the current altitude.
     * @param unit {@link UnitType}
     * @return int
     */
    public int getAltitude(final UnitType unit) {
        // Altitude is stored in feet. A NAUTICAL request returns feet, since short-distance
        // conversion has no nautical unit.
        return DataConverter.convertShortDistance(altitude, UnitType.ENGLISH, unit);
    }

    /**
     * Returns the current outside air temperature.
     * @param unit {@link UnitType}
     * @return double
     */
    public double getOutsideAirTemperature(final UnitType unit) {
        // Stored in Celsius.
        return DataConverter.convertTemperature(outsideAirTemp, UnitType.METRIC, unit);
    }

    /**
     * Returns the estimated time to the destination.
     * @return int
     */
    public int getTimeToDestination() {
        return timeToDest;
    }

    /**
     * Returns the time since departure.
     * @return int
     */
    public int getTimeSinceDeparture() {
        return timeSinceDepart;
    }

    /**
     * Returns the current true heading.
     * @return int
     */
    public int getTrueHeading() {
        return trueHeading;
    }

    /**
     * Returns the direction to destination.
     * @return int
     */
    public int getDirectionToDestination() {
        return dirToDest;
    }

    /**
     * Returns the wind angle.
     * @return int
     */
    public int getWindAngle() {
        return windAngle;
    }

    /**
     * Returns the estimated time of arrival.
     * @return int
     */
    public int getEstimatedTimeOfArrival() {
        return eta;
    }

    /**
     * Returns the Mach ratio of the aircraft.
     * @return float
     */
    public float getMach() {
        // Stored in thousandths, so 850 gives 0.85. INVALDATA is not filtered here and divides to
        // about 2147483.6.
        return (float)mach / (float)1000;
    }

    /**
     * Returns the total distance traveled.
     * @param unit {@link UnitType}
     * @return int
     */
    public int getDistanceTraveled(final UnitType unit) {
        return DataConverter.convertLongDistance(distTraveled, UnitType.NAUTICAL, unit);
    }

    /**
     * Returns the current date/time in GMT as a Calendar structure.
     * @return Calendar
     */
    public Calendar getDateTime() {
        // Stays null when either date or time is INVALDATA.
        Calendar dateTime = null;

        // If we have valid date and time then convert to Calendar
        if ((date != INVALDATA) && (time != INVALDATA)) {
            dateTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            // date packs the year in bits 16 to 31, the 1-based month in bits 8 to 15 and the day
            // in bits 0 to 7. Calendar months are 0-based, hence the - 1. time is seconds since
            // midnight, so 45296 gives 12:34:56.
            dateTime.set(
                ((date & 0xFFFF0000) >> 16),
                (((date & 0x0000FF00) >> 8) - 1),
                (date & 0x000000FF),
                (time / 3600),
                ((time / 60) % 60),
                (time % 60)
            );
        }

        return dateTime;
    }

    /**
     * Returns information for the departure airport.
     * @return AirportInfo
     */
    public AirportInfo getDepartureInfo() {
        // The geo reference id is fetched from NativeInterface on each call, not taken from the
        // departGeoRefId read by parse().
        return new AirportInfo(
            new GeoPosition(departLat, departLon),
            NativeInterface.departureGeoRefId(),
            departIata,
            departIcao
        );
    }

    /**
     * Returns information for the destination airport.
     * @return AirportInfo
     */
    public AirportInfo getDestinationInfo() {
        // The geo reference id is fetched from NativeInterface, not taken from the parsed
        // destGeoRefId.
        return new AirportInfo(
              new GeoPosition(destLat, destLon),
              NativeInterface.destinationGeoRefId(),
              destIata,
              destIcao
           );
    }

    /**
     * Returns the Flight phase identifier.
     * @return int
     */
    public int getFlightPhaseId() {
        return flightPhaseId;
    }

    /**
     * Returns the ACARS phase identifier.
     * @return int
     */
    public int getAcarsPhaseId() {
        return acarsPhaseId;
    }

    /**
     * Returns the MIQAT phase identifier.
     * @return int
     */
    public int getMiqatPhaseId() {
        return miqatPhaseId;
    }

    /**
     * Returns the flight number string.
     * @return String
     */
    public String getFlightNumber() {
        return flightNum;
    }

    /**
     * Returns true if no more flight data is coming.
     * @return boolean
     */
    public boolean isEndOfFlight() {
        return endOfFlight;
    }

    /**
     * Returns the current mode identifier.
     * @return int
     */
    public int getModeId() {
        return modeId;
    }

    /**
     * Returns the current profile mode identifier.
     * @return int
     */
    public int getProfileModeId() {
        return profileModeId;
    }

    /**
     * Returns the current raw altitude.
     * @param unit {@link UnitType}
     * @return int
     */
    public int getRawAltitude(final UnitType unit) {
        return DataConverter.convertShortDistance(rawalt, UnitType.ENGLISH, unit);
    }

    /**
     * Returns the current vertical speed.
     * @param unit {@link UnitType}
     * @return int
     */
    public int getVerticalSpeed(final UnitType unit) {
        // Converted like a distance, so only the length unit changes (feet to metres) and the
        // per-time unit stays the same.
        return DataConverter.convertShortDistance(vspeed, UnitType.ENGLISH, unit);
    }

    /**
     * Returns the current pitch.
     * @return int
     */
    public int getPitch() {
        return pitch;
    }

    /**
     * Returns the current roll.
     * @return int
     */
    public int getRoll() {
        return roll;
    }

    /**
     * Returns discrete information.
     * @return int
     */
    public int getDiscretes() {
        return discretes;
    }

    /**
     * Returns true if the discretes are valid and the weight-on-wheels bit is set.
     * @return boolean
     */
    public boolean isDiscreteWOW() {
        // The sentinel check must come first, because INVALDATA has bit 0 set and would otherwise
        // read as weight on wheels.
        return (getDiscretes() != INVALDATA) && ((discretes & 0x00000001) != 0);
    }

    /**
     * Parse the data packet into the local member variables.
     * @param data byte[]
     */
    private void parse(byte[] data) {
        ByteArrayInputStream b = new ByteArrayInputStream(data);
        DataInput in = new DataInputStream(b);

        // Fields are read in wire order as big-endian 32-bit ints. Adding, removing or reordering
        // a read shifts every later field.
        try {
            // Any non-zero word means valid.
            this.valid = (((in.readInt()) != 0) ? true : false);
            this.curPosLat = in.readInt();
            this.curPosLon = in.readInt();
            this.groundSpeed = in.readInt();
            this.trueAirSpeed = in.readInt();
            this.windSpeed = in.readInt();
            this.headWind = in.readInt();
            this.distToDest = in.readInt();
            this.distFromDepart = in.readInt();
            this.altitude = in.readInt();
            this.outsideAirTemp = in.readInt();
            this.timeToDest = in.readInt();
            this.timeSinceDepart = in.readInt();
            this.trueHeading = in.readInt();
            this.dirToDest = in.readInt();
            this.windAngle = in.readInt();
            this.eta = in.readInt();
            this.mach = in.readInt();
            this.distTraveled = in.readInt();
            this.time = in.readInt();
            this.date = in.readInt();
            this.departLat = in.readInt();
            this.departLon = in.readInt();
            this.departIata = parseStringCode(in.readInt(), 3);
            this.departIcao = parseStringCode(in.readInt(), 4);
            this.departGeoRefId = in.readInt();
            this.destLat = in.readInt();
            this.destLon = in.readInt();
            this.destIata = parseStringCode(in.readInt(), 3);
            this.destIcao = parseStringCode(in.readInt(), 4);
            this.destGeoRefId = in.readInt();
            this.flightPhaseId = in.readInt();
            this.acarsPhaseId = in.readInt();
            this.miqatPhaseId = in.readInt();
            // This field has variable length, so every later field sits at an offset that depends
            // on the flight number length.
            this.flightNum = parseFlightNumber(in);
            this.endOfFlight = ((in.readInt() != 0) ? true : false);
            this.modeId = in.readInt();
            this.profileModeId = in.readInt();
            this.rawalt = in.readInt();
            this.vspeed = in.readInt();
            this.pitch = in.readInt();
            this.roll = in.readInt();

            // Unused fields
            in.readInt();
            in.readInt();
            in.readInt();
            in.readInt();
            this.parseStringCode(in.readInt(), 4);
            // discretes follows the unused words, so those words must still be consumed to keep it
            // aligned.
            this.discretes = in.readInt();

            // Override the velocity when greater than 4000 fpm UP or DOWN
            if (Math.abs(vspeed) > 4000) {
                // Applied only after all reads succeed. INVALDATA itself is above 4000 and stays
                // INVALDATA.
                vspeed = INVALDATA;
            }
        }
        catch (IOException ex) {
            // A short block ends in EOFException. Every numeric field is then reset, including
            // those already read, while string fields keep whatever was parsed before the failure.
            clear();
        }
    }

    /**
     * Parse the flight number from the data stream.
     * @param in {@link DataInput}
     * @return String
     * @throws IOException
     */
    private String parseFlightNumber(DataInput in) throws IOException {
        // Length-prefixed: a 32-bit count followed by that many bytes. readFully throws
        // EOFException if fewer bytes remain. The extra zero byte is left out of the
        // String.
        int len = in.readInt();
        byte[] bytes = new byte[len + 1];
        in.readFully(bytes, 0, len);
        bytes[len] = 0;
        return new String(bytes, 0, len);
    }

    /**
     * Parse the string code. Supports 3 and 4 character codes.
     * @param code int
     * @param len int
     * @return String
     */
    private String parseStringCode(int code, int len) {
        // Shadows the class constant with the same value.
        final int INVALDATA = 0x7FFFFFFF;

        if ((code == INVALDATA) || (len < 3) || (len > 4)) {
            // Returns the empty string, never null, for an INVALDATA code or a length outside 3 to
            // 4.
            return "";
        }

        byte[] bytes = new byte[len + 1];
        // The first character is in the lowest byte, so 0x00434241 gives "ABC".
        bytes[0] = (byte)(code & 0x000000FF);
        bytes[1] = (byte)((code & 0x0000FF00) >> 8);
        bytes[2] = (byte)((code & 0x00FF0000) >> 16);

        // If 4 character code
        if (len == 4) {
            bytes[3] = (byte)((code & 0xFF000000) >> 24);
        }

        // The terminating zero is left out of the String, so results are len characters long.
        // Bytes are decoded with the platform default charset.
        bytes[len] = 0;
        return new String(bytes, 0, len);
    }

    /** Reset data. */
    private void clear() {
        // Positions are reset to 0 rather than INVALDATA, which GeoPosition treats as invalid.
        // valid and endOfFlight become false.
        valid = false;
        curPosLat = 0;
        curPosLon = 0;
        groundSpeed = INVALDATA;
        trueAirSpeed = INVALDATA;
        windSpeed = INVALDATA;
        headWind = INVALDATA;
        distToDest = INVALDATA;
        distFromDepart = INVALDATA;
        altitude = INVALDATA;
        outsideAirTemp = INVALDATA;
        timeToDest = INVALDATA;
        timeSinceDepart = INVALDATA;
        trueHeading = INVALDATA;
        dirToDest = INVALDATA;
        windAngle = INVALDATA;
        eta = INVALDATA;
        mach = INVALDATA;
        distTraveled = INVALDATA;
        time = INVALDATA;
        date = INVALDATA;
        departLat = 0;
        departLon = 0;
        departGeoRefId = INVALDATA;
        destLat = 0;
        destLon = 0;
        destGeoRefId = INVALDATA;
        flightPhaseId = INVALDATA;
        acarsPhaseId = INVALDATA;
        miqatPhaseId = INVALDATA;
        endOfFlight = false;
        modeId = INVALDATA;
        profileModeId = INVALDATA;
        rawalt = INVALDATA;
        vspeed = INVALDATA;
        pitch = INVALDATA;
        roll = INVALDATA;
        discretes = INVALDATA;
    }
}
