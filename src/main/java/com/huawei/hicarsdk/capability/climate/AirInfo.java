package com.huawei.hicarsdk.capability.climate;

/**
 * One air-conditioning zone from a query reply or change event; the fields are public, so the
 * getters and setters are not the only way to change them.
 */
public class AirInfo {

    public AirPosition position = AirPosition.FRONT_AIR;
    public TemperatureType temperatureType = TemperatureType.C_THERMOMETER;
    public int maxTemperature;
    public int minTemperature;
    public float currentTemperature;
    /**
     * supportControl and working are not constructor arguments; they stay false until their
     * setters are called.
     */
    public boolean supportControl = false;
    public boolean working = false;

    /**
     * airInfo constructor method
     *
     * @param position           air condition position
     * @param temperatureType    temperature type
     * @param maxTemperature     the maximum temperature
     * @param minTemperature     the minimum temperature
     * @param currentTemperature the current temperature
     */
    public AirInfo(AirPosition position, TemperatureType temperatureType, int maxTemperature,
                   int minTemperature, float currentTemperature) {
        // A null position keeps FRONT_AIR and a null type keeps C_THERMOMETER, so neither field is
        // set to null by this constructor.
        if (position != null) {
            this.position = position;
        }
        if (temperatureType != null) {
            this.temperatureType = temperatureType;
        }
        // Limits are stored unchecked: min may exceed max, and values parsed from a reply are -1
        // when their key was missing.
        this.maxTemperature = maxTemperature;
        this.minTemperature = minTemperature;
        this.currentTemperature = currentTemperature;
    }


    /**
     * get the position of air condition
     *
     * @return position position of air condition
     */
    public AirPosition getPosition() {
        return this.position;
    }


    /**
     * set the supportControl
     *
     * @param supportControl is the control supported
     */
    public void setSupportControl(boolean supportControl) {
        this.supportControl = supportControl;
    }

    /**
     * get the getMaxTemperature
     *
     * @return getMaxTemperature max temperature
     */
    public int getMaxTemperature() {
        return this.maxTemperature;
    }


    /**
     * set the working state
     *
     * @param working is the air condition working
     */
    public void setWorking(boolean working) {
        this.working = working;
    }

    /**
     * get the MinTemperature
     *
     * @return getMinTemperature min temperature
     */
    public int getMinTemperature() {
        return this.minTemperature;
    }


    /**
     * get the CurrentTemperature of air condition
     *
     * @return CurrentTemperature current temperature
     */
    public float getCurrentTemperature() {
        return this.currentTemperature;
    }

    /**
     * judge if support control the air condition
     *
     * @return isSupportControl supportControl
     */
    public boolean isSupportControl() {
        return this.supportControl;
    }

    /**
     * get the working state of air condition
     *
     * @return isWorking work state
     */
    public boolean isWorking() {
        return this.working;
    }

    public TemperatureType getType() {
        return temperatureType;
    }
}
