/*
 * Holds one hardware profile of capability type, shader type, sphere point count and a
 * Java-animation flag, set either through the four-argument constructor or field by field through
 * setters; toString joins all four for logging.
 */
package com.galtebex.asxi.airshowlib.util;

public class HardwareCapability {
    /* Private Members	 */
    private HardwareCapabilities.CapabilityType _type;
    private HardwareCapabilities.ShaderType _shaderType;
    /**
     * The value 72 only survives when the no-argument constructor is used, since the full
     * constructor overwrites it, and no setter checks the range.
     */
    private int _numSpherePts = 72;
    private boolean _javaAnimation = false;

    /* Construction	*/
    public HardwareCapability(){
    }

    public HardwareCapability(HardwareCapabilities.CapabilityType type, HardwareCapabilities.ShaderType shaderType, int numSpherePts, boolean javaAnimation){
        _type = type;
        _shaderType = shaderType;
        _numSpherePts = numSpherePts;
        _javaAnimation = javaAnimation;
    }

    /* Public Properties	*/
    public HardwareCapabilities.CapabilityType getType(){return _type;}
    public void setType(HardwareCapabilities.CapabilityType value){_type = value;}

    public HardwareCapabilities.ShaderType getShaderType(){return _shaderType;}
    public void setShaderType(HardwareCapabilities.ShaderType value){_shaderType = value;}

    public int getNumSpherePts(){return _numSpherePts;}
    public void setNumSpherePts(int value){_numSpherePts = value;}

    public boolean isJavaAnimation(){return _javaAnimation;}
    public void setJavaAnimation(boolean value){_javaAnimation = value;}

    /* Public methods	*/

    @Override
    public String toString() {
        // Both enum fields must be non-null first, because toString is called on each, so an
        // object from the empty constructor needs setType and setShaderType before this runs.
        return String.format("Type: %s, Shader = %s, SpherePts = %d, Animation = %b", _type.toString(), _shaderType.toString(), _numSpherePts, _javaAnimation);
    }
}
