package app.data;

/**
 * One saved district: its server URL, name and the optional saved login. Gson writes the list of
 * these under prefs "UrlJson", and loadUrlList reads it back by these field names, so the names
 * must stay as they are.
 */
public class DistrictInfo {
    String districtname = "";
    String districturl = "";
    String username = "";
    String password = "";
    int savepassword;
    int saveusername;

    public DistrictInfo() {
    }

    public DistrictInfo(String url, String districtName, int savePassword, int saveUsername, String password, String username) {
        this.districturl = url;
        this.districtname = districtName;
        this.savepassword = savePassword;
        this.saveusername = saveUsername;
        this.password = password;
        this.username = username;
    }

    public String getDistrictName() {
        return districtname;
    }

    public void setDistrictName(String value) {
        districtname = value;
    }

    public String getDistrictUrl() {
        return districturl;
    }

    public void setDistrictUrl(String value) {
        districturl = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        username = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        password = value;
    }

    public int getSavePassword() {
        return savepassword;
    }

    public void setSavePassword(int value) {
        savepassword = value;
    }

    public int getSaveUsername() {
        return saveusername;
    }

    public void setSaveUsername(int value) {
        saveusername = value;
    }

    // The legacy database names the two flags issavedpassword/issavedusername
    public void setIsSavedPassword(int value) {
        setSavePassword(value);
    }

    public void setIsSavedUsername(int value) {
        setSaveUsername(value);
    }
}
