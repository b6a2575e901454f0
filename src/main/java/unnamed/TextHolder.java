/*
 * Holds a title and subtitle string; both start empty, and each setter stores an empty string in
 * place of null, so a getter returns null only after a direct field write.
 */
package unnamed;

public class TextHolder {
    public String textTitle = "";
    public String textSubtitle = "";

    public String getTitle() {
        return this.textTitle;
    }

    public String getSubtitle() {
        return this.textSubtitle;
    }

    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        this.textTitle = title;
    }

    public void setSubtitle(String subtitle) {
        if (subtitle == null) {
            subtitle = "";
        }
        this.textSubtitle = subtitle;
    }
}
