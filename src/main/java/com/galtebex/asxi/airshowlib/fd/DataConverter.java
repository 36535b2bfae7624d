package com.galtebex.asxi.airshowlib.fd;

/** Data unit converter. */
public class DataConverter {
    public final static double KM_PER_NMI = 1.852;
    public final static double NMI_PER_KM = 0.539956803;

    public final static double KM_PER_MILE = 1.609344;
    public final static double MILES_PER_KM = 0.621371192;

    public final static double MILES_PER_NMI = 1.150779451;
    public final static double NMI_PER_MILE = 0.868976242;

    public final static double M_PER_FT = 0.3048;
    public final static double FT_PER_M = 3.2808399;

    /**
     * Converts the specified speed between unit systems.
     * @param speed int
     * @param fromUnit {@link UnitType}
     * @param toUnit {@link UnitType}
     * @return int
     */
    public static int convertSpeed(final int speed, final UnitType fromUnit, final UnitType toUnit) {
        // INVALDATA is passed through unchanged, so an unknown value never turns into a plausible
        // speed.
        if (speed == FlightData.INVALDATA) {
            return speed; // bypass
        }

        // Results are truncated toward zero. For example, 450 knots to METRIC gives 450 * 1.852 =
        // 833.4, returned as 833. A round trip can lose a unit.
        if (fromUnit == toUnit) {
            return speed;
        }
        else if (fromUnit == UnitType.NAUTICAL) {
            if (toUnit == UnitType.ENGLISH) {
                return (int)(speed * MILES_PER_NMI);
            }
            else if (toUnit == UnitType.METRIC) {
                return (int)(speed * KM_PER_NMI);
            }
        }
        else if (fromUnit == UnitType.ENGLISH) {
            if (toUnit == UnitType.NAUTICAL) {
                return (int)(speed * NMI_PER_MILE);
            }
            else if (toUnit == UnitType.METRIC) {
                return (int)(speed * KM_PER_MILE);
            }
        }
        else if (fromUnit == UnitType.METRIC) {
            if (toUnit == UnitType.NAUTICAL) {
                return (int)(speed * NMI_PER_KM);
            }
            else if (toUnit == UnitType.ENGLISH) {
                return (int)(speed * MILES_PER_KM);
            }
        }

        // Any unit pair not handled above returns the input unconverted.
        return speed;
    }

    /**
     * Converts the specified long distance between unit systems.
     * @param dist int
     * @param fromUnit {@link UnitType}
     * @param toUnit {@link UnitType}
     * @return int
     */
    public static int convertLongDistance(final int dist, final UnitType fromUnit, final UnitType toUnit) {
        // Same unit table and truncation as convertSpeed. INVALDATA passes through.
        if (dist == FlightData.INVALDATA) {
            return dist; // bypass
        }

        if (fromUnit == toUnit) {
            return dist;
        }
        else if (fromUnit == UnitType.NAUTICAL) {
            if (toUnit == UnitType.ENGLISH) {
                return (int)(dist * MILES_PER_NMI);
            }
            else if (toUnit == UnitType.METRIC) {
                return (int)(dist * KM_PER_NMI);
            }
        }
        else if (fromUnit == UnitType.ENGLISH) {
            if (toUnit == UnitType.NAUTICAL) {
                return (int)(dist * NMI_PER_MILE);
            }
            else if (toUnit == UnitType.METRIC) {
                return (int)(dist * KM_PER_MILE);
            }
        }
        else if (fromUnit == UnitType.METRIC) {
            if (toUnit == UnitType.NAUTICAL) {
                return (int)(dist * NMI_PER_KM);
            }
            else if (toUnit == UnitType.ENGLISH) {
                return (int)(dist * MILES_PER_KM);
            }
        }

        return dist;
    }

    /**
     * Converts the specified short distance between unit systems.
     * @param dist int
     * @param fromUnit {@link UnitType}
     * @param toUnit {@link UnitType}
     * @return int
     */
    public static int convertShortDistance(final int dist, final UnitType fromUnit, final UnitType toUnit) {
        // Only ENGLISH and METRIC are handled, so any conversion to or from NAUTICAL returns the
        // value unchanged. Example: 1000 ft gives 304.8, returned as 304 m.
        if (dist == FlightData.INVALDATA) {
            return dist; // bypass
        }

        if (fromUnit == toUnit) {
            return dist;
        }
        else if (fromUnit == UnitType.ENGLISH) {
            if (toUnit == UnitType.METRIC) {
                return (int)(dist * M_PER_FT);
            }
        }
        else if (fromUnit == UnitType.METRIC) {
            if (toUnit == UnitType.ENGLISH) {
                return (int)(dist * FT_PER_M);
            }
        }

        return dist;
    }

    /**
     * Converts the specified temperature between unit systems.
     * @param temp int
     * @param fromUnit {@link UnitType}
     * @param toUnit {@link UnitType}
     * @return double
     */
    public static double convertTemperature(final int temp, final UnitType fromUnit, final UnitType toUnit) {
        // The result is a double and is not truncated. INVALDATA comes back as 2147483647.0, so
        // callers must compare against the sentinel.
        if (temp == FlightData.INVALDATA) {
            return temp; // bypass
        }

        if (fromUnit == toUnit) {
            return temp;
        }
        else if (fromUnit == UnitType.ENGLISH) {
            if (toUnit == UnitType.METRIC) {
                // 0.555556 approximates 5/9, so 212 F gives 180 * 0.555556 = 100.00008 C.
                return (temp - 32.0) * 0.555556;
            }
        }
        else if (fromUnit == UnitType.METRIC) {
            if (toUnit == UnitType.ENGLISH) {
                // Example: 100 C gives 100 * 1.8 + 32 = 212 F.
                return (temp * 1.8) + 32.0;
            }
        }

        return temp;
    }
}
