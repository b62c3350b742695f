package sellezo.com.sellezo.model;

/**
 * One choice of a MyCustomDropBox: the text shown, its icon and the value it stands for.
 */
public class MyCustomDropBoxModel {
    private String display;
    private int iconId;
    private String type;

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
