/*
 * Plain holder with getters and setters and no Gson names; BalanceAdapter shows text1 to text3.
 */
package sellezo.com.sellezo.model;

/**
 * One row of the balance list: a trip fee ("SERVICE") or a top-up ("TOPUP"). text1 holds HTML.
 */
public class ItemTransaction {
    private int id;
    private String createDate;
    private String itemType;
    /**
     * Rendered with Html.fromHtml by BalanceAdapter, so any markup here is interpreted rather than
     * shown as text.
     */
    private String text1;
    /**
     * A null text2 or text3 hides that line of the row; an empty string keeps the line visible.
     */
    private String text2;
    private String text3;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }
}
