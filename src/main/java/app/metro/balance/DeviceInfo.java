/*
 * Holds device details set one field at a time. Gson serializes them with the field names as keys,
 * and the resulting JSON is sent as the body when a session is opened.
 */
package app.metro.balance;

import com.google.gson.Gson;

public class DeviceInfo
{
    private String release;
    private String androidId;
    private String model;
    private String resolution;
    private String codename;

    public void setModel(String model)
    {
        this.model = model;
    }

    public void setCodename(String codename)
    {
        this.codename = codename;
    }

    public void setRelease(String release)
    {
        this.release = release;
    }

    public void setResolution(String resolution)
    {
        this.resolution = resolution;
    }

    public void setAndroidId(String androidId)
    {
        this.androidId = androidId;
    }

    String toJson(){

        Gson gson = new Gson();

        return gson.toJson(this);
    }
}
