/*
 * Holds the values for one row of the settings list, namely two texts, an icon number and three
 * flags (shown, has a switch, switch on), with a plain getter and setter for each and no checks.
 */
package jp.or.evnedor.scoopbox.SettingView;

/**
 * One row of the settings list.
 */
public class SettingViewListItem {
    private String title;
    private String subTitle;
    private int icon;
    /**
     * Each flag starts false and each text null until its setter is called.
     */
    private boolean display;
    private boolean showSwitch;
    private boolean switchOn;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public boolean getDisplay() { return display; }
    public void setDisplay(boolean display) { this.display = display; }
    public boolean getShowSwitch() { return showSwitch; }
    public void setShowSwitch(boolean showSwitch) { this.showSwitch = showSwitch; }
    /**
     * Reads and writes the switchOn field.
     */
    public boolean getSwitch() { return switchOn; }
    public void setSwitch(boolean switchOn) { this.switchOn = switchOn; }
}
