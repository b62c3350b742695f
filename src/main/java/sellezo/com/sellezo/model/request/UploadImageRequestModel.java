/*
 * Carries one image as Base64 text under the key "base64".
 */
package sellezo.com.sellezo.model.request;

public class UploadImageRequestModel {
    private String base64;

    public void setBase64(String base64) {
        this.base64 = base64;
    }
}
