/*
 * Holds one pushed message: an id, message text, image and sign strings, and a send time kept as
 * text. It is filled field by field, by the all-values constructor, or from a JSON object;
 * PushService reads its id and message to build notifications.
 */
package thinker.eapp.entry;

import org.json.JSONException;
import org.json.JSONObject;

public class Communication {

    private Integer id;

    private String message;

    private String image;

    private String sign;

    private String sendtime;

    public Communication() {

    }

    public Communication(Integer id, String message, String image, String sign, String sendtime) {
        this.id = id;
        this.message = message;
        this.image = image;
        this.sign = sign;
        this.sendtime = sendtime;
    }

    /**
     * All five keys must be present: getInt and getString throw JSONException on a missing key or
     * an id that can't be read as an int, so one bad field rejects the whole object.
     */
    public Communication(JSONObject obj) throws JSONException {

        this.id = obj.getInt("id");
        this.message = obj.getString("message");
        this.image = obj.getString("image");
        this.sign = obj.getString("sign");
        this.sendtime = obj.getString("sendtime");
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
