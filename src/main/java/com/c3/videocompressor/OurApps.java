/*
 * Holds one promoted app entry parsed from JSON, with an id, display name, logo location for
 * Picasso, and package name for the store links, plus plain getters and setters.
 */
package com.c3.videocompressor;

import org.json.JSONObject;

public class OurApps {
    /**
     * Reads the four keys in order and swallows any exception. A missing key therefore leaves that
     * field and every later one null, while the earlier fields keep their values.
     */
    public OurApps(JSONObject object) {
        try {
            setId(object.getString("id"));
            setApps_name(object.getString("apps_name"));
            setLogo(object.getString("logo"));
            setPackage_name(object.getString("package_name"));
        } catch (Exception e) {
        }
    }

    String id;
    String apps_name;
    String logo;
    String package_name;

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApps_name() {
        return apps_name;
    }

    public void setApps_name(String apps_name) {
        this.apps_name = apps_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

}
