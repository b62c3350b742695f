/*
 * History lookup body carrying one id, sent as a string.
 */
package sellezo.com.sellezo.model.request;

public class FindHistoryRequestModel {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
