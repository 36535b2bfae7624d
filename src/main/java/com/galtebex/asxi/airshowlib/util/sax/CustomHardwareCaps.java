package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.HardwareCapability;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Container object for all the custom hardware capability data related to custom.xml
 *
 */
public class CustomHardwareCaps {

    //CapType, Hardware cap details
    HashMap<HardwareCapabilities.CapabilityType, HardwareCapability> caps;

    /**
     * Constructor to set up all the data structures
     */
    public CustomHardwareCaps() {
        // One capability per CapabilityType: a later setHardwareCapability for the same type
        // replaces the earlier one.
        caps = new HashMap<HardwareCapabilities.CapabilityType, HardwareCapability>();
    }

    /**
     * Get the hardware capability
     * @param type Type of capability
     * @return HardwareCapability of the specified CapabilityType or null
     */
    public HardwareCapability getHardwareCapability(HardwareCapabilities.CapabilityType type) {
        return caps.get(type);
    }

    /**
     * Get ALL the hardware capabilities that have been defined
     */
    public ArrayList<HardwareCapability> getHardwareCapabilities() {
        // Returns a new list, so changing it leaves the map untouched. Order follows the HashMap,
        // not Good, Better, Best.
        return new ArrayList<>(caps.values());
    }

    /**
     * Set a hardware capability
     * @param cap           "good", "better" or "best"; anything else is treated as "good"
     * @param shaderType    Either "vertex" (Gouraud) or "pixel" (Phong)
     * @param maxDistance   Controls various LOD distances
     * @param trees         Render trees, True or False
     */
    public void setHardwareCapability(String cap, String shaderType, int maxDistance, boolean trees) {

        // Only "pixel", in any case, selects Phong. Any other value, including a misspelling,
        // becomes Gouraud, and a null shaderType throws NullPointerException.
        HardwareCapabilities.ShaderType type = shaderType.toLowerCase().equals("pixel")
                ? HardwareCapabilities.ShaderType.Phong : HardwareCapabilities.ShaderType.Gouraud;
        // 3 types, good, better, best
        HardwareCapabilities.CapabilityType capType;
        // cap is the receiver of equalsIgnoreCase, so a null cap throws NullPointerException
        // instead of falling back to Good.
        if(cap.equalsIgnoreCase("better")) {
            capType = HardwareCapabilities.CapabilityType.Better;
        } else if(cap.equalsIgnoreCase("best")){
            capType = HardwareCapabilities.CapabilityType.Best;
        } else {
            capType = HardwareCapabilities.CapabilityType.Good;
        }

        HardwareCapability capability = new HardwareCapability(capType, type, maxDistance, trees);
        caps.put(capType, capability);

    }

    /**
     * User friendly print of the hardware capabilities
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Hardware Capabilities:\n");
        // Printed in HashMap order, which can differ from the order the capabilities were set.
        ArrayList<HardwareCapability> arr = getHardwareCapabilities();
        for(HardwareCapability cap : arr) {
            builder.append("\t");
            builder.append(cap.toString());
            builder.append("\n");
        }

        return builder.toString();
    }
}
