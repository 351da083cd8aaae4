/*
 * Holds one settings row: its shown name, the id string SettingsActivity switches on, and the
 * drawable resource id for its icon.
 */
package rk.android.app.notificationhistory.adapters;

public class SettingObject {

    private String settingName;
    private String settingId;
    private int resourceIcon;

    public SettingObject(String settingName, String settingId, int resourceIcon) {
        this.settingName = settingName;
        this.settingId = settingId;
        this.resourceIcon = resourceIcon;
    }

    public String getSettingName() {
        return settingName;
    }

    public String getSettingId() {
        return settingId;
    }

    public int getResourceIcon() {
        return resourceIcon;
    }
}
