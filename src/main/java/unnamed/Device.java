/*
 * Pairs the spreadsheet flag with the device type a step runs as; TestContext builds a new one
 * from Config on each request.
 */
package unnamed;

public class Device {
    private final boolean spreadsheet;
    private final DriverFactory.DeviceType deviceType;

    public Device(boolean spreadsheet, DriverFactory.DeviceType deviceType) {
        this.spreadsheet = spreadsheet;
        this.deviceType = deviceType;
    }

    public boolean isSpreadsheet() { return spreadsheet; }

    public DriverFactory.DeviceType getDeviceType() { return deviceType; }
}
