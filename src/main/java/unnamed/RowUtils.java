package unnamed;

import java.util.List;

public class RowUtils {

    // the cell's text, "" when the row is too short or the cell is empty
    public static String getCell(List<Object> row, int col) {
        if (row == null || col >= row.size() || row.get(col) == null) {
            return "";
        }
        return row.get(col).toString();
    }

    // the accessibility runner names its report file after this
    public static String toAdaInput(String title) {
        String name = title == null ? "" : title.trim().replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        return name.length() == 0 ? "page" : name;
    }

    // device letters in the flags (d desktop, t tablet, m mobile) limit the step to those devices
    public static boolean shouldRun(TestContext context, String flags) {
        if (context.getActionName().trim().length() == 0) {
            return false;
        }
        boolean desktop = flags.contains("d");
        boolean tablet = flags.contains("t");
        boolean mobile = flags.contains("m");
        if (!desktop && !tablet && !mobile) {
            return true;
        }
        DriverFactory.DeviceType type = context.getConfig().getDeviceType();
        return (desktop && type == DriverFactory.DeviceType.DESKTOP)
                || (tablet && type == DriverFactory.DeviceType.TABLET)
                || (mobile && type == DriverFactory.DeviceType.MOBILE);
    }
}
