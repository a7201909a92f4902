package unnamed;

public enum FeatureSwitch {
    //the format to remember is the name of the external
    //switch, an int indicator to represent the level
    //and true/false to represent enabled/disabled
    //only valid external feature switches should be added here
    //(ie, those things you intend to enable/disable and which
    //are diverging from normal system operation)
    MAIN_SWITCH("main_switch", 1),
    WEB_SWITCH("web_switch", 1),
    USE_HEALENIUM("use_healenium", 4)
    ;

    private final String key;
    private final int level;
    private final boolean enabled;

    FeatureSwitch(String s, int l, boolean e) {
        key = s;
        level = l;
        enabled = e;
    }

    //constructor without the enabled field, which defaults to false
    FeatureSwitch(String s, int l) {
        key = s;
        level = l;
        enabled = false;
    }

    String getKey()
    {
        return key;
    }

    int getLevel()
    {
        return level;
    }

    boolean isEnabled() { return enabled; }
}
