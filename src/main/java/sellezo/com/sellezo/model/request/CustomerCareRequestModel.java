/*
 * Support request body: a numeric type and a description, serialized under the field names.
 */
package sellezo.com.sellezo.model.request;

public class CustomerCareRequestModel {
    private int type;
    private String description;

    public void setType(int type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
