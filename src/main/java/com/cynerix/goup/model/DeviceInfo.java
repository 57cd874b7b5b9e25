/*
 * Describes one paired device: its identity, firmware version and capability flags, plus rules
 * that derive features from its name, model and version. Every constructor ends in the
 * ten-argument one, which turns all capability flags off and sets both function enums to their
 * none value. updateGpsWatchValues later replaces these from integer codes passed by the caller.
 * getDeviceType maps the name to a DeviceType, and most support and has methods combine that type,
 * or the model string, with a version threshold. All fields are public, and each answer reflects
 * the fields at the moment of the call.
 */
package com.cynerix.goup.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceInfo{

    public static enum DeviceLanguage {
        ENGLISH, CHINESE_ENGLISH, SEVEN_COUNTRIES;  //七国版
    }
    
    public static final String TAG = "DeviceInfo";
    public String deviceID;
    public String name;
    public String model;
    public String serialNo;
    public String bleVersion;
    /**
     * Compared as a plain integer against the thresholds below, for example 125 for SMART_GEAR
     * vibration.
     */
    public int version;
    public Date date;
    public boolean hasAGPS;
    public boolean hasGps;
    public boolean hasSleep;
    public boolean hasSpeed;
    public boolean isBikeWatch;
    public int batteryLevel;
    public HrFunction hrFunction;
    public HeightFunction heightFunction;
    public int userID;
    public String hr_version;

    public enum HrFunction {
        No_HR_Fuc, HR_2_4_G, HR_5_3_K, HR_ANT, HR_skin, HR_Ble
    };

    public enum HeightFunction {
        No_Height_Fuc, Height_Gps, Height_Pressure
    };

    /**
     * Leaves batteryLevel 0, userID -1 and bleVersion empty.
     */
    public DeviceInfo(String deviceID, String name, String model, int version,
            Date date, String serialNo, String hr_version) {
        this(deviceID, name, model, version, date, serialNo, 0, -1, "",
                hr_version);
    }

    /**
     * Like the seven-argument form but keeps the given userID; batteryLevel is 0 and bleVersion
     * empty.
     */
    public DeviceInfo(String deviceID, String name, String model, int version,
            Date date, String serialNo, int userID, String hr_version) {
        this(deviceID, name, model, version, date, serialNo, 0, userID, "",
                hr_version);
    }
    
    public DeviceInfo(String deviceID, String name, String model, int version,
            Date date, String serialNo, int batteryLevel, int userID,
            String bleVersion, String hr_version) {
        this.deviceID = deviceID;
        this.name = name;
        this.model = model;
        this.version = version;
        this.date = date;
        this.serialNo = serialNo;
        this.userID = userID;
        this.batteryLevel = batteryLevel;
        this.bleVersion = bleVersion;
        
        // Capabilities start off until updateGpsWatchValues or direct field writes turn them on.
        this.hrFunction = HrFunction.No_HR_Fuc;
        this.heightFunction = HeightFunction.No_Height_Fuc;
        this.hasSleep = false;
        this.hasAGPS = false;
        this.hasGps = false;
        this.hasSpeed = false;
        this.hr_version = hr_version;
    }

    /**
     * Each has flag is true only for exactly 1; 0, 2 or -1 all give false. The two function codes
     * go through the setters below.
     */
    public void updateGpsWatchValues(int hr_fuc, int height_fuc, int hasAGPS,
            int hasGPS, int hasSleep, int hasSpeed) {
        setHrFunction(hr_fuc);
        setHeightFunction(height_fuc);
        this.hasAGPS = hasAGPS == 1;
        this.hasGps = hasGPS == 1;
        this.hasSleep = hasSleep == 1;
        this.hasSpeed = hasSpeed == 1;
    }

    public void setHrFunction(int value) {
        // Decodes by enum ordinal: 0 is No_HR_Fuc and 1 is HR_2_4_G, up to 5 for HR_Ble. Anything
        // outside 0 to 5, such as 6 or -1, falls back to No_HR_Fuc. Reordering or inserting
        // constants changes how existing codes decode.
        if (value >= 0 && value < HrFunction.values().length) {
            this.hrFunction = HrFunction.values()[value];
        } else {
            this.hrFunction = HrFunction.No_HR_Fuc;
        }
    }

    public void setHeightFunction(int value) {
        // Same ordinal rule: 0, 1 and 2 map to the three constants, and any other value maps to
        // No_Height_Fuc.
        if (value >= 0 && value < HeightFunction.values().length) {
            this.heightFunction = HeightFunction.values()[value];
        } else {
            this.heightFunction = HeightFunction.No_Height_Fuc;
        }
    }

    public enum DeviceType {
        UNKNOWN,
        CRACKER,
        FIT_GEAR,
        SMART_GEAR,
        SMART_HRM
    }

    /**
     * Matching is exact and case-sensitive, apart from the prefix test for Smart HRM, so 'Smart
     * HRM 2' gives SMART_HRM while 'cracker' falls to the default. Any non-empty name that matches
     * nothing is treated as SMART_GEAR; only a null or empty name gives UNKNOWN.
     */
    public DeviceType getDeviceType() {
        DeviceType type = DeviceType.SMART_GEAR;
        if (this.name != null && (!this.name.equals(""))) {
            if (this.name.equals("Led watch")) {
                type = DeviceType.FIT_GEAR;
            } else if (this.name.equals("Body sensor")) {
                type = DeviceType.CRACKER;
            } else if (this.name.equals("Newco watch")) {
                type = DeviceType.SMART_GEAR;
            } else if (this.name.equals("Cracker")) {
                type = DeviceType.CRACKER;
            } else if (this.name.equals("Fit Gear")) {
                type = DeviceType.FIT_GEAR;
            } else if (this.name.equals("Smart Gear")) {
                type = DeviceType.SMART_GEAR;
            } else if (this.name.equals("SOLEUS GO!")) {
                type = DeviceType.SMART_GEAR;
            } else if (this.name.equals("iFit Active")) {
                type = DeviceType.SMART_GEAR;
            } else if (this.name.equals("Timex")) {
                type = DeviceType.SMART_GEAR;
            }else if (this.name.equals("iFit Act")) {
                type = DeviceType.CRACKER;
            }else if (this.name.equals("Soleus PUSH")) {
                type = DeviceType.CRACKER;
            } else if (this.name.startsWith("Smart HRM")) {
                type = DeviceType.SMART_HRM;
            }
        } else {
            type = DeviceType.UNKNOWN;
        }
        return type;
    }

    @Override
    public String toString() {
        String s = "deviceID:" + this.deviceID;
        s += "\nname:" + this.name;
        s += "\nmodel:" + this.model;
        s += "\nversion:" + this.version;
        s += "\ndate:" + this.date;
        s += "\nserialNo:" + this.serialNo;
        s += "\nuserID:" + this.userID;
        s += "\nhr_fuc:" + this.hrFunction;
        s += "\nheight_fuc:" + this.heightFunction;
        s += "\nhas agps:" + this.hasAGPS;
        s += "\nhas gps:" + this.hasGps;
        s += "\nhas sleep:" + this.hasSleep;
        s += "\nhr_version:" + this.hasSpeed;
        return s;
    }

    /**
     * Uses the name rather than getDeviceType and calls equals on it without a null check, so name
     * must be set. Only SOLEUS GO! below version 125 answers false.
     */
    public boolean hasThreeSettingsPackets() {
        boolean hasThreeSettingsPackets = true;
        if (this.name.equals("SOLEUS GO!") && this.version < 125) {
            hasThreeSettingsPackets = false;
        }
        return hasThreeSettingsPackets;
    }

    /**
     * Every SMART_GEAR qualifies whatever its version; FIT_GEAR needs 54 or more and CRACKER 43 or
     * more, while SMART_HRM and UNKNOWN never do.
     */
    public boolean supportCalibration() {
        boolean support = false;
        if (this.getDeviceType() == DeviceType.SMART_GEAR) {
            support = true;
        } else if (this.getDeviceType() == DeviceType.FIT_GEAR
                && this.version >= 54) {
            support = true;
        } else if (this.getDeviceType() == DeviceType.CRACKER
                && this.version >= 43) {
            support = true;
        }
        return support;
    }

    public boolean supportCalories() {
        return false;
    }

    /**
     * Same as supportCalibration except that SMART_GEAR also needs version 125, so a SMART_GEAR at
     * 124 can calibrate but cannot store LB.
     */
    public boolean canStoreLB() {
        boolean canStoreLB = false;
        if (this.getDeviceType() == DeviceType.SMART_GEAR && this.version >= 125) {
            canStoreLB = true;
        } else if (this.getDeviceType() == DeviceType.FIT_GEAR
                && this.version >= 54) {
            canStoreLB = true;
        } else if (this.getDeviceType() == DeviceType.CRACKER
                && this.version >= 43) {
            canStoreLB = true;
        }

        return canStoreLB;
    }

    /**
     * CRACKER is not listed here, so it answers false at any version.
     */
    public boolean supportVibration() {
        boolean support = false;
        if (this.getDeviceType() == DeviceType.SMART_GEAR && this.version >= 125) {
            support = true;
        } else if (this.getDeviceType() == DeviceType.FIT_GEAR && this.version >= 54) {
            support = true;
        }
        return support;
    }

    /**
     * The two checks are separate ifs, but a device has a single type, so at most one can match.
     */
    public boolean supportInchLB(){
        boolean support = false;
        if(this.getDeviceType() == DeviceType.SMART_GEAR && this.version >= 126){
            support = true;
        }
        if(this.getDeviceType() == DeviceType.CRACKER && this.version >= 64){
            support = true;
        }
        return support;
    }
    
    public boolean supportSleepTarget(){
        boolean support = false;
        if(this.getDeviceType() == DeviceType.SMART_GEAR && this.version >= 145){
            support = false;
        }
        return support;
    }

    /**
     * Null-safe: a null model gives false.
     */
    public boolean supportUsername() {
        boolean support = false;
        if (this.model != null
                && (this.model.equals("M13-1521") || this.model
                        .equals("M14-168"))) {
            support = true;
        }
        return support;
    }

    public boolean hasWeatherBug() {
        boolean hasBug = false;
        // The bound is inclusive: version 154 still counts, and 155 does not.
        if (this.getDeviceType() == DeviceType.SMART_GEAR && this.version <= 154) {
            hasBug = true;
        }
        return hasBug;
    }

    /**
     * Devices of any other type always answer true. For SMART_GEAR the model is compared without a
     * null check, and M14-168 also matches with one trailing space. A listed model below its
     * version, for example M13-1666 at 157, stays true.
     */
    public boolean alwaysChangeStride() {
        boolean alwaysChangeStride = true;
        if (this.getDeviceType() == DeviceType.SMART_GEAR) {
            if ((this.model.equals("M14-168") || this.model.equals("M14-168 "))
                    && this.version >= 153) {
                alwaysChangeStride = false;
            } else if (this.model.equals("M13-1666") && this.version >= 158) {
                alwaysChangeStride = false;
            } else if (this.model.equals("M13-1540") && this.version >= 166) {
                alwaysChangeStride = false;
            } else {
                alwaysChangeStride = true;
            }
        }
        return alwaysChangeStride;
    }

    /**
     * This and the next three methods call equals on model directly, so model must not be null.
     */
    public boolean supportGB2312(){
        boolean support = false;
        if(this.model.equals("M14-690D")){
            support = true;
        }
        return support;
    }
    
    public boolean supportUTF8(){
        boolean support = false;
        if(this.model.equals("M14-690D") && this.version >= 210){
            support = true;
        }
        return support;
    }
    
    public boolean supportUpgrade(){
        boolean support = false;
        if(this.model.equals("M14-690D")){
            support = true;
        }
        return support;
    }
    
    /**
     * Decided from the model alone, independently of hasThreeSettingsPackets, which reads name and
     * version instead.
     */
    public int getNoOfSettingsPackets() {
        int noOfPackets = 3;
        if(this.model.equals("M14-690D")){
            noOfPackets = 4;
        }else if(this.model.equals("M14-380D")){
            noOfPackets = 4;
        }
        return noOfPackets;
    }
    
    public int getResetYear(){
        return 2014;
    }
    
    public boolean isAnalog(){
        boolean isAnalog = false;
        if(this.model != null && this.model.equals("M14-728")){
            isAnalog = true;
        }
    
        return isAnalog;
    }
    
    public boolean supportNotification(){
        boolean support = false;
        if(this.model != null && this.model.equals("M14-728")){
            support = true;
        }
    
        return support;
    }
    
    /**
     * supportSound and supportSyncByDate give the same fixed answer for every device, as do
     * supportCalories and getResetYear above.
     */
    public boolean supportSound(){
        return false;
    }
    
    public boolean supportSyncByDate(){
        return true;
    }
    
    /**
     * Decided from the model, and separate from the hasGps flag, which updateGpsWatchValues or a
     * direct write sets.
     */
    public boolean supportGps(){
        boolean support = false;
        if(this.model != null && this.model.equals("M14-380D")){
            support = true;
        }else if(this.model != null && this.model.equals("M15-176D")){
            support = true;
        }else if(this.model != null && this.model.equals("M15-266D")){
            support = true;
        }
        return support;
    }
    
    public boolean supportTrackRecord(){
        boolean support = false;
        if(this.model != null && this.model.equals("M14-380D")){
            support = true;
        }
        
        return support;
    } 
    
    public boolean support3Dsensor(){
        boolean support = false;
        if(this.model != null && this.model.equals("M15-176D")){
            support = true;
        }else if(this.model != null && this.model.equals("M14-351D")){
            support = true;
        }else if(this.model != null && this.model.equals("M14-360D")){
            support = true;
        }
        return support;
    }
    
    //M14-1393  //英法西意德荷葡
    //M14-1395  //英文+中文
    public List<Settings.Language> getSupportLanguages(){
        // A null model gives an empty list, while any unlisted model gets English alone; the list
        // keeps the order the languages are added in.
        List<Settings.Language> languages = new ArrayList<Settings.Language>();
        if(this.model != null){
            if(this.model.equals("M14-1393")){
                languages.add(Settings.Language.ENGLISH);
                languages.add(Settings.Language.FRENCH);
                languages.add(Settings.Language.SPANISH);
                languages.add(Settings.Language.ITALIAN);
                languages.add(Settings.Language.GERMAN);
                languages.add(Settings.Language.DUTCH);
                languages.add(Settings.Language.PORTUGUESE);
            }else if(this.model.equals("M14-1394")){
                languages.add(Settings.Language.SIMPLIFIED_CHINESE);
            }else if(this.model.equals("M14-1395")){
                languages.add(Settings.Language.ENGLISH);
                languages.add(Settings.Language.SIMPLIFIED_CHINESE);    
            }else if(this.model.equals("M15-266D")){
                languages.add(Settings.Language.ENGLISH);
                languages.add(Settings.Language.GERMAN);
            }else{
                languages.add(Settings.Language.ENGLISH);
            }
        }
        return languages;
    }
    
    /**
     * Returns a code per model using the same branches as getSupportLanguages, so a model added
     * there needs a matching case here. A null model gives an empty string, and unlisted models
     * give E.
     */
    public String getSupportLanguagesType(){
        String type = "";
        if(this.model != null){
            if(this.model.equals("M14-1393")){
                type = "ML";
            }else if(this.model.equals("M14-1394")){
                type = "C";
            }else if(this.model.equals("M14-1395")){
                type = "CE";
            }else if(this.model.equals("M15-266D")){
                type = "ML";
            }else{
                type = "E";
            }
        }
        return type;
    }
}
